/*
 * Builds and parses the family-1 service SNACs of a FLAP connection. Each public writer method
 * encodes its fields through a DataOutputStream into an OutputBuffer and passes the bytes to the
 * inherited dispatcher's queueOutput with family 1 and a fixed subtype. decodeSNAC routes each
 * incoming SNAC by header.subtype to a private decoder. That decoder reads the payload and offers
 * the result first to the given listener, then to each handler in the vector, carrying one
 * handled-state value between calls. Any IOException is reported through ErrorMgr and closes the
 * connection: code 28 after a failed write and 23 after a failed read or an unknown subtype.
 */
package snac;

import flap.FLAPSock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.Log;
import util.OutputBuffer;

/**
 * The service-level SNAC handler (family 1).
 *
 * This handler registers for family 1, subtype 1.
 *
 * Each outgoing SNAC of the family has a writer method here, and each
 * incoming one a decode method that hands the decoded data to the listener
 * and then to the other registered handlers.
 */
public class ServiceHandler extends SnacHandler {
	/**
	 * Tag passed to every Log.log call in this class, so that all of its debug lines share one
	 * module name.
	 */
	private static final String MODULE = "SNAC";

	/**
	 * The dispatcher field comes from SnacHandler and must be set here, because every writer
	 * method below queues its output through it.
	 */
	public ServiceHandler(DispatcherListener dispatcher) {
		this.dispatcher = dispatcher;
		// Registers this handler under family 1, subtype 1, with the same dispatcher that will
		// later carry its output.
		dispatcher.registerSNACHandler(1, 1, this);
	}

