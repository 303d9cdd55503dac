/*
 * Widens a combo box's drop-down list so its widest entry fits, while the closed box keeps its
 * normal width. Just before the popup is shown, every item is rendered once to measure it, and the
 * popup's preferred size is set from the widest item and the heights of the rows that will be
 * visible.
 */
package net.talvomex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * ComboBox enhancement - change the dropdown list width so that it is big
 * enough to accommodate the content
 */
public class EnhancedComboBox extends JComboBox {

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComboBox#JComboBox()
     */
    public EnhancedComboBox() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComboBox#JComboBox(javax.swing.ComboBoxModel)
     */
    public EnhancedComboBox(ComboBoxModel aModel) {
        super(aModel);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComboBox#JComboBox(java.lang.Object[])
     */
    public EnhancedComboBox(Object[] items) {
        super(items);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.JComboBox#JComboBox(java.util.Vector)
     */
    public EnhancedComboBox(Vector items) {
        super(items);
    }

    /* override the default behaviour */
    @Override
    public void firePopupMenuWillBecomeVisible() {
        // Resizing runs before the listeners are notified, so the popup already has its new size
        // when it becomes visible.
        resizeComboPopup();
        super.firePopupMenuWillBecomeVisible();
    }

    private void resizeComboPopup() {
        // The cast assumes the installed look and feel provides a BasicComboPopup as accessible
        // child 0.
        BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(this, 0);
        Insets insets = popup.getInsets();
        JList list = popup.getList();
        ListCellRenderer renderer = getRenderer();
        // Only the rows the popup can display at once add to the height; longer lists scroll.
        int minRowCount = Math.min(getMaximumRowCount(), getItemCount());
        int width = (int) getPreferredSize().getWidth();
        int height = insets.top + insets.bottom;

        if (renderer != null) {
            for (int i = 0; i < getItemCount(); i++) {
                Object value = getItemAt(i);
                Component comp = renderer.getListCellRendererComponent(list, value, i, false, false);
                // The comparison uses the bare cell width, but the stored width adds the popup
                // insets; for example, a 120 px box, a 180 px cell and 2 px left and right insets
                // give 184.
                if (width < comp.getPreferredSize().width) {
                    width = comp.getPreferredSize().width + insets.left + insets.right;
                }
                if (i < minRowCount) {
                    height += comp.getPreferredSize().height;
                }

            }
        }

        // A height of zero occurs only with no renderer or no items and zero insets; 100 px then
        // gives an empty popup some size.
        height = height == 0 ? 100 : height;

        Component comp = popup.getComponent(0);
        JScrollPane scrollpane = null;
        if (comp instanceof JScrollPane) {
            scrollpane = (JScrollPane) comp;
            // The scroll bar's current visibility and width are taken from its state when the
            // popup was last shown, and added so that entries are not hidden behind the bar.
            if (scrollpane.getVerticalScrollBar().isVisible()) {
                width = width + scrollpane.getVerticalScrollBar().getWidth();
            }

        }

        popup.setPreferredSize(new Dimension(width, height));
        // Putting the scroll pane back in the centre of a BorderLayout makes it stretch to the new
        // preferred size.
        popup.setLayout(new BorderLayout());
        popup.add(comp, BorderLayout.CENTER);
    }
}
