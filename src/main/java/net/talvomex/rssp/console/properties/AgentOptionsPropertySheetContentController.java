package net.talvomex.rssp.console.properties;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

/**
 * This class controls the content of the agent options property sheet tab.  This class controls a UI 
 * which displays agent options such as site initiated connections and persistent connections.  It has
 * very limited user input.  
 *
 */
public class AgentOptionsPropertySheetContentController extends PropertySheetContentController {

	/**
	 * Only the first focused object is kept; any further selections are ignored by the
	 * constructor.
	 */
	SensorInfo sensorInfo;
	
	/**
	 * Stays null until a refresh completes its remote fetch, so save must not run before a
	 * successful refresh.
	 */
	SensorInfo sensorInfoFull;
	
	JPanel mainPanel ;
	
	JCheckBox siteInitiatedConnection;
	
	JCheckBox persistentConnection;
	
	private static final String PK_AGENT_OPTIONS_TITLE =
		"iss.properties.agentOptions.title";
	
	private static final String PK_SITE_INIT_CONNECTIONS =
		"iss.properties.agentOptions.SiteInitiatedConnections";

	private static final String PK_PERSISTENT_CONNECTIONS =
			"iss.properties.agentOptions.PersistentConnections";

	
	
	public AgentOptionsPropertySheetContentController(
		String factoryName,
		TabContext context,
		List focusedObjects,
		Element propertyTabDef) {

		super(factoryName, context, focusedObjects, propertyTabDef);
		
		// Assumes at least one focused object, and that the first one is a SensorInfo; an empty
		// list or another type throws here.
		this.sensorInfo = (SensorInfo) focusedObjects.get(0);
		
		// Note that we can't get the SensorInfoFull here, as we would have to call to the remote system.  
		// Instead we are deferring this till the refresh method.  
		
		buildUI();
	}

	protected void initTitle() {
		super.initTitle();

		if (title == null) {
			title =
				I18n.getInstance().getI18n(PK_AGENT_OPTIONS_TITLE);
		}
	}

	protected void initIcon() {
		super.initIcon();

		if (icon == null) {
			icon =
				ImageManager.getInstance().getLargeIcon(
					ImageManager.ICON_REGISTER_SOFTWARE);
		}
	}

	protected void buildUI() {
		mainPanel = new JPanel();

		BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);

		mainPanel.setLayout(boxLayout);

		siteInitiatedConnection = new JCheckBox(I18n.getInstance().getI18n(PK_SITE_INIT_CONNECTIONS));
		persistentConnection = new JCheckBox(I18n.getInstance().getI18n(PK_PERSISTENT_CONNECTIONS));
		
