/*
 * Holds one missed-message report: the sender, the number missed and a reason. The server's
 * single-bit flag is translated into the small public constants declared here.
 */
package main;

import snac.SnacConstants;

import uiutil.ErrorMgr;

public class MissedIcbm implements SnacConstants {
    public static int unknownReason = 0;
    public static int tooLarge = 1;
    public static int rateExceeded = 2;
    public static int senderTooEvil = 3;
    public static int receiverTooEvil = 4;
    public Nickname from;
    public int numMissed;
    public int reason;

    MissedIcbm(Nickname who, int missed, int icbmReason) {
	from = who;
	numMissed = missed;
	// The server reports the reason as a bit flag.
	if (icbmReason == 1)
	    reason = tooLarge;
	else if (icbmReason == 2)
	    reason = rateExceeded;
	else if (icbmReason == 4)
	    reason = senderTooEvil;
	else if (icbmReason == 8)
	    reason = receiverTooEvil;
	else {
	    // Any value that is not exactly one of the four flags, such as 0 or a combination like 3,
	    // ends up here and is logged as a diagnostic.
	    reason = unknownReason;
	    ErrorMgr.diag(this.toString(), "got a missed call with an " +
			  "unknown reason");
	}
    }
}
