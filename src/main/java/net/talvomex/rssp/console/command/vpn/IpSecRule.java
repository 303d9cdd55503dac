/*
 * Describes a rule that sends traffic from a source network to a destination network through the
 * tunnel of a security gateway given by its guid, within one mesh. A rule is either created fresh,
 * with a generated name, a new guid and a descriptive comment, or read back from the "ipsec"
 * element that toElement writes. The two matches methods compare only the networks, plus the agent
 * in the VpnRule variant, so name, guid and gateway never affect matching.
 */
package net.talvomex.rssp.console.command.vpn;

import java.text.MessageFormat;

import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.jdom.Element;

public class IpSecRule implements VpnRule {

	Guid meshGuid;

	String name;

	Guid guid;

	VPNNetwork agent;

	VPNNetwork src;

	VPNNetwork dest;

	Guid securityGatewayGuid;
	
	String comment;

	public IpSecRule(Guid meshGuid, VPNNetwork agent, VPNNetwork src, VPNNetwork dest, Guid securityGatewayGuid) {
		super();
		this.meshGuid = meshGuid;
		// Each new rule gets its own name and guid. Two rules over the same networks therefore
		// still differ in these fields, but matches ignores them.
		name = NameUtil.generateName(24);
		guid = new Guid();
		this.agent = agent;
		this.src = src;
		this.dest = dest;
		this.securityGatewayGuid = securityGatewayGuid;
		// The comment text is built from VPNNetwork.toString of both networks.
		comment = "VPN Mesh: Send " + src + " through VPN tunnel to " + dest;
	}

	/**
	 * The agent is not stored in the element, so a rule read back this way has a null agent, which
	 * matches(VpnRule) compares as null. A missing guid attribute is passed straight to the Guid
	 * constructor.
	 */
	public IpSecRule(Element child) throws GuidParseException {
		meshGuid = new Guid(child.getAttributeValue("meshGuid"));
		name = child.getAttributeValue("name");
		guid = new Guid(child.getAttributeValue("guid"));
		src = new VPNNetwork(child.getChild("source"));
		dest = new VPNNetwork(child.getChild("destination"));
		securityGatewayGuid = new Guid(child.getAttributeValue("secgw"));
		comment = child.getAttributeValue("comment");
	}

	@Override
	public Element toElement() {

		// The source and destination are written as child elements named "source" and
		// "destination", the names the Element constructor reads back.
		Element element = new Element("ipsec");

		element.setAttribute("name", name);
		element.setAttribute("guid", guid.toString());
		element.setAttribute("secgw", securityGatewayGuid.toString());
		element.setAttribute("comment", comment);
		element.setAttribute("meshGuid", meshGuid.toString());

		element.addContent(src.toElement("source"));
		element.addContent(dest.toElement("destination"));

		return element;
	}

	public Guid getSecurityGatewayGuid() {
		return securityGatewayGuid;
	}

	public void setSecurityGatewayGuid(Guid securityGatewayGuid) {
		this.securityGatewayGuid = securityGatewayGuid;
	}

	/**
	 * Only the source and destination are compared. The agent and the gateway do not matter here.
	 */
	public boolean matches(VPNNetwork localNetwork, VPNNetwork remoteNetwork) {
		return this.src.equals(localNetwork) && this.dest.equals(remoteNetwork);
	}

	public String getName() {
		return name;
	}

	public Guid getGuid() {
		return guid;
	}

	public VPNNetwork getSrc() {
		return src;
	}

	public VPNNetwork getDest() {
		return dest;
	}

	public boolean matches(VpnRule rule) {
		if (!(rule instanceof IpSecRule)) {
			return false;
		}

		IpSecRule ipsecRule = (IpSecRule) rule;
		// The agent comparison handles null. A rule with the same agent and networks matches even
		// if its gateway guid is different.
		return (agent == null ? ipsecRule.agent == null : agent.equals(ipsecRule.agent)) &&
		src.equals(ipsecRule.src) &&
		dest.equals(ipsecRule.dest);
	}

	public String toString() {
		return MessageFormat.format(
				"IPSec rule {0}( {1} -> {2} : {3} using gateway {4} )",
				name, src, dest, guid, securityGatewayGuid
		);
	}
}
