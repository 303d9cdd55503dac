/*
 * Shows a MeshMember in a Swing tree, with the member as the node's user object. The icon comes
 * from the sensor's role, and the network list is the member's own list, not a copy.
 */
package net.talvomex.rssp.console.command.vpn;

import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class MeshMemberNode extends DefaultMutableTreeNode {

	MeshMember member;
	
	public MeshMemberNode(MeshMember member) {
		super(member);
		this.member = member;
	}

	public Icon getIcon() {
		return member.getSensor().getRole().getIcon();
	}	
	
	public List<VPNNetwork> getNetworks() {
		return member.getNetworks(); 
	}

	/**
	 * Returns true if this node refers to the supplied member
	 */
	public boolean isSame(MeshMember member) {
		// Compares references, so only the exact instance given to the constructor matches.
		return this.member == member;
	}

	public MeshMember getMeshMember() {
		return member;
	}
}
