package main;

import java.util.Vector;

import snac.SnacID;
import snac.SnacRateClassMembers;
import snac.SnacRateParameters;

/**
 * Tracks one server rate class: its parameters, the SNAC IDs it covers, when we last sent in it,
 * and whether it is currently limited.
 */
class RateMonitor {
 
    public SnacRateParameters params;
    public SnacRateClassMembers members;
    public long lastSendTime;
    public boolean limited;

    RateMonitor(SnacRateParameters p, SnacRateClassMembers m, long time) {
        params = p;
        members = m;
        lastSendTime = time;
        limited = false;
    }

    public String toString() {
        return "RateMonitor " +
               snacRateParametersToString(params) + " " +
               snacRateClassMembersToString(members) +
               " lastSendTime "  + lastSendTime;
    }

    /**
     * Return rate with which a send would be made if now were the send time.
     * Return value in milliseconds between sends, capped at the maximum average.
     * @return rate this send would put us at if sent
     */
    public synchronized int getRateNow(long now){
            // We using timestamps in ms
        int delta = (int)(now - lastSendTime);
        // Moving average over windowSize sends in integer ms. For example, currentAverage 1000,
        // windowSize 10 and delta 100 give (1000*9 + 100)/10 = 910. windowSize must be nonzero.
        int rate = ((params.currentAverage * (params.windowSize - 1)) + delta) / 
            params.windowSize;
        // A long idle gap can push the average above maxAverage, so it is capped there.
        if(rate > params.maxAverage) rate = params.maxAverage;
        return rate;
    }

    public static String snacRateParametersToString(SnacRateParameters p) {
        return "parms id " + p.id + " win "+
        p.windowSize + " c " + p.clearThreshold + " a " + 
        p.alertThreshold + " r " + p.limitThreshold + " d "+ 
        p.disconnectThreshold + " curave " + p.currentAverage + 
        " maxAve " + p.maxAverage;
    }

    public static String snacRateClassMembersToString(SnacRateClassMembers m){
        String cs = "classes id " + m.id + " members " + m.numMembers;
        
        // This walks every element of snacidArray, while getByMsg stops at numMembers.
        for(int i = 0; i < m.snacidArray.size(); i++) {
            SnacID si = (SnacID)m.snacidArray.elementAt(i);
            cs = cs + " " + si.group + "/" + si.type;
        }
        return cs;
    }


    /**
     * Get rate monitor for a given rate class ID.
     * @param class ID
     * @return rate monitor or null if no such monitor exists
     */
    public static RateMonitor getByClass(Vector rateMonitorVector, 
                                         int id) {
        RateMonitor rm = null;
        // A null vector gives null instead of an exception. The first monitor with a matching id
        // is returned.
        for(int i = 0; rateMonitorVector != null && 
                       i < rateMonitorVector.size(); i++){
            RateMonitor temp = 
                (RateMonitor)rateMonitorVector.elementAt(i);
            if(temp.params.id == id){
                rm = temp;
                break;
            }
        }
        return rm;
    }

    /**
     * Get rate monitor that is monitoring the given msg.
     * @param group of msg
     * @param type of msg
     *
     * @return rate monitor or null if none
     */
    public static RateMonitor getByMsg(Vector rateMonitorVector,
                                       int group, int type) {
        RateMonitor rm = null;
        for(int i = 0; rateMonitorVector != null &&
                       i < rateMonitorVector.size(); i++){
            RateMonitor temp = 
                (RateMonitor)rateMonitorVector.elementAt(i);
            // Only the first numMembers entries are checked, so snacidArray must hold at least
            // that many. The break leaves only the inner loop, so when several monitors match, the
            // last one is returned.
            for(int j = 0; j < temp.members.numMembers; j++){
                SnacID id = 
                    (SnacID)temp.members.snacidArray.elementAt(j);
                if(id.group == group && id.type == type){
                    rm = temp;
                    break;
                }
            }
        }
        return rm;
    }
}
