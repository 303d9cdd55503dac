/*
 * Shows per-event-collector statistics from an ECStatistics object as a read-only table, with one
 * row per collector. Each cell is found by turning its column header into a statistics property
 * name and reading that key from the row's statistics map. The static initializers map twelve
 * localized headers to fixed property names. The constructor adds any other property in the first
 * collector's map as an extra column named after the property itself. The header list is static,
 * so columns added by one instance stay for every later instance, and update swaps in new
 * statistics without changing the columns.
 */
package net.talvomex.rssp.console.ondemand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.ods.ECStatistics;

public class ODSEventCollectorStatisticsTableModel extends DefaultTableModel
{
	/**
	 * This static block runs before the one that builds columnHeaderToStatsProperty. Both finish
	 * before any instance exists, which getPropertyNameFromColumnHeader and the constructor rely
	 * on.
	 */
	private static List<String> columns = new ArrayList();
	static
	{
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventCollector"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventStreamId"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsIn"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsInPerSecond"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsOut"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsOutPerSecond"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderQueueEventError"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderQueueEventErrorMsg"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPostEventError"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPostEventErrorMsg"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderTimestamp"));
		columns.add(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPublisherConnectionStatus"));
	}
	/**
	 * Keys are the localized header strings and values are the statistics property names; the map
	 * is filled in the second static block below.
	 */
	private static HashMap<String,String> columnHeaderToStatsProperty;
	
	// Headers without a mapping are used directly as the statistics property name
	private static String getPropertyNameFromColumnHeader(String columnHeader)
	{
		// For example, the localized EventsIn header returns "EventsIn", while an extra column
		// added under the property name "Foo" has no entry and comes back as "Foo".
		String propertyName = columnHeaderToStatsProperty.get(columnHeader);
		if (propertyName == null)
		{
			propertyName = columnHeader;
		}
		return propertyName;
	}
	
	private ECStatistics theECStatistics = null; 
	public ODSEventCollectorStatisticsTableModel(ECStatistics ecStatistics)
	{
		theECStatistics = ecStatistics; 
		// Only collector 0 is inspected, so properties that appear only in other collectors' maps
		// get no column.
		if (theECStatistics != null && theECStatistics.getNumberOfEventCollectors() > 0) 
		{
          // Statistics properties without a known header become extra columns
          HashMap map = theECStatistics.getStatisticsMap(0);
          for (Object obj : map.keySet())
          {
        	  String propertyName = (String)obj; 
        	  // containsValue skips properties already shown under a localized header. The
        	  // contains check stops the same name from being added twice when several instances
        	  // are built.
        	  if (!columnHeaderToStatsProperty.containsValue(propertyName))
        	  {
        		  if (!columns.contains(propertyName))
        			  columns.add(propertyName);
        	  }
          }
		}
	}
	
	public int getRowCount()
	{
		// A null statistics object gives zero rows.
		return theECStatistics ==null ? 0 :theECStatistics.getNumberOfEventCollectors();
	}
	public int getColumnCount()
	{
		return columns.size();
	}
	public Object getValueAt(int rowIndex, int columnIndex) { 
		HashMap map = theECStatistics.getStatisticsMap(rowIndex);
	    String propertyName = getPropertyNameFromColumnHeader(columns.get(columnIndex));
	    
	    // A property missing from this collector's map shows as an empty string.
	    String retValue = (String)map.get(propertyName);
	    if (retValue != null)
	    	return retValue;
		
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
		columnHeaderToStatsProperty = new HashMap<String,String>();
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventCollector")		,"EC");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventStreamId")	,"EventStreamID");	
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsIn")			,"EventsIn");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsInPerSecond"),"EventsInPerSecond"); 
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsOut")			,"EventsOut");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderEventsOutPerSecond"),"EventsOutPerSecond"); 
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderQueueEventError")		,"QueueEventError");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderQueueEventErrorMsg")	,"QueueEventErrorMessage");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPostEventError")		,"PostEventError");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPostEventErrorMsg")	,"PostEventErrorMessage");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderTimestamp")			,"Timestamp");
		columnHeaderToStatsProperty.put(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesSummaryPanel.tableColumnHeaderPublisherConnectionStatus"),"PublisherStatus");
	}

	/**
	 * The column list is not recomputed here, so properties that are new in ecStatistics get no
	 * column. fireTableDataChanged makes listening tables re-read the row count and cells.
	 */
	public void update(ECStatistics ecStatistics)
	{
		theECStatistics = ecStatistics; 
		this.fireTableDataChanged();
	}
}
