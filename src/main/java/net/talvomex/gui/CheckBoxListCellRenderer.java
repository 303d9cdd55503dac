/*
 * Renders each list row as a check box, optionally followed by a delegate renderer's component, in
 * two preferred-size TableLayout columns. The check mark comes from
 * CheckBoxListDataModel.isSelected when the list uses that model. One panel and one box are reused
 * for every row, so each call resets the colours and rebuilds the children. isMouseClickInCheckBox
 * repeats the box's label layout so an editor can tell whether a click hit the icon.
 */
package net.talvomex.gui;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.talvomex.gui.i18n.I18n;

public class CheckBoxListCellRenderer extends JPanel implements ListCellRenderer {
    protected JCheckBox box = new JCheckBox();
    protected ListCellRenderer delegate;

    public CheckBoxListCellRenderer() {
        double[][] sizes = { { TableLayout.PREFERRED, TableLayout.PREFERRED }, { TableLayout.PREFERRED } };
        TableLayout layout = new TableLayout(sizes);
        setLayout(layout);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // A selected row uses the list's selection colours only while the list has focus. Without
        // focus it keeps the list foreground on the system control background, so the selection
        // stays visible but muted.
        if (isSelected && list.isEnabled()) {
            setCellColors(list.hasFocus() ? list.getSelectionForeground() : list.getForeground(), list.hasFocus() ? list.getSelectionBackground() : SystemColor.control);
        }
        else {
            setCellColors(list.getForeground(), list.getBackground());
        }

        box.setEnabled(list.isEnabled());
        if (list.getModel() instanceof CheckBoxListDataModel) {
            CheckBoxListDataModel model = (CheckBoxListDataModel) list.getModel();

            box.setSelected(model.isSelected(index));
        }

        // With a delegate, the delegate's component draws the value in column 1 and the box alone
        // fills column 0.
        if (delegate != null) {
            Component comp = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            removeAll();
            add(box, "0 0");
            add(comp, "1 0");
        }
        else {
            box.setText(renderValue(value));
            removeAll();
            add(box, "0 0");
        }

        return this;
    }

    protected void setCellColors(Color fg, Color bg) {
        setForeground(fg);
        setBackground(bg);
        box.setForeground(fg);
        box.setBackground(bg);
    }

    /**
     * A null value, or one whose toString returns null, is shown as the localized NullValue
     * string.
     */
    protected String renderValue(Object value) {
        if (value == null || value.toString() == null) return I18n.getInstance().getString("NullValue");
        else return value.toString();
    }

    /**
     * Lays out the box's icon and text in the cell's size minus the box insets, then shifts the
     * icon rectangle by the cell origin so it can be tested against a point in list coordinates.
     * For example, insets of 2 on every side and a 200 by 20 cell give a 196 by 16 view rectangle
     * at (2, 2). When the box has no icon of its own, the look-and-feel check box icon is used.
     */
    public boolean isMouseClickInCheckBox(Point point, Rectangle cellBounds) {
        FontMetrics fm = box.getFontMetrics(box.getFont());
        Rectangle viewRect = new Rectangle();
        Rectangle iconRect = new Rectangle();
        Rectangle textRect = new Rectangle();

        Icon icon = box.getIcon() == null ? getDefaultIcon() : box.getIcon();

        Insets i = box.getInsets();
        viewRect.x = i.left;
        viewRect.y = i.top;
        viewRect.width = cellBounds.width - (i.right + viewRect.x);
        viewRect.height = cellBounds.height - (i.bottom + viewRect.y);

        SwingUtilities.layoutCompoundLabel(box, fm, box.getText(), icon, box.getVerticalAlignment(), box.getHorizontalAlignment(), box.getVerticalTextPosition(), box.getHorizontalTextPosition(), viewRect, iconRect, textRect, box.getText() == null ? 0 : box.getIconTextGap());

        iconRect.translate(cellBounds.x, cellBounds.y);
        return iconRect.contains(point);
    }

    private Icon getDefaultIcon() {
        return UIManager.getIcon("CheckBox.icon");
    }

    public void setDelegate(ListCellRenderer renderer) {
        delegate = renderer;
    }

    public ListCellRenderer getDelegate() {
        return delegate;
    }

    public void setSelected(boolean isSelected) {
        box.setSelected(isSelected);
    }

    public void setText(String text) {
        box.setText(text);
    }
}
