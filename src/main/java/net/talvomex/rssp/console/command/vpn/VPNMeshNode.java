/*
 * Holds one VPN mesh as a Swing tree node: its guid, name, log flag, IKE and IPsec settings nodes,
 * and the sensors taking part, each active one shown as a child MeshMemberNode. Members live in an
 * active list and a lazily created removed list, and removing a member clears its ruleset and
 * moves it across. The mesh is read from and written back to a JDOM "mesh" element; a version
 * "1.0" document also has its per-pair rules rebuilt from stored guids. validateMesh checks the
 * member count and networks, while mesh() clears and regenerates the rules for every ordered pair
 * of active members and collects them by sensor id.
 */
package net.talvomex.rssp.console.command.vpn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.util.Guid;
import net.talvomex.util.GuidParseException;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.xpath.XPath;

public class VPNMeshNode extends DefaultMutableTreeNode {
	/**
	 * Generated fresh for a new mesh, kept across save and load through the meshGuid attribute,
	 * and passed to each member when mesh() builds the rules.
	 */
	private Guid meshGuid;
	private String meshName;
	private List<MeshMember> activeMembersList;
	/**
	 * Created only on the first removal, so null means nothing has been removed yet; every use in
	 * this class checks for null first.
	 */
	private List<MeshMember> removedMembersList;
	private IkeNode ikeNode;
	private IPSecNode ipsecNode;
	private boolean logEnabled = false;

	public VPNMeshNode(String name) {
		meshGuid = new Guid();
		meshName = name;
		activeMembersList = new ArrayList<MeshMember>();
		ikeNode = new IkeNode();
		ipsecNode = new IPSecNode();
		// The IKE and IPsec nodes are added before any member in both constructors, so member
		// nodes start at child index 2.
		add(ikeNode);
		add(ipsecNode);
	}

	@SuppressWarnings("unchecked")
	public VPNMeshNode(Element element, Map allMeshComponents, Role defaultRole, String version) throws GuidParseException, JDOMException {
		// A missing meshGuid attribute yields a newly generated guid, so such a document gets a
		// different identity on each load.
		meshGuid = new Guid(element.getAttributeValue("meshGuid", new Guid().toString()));
		meshName = element.getAttributeValue("name");
		activeMembersList = new ArrayList<MeshMember>();
		
		ikeNode = new IkeNode(element.getChild("ike"));
		ipsecNode = new IPSecNode(element.getChild("ipsec"));
		logEnabled = Boolean.parseBoolean(element.getAttributeValue("logEnabled", "false"));
		add(ikeNode);
		add(ipsecNode);

		List members = element.getChildren("member", element.getNamespace());
		for (Iterator it = members.iterator(); it.hasNext(); ) {
			Element current = (Element) it.next();
			// Members carrying a removed attribute, whatever its value, are skipped and end up in
			// neither list.
			if (current.getAttributeValue("removed") != null) 
				continue;
			MeshMember member = new MeshMember(current, allMeshComponents, defaultRole, version);
			
			// A member whose sensor is deleted goes straight to the removed list with its ruleset
			// cleared and is never added as a child node.
			if (!member.isSensorDeleted()) {
				addMember(member);
			} else {
				removeMember(member);
			}
		}
		
		// Version 1.0 documents keep rule guids per member pair; for each ordered pair of distinct
		// active members the remote's member element is found by its component attribute and eight
		// rules are rebuilt from the first network of each side, so three members give six pairs
		// and 48 rules.
		if (version.equals("1.0")) {
            // Compiled once and rebound to each remote through $id; it is evaluated relative to
            // the mesh element, so only its direct member children match.
            XPath meshMemberXPath = XPath.newInstance("member[@component=$id]");
		    for (MeshMember current : activeMembersList) {
		        VPNNetwork source = current.getNetworks().get(0);
		        for (MeshMember remote : activeMembersList) {
		            if (current == remote)
		                continue;
		            meshMemberXPath.setVariable("id", remote.getSensor().getId());
		            RuleSet ruleset = current.getRuleSet();
		            Element memberElement = (Element)meshMemberXPath.selectSingleNode(element);
		            Element accessElem = memberElement.getChild("access");
		            Element ipSecElem = memberElement.getChild("ipsec");
		            Element secGwElem = memberElement.getChild("secgw");
		            VPNNetwork dest = remote.getNetworks().get(0);
		            // The access rules cover source to destination, the reverse, and the remote
		            // agent to destination; the IPsec rules follow the same pattern and all share
		            // one security gateway guid.
		            ruleset.add(new AccessRule(new Guid(accessElem.getAttributeValue("guid0")), remote.getAgent(), source, dest));
		            ruleset.add(new AccessRule(new Guid(accessElem.getAttributeValue("guid1")), remote.getAgent(), dest, source));
		            ruleset.add(new AccessRule(new Guid(accessElem.getAttributeValue("guid2")), remote.getAgent(), remote.getAgent(), dest));
		            Guid secGwGuid = new Guid(secGwElem.getAttributeValue("guid0"));
		            ruleset.add(new IpSecRule(new Guid(ipSecElem.getAttributeValue("guid0")), remote.getAgent(), source, dest, secGwGuid));
		            ruleset.add(new IpSecRule(new Guid(ipSecElem.getAttributeValue("guid1")), remote.getAgent(), dest, source, secGwGuid));
		            ruleset.add(new IpSecRule(new Guid(ipSecElem.getAttributeValue("guid2")), remote.getAgent(), remote.getAgent(), dest, secGwGuid));
		            ruleset.add(new SecurityGatewayRule(secGwGuid, current, remote));
		            ruleset.add(new NatRule(new Guid(accessElem.getAttributeValue("guid0")), source, dest));
		        }
		    }
		}
	}


