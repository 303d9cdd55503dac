/*
 * Shows a scrollable table of user logins, one row per entry of the userLogins list, with eight
 * localized columns that end in a warning flag. The constructor stores both lists and builds the
 * UI at once through init. Two inner renderers then decorate the first column with a login icon
 * and the last column with a warning icon.
 */
package net.talvomex.rssp.console.asset;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;

/**
 * Creates a UI component for the last logins on host display.
 */
public class LastUserLoginPanel extends JPanel
{

	private List hosts;

	private List userLogins;

	/**
	 * Constructor.
	 * 
	 * @param hosts
	 * @param userLogins
	 */
	public LastUserLoginPanel(List hosts, List userLogins)
	{
		this.hosts = hosts;
		this.userLogins = userLogins;
		init();
	}

	private void init()
	{
		setLayout(new BorderLayout());
		// Renderers below are attached by column index, so index 0 of this list is the user-name
		// column and index 7 is the warning column.
		List columns = new ArrayList();
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.UserName"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.UserFullName"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.UserPhone"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.UserEmail"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.DistName"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.LoginDomain"));
		columns.add(I18n.getInstance().getI18n("LastLoginsOnHostTableModel.AuthentServer"));
		columns.add(I18nCommon.WARNING.getString());
		ADUserTableModel model = new ADUserTableModel(columns, userLogins);
		EnhancedTable table = new EnhancedTable(model);

		int height = table.getRowHeight();
		Dimension pref = table.getPreferredScrollableViewportSize();
		// Keeps the current preferred width but sizes the visible area to ten rows. For example, a
		// 16-pixel row height gives a 160-pixel viewport, and any further rows scroll.
		table.setPreferredScrollableViewportSize(new Dimension(pref.width, height * 10));
		table.getColumnModel().getColumn(0).setCellRenderer(new UserNameCellRenderer());
		table.getColumnModel().getColumn(7).setCellRenderer(new WarningSignCellRenderer());

		add(new BorderlessScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Displays a cell with a warning sign icon if a warning exists.
	 */
	private class WarningSignCellRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			// The superclass call applies the selection colours and focus border and sets the text
			// from value; that text is then replaced below.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Cells of this column must hold a non-null Boolean, because any other value makes the
			// cast or the unboxing throw.
			boolean hasWarning = ((Boolean) value).booleanValue();
			// Clears the text so that only the icon shows, not the Boolean's string form.
			setText(null);
			if (hasWarning)
			{
				Icon icon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WARNING);
				setIcon(icon);
				setToolTipText(I18n.getInstance().getI18n("LastUserLoginDisplayDlg.WarningTip"));
				setHorizontalAlignment(SwingConstants.CENTER);
			}
			else
			{
				// One renderer component is reused for every cell. The icon and tooltip left by a
				// warning row must be cleared here, or they would appear on later rows.
				setIcon(null);
				setToolTipText(null);
			}

			return this;
		}
	}

	/**
	 * Displays an icon for a user name cell.
	 */
	private class UserNameCellRenderer extends DefaultTableCellRenderer
	{

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column)
		{

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Every row of this column gets the same icon, shown beside the name text set by the
			// superclass call.
			Icon icon = ImageManager.getInstance().getSmallIcon(ImageManager.GET_LOGINS_ON_HOST);
			setIcon(icon);

			return this;
		}
	}
}