	/**
	 * Sends the client-online SNAC.  The versions are passed in the "vers"
	 * variable and must be a vector of SnacVersion objects.
	 */
	public void clientOnline(FLAPSock flap, ServiceListener listener,
			Object arg, Vector vers) {

		Log.log(MODULE,Log.DB1,"writing serviceClientOnline SNAC");

		// 100 is only the starting buffer size, and the payload is whatever the loop writes. An
		// empty vers vector sends a SNAC with no data.
		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// Each element is cast to SnacVersion and written in vector order. An element of any
			// other type raises ClassCastException, which the IOException handler below does not
			// catch.
			for (int i = 0; i < vers.size(); i++) {
				((SnacVersion) vers.elementAt(i)).write(d);
			}

			// Queued as family 1, subtype 2. A write failure lands in the catch, which drops the
			// connection rather than leaving a half-written SNAC.
			dispatcher.queueOutput(flap, listener,	arg,
					1, 2,
					null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceClientOnline "
					+ e.getMessage(), e);
			// Code 28 marks a write-side failure, as in every writer here. The return leaves the
			// method with nothing queued.
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the host-online SNAC, which carries a list of family numbers
	 * as unsigned shorts; they are passed on in the "families" array.
	 */
	private void decodeHostOnline(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE, Log.DB1, "got serviceHostOnline SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// The family count is taken from the bytes left in the stream, two per unsigned short.
			// For example, 7 bytes give 3 families and leave the last byte unread.
			int available = d.available();
			int numFamilies = (available / 2);

			// Both limits are checked before the array is allocated, so at most 8192 bytes, or
			// 4096 families, are accepted.
			if (available > 8192)
				throw new IOException("read overflow");
			if (numFamilies < 0)
				throw new IOException("read underflow");

			int[] families = new int[numFamilies];
			for (int i = 0; i < numFamilies; i++) {
				families[i] = d.readUnsignedShort();
			}

			// rc starts from the base class's initial state. The listener's result is folded in
			// first, so every later handler receives the state left by the calls before it.
			int rc = initHandledState();
			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceHostOnline(flap,
						arg, header.reqID, rc, families));
			}
			// The loop also runs when listener is null. proceed(rc) is checked before each
			// handler, so once a result says to stop, the remaining handlers are not called at
			// all.
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				// The listener may also sit in the handlers vector; comparing by identity keeps it
				// from being called twice with the same families.
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceHostOnline(flap,
							arg, header.reqID, rc, families));
				}
			}
		} catch (IOException e) {
			// Catches the overflow and underflow checks as well as real read errors. Each of them
			// closes the connection with code 23, the read-side code.
			ErrorMgr.warn("Service",
					"got IOException in serviceHostOnline " + e.getMessage(), e);
			flap.close("problems reading from server", 23);
			return;
		}
	}

	/**
	 * Requests the service for the given "family", with optional parameters
	 * from "subtypeTlvs".
	 */
	public void serviceRequest(FLAPSock flap, ServiceListener listener,
			Object arg, int family, TLV subtypeTlvs) {

		Log.log(MODULE, Log.DB1, "writing serviceServiceRequest SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// writeShort keeps only the low 16 bits of family, so a value above 65535 is sent
			// truncated.
			d.writeShort(family);
			// subtypeTlvs is used without a null check and must hold SnacTlv elements, which are
			// written after the family in list order.
			for (int i = 0; i < subtypeTlvs.size(); i++) {
				((SnacTlv) subtypeTlvs.elementAt(i)).write(d);
			}

			// Queued as family 1, subtype 4, with the family and TLVs as the payload.
			dispatcher.queueOutput(flap, listener, arg,
					1, 4, null,
					snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceServiceRequest "
					+ e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the service response SNAC; all of its TLVs are passed on in
	 * "tlvs".
	 */
	private void decodeServiceResponse(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE, Log.DB1, "got serviceServiceResponse SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			TLV tlvs = new TLV();

			// Each SnacTlv constructor consumes its own bytes from d, and the loop ends only when
			// nothing is left. An empty payload yields an empty TLV list that is still passed on.
			while (d.available() > 0) {
				tlvs.addElement(new SnacTlv(d));
			}

			// Same delivery order as the host-online decoder: listener first, then the other
			// handlers while proceed(rc) holds.
			int rc = initHandledState();
			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceServiceResponse(flap,
						arg, header.reqID, rc, tlvs));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceServiceResponse(flap,
							arg, header.reqID, rc, tlvs));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceServiceResponse "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Requests the rate parameters.
	 */
	public void rateParamsQuery(FLAPSock flap, ServiceListener listener,
			Object arg) {

		Log.log(MODULE,Log.DB1,"writing serviceRateParamsQuery SNAC");

		/*
		 * trivial since no data
		 */
		OutputBuffer snacData = new OutputBuffer(100);

		try {
			dispatcher.queueOutput(flap, listener,	arg, 1,
					6, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceRateParamsQuery "
					+ e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the rate parameters reply.  The params result will be a vector
	 * of SnacRateParameters objects and the classIds result a vector of
	 * SnacRateClassMembers objects, both with the count read first.
	 */
	private void decodeRateParamsReply(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceRateParamsReply SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// A single count c sizes both lists that follow: c rate-parameter entries, then c
			// class-member entries.
			int c = d.readUnsignedShort();
			int i;
			Vector params = new Vector();
			// The loop also stops once the stream is empty, so the check below can tell a short
			// payload apart from a complete one.
			for (i = 0; i < c && d.available() > 0; i++) {
				params.addElement(new SnacRateParameters(d));
			}
			// For example, c = 3 with only two parameter entries present leaves i at 2. That
			// raises "read underflow" and closes the connection.
			if (i < c)
				throw new IOException("read underflow");
			Vector classIds = new Vector();
			// i is reused from the first loop and restarts at zero, so the class-member list must
			// also reach c entries.
			for (i = 0; i < c && d.available() > 0; i++) {
				classIds.addElement(new SnacRateClassMembers(d));
			}
			if (i < c)
				throw new IOException("read underflow");

			int rc = initHandledState();

			if (listener != null) {
				// c is handed over together with both vectors, although each vector already holds
				// c elements by this point.
				rc = updateHandledState(rc, listener.serviceRateParamsReply(flap,
						arg, header.reqID, rc, c, params, classIds));
			}
			for (i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceRateParamsReply(flap,
							arg, header.reqID, rc, c, params, classIds));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceRateParamsReply "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Sends the list of "codes" to add to the rate parameter subscription.
	 */
	public void rateAddParamSub(FLAPSock flap, ServiceListener listener,
			Object arg, int[] codes) {

		Log.log(MODULE,Log.DB1,"writing serviceRateAddParamSub SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// Each code takes two bytes. More than 4096 codes, for example 4097 (8194 bytes),
			// exceeds the 8192-byte limit, and nothing is queued.
			if (codes.length*2 < 0)
				throw new IOException("write underflow");
			if (codes.length*2 > 8192)
				throw new IOException("write overflow");

			for (int i = 0; i < codes.length; i++) {
				// Written as 16-bit values, so only the low 16 bits of each int reach the wire. An
				// empty array sends a SNAC with no data.
				d.writeShort(codes[i]);
			}

			// Queued as family 1, subtype 8.
			dispatcher.queueOutput(flap, listener, arg, 1,
					8, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service",
					"got IOException in serviceRateAddParamSub " + e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Like RateAddParamSub, this will send a list of numbers in "codes",
	 * only to remove them from the rate parameter subscription.
	 */
	public void rateDelParamSub(FLAPSock flap, ServiceListener listener,
			Object arg, int[] codes) {

		Log.log(MODULE,Log.DB1,"writing serviceRateDelParamSub SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// Same 4096-code limit as in rateAddParamSub, checked before anything is written.
			if (codes.length*2 < 0)
				throw new IOException("write underflow");
			if (codes.length*2 > 8192)
				throw new IOException("write overflow");

			for (int i = 0; i < codes.length; i++) {
				d.writeShort(codes[i]);
			}

			// Queued as family 1, subtype 9; the payload layout is the same as for adding codes.
			dispatcher.queueOutput(flap, listener, arg, 1,
					9, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service",
					"got IOException in serviceRateDelParamSub " + e.getMessage(),
					e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * A server SNAC to tell a client that a rate class parameter has changed. 
	 */
	private void decodeRateParamChange(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, 
			Vector handlers) throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceRateParamChange SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// The leading unsigned short is read as the change code. Every remaining byte is then
			// parsed as SnacRateParameters entries until the stream is empty.
			int code = d.readUnsignedShort();
			Vector params = new Vector();
			while (d.available() > 0) {
				params.addElement(new SnacRateParameters(d));
			}

			// The code and the parameter list go to the listener first, then to the remaining
			// handlers while proceed(rc) allows.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceRateParamChange(flap,
						arg, header.reqID, rc, code, params));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceRateParamChange(flap,
							arg, header.reqID, rc, code, params));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceRateParamChange "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Decodes the pause SNAC; "families" lists the SNAC families which
	 * should be suspended.
	 */
	private void decodePause(FLAPSock flap, SNACHeader header, DataInputStream d,
			Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got servicePause SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// Same layout and limits as host-online: two bytes per family and at most 8192 bytes.
			// An odd trailing byte is left unread.
			int available = d.available();
			int numFamilies = (available / 2);

			if (available > 8192)
				throw new IOException("read overflow");
			if (numFamilies < 0)
				throw new IOException("read underflow");

			int[] families = new int[numFamilies];
			for (int i = 0; i < numFamilies; i++) {
				families[i] = d.readUnsignedShort();
			}

			// Each recipient gets the same families array instance, so a change one handler makes
			// to it is seen by the next.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.servicePause(flap, arg,
						header.reqID, rc, families));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.servicePause(flap, arg,
							header.reqID, rc, families));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in servicePause "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * PAUSE_ACK is sent as a response to a pause, with the family codes in
	 * "codes".
	 */
	public void pauseAck(FLAPSock flap, ServiceListener listener,
			Object arg, int[] codes) {

		Log.log(MODULE,Log.DB1,"writing servicePauseAck SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// At most 4096 family codes fit under the 8192-byte limit; a longer array closes the
			// connection instead.
			if (codes.length*2 < 0)
				throw new IOException("write underflow");
			if (codes.length*2 > 8192)
				throw new IOException("write overflow");

			for (int i = 0; i < codes.length; i++) {
				d.writeShort(codes[i]);
			}

			// Queued as family 1, subtype 12.
			dispatcher.queueOutput(flap, listener, arg, 1,
					12, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in servicePauseAck "
					+ e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the resume SNAC, with its list of families in "families".
	 */
	private void decodeResume(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceResume SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// Parsed exactly like the pause SNAC: the byte count halved gives the number of
			// unsigned-short families.
			int available = d.available();
			int numFamilies = (available / 2);

			if (available > 8192)
				throw new IOException("read overflow");
			if (numFamilies < 0)
				throw new IOException("read underflow");

			int[] families = new int[numFamilies];
			for (int i = 0; i < numFamilies; i++) {
				families[i] = d.readUnsignedShort();
			}

			// Delivered to the listener and then to the other handlers, with the same stop rule as
			// the other decoders.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceResume(flap, arg,
						header.reqID, rc, families));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceResume(flap, arg,
							header.reqID, rc, families));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceResume "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Asks for our own nickname info.
	 */
	public void nickInfoQuery(FLAPSock flap, ServiceListener listener, Object arg) {

		Log.log(MODULE,Log.DB1,"writing serviceNickInfoQuery SNAC");

		/*
		 * trivial
		 */
		OutputBuffer snacData = new OutputBuffer(100);

		try {
			dispatcher.queueOutput(flap, listener, arg, 1,
					14, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceNickInfoQuery "
					+ e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * This is a reply to a nick info query and passes the nickname info on
	 * in a SnacNicknameWinfo object.
	 */
	private void decodeNickInfoReply(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceNickInfoReply SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// Exactly one SnacNicknameWinfo is parsed. Any bytes after it are not read or checked
			// here.
			SnacNicknameWinfo n = new SnacNicknameWinfo(d);

			// The parsed object is shared by the listener and every handler that gets a turn.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceNickInfoReply(flap,
						arg, header.reqID, rc, n));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceNickInfoReply(flap,
							arg, header.reqID, rc, n));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceNickInfoReply "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Decodes the evil notification: the new evil level and a vector of
	 * SnacNicknameWinfo objects for who caused it.
	 */
	private void decodeEvilNotification(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers) 
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceEvilNotification SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// The new evil level is read as an unsigned short, giving a range of 0 to 65535.
			int newEvil = d.readUnsignedShort();
			Vector info = new Vector();
			// Every remaining byte is parsed as SnacNicknameWinfo entries. An empty remainder
			// gives an empty vector, which is still delivered.
			while (d.available() > 0) {
				info.addElement(new SnacNicknameWinfo(d));
			}

			// newEvil and the list go out in the usual order, listener first and then handlers
			// until proceed(rc) fails.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceEvilNotification(flap,
						arg, header.reqID, rc, newEvil, info));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc,
							handler.serviceEvilNotification(flap, arg, header.reqID,
									rc, newEvil, info));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceEvilNotification "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Sends our idle time, written as a 32-bit value.
	 */
	public void idleNotification(FLAPSock flap, ServiceListener listener,
			Object arg, long idleTime) {

		Log.log(MODULE,Log.DB1,"writing serviceIdleNotification SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// The cast keeps only the low 32 bits of idleTime. For example, 300 is written as 00
			// 00 01 2C, while 4294967296 (2^32) is written as zero.
			d.writeInt((int) idleTime);

			// Queued as family 1, subtype 17.
			dispatcher.queueOutput(flap, listener, arg, 1,
					17, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service",
					"got IOException in serviceIdleNotification " + e.getMessage(),
					e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the migrate groups SNAC: a count, that many group numbers and
	 * then a list of TLVs.
	 */
	private void decodeMigrateGroups(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceMigrateGroups SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// numGroups comes first. The check below ensures that enough bytes remain for that
			// many unsigned shorts before the array is allocated.
			int numGroups = d.readUnsignedShort();
			// For example, numGroups = 5 with 9 bytes left gives 9/2 = 4, which is fewer than 5.
			// The SNAC is then rejected as an underflow.
			if ((d.available()/2) < numGroups)
				throw new IOException("read underflow");
			int[] groups = new int[numGroups];
			for (int i = 0; i < numGroups; i++) {
				groups[i] = d.readUnsignedShort();
			}

			// All bytes after the group numbers are read as TLVs until the stream is empty.
			TLV tlvs = new TLV();
			while (d.available() > 0) {
				tlvs.addElement(new SnacTlv(d));
			}

			int rc = initHandledState();

			// numGroups is passed on alongside the groups array, whose length already equals it.
			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceMigrateGroups(flap,
						arg, header.reqID, rc, numGroups, groups, tlvs));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceMigrateGroups(flap,
							arg, header.reqID, rc, numGroups, groups, tlvs));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceMigrateGroups "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Decodes the message of the day: an id followed by a list of TLVs.
	 */
	private void decodeMotd(FLAPSock flap, SNACHeader header, DataInputStream d,
			Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceMotd SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			// The leading unsigned short is the message id; the rest of the payload is a TLV list
			// that may be empty.
			int motdId = d.readUnsignedShort();
			TLV tlvs = new TLV();
			while (d.available() > 0) {
				tlvs.addElement(new SnacTlv(d));
			}

			// Delivery follows the shared pattern: listener first, then the other handlers while
			// proceed(rc) holds.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceMotd(flap, arg,
						header.reqID, rc, motdId, tlvs));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceMotd(flap, arg,
							header.reqID, rc, motdId, tlvs));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceMotd "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Sends our privacy flags, which must be exactly 4 bytes in "flags".
	 */
	public void setPrivacyFlags(FLAPSock flap, ServiceListener listener,
			Object arg, byte[] flags) {

		Log.log(MODULE,Log.DB1,"writing serviceSetPrivacyFlags SNAC");

		OutputBuffer snacData = new OutputBuffer(100);
		DataOutputStream d = snacData.d;

		try {
			// The flags array must hold exactly 4 bytes. Three bytes raise "write underflow" and
			// five raise "write overflow", and either one closes the connection.
			if (flags.length < 4)
				throw new IOException("write underflow");
			if (flags.length > 4)
				throw new IOException("write overflow");

			d.write(flags,0,flags.length);

			// Queued as family 1, subtype 20, with the four flag bytes as the whole payload.
			dispatcher.queueOutput(flap, listener, arg, 1,
					20, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service",
					"got IOException in serviceSetPrivacyFlags " + e.getMessage(),
					e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes the well-known URLs SNAC, a list of TLVs passed on in "info".
	 */
	private void decodeWellKnownUrls(FLAPSock flap, SNACHeader header,
			DataInputStream d, Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceWellKnownUrls SNAC");
		ServiceListener listener = (ServiceListener) l;

		try {
			TLV info = new TLV();

			// TLVs are read until the stream is empty, so a SNAC with no data yields an empty
			// list.
			while (d.available() > 0) {
				info.addElement(new SnacTlv(d));
			}

			// The list is handed to the listener and then to the remaining handlers in vector
			// order.
			int rc = initHandledState();

			if (listener != null) {
				rc = updateHandledState(rc, listener.serviceWellKnownUrls(flap,
						arg, header.reqID, rc, info));
			}
			for (int i = 0; handlers != null && i < handlers.size(); i++) {
				if (!proceed(rc))
					return;
				ServiceListener handler = (ServiceListener) handlers.elementAt(i);
				if (handler != listener) {
					rc = updateHandledState(rc, handler.serviceWellKnownUrls(flap,
							arg, header.reqID, rc, info));
				}
			}
		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceWellKnownUrls "
					+ e.getMessage(), e);
			flap.close("problems reading from server",23);
			return;
		}
	}

	/**
	 * Sends a no-op SNAC.
	 */
	public void noop(FLAPSock flap, ServiceListener listener, Object arg) {

		Log.log(MODULE,Log.DB1,"writing serviceNoop SNAC");

		/*
		 * trivial
		 */
		OutputBuffer snacData = new OutputBuffer(100);

		try {
			dispatcher.queueOutput(flap, listener, arg, 1,
					22, null, snacData.bytes());

		} catch (IOException e) {
			ErrorMgr.warn("Service","got IOException in serviceNoop "
					+ e.getMessage(), e);
			flap.close("problems writing to server",28);
			return;
		}
	}

	/**
	 * Decodes a no-op SNAC, which carries no data.
	 */
	private void decodeNoop(FLAPSock flap, SNACHeader header, DataInputStream d,
			Listener l, Object arg, Vector handlers)
			throws IOException {

		Log.log(MODULE,Log.DB1,"got serviceNoop SNAC");
		ServiceListener listener = (ServiceListener) l;

		// This decoder reads nothing from d and has no catch block, so it never closes the
		// connection itself.
		int rc = initHandledState();

		if (listener != null) {
			rc = updateHandledState(rc, listener.serviceNoop(flap, arg,
					header.reqID, rc));
		}
		// Every handler except the listener is offered the no-op, until proceed(rc) turns false.
		for (int i = 0; handlers != null && i < handlers.size(); i++) {
			if (!proceed(rc))
				return;
			ServiceListener handler = (ServiceListener) handlers.elementAt(i);
			if (handler != listener) {
				rc = updateHandledState(rc, handler.serviceNoop(flap, arg,
						header.reqID, rc));
			}
		}
	}

	/**
	 * Routes one incoming family-1 SNAC by its subtype. Subtype 22 is both sent by noop and
	 * accepted here.
	 */
	public void decodeSNAC(FLAPSock flap, SNACHeader header, DataInputStream d,
			Listener listener, Object arg, Vector handlers)
			throws IOException {

		if(header.subtype == 1) {
			// Subtype 1 goes to decodeSnacError, which is not defined in this class.
			decodeSnacError(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 3) {
			decodeHostOnline(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 5) {
			decodeServiceResponse(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 7) {
			decodeRateParamsReply(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 10) {
			decodeRateParamChange(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 11) {
			decodePause(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 13) {
			decodeResume(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 15) {
			decodeNickInfoReply(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 16) {
			decodeEvilNotification(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 18) {
			decodeMigrateGroups(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 19) {
			decodeMotd(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 21) {
			decodeWellKnownUrls(flap, header, d, listener, arg, handlers);

		} else if (header.subtype == 22) {
			decodeNoop(flap, header, d, listener, arg, handlers);

		} else {
			ErrorMgr.warn("Service"," got unrecognized SNAC " + header
					+ " ignoring");
			flap.close("server sending bad data",23);
		}
	}
}
