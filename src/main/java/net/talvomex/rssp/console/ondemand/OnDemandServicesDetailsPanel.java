/*
 * Builds a panel showing the customer's On Demand Services account. A form of labelled values
 * (customer ID and name, server host and port, agent limit, and counts of agents monitored here,
 * at other sites and still available) sits above a table of the profile's agents. All values come
 * from the controller's config and customer profile. The panel registers itself as a refresh
 * listener, and each refresh discards its children and rebuilds the whole layout from the
 * controller's current profile.
 */
package net.talvomex.rssp.console.ondemand;

import com.ibm.iss.webserviceclients.siteprotector.CustomerTokenResult;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.talvomex.gui.AbstractBlockingDialog;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.ods.CustomerProfile;

public class OnDemandServicesDetailsPanel extends JPanel implements OnDemandServicesRefreshListener
{

	CustomerProfile profile = null; 
	CustomerTokenResult customerTokenResult = null;


	
	AbstractBlockingDialog parent = null; 
	OnDemandServicesController theController = null;

	public OnDemandServicesDetailsPanel(AbstractBlockingDialog parent, OnDemandServicesController controller)
	{
		super();    
		theController = controller; 
		// The panel is registered before its UI exists; refresh rebuilds everything from scratch,
		// so it does not depend on earlier contents.
		theController.addRefreshListener(this);
		profile = theController.getCustomerProfile();
		initializeUI(profile);
		setParentWindow(parent);
	}

	private void initializeUI(CustomerProfile profile)
	{
	   	 
		// customerTokenResult is assigned only when a config exists, so a rebuild without a config
		// keeps the value from an earlier build.
		if (theController.getODSConfig() != null)
		  customerTokenResult = theController.getODSConfig().getCustomerTokenResult();
		
		// A default profile lets the rest of the method read it without a null check. Its getters
		// may still return null, which the counting block below handles.
		if (profile == null)
			profile = new CustomerProfile();
		 
		setLayout(new BorderLayout());
	    // Columns 2 and 4 hold the right-aligned labels and their values, with 3dlu gaps around
	    // them. The even rows 2 to 14 hold the seven entries, and the odd rows are 3dlu spacers.
	    FormLayout layout = new FormLayout("3dlu, right:pref, 3dlu, min,3dlu",
	    							   "3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref,3dlu, pref,3dlu");

	   	PanelBuilder builder = new PanelBuilder(layout);
	    CellConstraints cc = new CellConstraints();

	   	
	   	builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.customerId")		, 		cc.xy(2, 2));
	   	builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.customerName")		, 	cc.xy(2, 4));
	   	builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.serverUrl")			, 		cc.xy(2, 6));
	   	builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.agentLimit")			, 		cc.xy(2, 8));
	    builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.agentsMonitored")		,		cc.xy(2, 10));
	   	builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.agentsMonitoredAtOtherSites")	,		cc.xy(2, 12));
	    builder.addLabel(I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDetailsPanel.agentsAvailable")	,	cc.xy(2, 14));
	    
	    if (customerTokenResult != null)
	    {
	      builder.addLabel(customerTokenResult.getCustomerId()					,							cc.xy(4, 2));
	      builder.addLabel(customerTokenResult.getCustomerName()					,						cc.xy(4, 4));
	    }
	    builder.addLabel(profile.getLmsHost() + ":" +profile.getLmsPort()				,				cc.xy(4, 6));
	    builder.addLabel(String.valueOf(profile.getTotalOnDemandDevice()) 			,			cc.xy(4, 8));
	    
	    int deviceCountInProfile = 0; 
	    int totalDevice = 0; 
  	    int deviceUnused = 0; 
	    if (profile != null)
	    {
	      if (profile.getDevices() != null) 
	       deviceCountInProfile = profile.getDevices().length; 
		  if (profile.getTotalOnDemandDevice() != null)
		    totalDevice = profile.getTotalOnDemandDevice(); 
		  if (profile.getCurrentTotalUnUsedDevice() != null)
			deviceUnused = profile.getCurrentTotalUnUsedDevice(); 
	    }
		builder.addLabel(String.valueOf(deviceCountInProfile )		,								cc.xy(4, 10));
		// Agents monitored at other sites are derived as the total minus the agents in this
		// profile minus the unused ones. For example, 20 total, 5 listed and 10 unused gives 5.
		builder.addLabel(String.valueOf(totalDevice -deviceCountInProfile-deviceUnused   )		,								cc.xy(4, 12));
		builder.addLabel(String.valueOf(deviceUnused ),cc.xy(4, 14));	    
	    
		add(builder.getPanel(), BorderLayout.NORTH);
		
		// A null device array from the profile gives an empty table, because the model reports
		// zero rows.
		ODSDeviceListTableModel model = new ODSDeviceListTableModel(profile.getDevices());
		JTable deviceTable = new EnhancedTable(model);
		deviceTable.setRowSelectionAllowed(false);
		deviceTable.setColumnSelectionAllowed(false);
		deviceTable.setCellSelectionEnabled(true);
		JScrollPane tabPane = new TableScrollPane(deviceTable);
		
		// Keeps the current preferred width but sizes the visible area to ten rows.
		Dimension dimension = new Dimension(deviceTable.getPreferredScrollableViewportSize().width, 
				deviceTable.getRowHeight() * 10);
		deviceTable.setPreferredScrollableViewportSize(dimension);
		
		deviceTable.setDefaultRenderer(Object.class, new RowHighlightCellRenderer());
		 ContentController.updateTable(deviceTable, theController.getTabContext());
		add(tabPane, BorderLayout.CENTER);
		
		
	   	setBorder(BorderFactory.createTitledBorder("")); 

	    
	}



	
	public void setParentWindow(AbstractBlockingDialog parent)
	{
	  this.parent = parent; 
	}

	public void refresh()
	{
	   // removeAll comes first because initializeUI only adds components; without it, each refresh
	   // would stack another form and table.
	   removeAll();
	   initializeUI(theController.getCustomerProfile());
	   updateUI();

	}
	
}
