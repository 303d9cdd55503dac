package net.talvomex.rssp.console.notification;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;

import net.talvomex.gui.grid.GridTable;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;

public class NotificationCellRenderer extends RowHighlightCellRenderer
{
	public NotificationCellRenderer()
	{
		super();
	}
	
	/* highlighted rows are drawn in a bold font derived from the table font */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);	

		/* the default in super is overridden only when the row is highlighted */
		if (row >= 0 && table instanceof GridTable)
		{
			GridTable t = (GridTable) table;

			if (t.getGridTableModel().getDataModel() instanceof NotificationTableModel)
			{
				NotificationTableModel model = (NotificationTableModel) t.getGridTableModel().getDataModel();
				int modelRowIndex = t.getModelRowIndex(row);

				// The view row is mapped to its model row so sorting or filtering does not bold
				// the wrong notification.
				if (modelRowIndex != -1 && model.getHighlight(modelRowIndex))
				{
					Font oldFont = table.getFont();
					setFont(oldFont.deriveFont(Font.BOLD));
				}
			}
		}
		return this;
	}
}
