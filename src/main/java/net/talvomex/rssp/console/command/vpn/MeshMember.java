/*
 * Represents one sensor's membership in a VPN mesh: the sensor, its agent address, the networks
 * behind it, its local IKE ID and a RuleSet of generated rules. A member is either loaded from a
 * "member" element of definition version "1.0" or "1.1", or created from a SensorInfo and a
 * network string, and toElement writes it back. meshNetworks fills the shared ruleset with access,
 * IPsec and NAT rules for every pairing of this member's networks with another member's. isDirty
 * is set on creation from a sensor and when a network is added, and no shown method clears it.
 */
package net.talvomex.rssp.console.command.vpn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class MeshMember {

	private static final Logger log = Logger.getLogger(MeshMember.class);

	private Integer componentId;

	private SensorInfo sensor;

	private List<VPNNetwork> network;

	private VPNNetwork agent;
	
	private String localIDType = IkeNode.ID_TYPE_IP;
	
	private String localID = "";

	/**
	 * The local rule set
	 */
	private RuleSet ruleset;

	private boolean sensorDeleted = false;

	private boolean isDirty = false;

	public MeshMember(Element meshElement, Map allMeshComponents, Role defaultRole, String version) {

		// A missing or non-numeric component attribute throws NumberFormatException here.
		componentId = new Integer(meshElement.getAttributeValue("component"));
		// The map is looked up by Integer component id. A missing entry is taken to mean the
		// sensor was deleted.
		sensor = (SensorInfo) allMeshComponents.get(componentId);
		agent = new VPNNetwork(meshElement.getAttributeValue("agent-ip"));

		// If the role is unsupported, the exception is swallowed. sensor stays null even though
		// sensorDeleted is true.
		if (sensor == null) {
			//sensor has been deleted
			try {
				sensorDeleted = true;
				sensor = createDeletedSensorPlaceholder(meshElement, defaultRole);
			}
			catch (UnsupportedRoleException ignore) {}
		}


		//support version 1 and 1.1 of the defn
		loadNetwork(meshElement);

		setLocalIDType(meshElement.getAttributeValue("localIDType", IkeNode.ID_TYPE_IP));
		// No default is given here, so a missing localID attribute replaces the "" default with
		// null.
		setLocalID(meshElement.getAttributeValue("localID"));

		// Only "1.0" and "1.1" create a rule set. Any other version, or a GuidParseException,
		// leaves ruleset null until meshNetworks or clearRuleset creates one.
		try {
			if (version.equals("1.1")) {
				ruleset = new RuleSet(meshElement.getChild("vpn"), this);
			}
			else if (version.equals("1.0")) {
				//Version 1.0 - no rules or IKE info
				ruleset = new RuleSet(this);
			}
		}
		catch (GuidParseException e) {
			log.error(e.getMessage(), e);
		}
	}

	private void loadNetwork(Element meshElement) {

		network = new ArrayList<VPNNetwork>();

		//support old notation for older releases
		VPNNetwork oldVpnNetwork = VPNNetwork.parseVersionOne(meshElement);
		// A network written in the old notation goes first, before any "network" children.
		if (oldVpnNetwork != null) {
			network.add(oldVpnNetwork);
		}				

		//get the new 1.1 network elements
		List networkElements = meshElement.getChildren("network");
		Iterator netIt = networkElements.iterator();
		while (netIt.hasNext()) {
			Element netElem = (Element) netIt.next();
			network.add(new VPNNetwork(netElem));
		}		
	}

	/**
	 * Builds a placeholder sensor from the element. It rebuilds the component id, version and
	 * agent IP, so toElement writes those values back unchanged.
	 */
	private SensorInfo createDeletedSensorPlaceholder(Element meshElement,
			Role defaultRole) throws UnsupportedRoleException {
		Host h = new Host(1);
		h.setIpAddress(meshElement.getAttributeValue("agent-ip"));		
		SensorInfo info = new SensorInfo(defaultRole, "deleted" , -1);
		info.setHost(h);
		info.setHost(h);
		info.setComponentId(Integer.parseInt(meshElement.getAttributeValue("component")));
		info.setVersion(meshElement.getAttributeValue("version"));
		return info;
	}

	/**
	 * Used for members that were never saved. A null network gives an empty list, both localID and
	 * agent come from the sensor's NIC IPv4 address, and ruleset is left null.
	 */
	public MeshMember(SensorInfo sensor, String network) {
		this.network = new ArrayList();
		if (network != null) {
			this.network.add(new VPNNetwork(network));
		}

		this.sensor = sensor;

		//write localID to entity
		localID = sensor.getNic().getIpv4address();

		agent = new VPNNetwork(getSensor().getNic().getIpv4address());
		isDirty = true;
	}

	public SensorInfo getSensor() {
		return sensor;
	}

	public String getSensorName() {
		return getSensor().getFullSoftwareName();
	}

	public List<VPNNetwork> getNetworks() {
		return network;
	}

	/**
	 * Returns a JDOM Element representing this mesh
	 * @param ns The namespace
	 * @return a JDOM Element representing this mesh
	 */
	public Element toElement(Namespace ns) {
		Element meshMemberElem = new Element("member");
		meshMemberElem.setAttribute("component", getSensor().getComponentId()+"");
		meshMemberElem.setAttribute("version", getSensor().getVersion());
		meshMemberElem.setAttribute("agent-ip", agent.toString());
		meshMemberElem.setAttribute("localIDType", getLocalIDType());		
		
		// For the IP ID type, saving overwrites localID with the sensor's current NIC address, so
		// this method changes state. Other ID types write the stored localID as it is.
		if (getLocalIDType().equalsIgnoreCase(IkeNode.ID_TYPE_IP)) {
			//write the current IP address of the sensor into the rule (in case
			//the IP of the agent has changed
			setLocalID(getSensor().getNic().getIpv4address());
		}
		meshMemberElem.setAttribute("localID", getLocalID());
		if (isDirty) {
			meshMemberElem.setAttribute("isDirty", "true");
		}
		// agent-fqdn is written only when the hostname is non-null and non-empty.
		if (getSensor().getNic().getHostname()!= null &&
				getSensor().getNic().getHostname().length() > 0) {
			meshMemberElem.setAttribute("agent-fqdn", getSensor().getNic().getHostname());
		}
		saveNetworks(meshMemberElem);
		// A member with no rule set, such as one loaded with an unknown version, gets no rule set
		// child.
		if (ruleset != null) {
			Element vpnRuleSet = ruleset.toElement();
			meshMemberElem.addContent(vpnRuleSet);
		}

		return meshMemberElem;
	}

	private void saveNetworks(Element meshMemberElem) {
		for (VPNNetwork vpnNetwork : network) {
			meshMemberElem.addContent(vpnNetwork.toElement());
		}
	}

	public void addNetwork(String aNetwork) {
		network.add(new VPNNetwork(aNetwork));
		isDirty = true;
	}	

	public boolean isDirty() {
		return isDirty;
	}

	public String getLocalIDType() {
		return localIDType;
	}

	public String getLocalID() {
		return localID;
	}

	public void setLocalIDType(String localIDType) {
		this.localIDType = localIDType;
	}

	public void setLocalID(String localID) {
		this.localID = localID;
	}
	
	public void setSensor(SensorInfo info) {
		sensor = info;	
	}

	public boolean isSensorDeleted() {
		return sensorDeleted;
	}

	/**
	 * Iterates through each local and remote network
	 * @param remoteVpn the remote mesh member
	 * @param networkStrategy called for each local and remote network pair
	 */
	public void eachNetwork(MeshMember remoteVpn, NetworkStrategy networkStrategy) {
		// Calls the strategy once per local and remote pair. For example, 2 local and 3 remote
		// networks give 6 calls, and an empty list on either side gives none.
		for (VPNNetwork localNetwork: getNetworks()) {
			for (VPNNetwork remoteNetwork: remoteVpn.getNetworks()) {
				networkStrategy.each(localNetwork, remoteNetwork);
			}
		}
	}
	
	/**
	 * Creates the rule set if needed, then adds rules for every pairing of this member's networks
	 * with remoteVpn's networks, and returns the same ruleset the member holds.
	 */
	public RuleSet meshNetworks(final Guid meshGuid, final MeshMember remoteVpn) {
		if (ruleset == null) {
			ruleset = new RuleSet(this);
		}
		
		final VPNNetwork localAgent = getAgent();
		final VPNNetwork remoteAgent = remoteVpn.getAgent();
		
		// The gateway rule is looked up once, before the loop, and every IPsec rule made in the
		// loop uses its guid.
		final SecurityGatewayRule securityGateway = ruleset.findSecurityGateway(meshGuid, remoteVpn);
		
		eachNetwork(remoteVpn, new NetworkStrategy() {
			public void each(VPNNetwork localNetwork, VPNNetwork remoteNetwork) {
				//Add an access rule so that traffic can flow
				ruleset.addIfPreviouslyNotAdded(new AccessRule(meshGuid, remoteAgent, localNetwork, remoteNetwork));
				// Access rules are added in both directions between the two networks, plus one
				// from the remote agent to the local network. All three are tagged with the remote
				// agent.
				ruleset.addIfPreviouslyNotAdded(new AccessRule(meshGuid, remoteAgent, remoteNetwork, localNetwork));
				ruleset.addIfPreviouslyNotAdded(new AccessRule(meshGuid, remoteAgent, remoteAgent, localNetwork));
				
				//Add VPN rule so that traffic is routed over a tunnel
				IpSecRule ipsec1 = (IpSecRule) ruleset.addIfPreviouslyNotAdded(new IpSecRule(meshGuid, localAgent, localNetwork, remoteNetwork,securityGateway.getGuid()));
				IpSecRule ipsec2 = (IpSecRule) ruleset.addIfPreviouslyNotAdded(new IpSecRule(meshGuid, localAgent, localAgent, remoteNetwork,securityGateway.getGuid()));	
				IpSecRule ipsec3 = (IpSecRule) ruleset.addIfPreviouslyNotAdded(new IpSecRule(meshGuid, localAgent, localNetwork, remoteAgent,securityGateway.getGuid()));
				
				//Add NAT rule between the local and remote network
				ruleset.addIfPreviouslyNotAdded(new NatRule(meshGuid, localNetwork, remoteNetwork));
					
				//ensure the right gateways are configured for this rule
				ipsec1.setSecurityGatewayGuid(securityGateway.getGuid());
				// The gateway guid is set again on the returned rules, so whichever rule
				// addIfPreviouslyNotAdded returned points to the gateway found above.
				ipsec2.setSecurityGatewayGuid(securityGateway.getGuid());
				ipsec3.setSecurityGatewayGuid(securityGateway.getGuid());
			}
		});
		return ruleset;
	}

	public VPNNetwork getAgent() {
		return agent;
	}
	
	public void setAgent(VPNNetwork agent) {
		// An equal agent leaves the field unchanged. Neither branch marks the member dirty.
		if (this.agent.equals(agent)) {
			//no need to set it
			return;
		}

		//set it otherwise
		this.agent = agent;		
	}

	/**
	 * Creates an empty rule set on first use and otherwise resets the existing one, so other
	 * holders of the set see it cleared.
	 */
	public void clearRuleset() {
		if (ruleset == null) {
			ruleset = new RuleSet(this);
		}
		else {
			ruleset.reset();
		}	
	}

	public RuleSet getRuleSet() {
		return ruleset;
	}

	/**
	 * The gateway name, and also toString, is the agent's string form.
	 */
	public String toVpnGatewayName() {
		return agent.toString();
	}

	public String toString() {
		return toVpnGatewayName();
	}
}
