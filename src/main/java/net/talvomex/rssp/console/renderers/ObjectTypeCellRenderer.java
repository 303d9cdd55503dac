package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.utils.gui.AnalysisTableRendererUtil;

/**
 * Renders the numeric object type of an event as its localized name.
 */
public class ObjectTypeCellRenderer extends RowHighlightCellRenderer {

    /** The highest object type code that has a name. */
    private static final int MAX_OBJECT_TYPE = 13;

    /**
     * @return the localized name of the object type, or null for an unknown code.
     */
    public static String getObjectTypeString(int objectType) {
        return AnalysisTableRendererUtil.getObjectTypeText(new Integer(objectType));
    }

    /**
     * @return the object type code whose localized name is the text, or -1 if none is.
     */
    public static int getObjectTypeFromText(String text) {
        for (int type = 0; type <= MAX_OBJECT_TYPE; type++) {
            if (getObjectTypeString(type).equals(text)) {
                return type;
            }
        }
        return -1;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof Number) {
            String text = getObjectTypeString(((Number) value).intValue());
            setText(text == null ? value.toString() : text);
        }
        return this;
    }
}
