/*
 * Holds one SNAC family's state for Registry: the highest version registered, its handler, and its
 * listeners, which stay null until one is added.
 */
package main;

import java.util.Vector;

import snac.SnacHandler;

class RegistryEntry {
    int family;
    int version;
    SnacHandler handler;
    Vector listeners;

    public String toString(){
        String hs = "no handler";
        if(handler != null) hs = handler.toString();
        String ls = "no listeners";
        if(listeners != null) ls = 
            listeners.size() + " listeners";
        return "RegistryEntry: family " + family + " version " +
               version + " " + hs + " " + ls;
    }

}
