package net.talvomex.util;

import java.net.InetAddress;
import java.util.Comparator;

public class IpComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		InetAddress a = (InetAddress) o1;
		InetAddress b = (InetAddress) o2;
		// A null first argument sorts first, even when both are null, so compare(null, null) gives
		// -1 rather than 0.
		if (a == null) {
			return -1;
		} else if (b == null) {
			return 1;
		}
		byte[] aa = a.getAddress();
		byte[] bb = b.getAddress();
		// use standard numeric comparison
		if (aa.length == 16 && bb.length == 16) {
			// v6 keep v6 addresses together
			for (int i = 0; i < 16; ++i) {
				if (aa[i] != bb[i]) {
					// Masking with 0xff compares the bytes as unsigned octets, so 200 sorts after
					// 10 rather than as a negative value.
					return (aa[i] & 0xff) - (bb[i] & 0xff);
				}
			}
			return 0;
		} else if (aa.length == 4 && bb.length == 16) {
			// put IPv6 addresses later
			return -1;
		} else if (aa.length == 16 && bb.length == 4) {
			// put IPv6 addresses later
			return 1;
		} else {
			// both are v4
			for (int i = 0; i < 4; ++i) {
				if (aa[i] != bb[i]) {
					return (aa[i] & 0xff) - (bb[i] & 0xff);
				}
			}
			return 0;
		}
	}

}
