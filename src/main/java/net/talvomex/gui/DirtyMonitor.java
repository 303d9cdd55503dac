/*
 * Tracks whether the user has edited any input component placed directly on one panel. The monitor
 * registers itself as the panel's container listener, and each time a text field, combo box, list
 * or check box is added it attaches itself as that component's document, item, list data or
 * selection listener, detaching again on removal. Every change event from those components just
 * sets one shared flag, which callers read with isDirty() and reset with clearDirtyFlag().
 * Components already on the panel before the monitor is constructed produce no add event and are
 * therefore not tracked unless passed to addCheckBox or addList directly.
 */
package net.talvomex.gui;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Monitors the input components added to a panel and sets a dirty flag if
 * they change. Create this for a panel and simply check isDirty()
 */
public class DirtyMonitor implements ContainerListener, DocumentListener, ListDataListener,
                ListSelectionListener, ChangeListener, ItemListener {
    /**
     * Set by every listener callback and cleared only by the constructor and clearDirtyFlag();
     * edits never clear it, even if the user restores the original value.
     */
    private boolean isDirty;
    /**
     * These two options are read both when a list is added and when it is removed, so the same
     * listeners are detached as were attached.
     */
    private boolean listenToSelectionChanges = true;
    private boolean listenToModelChanges = true;

    /**
     * Only the container listener is registered here; per-component listeners are attached later,
     * as add events arrive.
     */
    public DirtyMonitor(JPanel panel, boolean listenToSelectionChanges, boolean listenToModelChanges) {
        panel.addContainerListener(this);
        isDirty = false;
        this.listenToSelectionChanges = listenToSelectionChanges;
        this.listenToModelChanges = listenToModelChanges;
    }

    public DirtyMonitor(JPanel panel) {
        this(panel, true, true);
    }

    public boolean isDirty() {
        return isDirty;
    }

    /**
     * Typically called after the panel's values are loaded or saved, so that later edits alone
     * mark it dirty.
     */
    public void clearDirtyFlag() {
        isDirty = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
     */
    public void componentAdded(ContainerEvent e) {
        // Subclasses match too, so password and formatted text fields are watched through their
        // documents; other component types are ignored.
        Component comp = e.getChild();
        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            addTextField(field);
        }
        else if (comp instanceof JComboBox) {
            JComboBox box = (JComboBox) comp;
            addComboBox(box);
        }
        else if (comp instanceof JList) {
            JList list = (JList) comp;
            addList(list);
        }
        else if (comp instanceof JCheckBox) {
            JCheckBox box = (JCheckBox) comp;
            addCheckBox(box);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
     */
    public void componentRemoved(ContainerEvent e) {
        // Mirrors componentAdded so a component removed from the panel stops marking it dirty.
        Component comp = e.getChild();
        if (comp instanceof JTextField) {
            JTextField field = (JTextField) comp;
            removeTextField(field);
        }
        else if (comp instanceof JComboBox) {
            JComboBox box = (JComboBox) comp;
            removeComboBox(box);
        }
        else if (comp instanceof JList) {
            JList list = (JList) comp;
            removeList(list);
        }
        else if (comp instanceof JCheckBox) {
            JCheckBox box = (JCheckBox) comp;
            removeCheckBox(box);
        }
    }

    /**
     * Public so that a check box outside the panel's direct children can be watched; any selection
     * toggle fires an item event.
     */
    public void addCheckBox(JCheckBox box) {
        box.addItemListener(this);
    }

    public void removeCheckBox(JCheckBox box) {
        box.removeItemListener(this);
    }

    /**
     * The listener goes on the document the field holds at this moment.
     */
    private void addTextField(JTextField field) {
        field.getDocument().addDocumentListener(this);
    }

    /**
     * Item events fire when the selected entry changes, whether picked by the user or set from
     * code.
     */
    private void addComboBox(JComboBox box) {
        box.addItemListener(this);
    }

    /**
     * Model changes (items added, removed or changed) and selection changes are watched
     * separately, each only when its option is on.
     */
    public void addList(JList list) {
        if (listenToModelChanges)
            list.getModel().addListDataListener(this);
        if (listenToSelectionChanges)
            list.addListSelectionListener(this);
    }

    private void removeTextField(JTextField field) {
        field.getDocument().removeDocumentListener(this);
    }

    private void removeComboBox(JComboBox box) {
        box.removeItemListener(this);
    }

    /**
     * The model listener is removed from the model the list holds at removal time.
     */
    private void removeList(JList list) {
        if (listenToModelChanges)
            list.getModel().removeListDataListener(this);
        if (listenToSelectionChanges)
            list.removeListSelectionListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(DocumentEvent e) {
        // Insert, remove and attribute changes to a text document all count as an edit.
        isDirty = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(DocumentEvent e) {
        isDirty = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
     */
    public void changedUpdate(DocumentEvent e) {
        isDirty = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
     */
    public void intervalAdded(ListDataEvent e) {
        // Each of the three list data callbacks treats any change to a watched list's contents as
        // an edit.
        isDirty = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
     */
    public void intervalRemoved(ListDataEvent e) {
        isDirty = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
     */
    public void contentsChanged(ListDataEvent e) {
        isDirty = true;
    }

    /*
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // Selection events arrive for every selection step, including intermediate ones while the
        // user drags.
        isDirty = true;
    }

    public void stateChanged(ChangeEvent e) {
        isDirty = true;
    }

    /**
     * Shared by check boxes and combo boxes.
     */
    public void itemStateChanged(ItemEvent e) {
        isDirty = true;

    }
}
