/*
 * Holds a request id as one int that is read and written as 32 bits. Generated ids take the low 32
 * bits of the current time, with the top bit set for server ids and cleared for client ids;
 * isServerID tests that bit.
 */
package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReqID {
	/**
	 * This is the int sign bit, so server ids are negative, and ~SERVER_BIT is 0x7FFFFFFF.
	 */
	static int SERVER_BIT = 0x80000000;
	int id;

	public static ReqID generateClientReqID() {
		return new ReqID(false);
	}

	public static ReqID generateServerReqID() {
		return new ReqID(true);
	}

	// The id is taken from the current time; the high bit marks
	// server-generated ids.
	ReqID(boolean server) {
		id = (int) System.currentTimeMillis();
		if (server)
			id |= SERVER_BIT;
		else
			id &= ~SERVER_BIT;
	}

	ReqID(DataInputStream is) throws IOException {
		id = is.readInt();
	}

	public boolean isServerID() {
		if ((id & SERVER_BIT) != 0)
			return true;
		return false;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeInt(id);
	}

	public int hashCode(){
		return id;
	}

	public String toString() {
		return new StringBuffer("ReqID ").append(
			Integer.toHexString(id)).toString();

	}
}
