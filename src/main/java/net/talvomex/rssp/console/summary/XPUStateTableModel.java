/*
 * Table model with exactly two rows and two columns: a label and a count for each of the
 * SiteProtector and agent rows. setData uses the category, 1 to 3, to pick which pair of counts
 * from the summary is shown, then notifies the table.
 */
package net.talvomex.rssp.console.summary;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.XpuStateSummary;

public class XPUStateTableModel extends AbstractTableModel {

	List data;

	int category;

	private XPUStateInfo state;

	private String columnKey;

	public XPUStateTableModel(String columnKey) {
		super();
		this.columnKey = columnKey;
	}

	/**
	 * Both sizes stay fixed whatever data is loaded, so views can read rows 0 and 1 and columns 0
	 * and 1 at all times.
	 */
	public int getRowCount() { return 2; }
	public int getColumnCount() {return 2; }

	/**
	 * Only column 0 has a header title, taken from the key passed to the constructor.
	 */
	public String getColumnName(int column) {
		if (column==0) {
			return I18n.getInstance().getI18n(columnKey);
		} else {
			return "";
		}
	}

	public Object getValueAt(int rowIndex, int columnIndex) {   
		// Until setData has been called, every cell returns null.
		if (state!=null){
			switch (rowIndex) {
			case 0:
				if (columnIndex==0) {
					return I18n.getInstance().getI18n("iss.summary.portlet.XPUState.SiteProtector");
				} else if (columnIndex==1) {
					return state.getSP_COUNT();
				}
			case 1:
				if (columnIndex==0) {
					return I18n.getInstance().getI18n("iss.summary.portlet.XPUState.Agents");
				} else if (columnIndex==1) {
					return state.getAGENTS_COUNT();
				}

			default:
				break;
			}
		} 		
		return null;
	}

	public void setData(XpuStateSummary summary, int cat) {
		category = cat;
		exctractStateInfo(summary,cat);
		fireTableDataChanged();
	}


	private void exctractStateInfo(XpuStateSummary summary, int cat) {
		XPUStateInfo state = new XPUStateInfo();
		// Categories 1, 2 and 3 map to the content, maintenance and features counts; any other
		// value keeps the previous state.
		switch (cat) {
		case 1:
			state.setSP_COUNT(summary.getSiteProtectorContent());
			state.setAGENTS_COUNT(summary.getAgentContent());
			state.setTITLE(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.ContentTitle"));
			this.state = state;
			fireTableDataChanged();
			break;
		case 2:
			state.setSP_COUNT(summary.getSiteProtectorMaintenace());
			state.setAGENTS_COUNT(summary.getAgentMaintenance());
			state.setTITLE(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.MaintainanceTitle"));
			this.state = state;
			fireTableDataChanged();
			break;
		case 3:
			state.setSP_COUNT(summary.getSiteProtectorFeatures());
			state.setAGENTS_COUNT(summary.getAgentFeatures());
			state.setTITLE(I18n.getInstance().getI18n("iss.summary.portlet.XPUState.FeaturesTitle"));
			this.state = state;
			fireTableDataChanged();
			break;
		default:
			break;
		}
	}
}