    /**
     * Counts active members only, excluding removed members and the IKE and IPsec children.
     */
    public int size() {
        return activeMembersList.size();
    }

    /**
     * rowIndex indexes the active list, so it runs from 0 to size()-1; other values throw
     * IndexOutOfBoundsException.
     */
    public MeshMember getDefinition(int rowIndex) {
        return activeMembersList.get(rowIndex);
    }

    public int addToMesh(SensorInfo info, String network) {
        return addMember(new MeshMember(info, network));
    }

    public Iterator activeMemberIterator() {
        return activeMembersList.iterator();
    }

    /**
     * Returns all members both currently active, and deleted.  This iterator supports removing
     * members from the mesh.
     *
     * @return An iterator over all the members
     */
    public Iterator allMembersIterator() {
        return new AllMemberIterator();
    }

    public String getName() {
        return meshName;
    }

    /**
     * The tree's user object is the mesh name, so editing the node's label in a tree renames the
     * mesh.
     */
    public Object getUserObject() {
        return meshName;
    }

    /**
     * Casts to String, so a non-String value throws ClassCastException.
     */
    public void setUserObject(Object userObject) {
        meshName = (String) userObject;
    }

    public String toString() {
        return meshName;
    }

    public void addAllToMesh(List agentsToMesh) {
        for (Iterator it = agentsToMesh.iterator(); it.hasNext(); ) {
            SensorInfo sensorInfo = (SensorInfo) it.next();
            // Passes null as the network argument, unlike addToMesh.
            addMember(new MeshMember(sensorInfo, null));
        }
    }

    public Element toElement(Namespace ns) {
		Element currentMeshNode = new Element("mesh");
		currentMeshNode.setAttribute("name", getName());
		currentMeshNode.setAttribute("meshGuid", meshGuid.toString());
		currentMeshNode.setAttribute("logEnabled", Boolean.toString(getLogEnabled()));
		// An empty mesh is marked removed="true" but its IKE and IPsec children are still written.
		if (activeMembersList.size() == 0) {
			currentMeshNode.setAttribute("removed", "true");
		}
		
		Element ikeElem = ikeNode.toElement();
		Element ipsecElem = ipsecNode.toElement();
		currentMeshNode.addContent(ikeElem);
		currentMeshNode.addContent(ipsecElem);
		
		// Only active members are written; removed members are not persisted by this method.
		for (Iterator it = activeMembersList.iterator(); it.hasNext(); ) {
			MeshMember direction = (MeshMember) it.next();
			currentMeshNode.addContent(direction.toElement(ns));
		}
		
		return currentMeshNode;
	}

	private boolean getLogEnabled() {
		return logEnabled;
	}

	/**
	 * Compares by SensorInfo.equals against active members only, so a removed sensor is not
	 * reported as a member.
	 */
	public boolean isMember(SensorInfo current) {
		for (Iterator it = activeMembersList.iterator(); it.hasNext(); ) {
			MeshMember meshMember = (MeshMember) it.next();
			if (meshMember.getSensor().equals(current)) return true;
		}
		return false;
	}

	/**
	 * Returns getChildCount(), which counts the IKE and IPsec nodes too: the first member of a new
	 * mesh returns 3, not 1.
	 */
	public int addMember(MeshMember member) {
		activeMembersList.add(member);
		add(new MeshMemberNode(member));
		return getChildCount();
	}

	/**
	 * The member is appended to the removed list even when it was not in the active list.
	 */
	public void removeMember(MeshMember member) {
		if (removedMembersList == null) {
			removedMembersList = new ArrayList<MeshMember>();
		}
		member.clearRuleset();
		activeMembersList.remove(member);
		removedMembersList.add(member);
	}

	public void removeAllMembers() {
		if (removedMembersList == null) {
			removedMembersList = new ArrayList<MeshMember>();
		}
		// Earlier removed members stay in the list, so the loop below clears their rulesets again
		// along with the newly removed ones.
		removedMembersList.addAll(activeMembersList);
		activeMembersList.clear();
		for (MeshMember member : removedMembersList) {
			member.clearRuleset();
		}
		// Only MeshMemberNode children are removed, leaving the IKE and IPsec nodes in place.
		for (int i =0; i < getChildCount(); i++) {
			TreeNode child = getChildAt(i);
			if (child instanceof MeshMemberNode) {
				remove(i);
				// the next child has moved into slot i
				i--;
			}
		}
	}

