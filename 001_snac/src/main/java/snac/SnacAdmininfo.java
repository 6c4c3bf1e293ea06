package snac;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Administrative information: an info code followed by a count of 
    type-length-value triplets (TLVs).  Multi-octet integer fields are 
    stored in network order (big endian).
 */

public class SnacAdmininfo implements SnacConstants{

  private static final String MODULE= "SNAC";

  /** infoCode values are 1 to 3 */
  public int infoCode;
  public int numTlvs;
  public TLV tlvData;
  
  public SnacAdmininfo(int infoCode, int numTlvs, 
      TLV tlvData) {
    this.infoCode= infoCode;
    this.numTlvs= numTlvs;
    this.tlvData= tlvData;
  }
  
  /** construct a SnacAdmininfo from a byte stream */
  SnacAdmininfo(DataInputStream d) throws IOException {  
    infoCode= d.readUnsignedShort();
    if (infoCode < 1 || infoCode > 3)
      throw new IOException("infoCode bad value "+ infoCode);
    numTlvs= d.readUnsignedShort();
    tlvData= new TLV();
    int i= 0;
    // Stops early when the stream runs dry, so a short stream is caught by the check below rather
    // than by an end-of-stream error.
    for (i= 0; i < numTlvs && d.available() > 0; i++) {
      SnacTlv st= new SnacTlv(d);
      tlvData.addElement(st);
    }
    // failed to read enough tlvs
    if (i < numTlvs)
      throw new IOException("read underflow");
  }

  /** write out the admin info */
  public void write(DataOutputStream d) throws IOException {
    // The same 1 to 3 range is checked as on read, so an invalid code is never written.
    if (infoCode < 1 || infoCode > 3)
      throw new IOException("infoCode bad value "+ infoCode);
    d.writeShort(infoCode);
    d.writeShort(numTlvs);
    // Writes at most numTlvs elements; if tlvData holds fewer, the count written exceeds the TLVs
    // that follow.
    for (int i= 0; i < numTlvs && i < tlvData.size(); i++) {
      SnacTlv st= (SnacTlv) tlvData.elementAt(i);
      st.write(d);
    }
  }
  
}
