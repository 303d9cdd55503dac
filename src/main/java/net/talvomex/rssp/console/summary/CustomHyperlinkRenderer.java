package net.talvomex.rssp.console.summary;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Hyperlink renderer for table cells. Cells whose value is "0" are
 * rendered as plain labels instead of hyperlinks.
 *
 */
public class CustomHyperlinkRenderer implements TableCellRenderer {
	HyperlinkLabel hyperlink;
	JLabel label;
	int column;
	JTable table;	
	
	/**
	 * @param table
	 * @param column column table to add hyperlinks for
	 */
	public CustomHyperlinkRenderer(JTable table, int column) {
		hyperlink = new HyperlinkLabel();
		hyperlink.setOpaque(true);
		hyperlink.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		
		label = new JLabel();
		label.setOpaque(true);
		label.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.column = column;
		this.table = table;
		
		// make a padded hyperlink table
		if(table.getClientProperty(this.getClass()) == null){
			// The class object is kept as a client property so the extra three pixels of row
			// height are added only once per table, however many renderers of this class are built
			// for it.
			table.setRowHeight(table.getRowHeight() + 3);
			table.putClientProperty(this.getClass(), Boolean.TRUE);
		}
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		// A value of "0" is drawn as a plain label, and a null value as an empty hyperlink, since
		// getLabel turns null into "".
		if (getLabel(value).equals(new String("0"))) {
			label.setText(getLabel(value));
			RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, label);
			return label;
		}
		else {
			hyperlink.setText(getLabel(value));
			RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, hyperlink);
			
			// this will override the ColorHandler foreground.
			if (!isSelected) hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
			return hyperlink;
		}
	}
	
	protected String getLabel(Object value) {
		return value == null ? "" : value.toString();
	}
}