	/**
	 * Counts this mesh's members whose sensor component id appears among the other mesh's active
	 * members, the break counting each at most once; true only for two or more shared sensors, so
	 * meshes sharing exactly one sensor report no overlap.
	 */
	public boolean hasOverlap(VPNMeshNode node) {
		int overlaps = 0;
		
		if (node == null) {
			return false;
		}
		for (MeshMember thisMember : activeMembersList) {
			for (MeshMember nodeMember: node.activeMembersList) {
				if (thisMember.getSensor().getComponentId() == nodeMember.getSensor().getComponentId()) {
					overlaps++;
					break;
				}
			}
		}
		
		return overlaps > 1;
	}

	/**
	 * Returns true or throws with a localized message, never false; checks run in order: fewer
	 * than two active members, then per member any network that is neither CIDR nor a single IP,
	 * then a member with no networks.
	 */
	public boolean validateMesh() throws VPNMeshException {
		if(size() < 2) {
		    throw new VPNMeshException(I18n.getInstance().getI18n("VPNMesh.meshMustHave2OrMore"));
		}
			
		// Check that the networks are in good form
		for (int i = 0; i < size(); i++) {
			MeshMember meshMember = getDefinition(i);
			for (VPNNetwork vpnNetwork : meshMember.getNetworks()) {
				if (!vpnNetwork.isValid()) {
					throw new VPNMeshException(I18n.getInstance().getI18n("VPNMesh.badNetwork", new Object[] {vpnNetwork.getNetwork()}));
				}
			}
			if (meshMember.getNetworks().size() < 1) {
			    throw new VPNMeshException(I18n.getInstance().getI18n("VPNMesh.missingNetworks", new Object[] {meshMember.getSensorName()}));
			}
		}
		return true;
	}

	/**
	 * Returns a Map that maps a sensorId (Integer) to a set of rules (RuleSet) that 
	 * realize the mesh.  This calls MeshMember.meshNetworks(meshGuid, remoteVpn) for each combination
	 * of members.  Removed members that still have a ruleset are included as well.
	 *
	 * @return the rulesets keyed by sensor id
	 */
	public Map mesh() {
		// Each active member's ruleset is cleared, then meshNetworks runs once per other active
		// member, but only the RuleSet returned for the first remote is stored under the sensor
		// id; three active members make six calls and three entries.
		Map<Integer, RuleSet> meshRuleSet = new HashMap<Integer, RuleSet>();

		for (MeshMember currentVpn : activeMembersList) {
			currentVpn.clearRuleset();
			for (MeshMember remoteVpn : activeMembersList) {
				if (remoteVpn == currentVpn) continue;
				RuleSet currentRuleSet = currentVpn.meshNetworks(meshGuid, remoteVpn);
				if (!meshRuleSet.containsKey(currentVpn.getSensor().getId())) {
					meshRuleSet.put(currentVpn.getSensor().getId(), currentRuleSet);
				}
			}
		}

		// Removed members are added afterwards with put, so a removed member's non-null ruleset
		// replaces an active entry with the same sensor id.
		if (removedMembersList != null) {
			for (MeshMember removedMember : removedMembersList) {
				RuleSet ruleset = removedMember.getRuleSet();
				if (ruleset != null) {
					meshRuleSet.put(removedMember.getSensor().getId(), ruleset);
				}
			}
		}
		
		return meshRuleSet;
	}

    /**
     * Yields every active member, then every removed member; both iterators are taken at
     * construction, so a removed list created later is not visited, and changing either list
     * outside this iterator makes ArrayList's iterator throw ConcurrentModificationException.
     */
    private class AllMemberIterator implements Iterator {
        Iterator activeIterator;
        Iterator removedIterator;
        Iterator lastIterator;

        public AllMemberIterator() {
            activeIterator = activeMembersList.iterator();
            if (removedMembersList != null) {
                removedIterator = removedMembersList.iterator();
            }
        }

        /**
         * Removes the last returned element from the list the last next() came from.
         */
        public void remove() {
            // Removes from that one list only, leaving the ruleset, the other list and the tree
            // children as they are; calling it before next() throws IllegalStateException.
            if (lastIterator != null) {
                lastIterator.remove();
            } else {
                throw new IllegalStateException("No more members in the iterator.");
            }
        }

        public boolean hasNext() {
            // && binds tighter than ||, so a null removed iterator leaves only the active side to
            // check.
            return activeIterator.hasNext() || removedIterator != null && removedIterator.hasNext();
        }

        public Object next() {
            if (activeIterator.hasNext()) {
                lastIterator = activeIterator;
                return activeIterator.next();
            } else if (removedIterator != null && removedIterator.hasNext()) {
                lastIterator = removedIterator;
                return removedIterator.next();
            } else {
                throw new NoSuchElementException("No more members in the iterator.");
            }
        }
    }
}
