/*
 * Callbacks for stats min-report-interval and report-ack messages, each given the request id and
 * prior handled state.
 */
package snac;

import flap.FLAPSock;

public interface StatsListener extends Listener {
	public int statsSetMinReportInterval(FLAPSock sock, Object param,
									ReqID rid, int ret,
									int minInterval);	
	public int statsReportAck(FLAPSock sock, Object param,
									ReqID rid, int ret);	
}
