/*
 * Renders an Integer cell value as a 0–100 progress bar with a percent label, and falls back to
 * the inherited row-highlight renderer for any other value.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;

public class CommandJobProgressRenderer extends RowHighlightCellRenderer {

    /**
     * One bar serves every cell, so each call must set its value, string and background before
     * returning it.
     */
    private JProgressBar progressBar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);

    public CommandJobProgressRenderer() {
        super();
        progressBar.setStringPainted(true);
        progressBar.setOpaque(false);
        progressBar.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(1, 2, 1, 2),
                BorderFactory.createLineBorder(Color.GRAY, 1))
        );
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column) {

        // For example, a value of 45 sets the bar to 45 and its label to "45%"; a null or String
        // value goes to the superclass and this label is returned instead.
        if (value != null && value instanceof Integer) {
            progressBar.setValue(((Integer) value).intValue());
            progressBar.setString(value + "%");
            progressBar.setBackground(RowHighlightColorHandler.getBgColor(row, 0));
            return progressBar;
        } else {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        return this;
    }
}
