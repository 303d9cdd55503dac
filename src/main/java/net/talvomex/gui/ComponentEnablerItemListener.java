/*
 * Enables or disables a list of components whenever an item event arrives, by comparing the
 * event's item with a fixed value. With equalToDependantValue true (the default), the components
 * are enabled when the item equals the value; with false, they are enabled when it differs. Each
 * component's label, taken from its labeledBy client property, is set to the same state.
 */
package net.talvomex.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

public class ComponentEnablerItemListener implements ItemListener {

    Object dependantValue;
    List dependantList;
    boolean equalToDependantValue = true;

    public ComponentEnablerItemListener (JComponent dependant, Object dependantValue) {
        this.dependantList = new ArrayList();
        dependantList.add(dependant);
        this.dependantValue = dependantValue;
    }

    public ComponentEnablerItemListener (JComponent dependant, Object dependantValue, boolean equalToDepedantValue) {
        this.dependantList = new ArrayList();
        dependantList.add(dependant);
        this.dependantValue = dependantValue;
        this.equalToDependantValue = equalToDepedantValue;
    }

    /**
     * Starts with no components; they are added through addDependant, and until then events change
     * nothing.
     */
    public ComponentEnablerItemListener (Object dependantValue, boolean equalToDependantValue) {
        this.dependantList = new ArrayList();
        this.dependantValue = dependantValue;
        this.equalToDependantValue = equalToDependantValue;
    }

    /**
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent e) {
        Object val = e.getItem();
        disableBasedOnValue (val);
    }

    private void disableBasedOnValue (Object val) {
        // The item must not be null. Selection and deselection events are handled alike: a combo
        // box moving from A to B with value B first disables the components (item A deselected),
        // then enables them (item B selected).
        if (val.equals(dependantValue) == equalToDependantValue) {
            enableComponents(true);
        } else {
            enableComponents(false);
        }

    }

    private void enableComponents (boolean enabled) {
        Iterator depIt = dependantList.iterator();
        while (depIt.hasNext()) {
            JComponent comp = (JComponent) depIt.next();
            comp.setEnabled(enabled);
            enableLabelFor (comp, enabled);
        }
    }

    private void enableLabelFor (JComponent comp, boolean enabled) {
        // If the dependent component is labeled, modify the label enablement
        JComponent label = (JComponent) comp.getClientProperty("labeledBy");
        if (label != null) label.setEnabled(enabled);
    }

    public void addDependant (JComponent comp) {
        this.dependantList.add(comp);
    }


}
