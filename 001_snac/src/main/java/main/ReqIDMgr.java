package main;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import snac.Listener;
import snac.ReqID;

import util.Timer;
import util.TimerListener;

// this class keeps track of ReqID's that have been registered,
// looks up ReqID's and expires them
    
class ReqIDMgr implements TimerListener {
    // timer event type for signalling that reqid has timed out
    private static int REQID_TIMEOUT_EVENT;

    /**
     * Keyed by Integer(ReqID.hashCode()), so IDs with equal hashes share one slot and a later put
     * replaces the earlier entry.
     */
    Hashtable ids = new Hashtable();
    /**
     * Set once here and only printed by toString.
     */
    long lastGC = System.currentTimeMillis();

    // is it the server or client who created the ReqID's
    boolean weAreClient;

    // how long to wait for a reply to a req ID before just throwing 
    // that ID away
    static int REQ_ID_TIMEOUT = 100000; // 100 seconds

    /**
     * weAreClient selects which ReqID generator is used and which IDs count as incoming.
     */
    ReqIDMgr(boolean weAreClient) {
        this.weAreClient = weAreClient;
    }

    public String toString(){
        Enumeration e;
        String rs = "ReqIDMgr: lastGC " + lastGC + " ";
        if(ids == null || ids.size() == 0){
            rs += "with no ids";
            return rs;
        }
        e = ids.elements();
        try {
            while(e.hasMoreElements()) {
                ReqIDEntry re = (ReqIDEntry)e.nextElement();
                rs += re.toString() + " ";
            }
        } catch (NoSuchElementException e2) {}
        return rs;
    }                     

    public synchronized ReqID generateID() {
        ReqID id;

        do {
            // Call the right ReqID generator depending on who
            // created the ReqID's we'll be seeing

            if(weAreClient) {
                id = ReqID.generateClientReqID();
            } else {
                id = ReqID.generateServerReqID();
            }
        } while(ids.get(new Integer(id.hashCode())) != null);

        // Retry until the generated ID does not collide with a registered one

        return id;
    }

    synchronized ReqIDEntry lookupID(ReqID id) {
        // id must not be null, since its hashCode is taken directly.
        return (ReqIDEntry)ids.get(new Integer(id.hashCode()));
    }

    /**
     * Register the given ID with the given callback event handler.
     *
     * It is an error to register a ID while another ID with the
     * same value is already registered.  Be sure to deregister IDs
     * which have been replied to.  Note that unanswered client IDs
     * are deregistered after a timeout period.
     */
    synchronized void registerID(ReqID id, Listener listener, Object callbackData) {
        // A null id or listener is ignored silently, and no timeout timer is created.
        if(id == null) {
            return;
        }
        if(listener == null) {
            return;
        }
        ReqIDEntry rie = new ReqIDEntry(id, listener, callbackData);
                          
        ids.put(new Integer(id.hashCode()), rie);

        // Create call-back event to reap the ID if it is
        // never replied to.

        Timer.createEvent("System", this, REQID_TIMEOUT_EVENT,
                          rie, REQ_ID_TIMEOUT);

    }

    /**
     * Request timeout of a bygone request.  Too bad the reply
     * never arrived.
     * @param timerID timer name
     * @param type timer event type
     * @param data the ReqIDEntry that timed out
     */
    public void timerEvent(String timerID, int type, Object data) {
        if(type == REQID_TIMEOUT_EVENT) {
            if(data == null) return;
            ReqIDEntry rie = (ReqIDEntry)data;
            // If a reply already deregistered the ID, the listener is not called. The listener
            // runs after removal, without holding this object's lock.
            if(lookupID(rie.id) != null) {
                deregisterID(rie.id);
                rie.listener.requestTimedOut(rie.callbackData);
            }
        }
    }

    /**
     * Deregister an ID.  This method is synchronized
     * because it must not be called in the midst of 
     * registerID, else the way ReqID's are allocated would
     * break.
     */
    synchronized void deregisterID(ReqID id) {

        if(id == null) {return;}
            
        // IDs created by the peer are never removed here. Only our own IDs are dropped.
        if(!isIncomingID(id)) {
            ids.remove(new Integer(id.hashCode()));
        }

    }

    /**
     * As client, server-created IDs are incoming. As server, every non-server ID is incoming.
     */
    boolean isIncomingID(ReqID id){
        if(weAreClient) {
            return id.isServerID();
        } else {
            if(id.isServerID()) {
                return false;    // This shouldn't ever happen
            } else {
                return true;
            }
        }
    }
}
