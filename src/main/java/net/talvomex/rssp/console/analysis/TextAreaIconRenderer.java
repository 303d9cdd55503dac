package net.talvomex.rssp.console.analysis;

import java.awt.Component;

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
 * Note: this will also render check boxes and icons properly, if it encounters them.
 *
 */
public class TextAreaIconRenderer extends JTextArea
                             implements TableCellRenderer {
    protected JScrollPane scrollPane;
    CheckCellRenderer renderer = new CheckCellRenderer();
    IconCellRenderer rendererIcon = new IconCellRenderer();

    public TextAreaIconRenderer() {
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
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Null goes to the icon renderer, so a null cell never shows as empty text here.
        if (value == null) {
            return rendererIcon.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        } else if (value instanceof Boolean) {
            return renderer.getTableCellRendererComponent(table,value,isSelected,hasFocus,row,column);
        } else {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(UIManager.getLookAndFeelDefaults().getColor("textText"));
            }
            configureComponent(table, value, isSelected, hasFocus, row, column);
    
            // Work out the preferred size
            int heightWanted = (int) getPreferredSize().getHeight();
    
            // If it is different, then set it.
            if (heightWanted != table.getRowHeight(row)) {
                table.setRowHeight(row, heightWanted);
            }
    
            // The scroll pane is returned so the area draws with no border; both scroll bars are
            // off, so the text only wraps.
            return scrollPane;
        }
    }

    protected void configureComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Uses the default JLabel font so wrapped text matches the other cells.
        setFont(new JLabel().getFont());
        setText(value == null ? "" : value.toString());
    }
}
