/*
 * Table model over a list of usage objects: column 0 gives a localized type label chosen from the
 * row object's class, and column 1 returns the object itself.
 */
package net.talvomex.rssp.console.repository;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.i18n.I18nCommon;

public class RepositoryItemUsageTableModel extends AbstractTableModel {
	public static final int TYPE_COLUMN = 0;
	public static final int DESCRIPTION_COLUMN = 1;
	private List policyUsers;
		
	public RepositoryItemUsageTableModel(List aPolicyUsers) {
		policyUsers = aPolicyUsers;
	}
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount() {
		return policyUsers.size();
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() {
		return 2;
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column) {
		// row indexes the list directly, so it must lie between 0 and size-1.
		Object userRow = policyUsers.get(row);
		switch (column) {
			case TYPE_COLUMN :
				// Checked in the order SensorInfo, AbstractCommand, Group; an object matching none
				// of them, null included, gets the unknown label.
				if (userRow instanceof SensorInfo) {
					return I18n.getInstance().getI18n("RepositoryItemUsageTableModel.type.sensor");
				} else if (userRow instanceof AbstractCommand) {
					return I18n.getInstance().getI18n("RepositoryItemUsageTableModel.type.job");
				} else if (userRow instanceof Group) {
					return I18n.getInstance().getI18n("RepositoryItemUsageTableModel.type.group");
				} else {
					return I18n.getInstance().getI18n("RepositoryItemUsageTableModel.type.unknown");
				}
			case DESCRIPTION_COLUMN :
				// Returns the raw object rather than a string, so the usage panel's delegating
				// renderer can choose a renderer by its class.
				return userRow;
			default :
				// Only two columns exist, so any other index yields null.
				return null;
		}
	}
	@Override
	public String getColumnName(int column) {
		switch (column) {
			case TYPE_COLUMN :
				return I18n.getInstance().getI18n("RepositoryItemUsageTableModel.column.type");
			case DESCRIPTION_COLUMN :
				return I18nCommon.DESCRIPTION.getString();
			default :
				return null;
		}
	}
}
