package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Renders the event severity codes "1" (high), "2" (medium) and "3" (low) with their name and
 * icon, in tables and in lists.
 */
public class SeverityCellRenderer extends RowHighlightCellRenderer implements ListCellRenderer {

    private javax.swing.DefaultListCellRenderer listRenderer = new javax.swing.DefaultListCellRenderer();

    /**
     * @return the localized severity name for the code, or the code itself if it is unknown.
     */
    public static String getRenderedText(String value) {
        if ("1".equals(value)) {
            return I18n.getInstance().getI18n("FilterSeverity.High");
        } else if ("2".equals(value)) {
            return I18n.getInstance().getI18n("FilterSeverity.Medium");
        } else if ("3".equals(value)) {
            return I18n.getInstance().getI18n("FilterSeverity.Low");
        }
        return value;
    }

    private static Icon getSeverityIcon(String value) {
        if ("1".equals(value)) {
            return ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HIGH_SEVERITY);
        } else if ("2".equals(value)) {
            return ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);
        } else if ("3".equals(value)) {
            return ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOW_SEVERITY);
        }
        return null;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String code = value == null ? null : value.toString();
        setText(getRenderedText(code));
        setIcon(getSeverityIcon(code));
        return this;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        String code = value == null ? null : value.toString();
        listRenderer.getListCellRendererComponent(list, getRenderedText(code), index, isSelected, cellHasFocus);
        listRenderer.setIcon(getSeverityIcon(code));
        return listRenderer;
    }
}
