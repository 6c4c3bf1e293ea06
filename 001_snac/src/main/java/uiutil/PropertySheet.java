package uiutil;

/**
 * Allows the editing of a set of properties in a centralized place.
 */
public abstract class PropertySheet extends ImagePanel {

    /** Determine whether any preferences were changed */
    public abstract boolean changed();

    /** Provide the user with context sensitive help */
    public abstract boolean help();

    /** Called when this panel is trashed */
    public void removeNotify() {
        // Children are removed while this panel still has its peer, before super releases it.
        removeAll();
        super.removeNotify();
    }

    /** Saves the values of all preferences */
    abstract public boolean save();

    /** Assigns current values to the properties */
    abstract public void setValues();
}
