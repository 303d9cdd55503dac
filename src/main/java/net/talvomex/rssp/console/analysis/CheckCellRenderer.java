/*
 * Draws a Boolean table cell as a check box in the table's normal or selection colors.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Table Cell Renderer 
 * 
 */
public class CheckCellRenderer
	extends JCheckBox
	implements TableCellRenderer
{

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public final Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		if (isSelected)
		{
			this.setBackground(table.getSelectionBackground());
			this.setForeground(table.getSelectionForeground());
		}
		else
		{
			this.setBackground(table.getBackground());
			this.setForeground(table.getForeground());
		}

		// Colors are set first; subclasses change the contents through configureComponent, since
		// this method is final.
		configureComponent(table, value, isSelected, hasFocus, row, column);
		return this;
	}

	protected void configureComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column)
	{
		// value must be a non-null Boolean; anything else fails the cast or the unboxing.
		if (((Boolean) value).booleanValue())
		{
			this.setSelected(true);
		}
		else
		{
			this.setSelected(false);
		}
	}
}
