/*
 * Builds a panel summarising the health of system components. A refresh creates an asynchronous
 * call whose execute fetches every system component from the GroupBroker. Its updateUI sorts them
 * into unhealthy, degraded and healthy lists and lays out headers and clickable sensor names in a
 * GridBagLayout panel. All three refresh entry points end in getSystemHealth, and the node they
 * pass only feeds the "more info" link, never the server query. Header labels, the link and the
 * GridBagConstraints objects are created once and reused; each refresh empties the panel with
 * clear before updateUI adds components back.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.talvomex.gui.HyperlinkLabel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentNavObject;
import net.talvomex.rssp.console.commandjob.CommandJobPropertySheetNavObject;
import net.talvomex.rssp.console.commandjob.contexts.AgentCommandJobContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteRangeNode;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.health.HealthSummaryPropertySheetNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.security.SecureProxy;

import org.jdom.Element;

public class SystemHealthPortlet extends DefaultPortlet 
{
    /**
     * Wrapper that carries the title, the content panel and the last-update time; it is what
     * getView returns.
     */
    PortletPanel portletPanel;  
    JPanel panel;       
    /**
     * These three lists are cleared and refilled by extractHealthComponents on every result, and
     * their sizes decide which layout updateUI builds.
     */
    ArrayList<SensorInfo> unhealthySensors = new ArrayList<SensorInfo>();
    ArrayList<SensorInfo> healthySensors = new ArrayList<SensorInfo>();
    ArrayList<SensorInfo> warnedSensors = new ArrayList<SensorInfo>();
    
    /**
     * Header labels are created once with their icons in the constructor; each refresh only
     * changes their text and re-adds them to the panel.
     */
    JLabel unhealthyHeader;    
    JLabel healthyHeader   ;
    HyperlinkLabel link;
    /**
     * Size of the last result list, including components whose status fits none of the three
     * lists.
     */
    int totalComponents;
    /**
     * Site node of the latest refresh, stored before the query starts.
     */
    ManagedObject node; 
    /**
     * Sensor resolved by the most recent click on a sensor name; clear resets it to null.
     */
    SensorInfo sensorInfo;
    
    JPanel headerPanel;
    JPanel footerPanel;
    JPanel unHealthyListPanel;
    /**
     * Maps sensor name to unhealthy sensor for the label actions. Because names are the keys, two
     * sensors with the same name share one entry and the later one in the result wins.
     */
    HashMap unhealthyMap;
   
    
    
    /**
     * Shared constraints whose gridy is changed between adds; this works because GridBagLayout
     * keeps its own copy of the constraints passed with each add.
     */
    private GridBagConstraints headerConstraints;
    private GridBagConstraints sensorConstraints;
    private GridBagConstraints footerConstraints;
    private GridBagConstraints moreInfoConstraints;
	/**
	 * Same name-to-sensor lookup as unhealthyMap, for degraded sensors.
	 */
	private HashMap<String, SensorInfo> warningMap;
	private JLabel warningHeader;

    public SystemHealthPortlet(String name, Element element, TabContext context)
    {
        super(name, element, context);
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());                     
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(PortletPanel.PORTLET_BORDER_COLOR), 
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        // Must run before updateUI, which adds every component with one of these constraint
        // objects.
        setLayoutConstraints();
        
        unhealthyHeader = new JLabel("");
	    unhealthyHeader.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HEALTH_CHECK_FAIL));
	    
	    warningHeader = new JLabel("");
	    warningHeader.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HEALTH_CHECK_WARN));
	    
	    
	    healthyHeader = new JLabel("");
	    healthyHeader.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HEALTH_CHECK_PASS));
	   
        
      
        // The link is built once here; updateUI gives it a new action on each all-healthy refresh.
        String text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.MoreInfo");
        link = new HyperlinkLabel(text);
        this.makeCaretQuiet(link);                    
        link.setToolTipText(I18n.getInstance().getI18n("iss.sumamry.portlet.systemHealth.tooltip"));        
        panel.setBackground(new Color(238, 238, 238));
        // The wrapper receives the panel itself, so components added to panel later appear in the
        // portlet without rebuilding it.
        portletPanel = new PortletPanel(getTitle(), panel, context);
    }
    
    private void setLayoutConstraints() 
    {
    	// The header always sits in cell (0,0), anchored to the leading edge.
    	headerConstraints = new GridBagConstraints();
    	headerConstraints.gridx = 0;
    	headerConstraints.gridy = 0;
    	headerConstraints.weightx = 500;
    	headerConstraints.anchor=GridBagConstraints.LINE_START;
    	
    	sensorConstraints = new GridBagConstraints();
    	sensorConstraints.weightx = 500;    
    	sensorConstraints.anchor=GridBagConstraints.LINE_START;
    	// The left inset of 30 indents sensor names under their header; gridx is fixed and gridy
    	// is assigned per label in updateUI.
    	sensorConstraints.insets = new Insets(0,30,0,0);
    	sensorConstraints.gridx = 0;
    	
    	
    	// Used for the degraded and healthy headers; the top inset of 5 separates them from the
    	// rows above, and gridy is set just before each add.
    	footerConstraints = new GridBagConstraints();
    	footerConstraints.weightx = 500;
    	footerConstraints.anchor=GridBagConstraints.LINE_START;
    	footerConstraints.insets = new Insets(5,0,0,0);
    	
    	// gridx and gridy stay at their RELATIVE defaults, so the link is placed just after the
    	// previously added component, which is the healthy header on row 0.
    	moreInfoConstraints = new GridBagConstraints();
    	moreInfoConstraints.weightx = 100;
    	moreInfoConstraints.insets = new Insets(5,0,0,0);
        
        
    }

    private AsynchronousCall getSystemHealth(final TabContext context, SiteNode node)
    {
    	// Node and panel are reset when the call is created, so the panel stays empty while the
    	// query is pending.
    	this.node = node;
    	clear();    	
        
        AsynchronousCall call = 
            new AsynchronousCall()
            {                
                public Object execute() throws Exception
                {
                    // Create a proxy to the server and make the network call. 
                    // Tell the proxy and the remote interface the tab context and 
                    // this panel so if the query is force canceled by the session 
                    // (when the tab is closed or collapsed).                 
                	SecureProxy proxy = (SecureProxy)context.getRemoteObject(GroupBroker.class, SystemHealthPortlet.this);
                    // The unique query id lets the session cancel this query when the tab is
                    // closed or collapsed.
                    proxy.setQueryId(getUniqueQueryId());
                    GroupBroker groupService = (GroupBroker) proxy;
 
                    // make the query on the server
                    List list = groupService.getAllSystemComponents();
                  
                    // Either branch returns the list as received; a null result makes updateUI
                    // mark the portlet as cancelled.
                    if ( list != null)
                    {
                    	return list;
                    }
                    else 
                    	return null;
                }

                public void updateUI(Object object)
                {
                	
                    if ( object != null)
                    {
                    	int i;
                		// Sensor rows start at 2, below the unhealthy header on row 0.
                		int gridY = 2;                		
                		extractHealthComponents(object);                    
                    	
                    	// The short all-healthy view is used only when no component is unhealthy
                    	// or degraded; for example 5 healthy and 0 of the others shows the OK text
                    	// plus the link.
                    	if ((unhealthySensors.size() == 0 && warnedSensors.size() == 0)) //everythings healthy
                    	{
                    		healthyHeader.setText(I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.OK"));	            		
                		
                    		// A new action replaces the previous one on each all-healthy refresh.
                    		// It only navigates when the active controller is a TreeController,
                    		// opening a new tab with the tree selection set to the site node's
                    		// user object path.
                    		link.setAction(new AbstractAction()
                    		{

								public void actionPerformed(ActionEvent e) {
									
									ContentController controller = context.getActiveContentController();
									
						            if ( controller instanceof TreeController )
						            {
						            	TreeController treeController = (TreeController) controller;
							            AgentNavObject navObject = new AgentNavObject();
							            TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(
							                    navObject);

							            // select the node's grouping object in the tree
							            treeNavObj.setGroupingTreeState( 
							                    new TreeStateMemento(
							                        treeNavObj.getGroupingTreeState().getExpansionList(),
							                        node.getUserObjectPath()));
							            
							            // navigate in a new tab                        
						                context.navigateInNewTab((NavigationObject) treeNavObj, false);
						            }									
								} 
                    			
                    		});
                    		
                    		// The healthy header takes row 0 and the link sits beside it.
                    		panel.add(healthyHeader, headerConstraints);                    		
                    		panel.add(link, moreInfoConstraints);
                    		
                    		                    	
                    	}
                    	else
                    	{
                    		String text;                    	
                        	// The singular text is used for exactly one sensor and the plural text
                        	// for any other count, zero included.
                        	if ( unhealthySensors.size()==1)
                        		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.UnhealthySingleCount");
                        	else
                        		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.UnhealthyCount");
                        	
                    		// The count is prefixed to the translated text, e.g. 2 unhealthy
                    		// sensors give "2 " followed by the plural text.
                    		unhealthyHeader.setText(unhealthySensors.size() + " " + text);
                    		panel.add(unhealthyHeader, headerConstraints);
                    		for (i=0;i<unhealthySensors.size();i++)
                    		{                    			
                    			HyperlinkLabel label = new HyperlinkLabel(unhealthySensors.get(i).getSensorName());
                    			makeCaretQuiet(label);                    		
                    			// Each action keeps this refresh's map and looks up the clicked
                    			// label's own text, so the label text must equal the sensor name
                    			// used as the map key.
                    			label.setAction(new HealthViewNavAction(unhealthyMap));   
                    			
                    			// Worked rows: with 2 unhealthy and 1 degraded sensor, the
                    			// unhealthy names take rows 2 and 3, the degraded header row 4,
                    			// the degraded name row 5 and the healthy header row 6.
                    			sensorConstraints.gridy = (gridY++);
                    			panel.add(label, sensorConstraints);                    			
                    		}                    		
                    		
                    		// Reserves the row right after the last unhealthy name for the
                    		// degraded header.
                    		footerConstraints.gridy = (gridY++);                    		                    		
                    		                    	
                    		if ( warnedSensors.size() >= 0)
                        	{                    						
                    			if ( warnedSensors.size()==1)
                            		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.WarningSingleCount");
                            	else
                            		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.WarningCount");
	                        	// Same count-plus-text pattern as the unhealthy header, using the
	                        	// warning keys.
	                        	warningHeader.setText(warnedSensors.size() + " " + text);
	                    		panel.add(warningHeader, footerConstraints);
	                    		
	                    		for (i=0;i<warnedSensors.size();i++)
	                    		{	                    			
	                    			HyperlinkLabel label = new HyperlinkLabel(warnedSensors.get(i).getSensorName());
	                    			makeCaretQuiet(label);                    		
	                    			// Degraded labels resolve through warningMap instead of
	                    			// unhealthyMap.
	                    			label.setAction(new HealthViewNavAction(warningMap));
	                    			// Degraded names continue the row numbering below their
	                    			// header, with the same indent as the unhealthy names.
	                    			sensorConstraints.gridy = gridY++;
	                        			panel.add(label, sensorConstraints);                    			
	                    		}
                    			                    			                    			                    			                    			
                    		}
                    		

                    		if ( healthySensors.size()==1)
                        		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.HealthySingleCount");
                        	else
                        		text = I18n.getInstance().getI18n("iss.summary.portlet.systemHealth.HealthyCount");

	                    	healthyHeader.setText(healthySensors.size() + " " + text);
	                    	
	                    	// The healthy header takes the first row after all listed sensors;
	                    	// footerConstraints is reused with its new gridy.
	                    	footerConstraints.gridy = gridY;
	                    	
	                    	panel.add(healthyHeader, footerConstraints);	                    		                    		
                    	}
                    	
                    	// The update time is stamped only when a result arrived; a null result
                    	// sets the cancelled state instead.
                    	portletPanel.setLastUpdateTime(new Date());
                    }
                    else
                    {
                        // results were not available; tell the user
                        portletPanel.setCancelled(true);
                    }
                }            
                public void onException(Throwable throwable)
                {
                    // Show the caught exception to the user.
                    context.showError(throwable);
                }
            };
            
            return call;
    }

	/**
	 * The result is cast to ArrayList of SensorInfo, so the server list must be an ArrayList, or a
	 * ClassCastException is thrown during updateUI.
	 */
	private void extractHealthComponents(Object object) 
	{		
		
		ArrayList<SensorInfo> allSystemComponents = (ArrayList<SensorInfo>) object;
		int i;
		
		// Lists are emptied first so repeated refreshes never accumulate entries.
		unhealthySensors.clear();
        healthySensors.clear();
        warnedSensors.clear();
        
        SensorInfo sensor;
		
		totalComponents = allSystemComponents.size();		
		
		// Fresh maps, rather than cleared ones, leave the actions from an earlier refresh holding
		// their own old maps.
		unhealthyMap = new HashMap();		
		warningMap = new HashMap<String, SensorInfo>();
		
		for(i = 0; i < allSystemComponents.size(); i++)
		{
			sensor = allSystemComponents.get(i);
			
			// A status other than Healthy, Unhealthy or Degenerated puts the sensor in no list, so
			// it is counted only in totalComponents.
			if (sensor.getHealthStatus() == HealthStatusState.Healthy)
				healthySensors.add(sensor);

			else if (sensor.getHealthStatus() == HealthStatusState.Unhealthy)
			{
				unhealthySensors.add(sensor);
				unhealthyMap.put(sensor.getSensorName(), sensor);
			}
			else if (sensor.getHealthStatus() == HealthStatusState.Degenerated)
			{
				warnedSensors.add(sensor);
				warningMap.put(sensor.getSensorName(), sensor);
			}
			
				
		}		
	}

    public AsynchronousCall getGroupRefresh(final TabContext context, 
            GroupNode node, Boolean isRecurseOn)
    {            
        // A group refresh is mapped to its site node; the recursion flag does not reach the query.
        return getSystemHealth(context, getSiteNode(node));                
    }

    public AsynchronousCall getSiteRangeRefresh(
            final TabContext context, SiteRangeNode node, Boolean isRecursionOn)
    {
        // A site range refresh is likewise mapped to its site node.
        return getSystemHealth(context, getSiteNode(node));
    }

    public AsynchronousCall getSiteRefresh(
            final TabContext context, SiteNode node, Boolean isRecusionOn)
    {
        return getSystemHealth(context, node);
    }

    /**
     * No cancel call is offered, so null is returned.
     */
    public AsynchronousCall cancelCurrentQuery(TabContext context)
    {
        return null;
    }

    public PortletPanel getView()
    {
        return portletPanel;
    }

    /**
     * Removes every component, including the headers and the link, so updateUI can rebuild the
     * layout from empty.
     */
    public void clear()
    {
        panel.removeAll();
        sensorInfo = null;
        healthyHeader.setText("");
        unhealthyHeader.setText("");
    }  
    
    /**
     * Opens the property sheets of the sensor whose name label was clicked, resolving the sensor
     * through the map handed to it.
     */
    private class HealthViewNavAction extends AbstractAction
    {
    	HashMap map;
    	
    	HealthViewNavAction(HashMap map)
    	{
    		this.map = map;
    	}

        public void actionPerformed(ActionEvent e)
        {
            // Any failure in the lookup or navigation, including a label text with no map entry
            // (which leaves sensorInfo null), is reported through showError.
            try                    
            {
                // get the click target agent entity
            	SystemHealthPortlet.this.sensorInfo = (SensorInfo)map.get(((HyperlinkLabel)e.getSource()).getText());               
                
              // navigate to the agent's properties 
                ContentController controller = context.getActiveContentController();                
                // A one-element list of the clicked sensor feeds every sheet navigation object
                // below.
                List selectedSensorInfo = Arrays.asList(new SensorInfo[]{sensorInfo});               
                List propertySheetNavObjects = new ArrayList();               
                List propertySheetElements = sensorInfo.getPropertySheetElements();                                 
                
                //add health status tab
                propertySheetNavObjects.add(new HealthSummaryPropertySheetNavObject(
                        controller.getFactoryName(), null, selectedSensorInfo, null));                
                
                // add the configuration tabs if any                
                Iterator it = selectedSensorInfo.iterator();
                // The list holds one sensor, so this adds its configuration tabs once, after the
                // health status tab and before the command job tab.
                while ( it.hasNext())
                {          
                   SensorInfo agent = (SensorInfo) it.next();
                   List agentPSNavObjects = 
                       AgentContentController.createNavObjects(Arrays.asList(new SensorInfo[] {sensorInfo}),
                               propertySheetElements,
                        "navClass", controller.getFactoryName());                   
                   propertySheetNavObjects.addAll(agentPSNavObjects);                   
                    
                   // only one set of agent ps elements presently
                   if ( propertySheetNavObjects.isEmpty())break;
                }    
                
                // add the command job property sheet
                propertySheetNavObjects.add(new CommandJobPropertySheetNavObject(
                        controller.getFactoryName(), null, selectedSensorInfo, 
                        new AgentCommandJobContext(selectedSensorInfo), null));
                
                // create the navigation object to the properties content controller.
                // make the sheet navigation objects currently displayed be the property sheets.
                PropertiesNavObject properties = 
                        new PropertiesNavObject(PropertiesContentControllerFactory.class.getName(),
                        		propertySheetNavObjects, sensorInfo.getSensorName(), 
                        		sensorInfo.getRole().getName(),  context.getCurrentSite());
                
                // navigate in a new tab                    
                context.navigateInNewTab(properties, true);        
            
            }
            catch ( Exception ex )
            {
                // inform the user of any exceptions
                context.showError(ex);
            }
            
        }
        
    }
    

}
