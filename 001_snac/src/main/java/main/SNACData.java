/*
 * Bundles a received SNAC's header and payload with the FLAP socket it arrived on; toString shows
 * the socket and header but never the payload.
 */
package main;

import flap.FLAPSock;

import snac.SNACHeader;

class SNACData {
    FLAPSock s;
    SNACHeader h;
    byte[] payload;

    SNACData(FLAPSock flap, SNACHeader header, byte[] payload) {
        this.s = flap;
        this.h = header;
        this.payload = payload;
    }

    public String toString(){
        String fs = "no Flap";
        if(s != null) fs = s.toString();
        String hs = "no header";
        if(h != null) hs = h.toString();
        return "SNACData: " + fs + " " + hs;
    }
}
