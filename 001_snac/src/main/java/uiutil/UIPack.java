package uiutil;

/**
 * A named UI package with a separate display name.
 */
public interface UIPack extends UIPackConstants {

    /**
     * Returns the name of this package.
     */
    public String getName();

    /**
     * Returns the display name of this package 
     */
    public String getDisplayName();

}
