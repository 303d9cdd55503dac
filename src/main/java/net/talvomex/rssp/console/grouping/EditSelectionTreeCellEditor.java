package net.talvomex.rssp.console.grouping;

import java.util.EventObject;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

/**
 * Tree cell editor that edits a node only while it is the single selected node, in the way of
 * DefaultTreeCellEditor (a click on the selected node, or F2); the editing itself is done by the
 * given editor.
 */
public class EditSelectionTreeCellEditor extends DefaultTreeCellEditor {

    public EditSelectionTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
        super(tree, renderer, editor);
    }

    public EditSelectionTreeCellEditor(JTree tree, TreeCellEditor editor) {
        this(tree, tree.getCellRenderer() instanceof DefaultTreeCellRenderer
                ? (DefaultTreeCellRenderer) tree.getCellRenderer() : new DefaultTreeCellRenderer(), editor);
    }

    public boolean isCellEditable(EventObject event) {
        return tree.getSelectionCount() == 1 && super.isCellEditable(event);
    }
}
