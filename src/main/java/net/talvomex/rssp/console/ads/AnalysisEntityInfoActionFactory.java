/*
 * Creates ADS entity-info actions for the IP addresses in the selected rows of an analysis view.
 * populateActionList collects distinct addresses from every IP column of each selected row, up to
 * the menu maximum. It then clears the numbered keys in the view's ActionMap and stores one action
 * per address under consecutive indexes. The address list and its lookup map are instance fields
 * rebuilt at the start of each call.
 */
package net.talvomex.rssp.console.ads;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;

import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

public class AnalysisEntityInfoActionFactory 
{
	private ArrayList<String> selectedIPList;
	private HashMap<String, String> ipMap;


	public AnalysisEntityInfoActionFactory()
	{
	
	}

	@SuppressWarnings("unchecked")
	public void populateActionList(AnalysisContentController analysisContentController, SensorInfo adsHost)
	{
		selectedIPList = new ArrayList<String>();
		ipMap = new HashMap<String, String>();

		// With no selection or no persistence view the list stays empty, but
		// generateActionsAndAddToActionMap still runs, so old actions are still cleared.
		if (analysisContentController.getSelectedRows().size() >= 1) {
			if(analysisContentController.getPersistenceView() != null)
			{
				List<ObservanceColumn> columns = analysisContentController.getPersistenceView().getColumns();
				for (ObservanceColumn column : columns)
				{
					if(column.isIp())
					{
						storeIPForColumn(column,	analysisContentController, ADSEntityInfoActionFactory.MAX_ACTIONS_FOR_ENTITY_INFO);
					}
				}
			}
		}

		generateActionsAndAddToActionMap(analysisContentController, adsHost);
	}
	

	@SuppressWarnings("unchecked")
	private void generateActionsAndAddToActionMap(AnalysisContentController	analysisContentController, SensorInfo adsHost)
	{	
		ActionMap actionMap = analysisContentController.getView().getActionMap();
		clearOldActions(actionMap);
		
		if(!selectedIPList.isEmpty())
		{				
			// Indexes follow collection order, columns outer and rows inner. For example, two
			// selected rows with sources A and B and a shared destination C give A at 0, B at 1
			// and C at 2.
			for (int i = 0; i < selectedIPList.size(); i++)
			{					
				Action action = new ADSEntityInfoAction( adsHost, selectedIPList.get(i), analysisContentController.getContext());
				actionMap.put(ADSEntityInfoActionFactory.ADS_ENTITY_ACTIONS_KEY+i, action);
			}
		}
	}

	private void clearOldActions(ActionMap actionMap)
	{
		for (int i = 0; i < ADSEntityInfoActionFactory.MAX_ACTIONS_FOR_ENTITY_INFO; i++)
		{
			actionMap.remove(ADSEntityInfoActionFactory.ADS_ENTITY_ACTIONS_KEY+i);
		}
	}
	
	private void storeIPForColumn(ObservanceColumn column, AnalysisContentController controller, int maxDisplay)
	{
		List<Integer> selectedRowIndexes = controller.getSelectedRowIndexes();

		for (int i = 0; i < selectedRowIndexes.size(); i++)
		{					
			// The cap counts distinct addresses across all columns, so once 15 are stored, later
			// columns add nothing.
			if (ipMap.size() >= maxDisplay)
			{	
				break;
			}
		
			// An IllegalArgumentException while reading a cell skips only that row, and the scan
			// goes on.
			try
			{
				Integer selectedRowIndex = selectedRowIndexes.get(i);
				// Cells that do not hold an InetAddress are skipped; getValueFor is called a
				// second time for the cast.
				if(controller.getValueFor(selectedRowIndex, column) instanceof InetAddress)
				{
					InetAddress inetAddress   = (InetAddress) controller.getValueFor(selectedRowIndex, column);
					String ipValue = inetAddress.getHostAddress();  
		        	// ipMap acts as a set that drops repeats, while selectedIPList keeps the order
		        	// in which each address was first seen.
		        	if(!ipMap.containsKey(ipValue))
					{
		        		
						    selectedIPList.add(ipValue);
							ipMap.put(ipValue, ipValue);	
					}		
				}
			}
			catch(IllegalArgumentException ignore)
			{}
		}
	}
}
