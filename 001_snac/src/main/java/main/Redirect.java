/*
 * Holds where a client is redirected to, read either from a TLV block or from a host string and
 * cookie, with an optional ":port" suffix split off the host. A failure string (TLV type 4) and an
 * optional failure code (type 8) are kept as well. When no port is parsed, the port stays
 * undefined and getPort falls back to Oscar.port.
 */
package main;

import snac.SnacConstants;
import snac.TLV;

import util.JUtil;

public class Redirect implements SnacConstants {

    public static int undefinedPort = -1;       //falls back to Oscar.port

    String host;
    int port = undefinedPort;
    byte[] cookie;
    String fail;        //these indicate some problem on server
    int failCode = -1;

    Redirect(TLV t) {
        fail = t.getTlvDataAsString(4);
        if(t.tlvTypePresent(8)) {
            failCode = t.getTlvDataAsU16(8);
        }

        //normal case
        String hostAndPort = t.
            getTlvDataAsString(5);
        // This local shadows the cookie field and only reaches it through init, so when TLV type 5
        // is absent the cookie field stays null along with host.
        byte[] cookie = t.getTlvData(6);
        if(hostAndPort != null) init(hostAndPort, cookie);

        byte[] debugData = t.getTlvData(12);
        if(debugData != null)
            System.out.println("debug data: " + 
                               JUtil.toHexString(debugData));
    }


    Redirect(String host, byte[] cookie) {
        init(host, cookie);
    }

    private void init(String hostAndPort, byte[] cookie) {
        int ci =  hostAndPort.indexOf(':');
        if(ci ==  -1) {
            host = hostAndPort;
        } else {
            host = hostAndPort.substring(0, ci);
            String portString = 
                hostAndPort.substring(ci + 1, hostAndPort.length());
            // For example "example:1234" gives host "example" and port 1234; text after the colon
            // that is not an integer throws NumberFormatException.
            port = (new Integer(portString)).intValue();
        }
        this.cookie = cookie;
    }

    public String getHost() {return host;}
    public int getPort() {
        // A negative port, such as undefinedPort (-1), means none was parsed.
        if(port < 0) return Oscar.port;
        return port;
    }
    public byte[] getCookie() {return cookie;}

    public String toString(){
        String sHost = "";
        if(host != null) sHost = host;
        String cookieString = "";
        if(cookie != null) cookieString = JUtil.toHexString(cookie);
        String fs = "";
        if(fail != null) fs = fail;
        return "Redirect " + 
            sHost + " " + 
            port + " " + 
            cookieString + " " + 
            fail + " " + 
            failCode;
    }        
}
