/*
 * Presents an array of SiteProtectorAgent objects as a read-only four-column Swing table, with one
 * row per agent showing its sensor name, device name, IP address and a display string for its
 * status. Column headers are localized once, when the class loads, into a static list that every
 * instance shares.
 */
package net.talvomex.rssp.console.ondemand;

import com.ibm.iss.webserviceclients.siteprotector.SiteProtectorAgent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.OnDemandStatus;

public class ODSDeviceListTableModel extends DefaultTableModel
{
	/**
	 * Filled by init() from the static initializer below. Its size sets getColumnCount, and its
	 * order must match the case numbers in getValueAt.
	 */
	static List<String> columns = new ArrayList();

	private SiteProtectorAgent[] deviceList = null; 
	public ODSDeviceListTableModel(SiteProtectorAgent[] deviceList)
	{
		this.deviceList = deviceList; 
	}
	
	public int getRowCount()
	{
		// A null array gives an empty table instead of an exception.
		return deviceList ==null ? 0 :deviceList.length;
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
				// The raw agent status is first mapped into OnDemandStatus terms and then turned
				// into its display string.
				return OnDemandStatus.getStatusString(OnDemandStatus.convertFromMssStatus(aDevice.getStatus()));
		   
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
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.tableColumnHeaderAgentName"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.tableColumnHeaderHostName"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.tableColumnHeaderIpAddress"));
	   columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.tableColumnHeaderMonitoringStatus"));
		
	}
}
