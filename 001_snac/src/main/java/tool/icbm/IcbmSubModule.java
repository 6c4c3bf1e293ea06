/*
 * A Module that is also initiated with an IcbmChannel and a gui string.
 */
package tool.icbm;

import module.Module;

public interface IcbmSubModule extends Module {
    public void initiate(IcbmChannel core, String gui);
}
