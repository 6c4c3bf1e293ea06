/*
 * Contract FocusGroup uses to move focus and to skip ineligible members.
 */
package uiutil;

public interface FocusGroupMember
{
    public abstract void removeFocus();
    public abstract void setFocus();
    public abstract boolean canHaveFocus();
    public abstract void setFocusGroup(FocusGroup f);   
}
