/*
 * Callback receiving the TLV list from each decoded stats report-events SNAC.
 */
package snac;

import flap.FLAPSock;

public interface StatsHostListener extends Listener {
	public int statsReportEvents(FLAPSock sock, Object param,ReqID rid,int ret,
								TLV events);
}
