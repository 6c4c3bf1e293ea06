/*
 * Callback through which a color selector reports the chosen color.
 */
package uiutil;

import java.awt.Color;

public interface ColorSelectorListener {
	void setColor(Object callback, boolean fOrB,  Color color);
}
