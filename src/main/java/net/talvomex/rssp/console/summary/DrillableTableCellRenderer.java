/*
 * Renders one table column's cells as padded hyperlink labels and, once added as a mouse motion
 * listener on the table, switches the table cursor to a hand while the pointer is over that
 * column. The constructor grows the table's row height once per table, and the renderer reuses one
 * label for every cell. mouseMoved maps the pointer's view column back to its model index before
 * comparing it with the stored column. A main method shows a sample table in a frame.
 */
package net.talvomex.rssp.console.summary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.gui.HyperlinkTableCellRenderer;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

/**
 * Hyperlink renderer for drillable table cells. Also shows a hand
 * cursor while the mouse is over the drillable column.
 *
 */
public class DrillableTableCellRenderer implements TableCellRenderer, MouseMotionListener {
	/**
	 * A single label serves every cell, because Swing paints the returned component right away;
	 * each call only resets its text and color.
	 */
	HyperlinkLabel hyperlink;
	/**
	 * Model index, not view index, of the drillable column; mouseMoved compares it with
	 * TableColumn.getModelIndex so that moving columns does not break the match.
	 */
	int column;
	JTable table;	
	
	/**
	 * 
	 * @param table
	 * @param column column table to add hyperlinks for
	 */
	public DrillableTableCellRenderer(JTable table, int column) {
		hyperlink = new HyperlinkLabel();
		hyperlink.setOpaque(true);
		// Five pixels of padding on the left and right keep the link text off the cell edges.
		hyperlink.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.column = column;
		this.table = table;
		
		// make a padded hyperlink table
		if(table.getClientProperty(this.getClass()) == null){
			// The client property keyed by this class marks the table, so several renderers on one
			// table add the 3 extra pixels of row height only once.
			table.setRowHeight(table.getRowHeight() + 3);
			table.putClientProperty(this.getClass(), Boolean.TRUE);
		}
	}
	
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		// A null value yields an empty string, so the cell is blank instead of showing "null".
		hyperlink.setText(getLabel(value));
		// When the cell is not selected, the link color replaces any other foreground; when it is
		// selected, the foreground is left as it is.
		if (!isSelected) hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
		return hyperlink;
	}
	
	protected String getLabel(Object value) {
		// A null cell value is shown as an empty cell.
		return value == null ? "" : value.toString();
	}
	
	/**
	 * Test.
	 */
	public static void main(String[] args) throws IllegalAccessException,
		UnsupportedLookAndFeelException,
		InstantiationException,
		ClassNotFoundException {
	
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		// Row highlight colors are hooked into the defaults of the system look and feel set just
		// before.
		RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());
		/*
		 * create a table model and add data to it
		 */
		Object columns[] = { "Last Name", "First Name", "Address",
		   "City", "State" };

			Object data[][] = new Object[10][5];
			data[0] = new Object[] { "Thornbury", "Alex", "100 Example Street", "Atlanta", "GA" };
			data[1] = new Object[] { "Thornbury", "Sam", "200 Sample Court", "Marietta", "GA" };
			data[2] = new Object[] { "Thornbury", "Alex", "300 Placeholder Place", "Carrollton", "GA" };
			data[3] = new Object[] { "Thornbury", "Jordan", "400 Demo Way", "Denver", "CO" };
			data[4] = new Object[] { "Thornbury", "Taylor", "500 Test Road", "Atlanta", "GA" };
			data[5] = new Object[] { "Thornbury", "Morgan", "600 Mock Avenue", "Seattle", "WA" };
			data[6] = new Object[] { "Lindqvist", "Robin", "700 Fictional Place", "Atlanta", "GA" };
			data[7] = new Object[] { "Vellmar", "Quinn", "800 Imaginary Pass", "Roswell", "GA" };
			data[8] = new Object[] { "Marlow", "Jesse", "900 Sample St", "Carrollton", "GA" };
			data[9] = new Object[] { "Thornbury", "Dana", "1000 Example Lane", "Fripp Island", "SC" };
			DefaultTableModel dataModel = new DefaultTableModel(data, columns);
			EnhancedTable table = new EnhancedTable(dataModel);
			
			// Model column 2, the address column, is shown as hyperlinks.
			table.getColumnModel().getColumn(2).setCellRenderer(new HyperlinkTableCellRenderer(table, 2));
		
		final JPanel panel = new JPanel(new BorderLayout());		

		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		
		
		JFrame frame = new JFrame("Hyperlink label test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(panel);
		frame.pack();
		
		frame.setVisible(true);
	}

	/**
	 * Dragging leaves the cursor unchanged.
	 */
	public void mouseDragged(MouseEvent e) {

	}

	public void mouseMoved(MouseEvent e) {
		// columnAtPoint gives a view index, so its TableColumn is fetched to read the model index;
		// if model column 2 is dragged to view position 0, pointing at view column 0 still yields
		// model index 2 and a hand cursor.
		int visualColumn = table.columnAtPoint( e.getPoint() );
		TableColumn col = table.getColumnModel().getColumn(visualColumn);
		int row = table.rowAtPoint( e.getPoint() );

		if (col.getModelIndex() == this.column) {
			table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));			
		}
		else {
			// Any other column restores the default cursor.
			table.setCursor(Cursor.getDefaultCursor());
		}
	}
}
