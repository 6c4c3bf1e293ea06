/*
 * Keeps one RegistryEntry per SNAC family in a vector that is searched linearly. Both registration
 * methods create the entry on first use with version -1, so any handler version of 0 or more is
 * installed. registerSNACHandler replaces the handler only for a strictly higher version, while
 * registerListener just appends. listeners() merges every entry's listeners with duplicates
 * dropped.
 */
package main;

import java.util.Hashtable;
import java.util.Vector;

import snac.Listener;
import snac.SnacHandler;

import uiutil.ErrorMgr;

class Registry {
    Vector entries =  new Vector();

    public String toString(){
        String rs = "Registry: ";
        if(entries == null || entries.size() == 0){
            rs += "with no entries";
            return rs;
        }
        for(int i = 0; i < entries.size(); i++){
            RegistryEntry re = (RegistryEntry)entries.elementAt(i);
            rs += re.toString() + " ";
        }
        return rs;
    }            
                    

    /**
     * Return an array listing all registered SNAC families.
     */
    public int[] familyArray() {
        int[] families = new int[entries.size()];
        for(int i = 0; i < entries.size(); i++) {
            RegistryEntry re = (RegistryEntry)entries.elementAt(i);
            families[i] = re.family;
        }
        return families;
    }

    /**
     * Return a vector of all listeners registered for any family.
     */
    public Vector listeners() {
        Hashtable h = new Hashtable(entries.size());
        Vector v = new Vector();

        for(int i = 0; i < entries.size(); i++) {
            RegistryEntry re = (RegistryEntry)entries.elementAt(i);

            // An entry's listeners are null until the first listener is added, and again after a
            // newer handler is installed.
            for(int j = 0; re.listeners != null && j < re.listeners.size(); j++) {
                Object listener = re.listeners.elementAt(j);

                // The Hashtable works as a set, so a listener in several families is returned
                // once, in first-seen order; equality follows the listener's equals and hashCode.
                if(h.get(listener) == null) {
                    v.addElement(listener);
                    h.put(listener, listener);
                }
            }
        }
        return v;
    }



    /**
     * Register the given object as the SNAC Handler for the given
     * group with the given version number.  If a larger version number
     * has already been registered for this family, then don't register.
     * We don't require that version numbers are registered in any order.
     */
    public void registerSNACHandler(int family, int version, SnacHandler h) {
        RegistryEntry re = lookupEntryCreateIfNecessary(family);
        // Equal versions are ignored, so the first handler at a version stays; with version 3
        // stored, registering 2 does nothing and 4 replaces it.
        if(version > re.version) {
            re.family = family;
            re.version = version;
            re.handler = h;
            // Listeners registered before a newer handler are dropped here.
            re.listeners = null;
        }
    }


    public void registerListener(int family, int version,
                                 Listener l) {
        RegistryEntry re = lookupEntryCreateIfNecessary(family);

        if(re.listeners == null) {
            re.listeners = new Vector();
        }
        // Nothing checks for duplicates, so the same listener added twice sits in the entry twice.
        re.listeners.addElement(l);
    }

    public RegistryEntry lookupEntry(int family) {
        int index = lookupEntryInternal(family);
        // Callers get null here after a warning is logged, and must check for it.
        if(index == -1) {
            ErrorMgr.warn("Registry", 
                "no entry for group " + family);
            return null;
        }

        return (RegistryEntry)entries.elementAt(index);
    }


    private int lookupEntryInternal(int family) {
        for(int i = 0; i < entries.size(); i++) {
            RegistryEntry re = (RegistryEntry)entries.elementAt(i);
            if(re.family == family) return i;
        }
        
        return -1;
    }

    
    public RegistryEntry lookupEntryCreateIfNecessary(int family) {
        int index = lookupEntryInternal(family);

        RegistryEntry re;
        
        if(index == -1) {
            re = new RegistryEntry();
            re.family = family;
            re.version = -1;
            re.listeners = null;
            entries.addElement(re);
        } else {
            re = (RegistryEntry)entries.elementAt(index);
        }
        return re;
    }
}
