/*
 * A tree leaf that wraps one SiteRangeItem. It never has children, shows its range as text, and
 * offers three range operations.
 */
package net.talvomex.rssp.console.grouping;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SiteRangeItem;

/**
 * This node represents a range of ip addresses.  
 *
 */

public class SiteRangeNode extends ManagedObject {

    
    public SiteRangeNode(SiteRangeItem siteRangeItem) {
        // Passes an empty name to the superclass. The shown name comes from getName(), which
        // returns the range text instead.
        super(siteRangeItem, "");
    }
    
    public SiteRangeItem getSiteRange() {
        return (SiteRangeItem) getUserObject();
    }

    public ActionList getActions() {
        ActionList list = new ActionList();

  		// Each operation is inserted at index 0, so the final order is AutoGroupHosts,
  		// EditSiteRange, DeleteSiteRange.
  		list.getOperations().add( 0, "DeleteSiteRange");
  		list.getOperations().add( 0, "EditSiteRange");
   		list.getOperations().add( 0, "AutoGroupHosts");
   		
        return list;
    }    

    public boolean isSiteRange() {
        return true;
    }
    
    public boolean getAllowsChildren() {
        return false;
    }
    
    public boolean isLeaf() {
        return true;
    }
    
    public String getName() {
        return getSiteRange().toString();
    }
    
    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }
    
    public Role getOperativeRole() {
    	return null;
    }
    
    
	/**
	 * An IPv6 CIDR, when set, is shown on its own. Otherwise the text is the start and end
	 * addresses joined by " - ".
	 */
	public String toString() {
		SiteRangeItem item = (SiteRangeItem) this.getUserObject();
		if(item.getCIDRforIPv6() != null){
			return item.getCIDRforIPv6();
		} else {
			return item.getStartIpAddress() + " - " + item.getEndIpAddress();
		}
	}

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);        
    }
}
