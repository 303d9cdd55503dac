package net.talvomex.rssp.console.renderers;

import java.awt.Component;

import javax.swing.JTable;

import net.talvomex.rssp.utils.gui.AnalysisTableRendererUtil;

/**
 * Renders the category type code of an event (I, E, A) as its localized name.
 */
public class CategoryTypeCellRenderer extends RowHighlightCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setText(AnalysisTableRendererUtil.getCategoryTypeText(value == null ? null : value.toString()));
        return this;
    }
}
