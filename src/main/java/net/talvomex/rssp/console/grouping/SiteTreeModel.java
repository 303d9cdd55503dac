package net.talvomex.rssp.console.grouping;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SiteRangeItem;
import net.talvomex.rssp.entity.Tree;

import org.apache.log4j.Logger;

/**
 * A tree model that allows site specific model related
 * operations to be invoked.
 */
public class SiteTreeModel extends DefaultSPTreeModel implements SiteTreeDataSink {
    /**
     * Logger scoped to this class.
     */
    protected Logger trace = Logger.getLogger(SiteTreeModel.class);
    String ungroupedFolderName;
    boolean includeSiteRanges = true;

    public SiteTreeModel(String rootName, String ungroupedName, boolean shouldIncludeSiteRanges) {
        super(new RootManagedObject(rootName), true);
        this.ungroupedFolderName = ungroupedName;
        this.includeSiteRanges = shouldIncludeSiteRanges;
    }

    /**
     * Adds the direct child groups of currentNode and appends each new node to list, so the
     * caller's loop visits the tree breadth-first, level by level.
     */
    private void createChildrenGroupsFor(Tree tree, GroupNode currentNode, LinkedList list, SiteMemento site) {
        List children = tree.getChildrenFor((Group) currentNode.getUserObject());
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Group group = (Group) i.next();
            GroupNode child = createGroupNode(group, site);
            currentNode.add(child);
            list.add(child);
        }
    }

    /**
     * Overridable factory; this version ignores the site, so subclasses can use it to make
     * site-aware nodes.
     */
    protected GroupNode createGroupNode(Group group, SiteMemento site) {
        return new GroupNode(group);
    }

    /**
     * The parent's site memento is passed to the factory so the new node is built for the same
     * site as its parent.
     */
    public GroupNode addGroup(Group group, GroupNode parentNode) {
        GroupNode childNode = createGroupNode(group, parentNode.getSiteNode().getSiteMemento());
        // insertNodeInto fires the insert event; findInsertIndex keeps the children sorted.
        insertNodeInto(childNode, parentNode, parentNode.findInsertIndex(childNode));
        return childNode;
    }

    /**
     * Swaps the group object in place and fires nodeChanged so the view repaints the new name.
     */
    public void editGroup(Group group, GroupNode groupNode) {
        groupNode.setUserObject(group);
        nodeChanged(groupNode);
    }

    /**
     * Returns how many child nodes were inserted: 0 when aTree is null, 1 with groups only, 2 with
     * groups and site ranges.
     */
    protected int populateSite(SiteNode siteNode, Tree aTree, Map siteRanges) {
        int i = 0;

        if (aTree != null) {
            // Old children are cleared first so the fixed indexes 0 and 1 below stay correct.
            if (siteNode.getChildCount() > 0) removeChildren(siteNode);

            // The group tree always goes at index 0; the site-range folder, if included, goes at
            // index 1.
            insertNodeInto(populateGroups(aTree, siteNode.getSiteMemento()), siteNode, i++);
            if (includeSiteRanges)
                insertNodeInto(populateSiteRanges(aTree, siteRanges), siteNode, i++);
        }

        return i;
    }

    /**
     * Find the SiteNode whose site memento corresponds to the one given, or null. If results found, a new Group tree is
     * built and the concrete nodes are added to the site node. If no site node exists, a new one is added, and the
     * children are added to it.
     *
     * @param treeData    tree data: the Tree and the Map of SiteRangeItems.
     * @see net.talvomex.rssp.console.grouping.SiteTreeDataSink#updateSite(net.talvomex.rssp.console.grouping.SiteMemento,
     *      java.lang.Object[])
     */
    public void updateSite(SiteMemento siteMemento, Object... treeData) {
        SiteNode siteNode = getSiteNode(siteMemento);
        // treeData must hold at least two elements, the Tree first and the Map second, or the cast
        // or index will fail.
        Tree aTree = (Tree) treeData[0];
        Map siteRanges = (Map) treeData[1];

        // An existing node is refilled in place; an unknown site gets a new node.
        if (siteNode != null) {
            removeChildren(siteNode);
            populateSite(siteNode, aTree, siteRanges);
        } else {
            addSite(siteMemento, aTree, siteRanges);
        }
    }

    protected GroupNode populateGroups(Tree aTree, SiteMemento site) {
        GroupNode rootNode;
        // The root group node is built first, and the breadth-first fill then hangs all groups
        // below it.
        rootNode = createGroupNode(aTree.getRoot(), site);
        populateChildren(rootNode, aTree, site);
        return rootNode;
    }

    private void populateChildren(GroupNode rootNode, Tree aTree, SiteMemento site) {
        LinkedList list = new LinkedList();
        list.add(rootNode);

        //root node
        Group groupRefreshed = aTree.get(rootNode.getId());
        // Replaces the root's group with the instance held by aTree under the same id, so later
        // lookups use the tree's copy.
        rootNode.setUserObject(groupRefreshed);

        // Queue-driven walk: every node taken from the list puts its children at the end, and the
        // loop stops once no new children are added.
        while (!list.isEmpty()) {
            GroupNode currentNode = (GroupNode) list.removeFirst();
            createChildrenGroupsFor(aTree, currentNode, list, site);
        }
    }

    /**
     * Builds the folder named by getSiteRangeName with one SiteRangeNode per map value; only
     * args[0] is read.
     */
    private ManagedObject populateSiteRanges(Tree aTree, Map... args) {
        String name = getSiteRangeName();
        UngroupedNode ungroup = new UngroupedNode(aTree, name);
        ungroup.removeAllChildren();

        Map siteRanges = args[0];
        // Children are added in the map's iteration order, not through findInsertIndex.
        for (Iterator i = siteRanges.values().iterator(); i.hasNext(); ) {
            SiteRangeNode siteRange = new SiteRangeNode((SiteRangeItem) i.next());
            ungroup.add(siteRange);
        }
        return ungroup;
    }

    /**
     * Fills a node the caller already has; this overload does not add the node to the model.
     */
    public void addSite(SiteNode siteNode, Object... args) {
        Tree aTree = (Tree) args[0];
        Map siteRanges = (Map) args[1];
        populateSite(siteNode, aTree, siteRanges);
    }

    /**
     * @param treeData    -- Object[] - the 1st element is the Tree data and the 2nd is the Map of SiteRangeItems
     *                    corresponding to the SiteRangeNodes under ungrouped.
     */
    public void addSite(SiteMemento siteMemento, Object... treeData) {
        Tree aTree = (Tree) treeData[0];
        Map siteRanges = (Map) treeData[1];

        // The node is filled before it is added, so it enters the model with all its children in
        // place.
        SiteNode siteNode = createSiteNode(siteMemento);
        populateSite(siteNode, aTree, siteRanges);
        addSite(siteNode);
    }

    /**
     * Allows "adding" a siteNode by only its SiteMemento.
     */
    public SiteNode addSiteNodeToModel(SiteMemento siteMemento) {
        return addSiteNode(siteMemento);
    }

    /**
     * Gets the SiteNode for the supplied SiteMemento.
     */
    public SiteNode getSiteNodeFromModel(SiteMemento siteMemento) {
        return getSiteNode(siteMemento);
    }

    /**
     * Return the name of the node which contains all the site ranges.
     */
    public String getSiteRangeName() {
        return ungroupedFolderName;
    }


    /**
     * The sorted insert index and insertNodeInto keep order and notify listeners.
     */
    public SiteRangeNode addSiteRange(SiteRangeItem item, UngroupedNode ungrouped) {
        //add item and notify listeners
        SiteRangeNode child = new SiteRangeNode(item);
        insertNodeInto(child, ungrouped, ungrouped.findInsertIndex(child));
        return child;
    }

    /**
     * Replaces the item of the matching Site Range node, if there is one.
     */
    public SiteRangeNode updateSiteRange(SiteRangeItem item, UngroupedNode ungrouped) {
        // A null result means no node in ungrouped matches the item, and nothing changes.
        SiteRangeNode child = ungrouped.getSiteRangeNode(item);

        if (child != null) {
            child.setUserObject(item);
            nodeChanged(child);
        }
        return child;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Tree edits arrive here: a String renames a group, and a SiteRangeItem replaces a range
        // node's item.
        ManagedObject mo = (ManagedObject) path.getLastPathComponent();

        if (mo.isGroup() && newValue instanceof String) {
            Group editted = (Group) mo.getUserObject();
            // The group name changes in place, but no nodeChanged event is fired for it.
            editted.setName((String) newValue);
        } else if (mo.isSiteRange() && newValue instanceof SiteRangeItem) {
            SiteRangeItem item = (SiteRangeItem) newValue;
            mo.setUserObject(item);
            nodeChanged(mo);
        }
    }

}
