/*
 * Edits a tree or table cell as plain text. The JTextField is sized to the cell's bounds, filled
 * with the value's toString, selected and focused, and its text becomes the editor value. Enter
 * stops editing through actionPerformed. Losing focus commits or cancels, depending on
 * commitOnFocusLoss. Only the no-argument constructor installs the focus listener, the Enter
 * binding and the border; a field passed to the other constructor gets none of them.
 */
package net.talvomex.rssp.console.grouping;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

/**
 * Use a JTextField for the editing component of a tree or table cell.
 */
public class TextFieldCellEditor extends AbstractCellEditor implements TreeCellEditor, TableCellEditor, ActionListener,
        FocusListener {
    protected JTextField field;
    /**
     * False by default, so losing focus cancels and discards the typed text.
     */
    protected boolean commitOnFocusLoss = false;

    public TextFieldCellEditor(JTextField field) {
        this.field = field;
    }

    public void setCommitOnFocusLoss(boolean commitOnFocusLoss) {
        this.commitOnFocusLoss = commitOnFocusLoss;
    }

    public TextFieldCellEditor() {
        this(new JTextField());
        field.addFocusListener(this);

        field.setBorder(BorderFactory.createLineBorder(Color.black));

        field.registerKeyboardAction(
                this,
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_FOCUSED);
    }

    /**
     * Always returns a String, whatever the type of the value being edited.
     */
    public Object getCellEditorValue() {
        return field.getText();
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        field.selectAll();
        field.requestFocus();
        return true;
    }

    public void actionPerformed(ActionEvent e) {
        stopCellEditing();
    }

    // TreeCellEditor
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                                                boolean leaf, int row) {

        // A null rect leaves the field at whatever bounds it already had.
        Rectangle rect = tree.getPathBounds(tree.getPathForRow(row));
        if (rect != null) {
            // we set the bounds of the editing component the same
            //  as the renderer component in a tree
            field.setBounds(rect);
        }
        return setField(value);

    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Rectangle bounds = table.getCellRect(row, column, true);
        if (bounds != null) {
            field.setBounds(bounds);
        }
        return setField(value);
    }

    private Component setField(Object value) {
        // The value must be non-null, since its toString supplies the text.
        String text = value.toString();
        field.setText(text);

        // never really seems to request focus correctly unless you include it here.
        field.requestFocus();
        field.selectAll();
        field.setForeground(Color.black);

        return field;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (commitOnFocusLoss) {
            stopCellEditing();
        } else {
            cancelCellEditing();
        }
    }
}
