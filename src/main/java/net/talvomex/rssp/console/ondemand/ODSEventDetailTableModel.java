/*
 * Presents an array of SiteProtectorAgent objects as a read-only five-column Swing table: sensor
 * name, device name, IP address, status display string, and the agent's event count for the
 * current date. Headers are localized once at class load into a static list shared by all
 * instances, and update replaces the agent array and notifies the table.
 */
package net.talvomex.rssp.console.ondemand;

import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.OnDemandStatus;

public class ODSEventDetailTableModel extends DefaultTableModel
{
	/**
	 * Its order must match the case numbers in getValueAt, and its size is the column count.
	 */
	static List<String> columns = new ArrayList();

	private SiteProtectorAgent[] deviceList = null; 
	public ODSEventDetailTableModel(SiteProtectorAgent[] deviceList)
	{
		this.deviceList = deviceList; 
	}
	
	public int getRowCount()
	{
		// A null array gives zero rows.
		return deviceList==null? 0 : deviceList.length;
	}
	public int getColumnCount()
	{
		return columns.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) { 
		SiteProtectorAgent aDevice = deviceList[rowIndex];
		 switch(columnIndex)
			{
			case 0:
				return aDevice.getSensorName();
			case 1:
				return aDevice.getDeviceName();
			case 2:
				return aDevice.getDeviceIp();
			case 3:
				return OnDemandStatus.getStatusString(OnDemandStatus.convertFromMssStatus(aDevice.getStatus()));
			case 4:
				// The numeric count is turned into text for display.
				return String.valueOf(aDevice.getTotalEventCountForCurrentDate());
			}
		
		 return "";
	  }
	public String getColumnName(int column)
	{
		return columns.get(column);
	}
	
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
	static
	{
		init();
	}

	private static void init()
	{
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderAgentName"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderHostName"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderIpAddress"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderMonitoringStatus"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventCount"));
		
	}
	public void update(SiteProtectorAgent[] deviceList)
	{
		this.deviceList = deviceList;
		// Without this event, a JTable using the model would keep showing the old rows.
		this.fireTableDataChanged();
	}
}
