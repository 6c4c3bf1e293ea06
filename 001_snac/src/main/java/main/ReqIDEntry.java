/*
 * Records a pending request ID for ReqIDMgr, together with the listener to notify and opaque data
 * handed back to it. The constructor stamps the creation time in milliseconds from the system
 * clock.
 */
package main;

import snac.Listener;
import snac.ReqID;

class ReqIDEntry {
    ReqID id;
    Listener listener;
    Object callbackData;
    long createTime;

    ReqIDEntry(ReqID id, Listener l, Object o) {
        this.id = id;
        this.listener = l;
        this.callbackData = o;
        createTime = System.currentTimeMillis();
    }

    public String toString(){
        String ids = "no ReqID";
        if(id != null) ids = id.toString();
        String lss = "no Listener";
        if(listener != null) lss = listener.toString();
        String cbds = "no callbackData";
        if(callbackData != null) cbds = callbackData.toString();
        return "ReqIDEntry: " + ids + " " + lss + " " + cbds +
               " createTime " + createTime;
    }
}
