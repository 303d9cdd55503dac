/*
 * Builds the per-entity ADS menu for a content controller. It picks the ADS sensor for the current
 * site, then has a controller-specific factory create one entity-info action per distinct selected
 * IP or host. Those actions are stored in the controller's ActionMap under numbered keys, and the
 * getActions methods read them back to fill a JMenu. Analysis controllers and right-hand entity
 * controllers are handled; any other controller gets an empty list and so a disabled menu. The
 * ActionMap is the shared state between the writing factories and the reading methods, so both
 * sides must use the same key prefix and index range.
 */
package net.talvomex.rssp.console.ads;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenu;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandEntityContentController;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.config.PreferredAgent;
import net.talvomex.rssp.console.config.PreferredAgentsElement;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.SensorInfo;

import org.apache.log4j.Logger;

public class ADSEntityInfoActionFactory 
{
	/**
	 * Upper bound on actions per menu. The factories stop adding at this count and the readers
	 * scan indexes 0 to 14, so an action stored at a higher index would never be shown.
	 */
	protected final static int MAX_ACTIONS_FOR_ENTITY_INFO = 15;

	public final static String ADS_ENTITY_ACTIONS_KEY = "iss.menu.action.ads.entity";

	/**
	 * Shared by every call. Each populateActionList call rebuilds the analysis factory's IP list
	 * from scratch, so nothing carries over between selections.
	 */
	private static AnalysisEntityInfoActionFactory analysisFactory = new AnalysisEntityInfoActionFactory();
	private static RightHandEntityContentControllerEntityInfoActionFactory rightHandEntityContentControllerFactory = new RightHandEntityContentControllerEntityInfoActionFactory();

	private static Logger trace = Logger.getLogger(ADSEntityInfoActionFactory.class);

	public static void cacheActionsInControllerActionMap(ContentController controller)
	{
        // Resolved once per call and may be null when the site has no ADS sensor or none matches
        // the preferred agent. It is passed on unchanged to every action created.
        SensorInfo adsHost = getADSHost(controller);
		if (controller instanceof AnalysisContentController)
		{
			analysisFactory.populateActionList( (AnalysisContentController)controller, adsHost);
		}
		else if (controller instanceof RightHandEntityContentController)
		{
			rightHandEntityContentControllerFactory.populateActionList( (RightHandEntityContentController)controller, adsHost);
		}
	}

	/**
	 * Creates the ADS entity info menu for the given controller.
	 * @return A non-null (disabled if there were no actions) entity info menu
	 */
	public static JMenu getEntityInfoMenu(ContentController controller)
	{		
        // Rebuilds the actions first, so the menu reflects the current selection rather than
        // actions stored by an earlier call.
        cacheActionsInControllerActionMap(controller);
        
		JMenu adsMenu = new JMenu( I18n.getInstance().getI18n("ADSEntityInfo.ActionFactory.Menu.name") );

        List<Action> actionList = getCachedActions(controller);
        
		for (int i = 0; i < actionList.size(); i++)
		{
            Action action = actionList.get(i);
			// Each action is forced enabled as it is added, whatever its own shouldEnable result.
			action.setEnabled(true);
			adsMenu.add(action);
		}
		
        if(adsMenu.getItemCount() == 0)
		{
        	adsMenu.setEnabled(false);
		}
        
		return adsMenu;
	}
    
    
	@SuppressWarnings("unchecked")
    private static List<Action> getCachedActions(ContentController controller)
    {
        if (controller instanceof AnalysisContentController) {
            return getActions( (AnalysisContentController) controller);
        } else if(controller instanceof RightHandEntityContentController) {
            return getActions( (RightHandEntityContentController) controller);
        } else { 
            return new ArrayList<Action>();
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Action> getActions(AnalysisContentController analysisController) {
        ArrayList<Action> actionList = new ArrayList<Action>();
        
        ActionMap actionMap = analysisController.getView().getActionMap();
        // Probes every numbered key from 0 up to the maximum and skips gaps, so list order follows
        // the key index; for example, keys ending 0 and 2 give a two-element list.
        for (int i = 0; i < MAX_ACTIONS_FOR_ENTITY_INFO; i++) {
            Action action = actionMap.get(ADS_ENTITY_ACTIONS_KEY + i);
            if (action != null) {
                actionList.add(action);
            }
        }
        
        return actionList;
    }

    @SuppressWarnings("unchecked")
    private static List<Action> getActions(RightHandEntityContentController controller) {
        ArrayList<Action> actionList = new ArrayList<Action>();
        
        // Same scan as the analysis variant, but on the controller's own ActionMap instead of its
        // view's.
        ActionMap actionMap = controller.getActionMap();
        for (int i = 0; i < MAX_ACTIONS_FOR_ENTITY_INFO; i++) {
            Action action = actionMap.get(ADS_ENTITY_ACTIONS_KEY + i);
            if (action != null) {
                actionList.add(action);
            }
        }
        
        return actionList;
    }

    /**
     * If a preferred agent is configured for the ADS role, returns the first site sensor that
     * matches it; otherwise returns the first sensor in the site's list. Returns null when the
     * site is unknown, has no ADS sensors, or has a preference that matches none of them. A
     * preference that matches nothing does not fall back to the first sensor.
     */
    public static SensorInfo getADSHost(ContentController controller) {
        SensorInfo adsHost = null;
        
        SiteMemento siteMemento = controller.getContext().getCurrentSite();
        Site site = controller.getContext().getAppBusinessModel().getSite(siteMemento);
        if (site != null) {
            
            // Attempt to get user-specified ADS host based on Preferred Agent config
            PreferredAgentsElement preferredAgentElement = new PreferredAgentsElement();
            // A fresh element is handed in and the returned element replaces it; the cast assumes
            // the same element type comes back.
            preferredAgentElement = (PreferredAgentsElement) controller.getContext().loadConfigElement(preferredAgentElement);
            PreferredAgent preferredAgent = preferredAgentElement.getPreferredAgentForRole(ADSAgentCache.getADSRoleId());
            
            // If we have a mapped ADS, use it
            List<SensorInfo> sensorInfoList = site.getADSList();
            if (!sensorInfoList.isEmpty()) {    
                if (preferredAgent != null) {
                    for (int i = 0; i < sensorInfoList.size(); i++) {
                        SensorInfo info = sensorInfoList.get(i);
                        PreferredAgent prefAgent = new PreferredAgent(info);
                        // Matching uses PreferredAgent.equals, so each sensor info is wrapped in a
                        // PreferredAgent before the comparison.
                        if (preferredAgent.equals(prefAgent)) {
                            adsHost = info;
                            break;
                        }
                    }
                } else {
                    // If no user specified ADS, just use first one
                    adsHost = sensorInfoList.get(0);
                }
            }
        }
        return adsHost;
    }
}
