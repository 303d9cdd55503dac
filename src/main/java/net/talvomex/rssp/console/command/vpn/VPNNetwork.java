/*
 * Wraps one network string, either a CIDR block or a single dotted address, read from and written
 * to a JDOM element whose network attribute holds a block and whose single attribute holds an
 * address. The string is stored unchecked; isCIDR and isSingleIP test it only on demand, and
 * equality and hashing follow the exact string.
 */
package net.talvomex.rssp.console.command.vpn;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpConversion;

import org.jdom.Element;

public class VPNNetwork {
    private String network;
    
    public VPNNetwork(Element networkElement) {
        loadNetworkAttribute(networkElement);
    }

    private void loadNetworkAttribute(Element element) {
        network = parseNetwork(element);
    }
    
    public VPNNetwork(String network) {
		this.network = network;
	}
    
    public boolean isSingleIP() {
	    try {
	        for (int i = 0; i < network.length(); i++)
	            if ((network.charAt(i) < '0' || network.charAt(i) > '9') && network.charAt(i) != '.')
	                return false;
			IpConversion.toIpNbr(network);
			return true;
		} catch (NumberFormatException e) {
			return false;
		} catch (IllegalArgumentException e) {
		    return false;
	    }
	}

	public boolean isCIDR() {
	    try {
	        // Valid when the factory parses the string as a CIDR network and returns non-null;
	        // parse exceptions become false.
	        IpComponent comp = IpComponentFactory.newInstance().parseNetworkCidr(network);
	        return comp != null;
	    } catch (NumberFormatException e) {
	        return false;
	    } catch (IllegalArgumentException e) {
	        return false;
	    }
	}

	public boolean isValid() { return isCIDR() || isSingleIP(); }
	
	public String getNetwork() {
		return network;
	}
	
	public void setNetwork(String network) {
		this.network = network;
	}
	
	public Element toElement(String elementName) {
		Element networkElement = new Element(elementName);
		if (network.indexOf('/') >= 0)
		    networkElement.setAttribute("network", network);
		else
		    networkElement.setAttribute("single", network);
		
		return networkElement;
	}
	
	public Element toElement() {
	    return toElement("network");
	}
	
	public String toString() {
		return network;
	}

    /**
     * Returns the network with every dot replaced by an underscore.
     */
    public String toVpnSafeName() {
        return network.replace('.', '_');
    }

    /**
     * Returns null when the element has neither attribute; otherwise the element constructor reads
     * the network a second time.
     */
    public static VPNNetwork parseVersionOne(Element meshElement) {
        String network = parseNetwork(meshElement);
        if (network != null) {
            return new VPNNetwork(meshElement);
        } else {
            return null;
        }
    }

    private static String parseNetwork(Element element) {
        // network takes precedence when both attributes are present.
        String network = element.getAttributeValue("network");
        if (network == null) {
            network = element.getAttributeValue("single");
        }
        return network;
    }

    /**
     * Compares the specified object with this VPNNetwork for equality.
     * Returns true if and only if the specified object is also a VPNNetwork,
     * and both objects have equal network values as defined by {@link String#equals}.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VPNNetwork)) return false;

        final VPNNetwork vpnNetwork = (VPNNetwork) o;

        if (network != null ? !network.equals(vpnNetwork.network) : vpnNetwork.network != null) return false;

        return true;
    }

    /**
     * Agrees with equals: equal strings give equal hashes, and a null network hashes to 0.
     */
    public int hashCode() {
        return (network != null ? network.hashCode() : 0);
    }
}
