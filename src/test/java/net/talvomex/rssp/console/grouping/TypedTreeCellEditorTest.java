package net.talvomex.rssp.console.grouping;

import static org.junit.Assert.assertFalse;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The tree cell editor that hands editing to the editor registered for the node's class.
 */
public class TypedTreeCellEditorTest
{
    /** Editing started in code at a node while nothing is selected starts no editing. */
    @Test
    public void editingStartedWithNothingSelectedStartsNoEditing()
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode child = new DefaultMutableTreeNode("child");
        root.add(child);
        JTree tree = new JTree(root);
        TypedTreeCellEditor editor = new TypedTreeCellEditor(tree);
        editor.addTreeCellEditorFor(DefaultMutableTreeNode.class, new DefaultCellEditor(new JTextField()));
        tree.setCellEditor(editor);
        tree.setEditable(true);
        tree.clearSelection();
        tree.startEditingAtPath(new TreePath(child.getPath()));
        assertFalse(tree.isEditing());
    }
}
