package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import util.Log;
import util.OutputBuffer;

/** Class to represent a SNAC header block.  Multi-octet integer fields 
 * are stored in network order (big endian).
 */

public class SNACHeader {
  
  private static final String MODULE= "SNAC";
  public static int SNAC_HEADER_LEN= 10;

  public int family;
  public int subtype;
  public byte [] flags;  // length 2
  public ReqID reqID;
  public TLV tlv;

  /** construct a SNACHeader from a byte stream */
  public SNACHeader(DataInputStream d) throws IOException {
    // readShort sign-extends, so family or subtype values at or above 0x8000 come out negative.
    family= d.readShort();
    subtype= d.readShort();
    flags= new byte [2];
    d.read(flags, 0, 2);
    reqID= new ReqID(d);
    // Bit 0x80 of the second flag octet marks that a TLV vector follows the request ID; the count
    // is read as a signed short.
    if ((flags[1] & (byte) 0x80) != 0) {
      short tlvCount= d.readShort();
      tlv= new TLV();
      tlv.readTlvVector(d, tlvCount);
    }
    Log.log(MODULE, Log.DB1, "read "+ toString());
  }

  /** construct a SNACHeader */
  public SNACHeader(int family, int subtype, 
      ReqID reqID, TLV tlv) {
    this.family= family;
    this.subtype= subtype;
    flags= new byte [2];
    flags[0]= 0;  // clear flags[0]
    // Keep this bit in step with tlv, since the reading constructor uses it to decide whether a
    // TLV vector follows.
    if (tlv != null)
      flags[1]= (byte) 0x80;
    else
      flags[1]= 0;
    this.reqID= reqID;
    this.tlv= tlv;
  }
  
  /** write out the SNACHeader */
  public void write(DataOutputStream d) throws IOException {
    d.writeShort(family);
    d.writeShort(subtype);
    d.write(flags, 0, 2);
    if (reqID != null)
      reqID.write(d);
    if (tlv != null)
      tlv.writeTlvVector(d);
    Log.log(MODULE, Log.DB1, "wrote "+ toString());
  }
  
  /** returns a byte array image of the header */
  public byte [] bytes() throws IOException {
    // SNAC_HEADER_LEN is only the starting size; TLVs make the image longer.
    OutputBuffer o= new OutputBuffer(SNAC_HEADER_LEN);
    write(o.d);
    return o.bytes();
  }

  public String toString() {
    String rs= "no ReqID";
    if (reqID != null)
      rs= reqID.toString();
    // flags[1] is shifted as the high octet but sign-extends, so a set 0x80 bit gives a negative
    // value and extra hex digits.
    int iflags= ((int) flags[1] << 8) + (int) flags[0];
    String ts= "no TLV elements";
    if (tlv != null)
      ts= tlv.size() +" TLV elements";
    return "SNACHeader: family "+ family +" subtype "+ subtype 
        +" flags "+ Integer.toHexString(iflags) 
        +" "+ rs +" "+ ts;
  }
  
}
