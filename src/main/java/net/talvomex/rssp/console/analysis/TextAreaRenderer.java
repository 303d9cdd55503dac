package net.talvomex.rssp.console.analysis;

import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A table cell renderer that renders long text in a word wrapping JTextArea
 * 
 * Note: this will also render check boxes properly, if it encounters them.
 *
 */
public class TextAreaRenderer extends JTextArea
                             implements TableCellRenderer {
    JScrollPane scrollPane;
    CheckCellRenderer renderer = new CheckCellRenderer();

    public TextAreaRenderer() {
        setOpaque(true);
        setLineWrap(true);
        setWrapStyleWord(true);
        scrollPane = new JScrollPane(this);
        scrollPane.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(null);
    }

    /**
     * This method is responsible for determining what item type this is.
     *  
     */
    public final Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Boolean cells, null included only when not Boolean, go to the check box renderer; null
        // becomes empty text.
        if (value instanceof Boolean) {
            // have the check renderer handle it
            return renderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        }

        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            setForeground(UIManager.getLookAndFeelDefaults().getColor("textText"));
        }

        configureComponent(table, value, isSelected, hasFocus, row, column);

        // Work out the preferred size
        
        int heightWanted;
        // The row height follows the wrapped text of its tallest cell: each cell's height is kept on
        // the table, so several wrapping columns do not keep resetting the row to their own.
        Map cellHeights = (Map) table.getClientProperty(TextAreaRenderer.class);
        if (cellHeights == null) {
            cellHeights = new HashMap();
            table.putClientProperty(TextAreaRenderer.class, cellHeights);
        }
        cellHeights.put(new Point(table.convertColumnIndexToModel(column), row),
                new Integer((int) getPreferredSize().getHeight()));
        heightWanted = 0;
        for (int c = 0; c < table.getColumnCount(); c++) {
            Integer cellHeight = (Integer) cellHeights.get(new Point(table.convertColumnIndexToModel(c), row));
            if (cellHeight != null) {
                heightWanted = Math.max(heightWanted, cellHeight.intValue());
            }
        }

        // If it is different, then set it.
        if (heightWanted != table.getRowHeight(row)) {
            table.setRowHeight(row, heightWanted);
        }

        return scrollPane;
    }

    protected void configureComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setFont(new JLabel().getFont());
        setText(value == null ? "" : value.toString());
    }
    
}
