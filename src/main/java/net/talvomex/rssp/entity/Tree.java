package net.talvomex.rssp.entity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Tree implements Serializable, java.lang.Cloneable {
    /** Groups of this tree, keyed by group ID */
    Map<Integer, Group> tree = Collections.synchronizedMap(new HashMap<Integer, Group>());

    Integer treeId;

    /** private constructor for cloning */
    private Tree(Tree that) {
        this.treeId = that.treeId;
        this.tree.putAll(that.tree);
    }

    /** Create new empty tree */
    public Tree() {
    }

    /**
     * Erase the content of the tree.
     */
    public void clear() {
        tree.clear();
    }

    /**
     * Throws NullPointerException while the tree is empty and has no id yet; equals does the same.
     */
    @Override
    public int hashCode() {
        return treeId.intValue();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Tree) {
            return this.treeId.equals(((Tree) o).getId());
        }
        return false;
    }

    @Override
    public Object clone() {
        return new Tree(this);
    }

    /**
     * Simply iterate over tree, not related to any hierarchy or structure
     * 
     * @return <code>Iterator</code> An iterator for the entire tree
     */
    public Iterator iterator() {
        return tree.values().iterator();
    }

    /**
     * Convenience method for fetching groups by it's object ID (NOT Tree ID)
     * 
     * @param id
     * @return <code>Group</code>
     */
    public Group get(Integer id) {
        return tree.get(id);
    }

    /**
     * Get the parent group of the given group
     */
    public Group getParent(Group group) {
        return get(group.getParentId());
    }

    /**
     * Returns the ID of this tree
     */
    public Integer getId() {
        return treeId;
    }

    /**
     * Add a group to the tree. The group's view ID must match the ID of this tree; the first group
     * added sets it.
     */
    public void add(Group group) {
        // The first group added fixes the tree id; later groups with another view id are rejected.
        if (treeId == null) {
            treeId = group.getViewId();
        }
        else if (!treeId.equals(group.getViewId())) {
            throw new IllegalArgumentException("Group's TreeID " + group.getViewId()
                    + " does not match this TreeID " + treeId);
        }
        tree.put(group.getId(), group);
    }

    /**
     * Remove the group and it's progeny from the tree.
     * 
     * @param group
     * @return Group
     */
    public Group remove(Group group) {
        // first collect all group ids into list of things to delete
        LinkedList childrenList = new LinkedList();
        childrenList.add(group);
        // then iterate over list and delete entry from tree
        while (!childrenList.isEmpty()) {
            // delete the element from the tree
            Group current = (Group) childrenList.removeFirst();
            tree.remove(current.getId());
            // get the children of it and add them to the list
            List children = getChildrenFor(current);
            if (children != null) {
                childrenList.addAll(children);
            }
        }
        return group;
    }

    /**
     * Get the number of Group entries for this tree (entire tree)
     * 
     * @return int Number of nodes in this tree
     */
    public int getGroupCount() {
        return tree.size();
    }

    /**
     * Does the tree contain the group by ID
     * 
     * @return boolean True of id is in tree<br/>
     */
    public boolean contains(Integer id) {
        return tree.containsKey(id);
    }

    /**
     * Get the root group for this tree
     * 
     * @return Group the Root group for the view
     */
    public Group getRoot() {
        Iterator i = iterator();
        while (i.hasNext()) {
            Group g = (Group) i.next();
            if (g.isRoot()) {
                return g;
            }
        }
        return null;
    }

    /**
     * Get the Name of the Tree
     * 
     * @return String the name of the root group, or "Untitled" if there is no root
     */
    public String getName() {
        Group root = getRoot();
        if (root == null) {
            return "Untitled";
        }
        return root.getName();
    }

    /**
     * Get first level children of a group
     * 
     * @param group
     * @return <code>List</code> of Groups which are immediately descendent of the supplied group.
     */
    public List getChildrenFor(Group group) {
        return getChildrenFor(group.getId());
    }

    public List<Group> getChildrenFor(Integer parentId) {
        List<Group> childList = new ArrayList<Group>();
        // iterate over all groups in tree
        Iterator i = tree.values().iterator();
        while (i.hasNext()) {
            Group g = (Group) i.next();
            // look at non-root groups only
            if (!g.isRoot() && g.getParentId().equals(parentId)) {
                childList.add(g);
            }
        }
        return childList;
    }

    /**
     * Get all the descendant groups for the ancestor who's id is passed
     */
    public List getDescendantsFor(Integer ancestorId) {
        // The ancestor itself is included, as inSubTree returns true for it.
        ArrayList descendants = new ArrayList();
        Group ancestor = get(ancestorId);
        Iterator i = tree.values().iterator();
        while (i.hasNext()) {
            Group g = (Group) i.next();
            if (inSubTree(ancestor, g)) {
                descendants.add(g);
            }
        }
        return descendants;
    }

    public boolean isEmpty() {
        return tree.isEmpty();
    }

    /** Is this group a child (sub-child) of the ancestor? */
    public boolean inSubTree(Group ancestor, Group candidate) {
        if (candidate == null) {
            return false;
        }
        // Walks up through parents; a parent id missing from the map makes getParent return null
        // and the next step throw.
        while (!candidate.equals(ancestor)) {
            if (candidate.isRoot()) {
                return false;
            }
            candidate = getParent(candidate);
        }
        return true;
    }

    public String getPathAsStr(Group group) {
        return getPathAsStr(group, new StringBuffer());
    }

    public String getPathAsStr(Group group, StringBuffer sb) {
        // Clears the caller's buffer first, so it can be reused.
        sb.delete(0, sb.length());
        Object[] path = getPathFor(group);
        for (int i = 0; i < path.length; i++) {
            if (i > 0) {
                sb.append(File.separator);
            }
            sb.append(((Group) path[i]).getName());
        }
        return sb.toString();
    }

    /**
     * Return an object[] containing the path from the root down to this group
     * 
     * @param group
     * @return Object[]
     */
    public Object[] getPathFor(Group group) {
        LinkedList list = new LinkedList();
        // Stops when a parent is not in the map, so a broken chain gives a partial path.
        for (Group current = group; current != null; current = getParent(current)) {
            list.addFirst(current);
        }
        return list.toArray();
    }

    /**
     * Return an object[] containing the path from the root down to this group
     * 
     * @param groupId
     * @return Object[]
     */
    public Object[] getPathFor(Integer groupId) {
        return getPathFor(get(groupId));
    }
}
