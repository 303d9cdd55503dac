package net.talvomex.rssp.console.command.vpn;

import java.text.MessageFormat;

import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.jdom.Element;

/**
 * A representation of a NAT rule.
 *
 */
public class NatRule implements VpnRule {


	Guid meshGuid;
    String name;
    Guid guid;

    VPNNetwork localAddress;  // networks behind the local firewall
    VPNNetwork remoteAddress; // networks behind remote firewall;

    String comment;

    /** 
     * Construct NAT rule from the two networks.
     * <P>
     * SOURCE IP: LocalAddress
     * DESTINATION IP: remoteAddress
     * 
     * @param meshGuid Guid of mesh this NAT rule is a part of.
     * @param local Address for the local firewall
     * @param remote Address for the remote firewall
     */
    public NatRule(Guid meshGuid, VPNNetwork local, VPNNetwork remote) {
        this.meshGuid = meshGuid;
        // The name is a random 24-character string, so two rules built from the same networks
        // still get different names and guids.
        name = NameUtil.generateName(24);
        guid = new Guid();
        localAddress = local;
        remoteAddress = remote;
        comment = "VPN Mesh: Do NAT for " + localAddress + " to " + remoteAddress;
    }

	/**
	 * Create a NAT rule from an existing DOM fragment.
	 * @param child The fragment.
	 * @throws GuidParseException If there is a problem with one
	 * of the guids.
	 */
    public NatRule(Element child) throws GuidParseException {
		// Throws GuidParseException if either guid attribute is missing or malformed.
		this.meshGuid = new Guid(child.getAttributeValue("meshGuid"));
		this.name = child.getAttributeValue("name");
		this.guid = new Guid(child.getAttributeValue("guid"));
		this.comment = child.getAttributeValue("comment");
		// The local and remote child elements are read without a namespace, matching how toElement
		// writes them.
		this.localAddress = new VPNNetwork(child.getChild("local"));
		this.remoteAddress = new VPNNetwork(child.getChild("remote"));
	}


    /**
     * Convert this NAT rule to an Element fragment.
     * @return A fragment.
     */
	public Element toElement() {
		Element element = new Element("nat");
		element.setAttribute("name", name);
		element.setAttribute("guid", guid.toString());
		// The comment is written as an attribute; the constructor that takes an Element reads it
		// back from the same attribute.
		element.setAttribute("comment", comment);
		element.setAttribute("meshGuid", meshGuid.toString());
		element.addContent(localAddress.toElement("local"));
		element.addContent(remoteAddress.toElement("remote"));
		return element;
	}


	/**
	 * Check whether this rule has exactly the given local and remote addresses.
	 * 
     * @param local The localAddress used to add the NAT rule to this firewall
     * @param remote the remoteAddress used to add the NAT rule to this firewall
     * @return true if this rule matches the given addresses
	 */
    public boolean matches(VPNNetwork local, VPNNetwork remote) {
    	// Direction matters: a rule whose local and remote networks are swapped does not match.
    	return localAddress.equals(local) && remoteAddress.equals(remote);
    }

    /**
     * <b>Preconditions:</b><br>
     * NatRule.matches(VPNNetwork local, VPNNetwork remote)
     * <P>
	 * Basically, this matches means that rule and this rule point to the same location.
     * @param rule the rule that we are possibly duplicating
     * @return true if the given rule is a NAT rule with the same addresses
     */
	public boolean matches(VpnRule rule) {
		// Rules of any other VpnRule type never match, even when their addresses are equal.
		if ( ! (rule instanceof NatRule) ) {
			return false;
		}
		else {
			NatRule rule2 = (NatRule) rule;
			return this.matches(rule2.localAddress, rule2.remoteAddress);
		}
	}

	/**
	 * Get the name of the rule.
	 * @return A name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get the guid of the rule.
	 * @return A guid.
	 */
	public Guid getGuid() {
		return guid;
	}


	/**
	 * Get the local address of the rule.
	 * @return The local address.
	 */
	public VPNNetwork getLocalAddress() {
		return localAddress;
	}

	/**
	 * Get the remote address of the rule.
	 * @return The remote address.
	 */
	public VPNNetwork getRemoteAddress() {
		return remoteAddress;
	}


	/**
	 * Get a string representation of the rule.
	 * @return The rule.
	 */
	public String toString() {
        return MessageFormat.format("NATRule {0}( {1} -> {2} : {3})", name, localAddress, remoteAddress, guid);
	}

    
}
