/*
 * Wraps an InetAddress so table rows can be sorted by address.
 */
package net.talvomex.rssp.web.utils;

import java.net.InetAddress;

public class IPRenderableTableData implements Comparable {

    InetAddress ipAddress;

    public IPRenderableTableData(InetAddress ipAddress) {
        this.ipAddress = ipAddress;
    }

    public InetAddress getIpAddress() {
        return ipAddress;
    }

    public int compareTo(Object obj) {
    	// Compares the raw address bytes as unsigned values;
    	// IPv4 addresses sort before IPv6 addresses.
    	InetAddress thisAddr = this.ipAddress;
        IPRenderableTableData tableObj = (IPRenderableTableData) obj;
        InetAddress address = tableObj.getIpAddress();
        byte[] thisBytes = thisAddr.getAddress();
        byte[] otherBytes = address.getAddress();
        if((thisBytes.length == 16) && (otherBytes.length == 16)){
            for(int i=0; i < 16; i++) {
                if(thisBytes[i] != otherBytes[i]) {
                    // Masking with 0xff reads each byte as unsigned, e.g. 200 (stored as -56)
                    // against 10 returns 190, so 200 sorts after 10.
                    return (thisBytes[i] & 0xff) - (otherBytes[i] & 0xff);
                }
            }
        } else if((thisBytes.length == 4) && (otherBytes.length == 16)) {
            return -1;
        } else if((thisBytes.length == 16) && (otherBytes.length == 4)) {
            return 1;
        } else {
            for(int i=0; i < 4; i++) {
                if(thisBytes[i] != otherBytes[i]) {
                    return (thisBytes[i] & 0xff) - (otherBytes[i] & 0xff);
                }
            }
        }
        return 0;
    }
}
