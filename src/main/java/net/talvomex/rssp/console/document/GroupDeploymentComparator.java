/*
 * Orders children in a group's deployment tree: repository nodes first, then policy deployment
 * nodes, then groups, then ungrouped nodes, then everything else. Groups put non-Active Directory
 * groups before Active Directory ones, and each set is sorted by case-insensitive name.
 */
package net.talvomex.rssp.console.document;

import java.util.Comparator;

import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Group;

/**
 * Raw Comparator over ManagedObject; both arguments are cast without checks, so any other type
 * throws ClassCastException.
 */
public class GroupDeploymentComparator implements Comparator {
	public int compare(Object obj1, Object obj2) {
        ManagedObject mo2 = (ManagedObject) obj2;
        ManagedObject mo1 = (ManagedObject) obj1;
        if (mo1 instanceof RepositoryNode && !(mo2 instanceof RepositoryNode)) {
            return -1;
        }
        if (!(mo1 instanceof RepositoryNode) && mo2 instanceof RepositoryNode) {
            return 1;
        }

        if (mo1 instanceof PolicyDeploymentNode && !(mo2 instanceof PolicyDeploymentNode)) {
            return -1;
        }
        if (!(mo1 instanceof PolicyDeploymentNode) && mo2 instanceof PolicyDeploymentNode) {
            return 1;
        }

        // Two groups sort by directory type before name, e.g. a local group "Zeta" comes before an
        // Active Directory group "Alpha".
        if (mo1.isGroup() && mo2.isGroup()) {
        	GroupNode gn1 = (GroupNode)mo1;
        	GroupNode gn2 = (GroupNode)mo2;
        	
        	if(gn1.getGroup().isActiveDirGroup() && !gn2.getGroup().isActiveDirGroup()) {
        		return 1;
        	} else if (!gn1.getGroup().isActiveDirGroup() && gn2.getGroup().isActiveDirGroup()) {
        		return -1;
        	}

        	// Names come from the Group user objects, not the node names used in the final
        	// fallback.
        	return ((Group) mo1.getUserObject()).getName().compareToIgnoreCase(((Group) mo2.getUserObject()).getName());
        }
        if (mo1.isGroup() && !mo2.isGroup()) {
            return -1;
        }
        if (!mo1.isGroup() && mo2.isGroup()) {
            return 1;
        }
        // Once groups are handled, ungrouped nodes go ahead of any remaining node type.
        if (mo1.isUngrouped() && !mo2.isUngrouped()) {
            return -1;
        }
        if (!mo1.isUngrouped() && mo2.isUngrouped()) {
            return 1;
        }
        // Fallback for two nodes of the same kind, including two repository or two deployment
        // nodes that fell through the earlier checks.
        return mo1.getName().compareToIgnoreCase(mo2.getName());
    }

    /**
     * The comparator holds no state, so any two instances count as equal.
     */
    public boolean equals(Object obj) {
        return obj instanceof GroupDeploymentComparator;
    }
}
