/*
 * Flips the check state of items in a JList backed by CheckBoxListDataModel, from the keyboard or
 * the mouse. The constructor binds the space key, while the list has focus, to an action that
 * flips every selected index. A mouse release flips only the item whose check box icon was hit, as
 * judged by the list's CheckBoxListCellRenderer. Clicks reach mouseReleased only once this object
 * has been added to the list as a mouse listener.
 */
package net.talvomex.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;

public class CheckBoxListCellEditor extends MouseAdapter {

    private final static String ACTION_NAME = "toggleSelected";
    JList list;
    Action delegate;

    public CheckBoxListCellEditor(JList list) {
        this.list = list;

        delegate = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                toggleSelectedIndex();
            }
        };
        list.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), ACTION_NAME);
        list.getActionMap().put(ACTION_NAME, delegate);
    }

    /**
     * Does nothing when the list is disabled or uses another model. Each selected index is flipped
     * on its own, so a mixed selection is inverted rather than made uniform.
     */
    public void toggleSelectedIndex() {
        if (list.isEnabled() && list.getModel() instanceof CheckBoxListDataModel) {
            CheckBoxListDataModel model = (CheckBoxListDataModel) list.getModel();

            int[] indicies = list.getSelectedIndices();

            for (int i = 0; i < indicies.length; i++) {
                model.setSelected(indicies[i], !model.isSelected(indicies[i]));
            }
        }

    }

    public void mouseReleased(MouseEvent e) {
        if (list.isEnabled() && list.isVisible()) {
            int index = list.locationToIndex(e.getPoint());

            if (index >= 0) {
                // The cast is unchecked, so the list's cell renderer must be a
                // CheckBoxListCellRenderer.
                CheckBoxListCellRenderer render = (CheckBoxListCellRenderer) list.getCellRenderer();
                if (render.isMouseClickInCheckBox(e.getPoint(), list.getCellBounds(index, index))) {
                    if (list.getModel() instanceof CheckBoxListDataModel) {
                        CheckBoxListDataModel model = (CheckBoxListDataModel) list.getModel();
                        model.setSelected(index, !model.isSelected(index));
                    }
                }
            }
        }
    }
}
