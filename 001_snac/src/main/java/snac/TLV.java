/*
 * Stores type-length-value elements as SnacTlv objects in a Vector, with typed builders and
 * getters and whole-list encode and decode. Builders encode ints big-endian through OutputBuffer.
 * Getters look up the first element of a given type.
 */
package snac;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import uiutil.ErrorMgr;

import util.OutputBuffer;

public class TLV extends Vector {
	public TLV() {
		this(5);
	}
	public TLV(int init) {
		super(init);
	}
	
	public void addTlv(int type) {
		// A type-only element carries a zero-length, non-null array, so tlvTypePresent reports it
		// as present.
		addElement(new SnacTlv(type, 0, new byte[0]));	
	}

	public void addTlv(int type, byte d[]) {
		addElement(new SnacTlv(type, d.length, d));	
	}

	public void addTlv(int type, String value) {
		// getBytes uses the platform default charset, and getTlvDataAsString decodes with the same
		// default.
		this.addTlv(type, value.getBytes());
	}
	
	public void addTlvS32(int type, int value) {
		try {
			OutputBuffer w = new OutputBuffer(4);
			// Four bytes, big-endian: 256 is stored as 00 00 01 00.
			w.d.writeInt(value);
			this.addTlv(type, w.bytes());
		} catch(IOException e) {
			ErrorMgr.error("TLV", "error createing new TLV S32 " + e.getMessage());
		}
	}

	public void addTlvU16(int type, int value) {
		try {
			OutputBuffer w = new OutputBuffer(2);
			// Only the low 16 bits are kept, so 65536 is stored as 0.
			w.d.writeShort(value);
			this.addTlv(type, w.bytes());
		} catch(IOException e) {
			ErrorMgr.error("TLV", "error createing new TLV U16 " + e.getMessage());
		}
	}
	
	public boolean tlvTypePresent(int what) {
		if (getTlvData(what) == null)
			return(false);
		else
			return(true);
	}
	
	public String getTlvDataAsString(int what) {
		return(getTlvDataAsString(what, null));
	}
	
	public String getTlvDataAsString(int what, String def) {
		byte d[] = getTlvData(what);
		if (d == null)
			return(def);
		else
			return(new String(d));
	}
	
	public int getTlvDataAsS32(int what) throws NumberFormatException {
		byte d[] = getTlvData(what);
		if (d == null)
			throw(new NumberFormatException("tlv type " + what + " not found"));
		// Exactly 4 data bytes are required; a shorter or longer value throws rather than being
		// padded or truncated.
		if (d.length != 4)
			throw(new NumberFormatException("tlv type " + what + " bad length " + d.length));
		try {
			ByteArrayInputStream b = new ByteArrayInputStream(d);
			DataInputStream r = new DataInputStream(b);
			return(r.readInt());
		} catch(Exception e) {
			throw(new NumberFormatException("tlv type " + what + " bad data " + 
					e.getMessage()));
		}
	}
	
	public int getTlvDataAsU16(int what) throws NumberFormatException {
		byte d[] = getTlvData(what);
		if (d == null)
			throw(new NumberFormatException("tlv type " + what + " not found"));
		if (d.length != 2)
			throw(new NumberFormatException("tlv type " + what + " bad length " + d.length));
		try {
			ByteArrayInputStream b = new ByteArrayInputStream(d);
			DataInputStream r = new DataInputStream(b);
			// Read as unsigned, so bytes FF FF give 65535, not -1.
			return(r.readUnsignedShort());
		} catch(Exception e) {
			throw(new NumberFormatException("tlv type " + what + " bad data " + 
					e.getMessage()));
		}
	}
	
	public byte[] getTlvData(int what) {
		for (int i = 0; i < this.size(); i++) {
			SnacTlv t = (SnacTlv) this.elementAt(i);
			// A linear scan where the first match wins, so later duplicates of a type are never
			// returned by any getter.
			if (t.type == what) {
				return(t.data);
			}
		}
		return(null);
	}

	/// I/O stuff, most of the functionally of this vector is I/O related
	// total encoded length: 4 header bytes per element plus the data
	public int tlvVectorLength() {
		// Sums each element's length field; for example, elements with 2 and 4 data bytes give 8 +
		// 6 = 14.
		int tot = 4 * this.size();
		for (int i = 0; i < this.size(); i++)
			tot += ((SnacTlv) this.elementAt(i)).length;
		return(tot);
	}
	
	public void writeTlvVector(DataOutputStream w) throws IOException {
		for (int i = 0; i < this.size(); i++)
			((SnacTlv) this.elementAt(i)).write(w);
	}
	
	// this is for reading in TLVs where the end of list isn't indicated by a zero lenghth element
	public int readTlvVector(DataInputStream r, int nread) throws IOException {
		// The list must start empty, because the loop measures progress with tlvVectorLength over
		// all elements.
		if (this.size() > 0 || nread < 0)
			throw(new IOException("readTLVVector bad args"));
		
		int l = 0;
		// Whole TLVs are read until the running length reaches nread; with nread 10, elements of 4
		// and then 2 data bytes reach 8 and then 14, which throws below. The elements already read
		// stay in the list. nread 0 reads nothing and returns 0.
		while(l < nread) {
			this.addElement(new SnacTlv(r));
			l = tlvVectorLength();
		}
		
		if (l > nread)
			throw(new IOException("readTLVVector, read underflow"));
		return(l);
	}
	
	// for printing out the whole vector
	public static String toString(Vector v) {
		if (v == null)
			return("null TLV");
		
		String ret = "TLV:  size " + v.size() + "\n";
		int i = 0;
		while(i < v.size()) {
			// Every element must be a SnacTlv or the cast throws ClassCastException.
			SnacTlv ci = (SnacTlv) v.elementAt(i);
			ret += "   " + toString(ci) + "\n";
			i++;
		}
		return(ret);
	}
	
	// for printing out one element of the array
	public static String toString(SnacTlv sti) {
		String ret = "SnacTlv: type " + sti.type + " length " + sti.length + " data " +
						new String(sti.data);
		return(ret);
	}

}
