package main;

import uiutil.ChoiceListener;
import uiutil.ChoiceUI;
import uiutil.ErrorMgr;
import uiutil.UrlViewer;

public class SnacConnectionHandler implements ChoiceListener {

    /**
     * Defaults to 0, distinct from WARNING_CHOICE. choiceMade acts only on WARNING_CHOICE.
     */
    static int BORING_CHOICE;
    static int WARNING_CHOICE = 1;
    static String moreInfo = "more info";

    /**
     * Indexed directly by error code. Slot 0 is null because codes start at 1. Codes past the last
     * entry make lookup warn and return "".
     */
    static String[] generalErrors = {
        null,
        "invalid snac",     // 0x0001
        "rate to host",     // 0x0002 temporary unavailable
        "rate to client",   // 0x0003 temporary unavailable
        "not logged on",    // 0x0004
        "service unavailable", // 0x0005
        "service not defined", // 0x0006
        "obsolete snac",    // 0x0007 no longer supported
        "not supported by host", // 0x0008
        "not supported by client", // 0x0009
        "refused by client", // 0x000a
        "reply too big",    // 0x000b
        "responses lost",   // 0x000c
        "request denied",   // 0x000d
        "busted snac payload",   // 0x000e
        "insufficient rights", // 0x000f
        "in local permit deny", // 0x0010
        "sender too heavily warned", // 0x0011
        "reciever too heavily warned", // 0x0012
        "user temp unavail", // 0x0013
        "no match",         // 0x0014 (like in list all available chat rooms)
        "list overflow",	// 0x0015 (like too many people get buddy list info)
        "request ambiguous", // 0x0016 (search by email address)
        "queue full",       // 0x0017
        "not while on aol", // 0x0018

    };

    // groups is a list of proposed groupID's
    // required is a list of required groupID's
    // returns 0: groups does not contain required
    //         1: groups contains exactly required
    //         2: groups contains required and other groups

    int compareGroups(int[] groups, int[] required) {
        // Null handling: both null gives 1, only required null gives 2, only groups null gives 0.
        // An empty groups with null required also gives 2.
        if(groups == null && required == null) {
            return 1;
        }
        if(groups != null && required == null) {
            return 2;
        }
        if(groups == null) {
            return 0;
        }

        // Fewer proposed groups than required groups cannot contain them all.
        if(groups.length < required.length) {
            return 0;
        }

        for(int i = 0; i < required.length; i++) {
            if(!findInArray(groups, required[i])){
                return 0;
            }
        }
        
        // Every required group was found, so equal lengths count as an exact match.
        if(groups.length == required.length) {
            return 1;
        }
        
        return 2;
    }

    boolean findInArray(int[] xs, int x) {
        if(xs == null) return false;
        for(int i = 0; i < xs.length; i++) {
            if(xs[i]==x) return true;
        }
        return false;
    }

    /**
     * An out-of-range index warns and returns "". Index 0 returns null from generalErrors.
     */
    String lookup(String[] xs, int x) {
        if (x >= 0 && x < xs.length) {
            return xs[x];
        } else {
            ErrorMgr.warn(this.toString(), "bad array index "+x);
        }
        return "";
    }


    /**
     * obj must be a CallbackData or null, or the cast throws ClassCastException. helpURL is passed
     * as callback data, so choiceMade can open it.
     */
    void warn(Object obj, String errorString, String helpURL){
        CallbackData cd = (CallbackData)obj;
        String msg = "";
        if (cd != null) {
            if(cd.isInternalMsg) {
                msg = "The system's attempt to ";
            } else {
                msg = "Your attempt to ";
            }
            msg += cd.purpose + " failed.";
        } else {
            msg += "The system reports an error.";
        }
            if(errorString != null) {
            msg += "  " + errorString;
        }

        if(helpURL != null) {
            ChoiceUI.newChoiceUI(this, WARNING_CHOICE, helpURL,
                                 "Alert", msg, 
                                 "OK", moreInfo,
                                 null, Oscar.WARNING_SOUND);
        } else {
            ChoiceUI.newChoiceUI(this, BORING_CHOICE, null,
                                 "Alert", msg,
                                 "OK", null, 
                                 null, Oscar.WARNING_SOUND);
        }
    }

    public void choiceMade(int choiceID, int buttonIndex,
                           Object callbackData) {
        String url;

        if(choiceID == WARNING_CHOICE) {
            // Button 1 is the moreInfo button, offered only when a help URL was given.
            if(buttonIndex == 1){
                url = (String)callbackData;
                new UrlViewer(url);
            }
        } else {
            // nothing
        }
    }


}
