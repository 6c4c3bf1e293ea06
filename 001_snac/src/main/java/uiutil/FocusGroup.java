/*
 * Keeps an ordered set of FocusGroupMember objects and the member, if any, that owns focus.
 * claimFocus, setNext, setPrevious, setFirst and setLast hand focus to a member. The cyclic and
 * first/last moves skip members whose canHaveFocus is false. Each handoff calls removeFocus on the
 * old owner before setFocus on the new one. Membership is compared by identity, and most methods
 * that change state are synchronized on the group.
 */
package uiutil;

import java.util.Vector;

public class FocusGroup
{
    /**
     * Members in insertion order, which is the order setNext and setPrevious cycle through.
     */
    private Vector list;
    /**
     * Null when no member owns focus.
     */
    private FocusGroupMember focusOwner;
    private String name;

    public FocusGroup()
    {
        this(null, 5);
    }

    public FocusGroup(String name)
    {
        this(name, 5);
    }

    public FocusGroup(int size)
    {
        this(null, size);
    }

    public FocusGroup(String name, int size)
    {
        this.name = name;
        list = new Vector(size);
    }

    public FocusGroupMember getFocusOwner()
    {
        return focusOwner;
    }


    public synchronized void add(FocusGroupMember member)
    {
        boolean found = false;

        // A member already present by identity is not added twice.
        for (int i = 0; i < list.size(); i++)
        {
            FocusGroupMember f = (FocusGroupMember)list.elementAt(i);
            if (f == member)
            {
                found = true;
                break;
            }
        }

        if (!found)
        {
            list.addElement(member);
        }
    }


    public synchronized void remove(FocusGroupMember member)
    {
        // Removing the owner clears focusOwner without calling removeFocus on it.
        list.removeElement(member);

        // Removing the owner, or emptying the group, clears focusOwner.
        if (member == focusOwner || list.size() < 1)
        {
            focusOwner = null;
        }
    }


    public synchronized void relinquishFocus(FocusGroupMember member)
    {
        // Only the current owner can give focus up; calls for any other member are ignored.
        if (member == focusOwner)
        {
            member.removeFocus();
            focusOwner = null;
        }
    }


    public void setName(String name)
    {
        this.name = name;
    }


    public String getName()
    {
        return name;
    }

    // Describes the group name and its member count
    public String toString()
    {
        return "FOCUS GROUP " + name + " has " + list.size() + " elements.";
    }

    // ********** FocusGroupMember Stuff ********** 

    // Give focus to component, if the component is still in the group
    // yet not necessarily the focus owner.
    public synchronized void claimFocus(FocusGroupMember member)
    {
        boolean found = false;

        for (int i = 0; i < list.size(); i++)
        {
            FocusGroupMember f = (FocusGroupMember)list.elementAt(i);
            if (f == member)
            {
                found = true;
                break;
            }
        }

        // Members not in the group are ignored; an owner that claims again gets setFocus again
        // without removeFocus.
        if (found)
        {
            if (focusOwner != null && focusOwner != member)
            focusOwner.removeFocus();
            
            focusOwner = member;
            focusOwner.setFocus();
        }
    }

    public void setPrevious()
    {
        setPrevious(focusOwner);
    }

    public synchronized void setPrevious(FocusGroupMember member)
    {
        // i.e., the mouse button stole focus, don't want to do this
        if (member != focusOwner)
            return;

        // With no owner, backward movement starts from the last eligible member.
        if (member == null)
        {
            setLast();
            return;
        }

        int size = list.size();
        int ind_loop; // Used to detect 'around the horn'
        int ind = list.indexOf(member);
        FocusGroupMember prev = member;

        // Steps backward with wraparound; for example, with size 4 and ind 0 it tries 3, 2 and 1,
        // then stops back at 0.
        for (ind_loop = (ind + size - 1) % size; ind_loop != ind; ind_loop = (ind_loop + size - 1) % size)
        {
            prev = (FocusGroupMember)list.elementAt(ind_loop);

            if (prev.canHaveFocus())
                break;
        }
        
        // Back at the start means no other member could take focus, so the owner keeps it.
        if (ind_loop != ind)
        {
            focusOwner.removeFocus();
            focusOwner = prev;
            prev.setFocus();
        }
    }

    public void setNext()
    {
        setNext(focusOwner);
    }

    public synchronized void setNext(FocusGroupMember member)
    {
        // i.e., the mouse button stole focus, don't want to do this
        if (member != focusOwner)
            return;

        // With no owner, forward movement starts from the first eligible member.
        if (member == null)
        {
            setFirst();
            return;
        }

        int size = list.size();
        int ind_loop; // Used to detect 'around the horn'
        int ind = list.indexOf(member);
        FocusGroupMember next = member;
        // Steps forward with wraparound; for example, with size 4 and ind 3 it tries 0, 1 and 2,
        // then stops at 3.
        for (ind_loop = ((ind + 1) % size); ind_loop != ind; ind_loop = (ind_loop + 1) % size)
        {
            next = (FocusGroupMember)list.elementAt(ind_loop);

            if (next.canHaveFocus())
                break;
        }

        // If we made it around the whole ring,
        // nobody else in the vector will take focus.
        if (ind_loop != ind)
        {
            focusOwner.removeFocus();
            focusOwner = next;
            next.setFocus();
        }
    }

    public synchronized void setFirst()
    {
        int size = list.size();
        for (int i = 0; i < size; i++)
        {
            FocusGroupMember f = (FocusGroupMember)list.elementAt(i);

            if (f.canHaveFocus())
            {
                // Goes through claimFocus, so the old owner loses focus first.
                claimFocus(f);
                break;
            }
        }
    }

    public synchronized void setLast()
    {
        for (int i = list.size() - 1; i >= 0; i--)
        {
            FocusGroupMember f = (FocusGroupMember)list.elementAt(i);

            if (f.canHaveFocus())
            {
                claimFocus(f);

                break;
            }
        }
    }

    public boolean focusIsFree() // true when no member owns the focus
    {
        if (focusOwner != null)
            return false;

        return true;
    }    

    /**
     * Empties the group without calling removeFocus on the previous owner.
     */
    public void clear()
    {
        list.removeAllElements();
        focusOwner = null;
    }
}
