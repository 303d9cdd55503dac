/*
 * Shows the ADS traffic page for the selected group in an embedded browser, or a watermark message
 * otherwise. initView, run from the constructor, builds a CardLayout panel holding a message card
 * and a browser card, and getView returns that panel. Each refresh decides which card is visible.
 * For a group node at a site with at least one ADS sensor, it formats the traffic URL with the
 * chosen sensor's host name and the group id, loads it and shows the browser card.
 */
package net.talvomex.rssp.console.ads;

import java.awt.CardLayout;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.SPHeavyBrowserPanel;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.history.EmptyNavigationObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Right hand controller for the ADS Appliance. 
 */

public class TrafficContentController extends RightHandContentController 
{	
    private JPanel outerPanel;
    private SPHeavyBrowserPanel browserPanel;    
    /**
     * Protected so subclasses can reach the cards; both fields are set only in initView.
     */
    protected CardLayout cardLayout;
    protected JPanel cardPanel;
    private final static String MESSAGE_PANEL = "messagePanel"; 
    private final static String TRAFFIC_PANEL = "trafficPanel"; 
    /**
     * Default pattern, used when the config has no pattern for the sensor's version; {0} takes the
     * ADS host name and {1} the group id.
     */
    private static String TRAFFIC_URL = "https://{0}/explore/traffic/?spgid={1}";
    
    //-------------------------------------------------------
    // Constructor
    //-------------------------------------------------------
    public TrafficContentController(String name, TabContext context) 
    {
        super(name, context);
        initView();
    }
    
    //-------------------------------------------------------
    // implemented abstract methods from superclass
    //-------------------------------------------------------
    public JComponent getView() 
    {
       return cardPanel;
    }

    public void refresh()
    {
    	ManagedObject managedObject = getCurrentManagedObject();
    	
    	// Any other selection, or a site without ADS sensors, falls through to the message card.
    	if(managedObject.isGroup() && isADSAgentPresent())
    	{
    		GroupNode groupNode = (GroupNode)managedObject;
    		SensorInfo sensorInfo = ADSEntityInfoActionFactory.getADSHost(this);
    		
    		Object[] args = new Object[]{sensorInfo.getHost().getBestHostName(), groupNode.getId()};
    		browserPanel.openAbsoluteUrl(MessageFormat.format(getVersionBasedURL(sensorInfo), args));
			System.out.println("browser loaded page : " + browserPanel.getUrl());
			cardLayout.show(cardPanel, TRAFFIC_PANEL);
    	}
    	else
    	{	
    		cardLayout.show(cardPanel, MESSAGE_PANEL);
    	}
    }
    
	public NavigationObject getCurrentViewOnScreen() { 
		//Return an empty NavigationObject (simple control, no history), we always want the same traffic screens to reload when
		// navigating through the tree
		return new EmptyNavigationObject(getFactoryName());
	}
	
	public void setViewStateFrom(NavigationObject obj) {
		//No-op, see getCurrentViewOnScreen.
	}
	
    
    //-------------------------------------------------------
    // Overriden Methods 
    //-------------------------------------------------------
    public void dispose() {
		// Superclass cleanup runs first; the browser panel is then detached from its parent before
		// it is disposed.
		super.dispose();
		browserPanel.disconnectParent();
		browserPanel.dispose();
		browserPanel.removeNotify();
	}
    //-------------------------------------------------------
    // helper methods 
    //-------------------------------------------------------  
    protected void initView() {
    	cardLayout = new CardLayout();
    	cardPanel = new JPanel(cardLayout);

    	String title = I18n.getInstance().getI18n("iss.traffic.siteNodeSelected.title");
    	String message = I18n.getInstance().getI18n("iss.traffic.siteNodeSelected.message");
 
    	JPanel messagePanel = WatermarkMessagePanel.baseMessagePanel(title, message, 
    				ImageManager.getInstance().getImage("WM_trafficAnalysis.png"));
    	cardPanel.add(messagePanel, MESSAGE_PANEL);
    	// The browser starts on a blank page and is pointed at the traffic URL only by refresh.
    	browserPanel = new SPHeavyBrowserPanel("about:blank","");
    	cardPanel.add(browserPanel, TRAFFIC_PANEL);
	}
  
	private String getVersionBasedURL(SensorInfo sensorInfo) {
		// The config key embeds the sensor version; for example, version 3 reads
		// "/iss/console/trafficAnalysis/version3/appliance/@urlPattern".
		Object[] versionArgs = { "version"+sensorInfo.getVersion() };
        String versionBasedConfig = MessageFormat.format("/iss/console/trafficAnalysis/{0}/appliance/@urlPattern", versionArgs);
        String url = context.getConfig(versionBasedConfig, TRAFFIC_URL);      
		return url;
	}

	private boolean isADSAgentPresent() {
		// The current site is looked up on every call. Any non-empty ADS list counts as present,
		// whichever sensor getADSHost later picks.
		Site site = context.getAppBusinessModel().getSite(context.getCurrentSite());
		List<SensorInfo> sensorInfoList = site.getADSList();
		if(sensorInfoList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