		mainPanel.add(siteInitiatedConnection);
		mainPanel.add(persistentConnection);
	}
	
	
	
	protected void createActions() {
		// no-op
	}

	
	/**
	 * Save is called from outside the class to save the state of the UI.  That is, outside callers, such as
	 * the property sheet navigation caller, or the button manager, make a call to save to persist any UI changes to
	 * state which reside in the UI components.  
	 * 
	 *  For the agent options tab, the save occurs against the remote system and is performed asynchronously.
	 * 
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#save()
	 */
	public void save()  {
		
		// The save only queues the remote write and returns at once; areChangesSaved still reports
		// true before that write finishes.
		context.executeAsynchronous(new SetOptionFlagsAsynchronousCall());
	}

	/**
	 * Always returns true.  
	 * 
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#areChangesSaved()
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#save()
	 */
	protected boolean areChangesSaved() {
		// Returning true means this tab never stops navigation for unsaved edits.
		return true;
	}

	public JComponent getView() {
		return mainPanel;
	}

	/**
	 * Refresh causes the UI state to be rebuilt.  
	 * 
	 * In our case, we call the remote system asynchronously and get the current checkbox state.
	 * 
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#refresh()
	 */
	public void refresh() {
		
		context.executeAsynchronous(new GetOptionFlagsAsynchronousCall());
	}

	
	public NavigationObject getCurrentViewOnScreen() {
		return new AgentOptionsPropertySheetNavObject(getFactoryName(), this.propertySheetDef, this.focusedObjects);
	}
	
	
	
	
	
	/**
	 * In our superclass, this operation populates the console-level toolbar.  Currently we don't need any options from
	 * this tab to be exposed at the console-level toolbar.  Thus the method remains empty.  
	 * 
	 * @see net.talvomex.rssp.console.properties.PropertySheetContentController#populateToolbar(net.talvomex.rssp.console.ViewToolBar)
	 */
	public void populateToolbar(ViewToolBar viewSpecificToolbar) {
	}

	
	

		
		/**
		 * This object contains the asynchronous call for loading the state of the system.  This asynchronous call manages
		 * two aspects of the object state.
		 * 
		 * First, it retrieves the state of the system (a SensorInfo object) from a live system and makes it available to
		 * the system.  A call is only made if the initial object correctly targets one system.  This allows us to see the
		 * state of the object on the remote target.  
		 * 
		 * Second, the asychronous call retrieves state from the just-loaded SensorInfo object in order to render
		 * the checkbox state. 
		 *
		 */
		private class GetOptionFlagsAsynchronousCall extends AsynchronousCall {

			public GetOptionFlagsAsynchronousCall() {
				super();
			}
			
			/**
			 * This method interacts with the remote server to load the data from the server.  By performing the request
			 * operation here, we execute the request within the I/O thread, rather than upon the UI thread upon which
			 * the UI operations usually happen.  Performing the work in the I/O thread is good because it keeps the GUI
			 * from locking up.
			 * 
			 * @see net.talvomex.rssp.console.AsynchronousCall#execute()
			 */
			public Object execute() throws Exception {
				
				// The remote fetch is skipped when more than one object is focused, leaving
				// sensorInfoFull unloaded and the checkboxes untouched.
				Boolean b = focusedObjects.size() == 1 ;
				
				if (b) {
					CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(
								CommandBroker.class, true);
					// The full record is read again from the remote side because the focused
					// SensorInfo is not used for the option flag.
					sensorInfoFull = commandBroker.getSensorInfo(new Integer(sensorInfo.getComponentId().intValue()));
				}

				return b;
			}

			/**
			 * Having gotten here, this method is now running on the UI thread.  Therefore it is appropriate to interact
			 * with the GUI here.  In this case we update the state of the checkboxes from the option flag.
			 * 
			 * @see net.talvomex.rssp.console.AsynchronousCall#updateUI(java.lang.Object)
			 */
			public void updateUI(Object result) {
				Boolean b = (Boolean) result;

				if (b.booleanValue()) {
					// Only reached when execute fetched sensorInfoFull, so it is loaded by this
					// point.
					int optionFlag = sensorInfoFull.getOptionFlag();
					// Bit 4 drives the site initiated checkbox and bit 8 drives the persistent
					// checkbox; these values must match the ones used in the save call.
					siteInitiatedConnection.setSelected(OptionFlag.getState(optionFlag, OptionFlag.FLAG_SITE_INIT_CONNECTION));
					persistentConnection.setSelected(OptionFlag.getState(optionFlag, OptionFlag.FLAG_PERSISTENT_CONNECTION));

				}
			}

			public void onException(Throwable e) {
				context.showError(e);
			}
				
		}

		
		
		
		
		
		
		
		
		/**
		 * Sets the option flag state on a remote system.
		 * 
		 * An InvalidateConnections request is then submitted to the site services.
		 * 
		 * 
		 */
		private class SetOptionFlagsAsynchronousCall extends AsynchronousCall {

			public SetOptionFlagsAsynchronousCall() {
				super();
			}
			
			/**
			 * This method writes the option flags to the remote server.  
			 * 
			 * @see net.talvomex.rssp.console.AsynchronousCall#execute()
			 */
			public Object execute() throws Exception {
				
				Boolean b = focusedObjects.size() == 1 ;
				
				if (b) {
					// Starting from the fetched flag keeps every bit other than 4 and 8 as it was.
					// This throws if no refresh has loaded sensorInfoFull yet.
					int optionFlag = sensorInfoFull.getOptionFlag();
					optionFlag = OptionFlag.setState(optionFlag,
							siteInitiatedConnection.isSelected(),
							OptionFlag.FLAG_SITE_INIT_CONNECTION);
					
					optionFlag = OptionFlag.setState(optionFlag,
							persistentConnection.isSelected(), 
							OptionFlag.FLAG_PERSISTENT_CONNECTION);

					// The checkboxes are read on the asynchronous thread rather than the UI
					// thread.
					CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(
								CommandBroker.class, true);

					// The flag must be written before connections are invalidated, so that the new
					// connections see the new options.
					commandBroker.updateComponentOptionFlag(sensorInfo.getComponentId().intValue(), optionFlag);
					
					// Invalidate the connections by submitting an XML request to the site services.
					Element invalidateConnect = new Element("InvalidateConnections", "http://www.talvomex.net/cml/AgentManager/2008/04");
					// The request is an empty InvalidateConnections element in the agent manager
					// namespace.
					commandBroker.submitSiteServicesRequest(XmlUtil.outputBytes(invalidateConnect));
				}
				
				return b;
			}

			/**
			 * Nothing to update on the UI thread after saving.
			 * 
			 * @see net.talvomex.rssp.console.AsynchronousCall#updateUI(java.lang.Object)
			 */
			public void updateUI(Object result) {
			}

			public void onException(Throwable e) {
				context.showError(e);
			}		
	}

	
}
