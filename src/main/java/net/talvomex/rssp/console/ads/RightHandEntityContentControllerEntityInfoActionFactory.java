/*
 * Creates ADS entity-info actions for the hosts selected in a right-hand entity view, one per
 * distinct host up to the menu maximum. The numbered keys are removed from the controller's
 * ActionMap first, so actions from an earlier selection do not survive. Each new host is then
 * stored at the next free index.
 */
package net.talvomex.rssp.console.ads;

import java.util.HashMap;
import java.util.List;

import javax.swing.ActionMap;

import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;

public class RightHandEntityContentControllerEntityInfoActionFactory 
{
	public RightHandEntityContentControllerEntityInfoActionFactory()
	{}
	
	@SuppressWarnings("unchecked")
	public void populateActionList(RightHandEntityContentController controller, SensorInfo adsHost)
	{
		clearOldActions(controller.getActionMap());
		
		List<Host> selectedHost = controller.getSelectedHosts();
		
		reduceDuplicates(controller.getActionMap(),selectedHost,controller.getContext(),ADSEntityInfoActionFactory.MAX_ACTIONS_FOR_ENTITY_INFO, adsHost); 

	}
	
	private void clearOldActions(ActionMap actionMap)
	{
		for (int i = 0; i < ADSEntityInfoActionFactory.MAX_ACTIONS_FOR_ENTITY_INFO; i++)
		{
			actionMap.remove(ADSEntityInfoActionFactory.ADS_ENTITY_ACTIONS_KEY+i);
		}
	}
	
	/**
	 * Reduce the List of hosts to non-duplicate entries to avoid creating duplicate Actions 
	 * @param actionMap
	 * @param selectedHost
	 * @param context
	 * @param maxDisplay
	 * @param adsHost
	 */
	@SuppressWarnings("unchecked")
	private void reduceDuplicates(ActionMap actionMap, List selectedHost, TabContext context,int maxDisplay, SensorInfo adsHost)
	{
		// A null or empty selection leaves the map cleared, with no actions at all.
		if(selectedHost == null ||
				selectedHost.size() == 0)
		{ 
			return;
		}

		HashMap<Host,Host> hostMap = new HashMap<Host,Host>();
		
		for (int i = 0; i < selectedHost.size(); i++)
		{					
			if (hostMap.size() >= maxDisplay)
			{	
				break;
			}
			
			Host host = (Host)selectedHost.get(i);				
			
			// Duplicates are detected through Host.equals and hashCode; for example, hosts A, B,
			// A, C produce keys ending 0 for A, 1 for B and 2 for C.
			if(!hostMap.containsKey(host))
			{				
				hostMap.put(host,host);	
				// keys stay consecutive so that all kept actions fall within the looked-up range
				actionMap.put(ADSEntityInfoActionFactory.ADS_ENTITY_ACTIONS_KEY+(hostMap.size() - 1), new ADSEntityInfoAction(adsHost,host,context));
			}
		}
	}
}
