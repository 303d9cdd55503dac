package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box renderer that shows the full text of an item as tool tip, both in the popup list
 * and on the combo box itself, for items too long for the combo box.
 */
public class JComboBoxPopupToolTip extends DefaultListCellRenderer {

    private JComboBox comboBox;

    public JComboBoxPopupToolTip(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        String text = value == null ? null : value.toString();
        if (isSelected && index >= 0) {
            list.setToolTipText(text);
        }
        if (index < 0) {
            comboBox.setToolTipText(text);
        }
        return this;
    }
}
