/*
 * Hands each tree editing call to a delegate editor chosen by the exact runtime class of the node
 * involved, looked up in the map that addTreeCellEditorFor fills. Subclasses of a registered class
 * find no editor. Depending on the call, the node comes from the tree's editing path, its
 * selection path, a mouse location or the passed value. As a listener on its delegates, it refires
 * their stop and cancel events to its own listeners.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.CellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;

public class TypedTreeCellEditor extends AbstractCellEditor
                                 implements TreeCellEditor,
                                            CellEditorListener {
    /**
     * Keys are node classes and values are delegate editors; registering a class again replaces
     * its earlier editor.
     */
    private Map typesToEditors = new HashMap();
    private JTree treeUI;

    public TypedTreeCellEditor(JTree aTree) {
        this.treeUI = aTree;
    }

    public void addTreeCellEditorFor(Class nodeType, TreeCellEditor editor) {
        typesToEditors.put(nodeType, editor);
    }

    public void removeTreeCellEditorFor(Class nodeType) {
        typesToEditors.remove(nodeType);
    }

    public void addCellEditorListener(CellEditorListener l) {
        // Registers the listener only on delegates present now, so editors added afterwards do not
        // receive it.
        Iterator i = typesToEditors.values().iterator();
        while (i.hasNext()) {
            CellEditor editor = (CellEditor)i.next();
            editor.addCellEditorListener(l);
        }
    }

    public void removeCellEditorListener(CellEditorListener l) {
        Iterator i = typesToEditors.values().iterator();
        while (i.hasNext()) {
            CellEditor editor = (CellEditor)i.next();
            editor.removeCellEditorListener(l);
        }
    }

    public Object getCellEditorValue() {
        // Assumes editing is under way: with no editing path, getEditingPath returns null and this
        // line throws; stopCellEditing and shouldSelectCell share this precondition.
        TreePath path = treeUI.getEditingPath();
        CellEditor editor = (CellEditor)typesToEditors.get(path.getLastPathComponent().getClass());
        if (editor == null)
            return null;
        return editor.getCellEditorValue();
    }

    public void cancelCellEditing() {
        TreePath path = treeUI.getSelectionPath();
        if (path == null)
            return;
        // Cancels through the selected node rather than the editing path, and does nothing when
        // there is no selection or no editor for its class.
        CellEditor editor = (CellEditor)typesToEditors.get(path.getLastPathComponent().getClass());
        if (editor == null)
            return;
        editor.cancelCellEditing();
    }

    public boolean stopCellEditing() {
        TreePath path = treeUI.getEditingPath();
        CellEditor editor = (CellEditor)typesToEditors.get(path.getLastPathComponent().getClass());
        // With no delegate for the node's class, editing is reported as stopped so the tree can
        // finish it.
        if (editor == null)
            return true;
        return editor.stopCellEditing();
    }

    // Checks if the left mouse click is fired with focus in our JTree
    public boolean isCellEditable(EventObject e) {
        // A mouse event starts editing only on a left click while this tree has focus. A null
        // event, as from a programmatic start, is routed by the selected node, and with nothing
        // selected starts no editing.
        if (e instanceof MouseEvent &&
            SwingUtilities.isLeftMouseButton((MouseEvent)e) &&
            treeUI.hasFocus()) {
            MouseEvent mevt = (MouseEvent)e;
            TreePath path = treeUI.getPathForLocation(mevt.getX(), mevt.getY());
            if (path == null)
                return false;
            return isPathEditable(path, e);
        } else if (e == null) {
            TreePath path = treeUI.getSelectionPath();
            return path != null && isPathEditable(path, e);
        }
        // Here e is never null, since the null case already returned above, so every other event
        // yields false.
        return (e == null);
    }

    private boolean isPathEditable(TreePath path, EventObject e) {
        // A node class with no registered editor makes the path not editable.
        CellEditor editor = (CellEditor)typesToEditors.get(path.getLastPathComponent().getClass());
        if (editor == null)
            return false;
        return editor.isCellEditable(e);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        TreePath path = treeUI.getEditingPath();
        CellEditor editor = (CellEditor)typesToEditors.get(path.getLastPathComponent().getClass());
        if (editor == null)
            return false;
        return editor.shouldSelectCell(anEvent);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        // Picks the editor by the value's own class and returns null when none is registered for
        // it.
        TreeCellEditor editor = (TreeCellEditor)typesToEditors.get(value.getClass());
        if (editor == null)
            return null;
        return editor.getTreeCellEditorComponent(tree, value, isSelected,
                                        expanded, leaf, row);    }

    public void editingStopped(ChangeEvent e) {
        // Setting the inherited changeEvent before firing makes listeners receive the delegate's
        // event instead of one created for this editor.
        changeEvent = e;
        fireEditingStopped();
    }

    public void editingCanceled(ChangeEvent e) {
        changeEvent = e;
        fireEditingCanceled();
    }
}
