package net.talvomex.rssp.console.analysis;

import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.SiteRangeItem;

/**
 * 
 * The ManagedObjectDescriptor is used to contain the information describing a
 * ManagedObject loaded from a persisted view.
 * 
 */
public class ManagedObjectDescriptor {

    public static final String GROUP = "G";
    public static final String HOST = "H";
    public static final String SENSOR = "S";
    public static final String UNKNOWN = "?";
    public static final String UNGROUPED = "U";
    public static final String SITERANGE = "R";

    private ManagedObject managedObject;

    public ManagedObjectDescriptor(ManagedObject managedObject) {
        this.managedObject = managedObject;
    }

    /**
     * Get the ID property value (if any).
     * 
     * @return the ID property value (if any).
     */
    public int getNodeID() {
        // A null object maps to -1, the same value used when no ID applies, so callers cannot tell
        // the two apart.
        if (null == managedObject) {
            return -1;
        } else if (managedObject.isGroup()) {
            GroupNode node = (GroupNode) this.managedObject;
            return node.getId();
        } else if (managedObject.isSiteRange()) {
			// A site range keeps its ID on the user object rather than on the node itself.
			SiteRangeItem range = (SiteRangeItem) managedObject.getUserObject();
			return range.getId();
		}
        return -1;
    }

    /**
     * Get the type of the ManagedObject.
     * 
     * @return the type of the ManagedObject.
     */
    public String getType() {
        // Groups are checked before the ungrouped and site range cases, so an object matching
        // several predicates reports GROUP.
        if (null == managedObject) {
            return null;
        } else if (managedObject.isGroup()) {
            return GROUP;
        }  else if (managedObject.isUngrouped()) {
            return UNGROUPED;
        } else if (managedObject.isSiteRange()) {
			return SITERANGE;
		}else {
            // HOST and SENSOR are never returned here; anything not matched falls through to
            // UNKNOWN.
            return UNKNOWN;
        }
    }
}
