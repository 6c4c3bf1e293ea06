/*
 * Keeps ACheckbox objects as a radio group. ACheckbox.setCheckboxGroup calls addCheckbox, which
 * lets only the first checked box stay checked. setSelectedCheckbox then unchecks every member
 * except the chosen one.
 */
package uiutil;

import java.util.Vector;

// TODO:
//
// - add(remove?) checkbox
// - init with checked checkbox

public class ACheckboxGroup {
    private Vector list;
    private ACheckbox selected;
    /**
     * Set by the first checked box added and never cleared, so every later checked box is forced
     * off.
     */
    private boolean claimed = false;

    public ACheckboxGroup() {
        list = new Vector(5);
    }

    public ACheckbox getSelectedCheckbox() {
        return selected;
    }

    /**
     * Membership is by reference, so adding the same box twice keeps one entry. This method never
     * sets selected.
     */
    public void addCheckbox(ACheckbox checkbox, boolean checked) {
        int i, size = list.size();
        boolean found = false;

        for (i = 0; i < size; i++) {
            if ((ACheckbox) list.elementAt(i) == checkbox) {
                found = true;
                break;
            }
        }

        if (!found)
            list.addElement(checkbox);

        if (checked) {
            if (claimed && checkbox != null)
                checkbox.setState(false);
            else
                claimed = true;
        }
    }

    public void setCurrent(ACheckbox checkbox) {
        setSelectedCheckbox(checkbox);
    }

    /**
     * Example: with members a, b and c, selecting b unchecks a and c and checks b, and passing
     * null unchecks all of them. setState only repaints, so no ItemEvent fires.
     */
    public void setSelectedCheckbox(ACheckbox checkbox) {
        selected = checkbox;

        int i, size = list.size();

        for (i = 0; i < size; i++) {
            ACheckbox acb = (ACheckbox) list.elementAt(i);

            if (acb != selected)
                acb.setState(false);
        }

        if (selected != null)
            selected.setState(true);
    }
}
