/*
 * Action that opens an analysis view limited to the sensors selected in the agent controller. When
 * fired, it picks a view name and a day count, builds an IN filter on the view's "Sensor IP"
 * column from each selected sensor's IPv4 address, adds a date filter, and navigates there. If the
 * tab's active content controller is a TreeController, the navigation is wrapped in a tree-state
 * object that carries the current managed object's path. Any failure along the way becomes an
 * error dialog, and shouldEnable requires at least one selected row in the filter table.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisNavObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.IpConversion;

public class AgentAnalysisNavigation extends BlockableTabAppAction implements ActionEnabler
{
	
	/**
	 * Source of the selected sensors, the filter table used by shouldEnable, and the current
	 * managed object's tree path.
	 */
	AgentContentController controller;
    /**
     * Maps a sensor role id to a pair of view name and day count, with the day count held as text.
     */
    Map<Integer, Pair<String, String>> viewNames;
    String defaultViewName;
    String defaultDays;
	
    /**
     * The name argument is an I18n key, used for the action label and, with ".ShortDescription"
     * appended, for its long description.
     */
    public AgentAnalysisNavigation(String name, TabContext context, AgentContentController aController, String defaultViewName, String defaultDays, Map<Integer, Pair<String, String>> viewNames)
	{
		super(I18n.getInstance().getI18n(name), context);

		controller = aController;
        this.viewNames = viewNames;
        this.defaultViewName = defaultViewName;
        this.defaultDays = defaultDays;     
		
		this.putValue("LongDescription", I18n.getInstance().getI18n(name+".ShortDescription"));

		addActionEnabler(this);
	}


	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
        // Defaults used when several sensors are selected or the single sensor's role has no entry
        // in viewNames.
        String viewName = defaultViewName;
        int days = 1;
		try
		{        	
			// Prepare an analysis nav object
            List selectedSensors = controller.getSelectedSensorInfo();
            
            // Only a single selection can choose a role-specific view.
            if (selectedSensors.size() == 1)
            {
                SensorInfo sensorInfo = (SensorInfo) selectedSensors.get(0);
                if (viewNames.get(sensorInfo.getRoleId()) != null)
                {
                    viewName = viewNames.get(sensorInfo.getRoleId()).getFirst();
                    try 
                    {
                        // For example, a role mapped to ("ViewA", "7") gives days 7. If the text
                        // does not parse, defaultDays is used instead, and if that also fails the
                        // exception reaches the outer catch.
                        days =Integer.parseInt(viewNames.get(sensorInfo.getRoleId()).getSecond()); 
                    }
                    catch (Exception e1)
                    {
                        days = Integer.parseInt(defaultDays);
                    }
                }
            }
            
            List<AnalysisDimensionInfo> values = new ArrayList<AnalysisDimensionInfo>(); 
            // Every selected sensor, not only the first, adds its address to the filter values.
            Iterator iter = selectedSensors.iterator();
            while(iter.hasNext())
            {
                SensorInfo sensorInfo = (SensorInfo) iter.next();
                values.add(new AnalysisDimensionInfo(IpConversion.toInetAddress(sensorInfo.getNic().getIpv4address())));
            }
            			
			AnalysisNavObject analysisNavObject = new AnalysisNavObject().setView(viewName, context);
			
            ObservanceColumn sensorIPColumn = analysisNavObject.getPersistenceView().getAllColumnsMap().get("Sensor IP");
            
            Filter filter = analysisNavObject.getPersistenceView().getFilters().getFilter(sensorIPColumn);
                        
            // Restricts the column to the collected addresses; an empty selection gives an empty
            // IN list.
            filter.addFilterData(new FilterData("IN", values));
            
            analysisNavObject.getPersistenceView().setFilter(filter);
            // Runs after the sensor filter is set, so both conditions are on the view before
            // navigating.
            analysisNavObject.addDateFilter(days);
			
			// The tree-state object keeps the current expansion list but replaces the selected
			// path with that of the current managed object.
			if (context.getActiveContentController() instanceof TreeController)
			{
				// Create tree state nav obj
				TreeStateNavObject treeNavObj = ((TreeController)context.getActiveContentController()).getTreeStateNavigationObject(analysisNavObject);
				
				// Get tree path for current sensor
				treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(), 
                        controller.getCurrentManagedObject().getUserObjectPath()));
				
				// navigate to requested node
				context.navigate((NavigationObject) treeNavObj);
			}
			else
			{
				context.navigate(analysisNavObject);
			}
		}
		catch (Exception exc)
		{
			// Shows a message for any exception thrown while resolving the view, building filters
			// or navigating.
			context.showError(I18n.getInstance().getI18n("AgentToAnalysisAction.Error.Message"),
					I18n.getInstance().getI18n("AgentToAnalysisAction.Error.Title"),exc);
		}

	}
	
	
	/**
	 * @see net.talvomex.gui.ActionEnabler#shouldEnable()
	 */
	public boolean shouldEnable()
	{
		// This action should only be enabled if one or more agents are selected
		return controller.getFilterTable().getSelectedRows().length > 0;
	}

}
