/*
 * Models the tree node that holds site ranges as children: its user object must be a Tree, and its
 * children are SiteRangeNode entries ordered by IP range. It offers a single action for adding a
 * range. It always allows children and is never a leaf, even when empty, and it forwards visitors
 * to the visit overload for this type.
 */
package net.talvomex.rssp.console.grouping;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.util.IpComparator;
import net.talvomex.util.IpConversion;

public class UngroupedNode extends ManagedObject {

    public UngroupedNode(Tree tree, String aName) {
        super(tree, aName);
        // Children are ordered by SiteRangeComparator, start address first, then end address.
        setChildrenOrder(new SiteRangeComparator());
    }


    public Tree getTree() {
        return (Tree)getUserObject();
    }

    public SiteRangeNode getSiteRangeNode(SiteRangeItem range) {
        // Searches the children in order using SiteRangeItem.equals; every child is cast to
        // SiteRangeNode, so any other child type throws ClassCastException.
        for(int i = 0;i < getChildCount();i++) {
            SiteRangeNode node = (SiteRangeNode) getChildAt(i);
            if(node.getSiteRange().equals(range)) return node;
        }
        return null;
    }

    public List getAllSiteRanges() {
        // With no children this returns null rather than an empty list, so callers must check for
        // null.
        List siteRanges = getChildCount() == 0 ? null : new ArrayList();
        for(int i = 0;i < getChildCount();i++) {
            SiteRangeNode node = (SiteRangeNode) getChildAt(i);
            siteRanges.add(node.getSiteRange());
        }
        return siteRanges;
    }

    public void setUserObject(Object userObject) {
        if(userObject instanceof Tree) {
            super.setUserObject(userObject);
        } else {
            // Rejecting everything but a Tree keeps the cast in getTree valid.
            throw new IllegalArgumentException("Must be a Tree object!");
        }
    }

    /**
     * Returns a list containing the actions available for this object.
     */
    public ActionList getActions() {
        ActionList list = new ActionList();
        // The list holds only the "AddSiteRange" operation, placed at the front.
        list.getOperations().add(0,"AddSiteRange");
        return list;
    }

    public boolean isUngrouped() {
        return true;
    }

    public TreePath getPathToRoot() {
        return new TreePath(getPath());
    }

    public Role getOperativeRole() {
        return null;
    }

    public Collection getAllHosts() {
        return null;
    }

    public boolean getAllowsChildren() {
        return true;
    }

    public boolean isLeaf() {
        return false;
    }

    public String toString() {
        return getName();
    }

    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }

    private class SiteRangeComparator implements Comparator, Serializable {
        public int compare(Object o1, Object o2) {

            SiteRangeItem item1 = ((SiteRangeNode)o1).getSiteRange();
            SiteRangeItem item2 = ((SiteRangeNode)o2).getSiteRange();

            // A new IpComparator is created on every comparison.
            IpComparator comparator = new IpComparator();

            // Each address is rebuilt from its string form through IpConversion before comparing.
            InetAddress item1StartAddress = IpConversion.toInetAddress(item1.getStartIpAddress().toString());
            InetAddress item1EndAddress   = IpConversion.toInetAddress(item1.getEndIpAddress().toString());

            InetAddress item2StartAddress = IpConversion.toInetAddress(item2.getStartIpAddress().toString());
            InetAddress item2EndAddress   = IpConversion.toInetAddress(item2.getEndIpAddress().toString());

            int compare = comparator.compare(item1StartAddress, item2StartAddress);

            // Start addresses decide the order; only when they are equal do the end addresses
            // break the tie.
            return compare == 0 ? comparator.compare(item1EndAddress, item2EndAddress) : compare;

        }
    }
}
