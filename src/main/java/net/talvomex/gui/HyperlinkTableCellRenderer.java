/*
 * Renders one table column's cells as fully underlined hyperlink text and turns the table's cursor
 * into a hand while the mouse is over that column. A single HyperlinkLabel is reconfigured and
 * returned for every cell, and the same renderer listens for mouse motion on the table it was
 * built for. The column is given as a model index, so the hand cursor follows the column when the
 * user reorders columns. The main method is a demo that shows the Address column as links.
 */
package net.talvomex.gui;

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
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;

public class HyperlinkTableCellRenderer implements TableCellRenderer, MouseMotionListener {
	/**
	 * One label serves every cell; the table paints it and then reuses it for the next cell, so
	 * each render call must set all of its state again.
	 */
	HyperlinkLabel hyperlink = new HyperlinkLabel();

	/**
	 * Model index of the hyperlink column, compared with each column's model index rather than its
	 * view position.
	 */
	int column;

	JTable table;

	public HyperlinkTableCellRenderer(JTable table, int column) {
		hyperlink.setOpaque(true);
		hyperlink.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		this.column = column;

		// Add 3 pixels of vertical space to the row height so the hyperlink
		// text appears nicely centered; the client property makes sure this
		// is done only once per table.

		this.table = table;
		// The flag is keyed by the renderer's runtime class, so with two renderers of this class
		// on one table a row height of 16 becomes 19, not 22.
		if (table.getClientProperty(getClass()) == null) {
			table.setRowHeight(table.getRowHeight() + 3);
			table.putClientProperty(getClass(), Boolean.TRUE);
		}
		table.addMouseMotionListener(this);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// Text without <a> delimiters is underlined over its whole length by
		// HyperlinkLabel.setText, so the full cell value appears as the link.
		hyperlink.setText(getLabel(value));

		RowHighlightColorHandler.configureRendererComponent(table, isSelected, row, hyperlink);
		// Runs after the highlight handler so that, for unselected rows, the color applied here is
		// the last one; HyperlinkLabel.setForeground reapplies the text with this color on the
		// link range.
		if (!isSelected) {
			hyperlink.setForeground(HyperlinkLabel.DEFAULT_FOREGROUND_COLOR);
		}

		return hyperlink;
	}

	/**
	 * Derived classes can override this to provide the label for the text
	 * display.
	 * 
	 * @return the text string to be associated with this value.
	 * @param value
	 *            The value we are labelling
	 */
	protected String getLabel(Object value) {
		// Null becomes an empty string because HyperlinkLabel.setText calls indexOf on its
		// argument.
		return value == null ? "" : value.toString();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// The cursor is set on the whole table, so it changes as soon as the mouse crosses into or
		// out of the hyperlink column, anywhere in that column.
		int altColumn = table.columnAtPoint(e.getPoint());
		TableColumn c = table.getColumnModel().getColumn(altColumn);
		if (c.getModelIndex() == column) {
			table.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		} else {
			table.setCursor(Cursor.getDefaultCursor());
		}
	}

	public static void main(String[] args) throws IllegalAccessException, UnsupportedLookAndFeelException,
			InstantiationException, ClassNotFoundException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());
		// create some sample data to see resulting table look
		Object[] columns = { "Last Name", "First Name", "Address", "City", "State" };

		Object[][] data = new Object[10][5];
		data[0] = new Object[] { "Doe", "John", "101 First Street", "Atlanta", "GA" };
		data[1] = new Object[] { "Doe", "Paul", "202 Second Street", "Marietta", "GA" };
		data[2] = new Object[] { "Doe", "John", "303 Third Street", "Carrollton", "GA" };
		data[3] = new Object[] { "Doe", "Mark", "404 Fourth Street", "Denver", "CO" };
		data[4] = new Object[] { "Doe", "Anna", "505 Fifth Street", "Atlanta", "GA" };
		data[5] = new Object[] { "Doe", "Grace", "606 Sixth Street", "Seattle", "WA" };
		data[6] = new Object[] { "Roe", "Peter", "707 Seventh Street", "Atlanta", "GA" };
		data[7] = new Object[] { "Sample", "Tom", "808 Eighth Street", "Roswell", "GA" };
		data[8] = new Object[] { "Poe", "Jane", "909 Ninth Street", "Carrollton", "GA" };
		data[9] = new Object[] { "Doe", "Mary", "111 Tenth Street", "Fripp Island", "SC" };

		DefaultTableModel dataModel = new DefaultTableModel(data, columns);

		EnhancedTable table = new EnhancedTable(dataModel);
		table.getColumnModel().getColumn(2).setCellRenderer(new HyperlinkTableCellRenderer(table, 2));

		JPanel panel = new JPanel(new BorderLayout());

		JScrollPane scroll = new JScrollPane(table);
		panel.add(scroll, BorderLayout.CENTER);
		JFrame frame = new JFrame("Hyperlink label test");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setContentPane(panel);

		frame.pack();
		frame.setVisible(true);
	}
}
