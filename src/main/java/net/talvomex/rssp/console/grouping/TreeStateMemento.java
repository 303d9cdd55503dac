/*
 * Records a JTree's expansion and selection as user-object paths rather than as nodes.
 * extratStateFromTree stores one path for each expanded visible row and one for the lead
 * selection. Equality and hashing use only the selected path, so two mementos with the same
 * selection but different expansions are equal.
 */
package net.talvomex.rssp.console.grouping;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Remembers the expansion and selection state of a tree
 */
public class TreeStateMemento {
    List expansionList;
    private Object[] selectedUserObjectPath;

    public TreeStateMemento(List anExpandedList, Object[] selectedUserObjectPath) {
        expansionList = anExpandedList;
        this.selectedUserObjectPath = selectedUserObjectPath;
    }

    public List getExpansionList() {
        return expansionList;
    }
    
    public Object[] getSelectedUserObjectPath() {
        return selectedUserObjectPath;
    }

    public void setSelectedUserObjectPath(Object[] selectedUserObjectPath) {
        this.selectedUserObjectPath = selectedUserObjectPath;
    }

    /**
     * Only visible rows are checked, so an expanded node under a collapsed ancestor is not
     * recorded; every row's last component must be a ManagedObject.
     */
    public static TreeStateMemento extratStateFromTree(JTree tree) {
        List expandedList = new LinkedList();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                expandedList.add(((ManagedObject) tree.getPathForRow(row).getLastPathComponent()).getUserObjectPath());
            }
        }

        TreePath path = tree.getSelectionPath();
        Object[] selectedUserObjectPath = null;
        if (path != null) {
            ManagedObject obj = (ManagedObject) path.getLastPathComponent();
            selectedUserObjectPath = obj.getUserObjectPath();
        }
        return new TreeStateMemento(expandedList, selectedUserObjectPath);
    }

    public static Object[] getUserObjectPath(TreePath treePath) {
        DefaultMutableTreeNode lastNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
        if (lastNode != null)
            return lastNode.getUserObjectPath();
        return null;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class comparison, so a subclass instance never equals a base instance.
        if (o == null || getClass() != o.getClass()) return false;

        TreeStateMemento that = (TreeStateMemento) o;

        if (!Arrays.equals(selectedUserObjectPath, that.selectedUserObjectPath)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // A missing selection hashes to 0, which agrees with Arrays.equals treating two null paths
        // as equal.
        result = (selectedUserObjectPath != null ? Arrays.hashCode(selectedUserObjectPath) : 0);
        return result;
    }
}
