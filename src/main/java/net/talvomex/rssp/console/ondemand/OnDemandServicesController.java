/*
 * Holds the On Demand Services state for a console tab: the configuration and customer profile
 * fetched through a remote OnDemandServicesBroker, and the time the profile was last updated.
 * Construction loads this state once and refreshConfig fetches it again. refresh redraws the
 * service panel and notifies every registered refresh listener using whatever state is held at
 * that moment.
 */
package net.talvomex.rssp.console.ondemand;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.ods.CustomerProfile;
import net.talvomex.rssp.ods.OnDemandServicesConfig;
import net.talvomex.rssp.remote.interfaces.OnDemandServicesBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class OnDemandServicesController {
	private TabContext context;
	
	protected OnDemandServicesPanel servicePanel = null;

	public OnDemandServicesController(TabContext context) {
		this.context = context;
		loadConfigFromServer();
	}
	/**
	 * The profile is requested only when a config arrives, passing the last-update time held so
	 * far (0 on the first load). If no config or profile comes back, the previously held profile
	 * and timestamp are kept. Service failures are shown through the tab context rather than
	 * thrown.
	 */
	private void loadConfigFromServer() {
		try
		{
			OnDemandServicesBroker broker = (OnDemandServicesBroker) context.getRemoteObject(OnDemandServicesBroker.class, (BlockableWindow)context.getMainWindow());
			theConfig = broker.getOnDemandServicesConfig();
			if (theConfig != null)
			{
				theProfile = broker.getCustomerProfile(new Long(lLastUpdateAtMillis));
			}
			if (theProfile != null)
			{
				setLastUpdatedAt(theProfile.getLastUpdatedAt());
			}
		}
		catch(ServiceException se)
		{
			context.showError(se);
		}		
	}


	public TabContext getTabContext() {
		return context;
	}
	

	public Component getMainWindow() {
		return context.getMainWindow();
	}

	public void showError(Exception e) {
		context.showError(e);
	}

	public void showError(String message, Exception e) {
		context.showError(message, e);
	}

	public void refreshConfig()
	{
		 loadConfigFromServer();
	}
	public void refreshUI()
	{
		// With no config nothing is redrawn; otherwise servicePanel must already be set.
		if (theConfig != null)
		{
			servicePanel.enableTabs();
			servicePanel.refreshLastUpdateLabel();
			for (OnDemandServicesRefreshListener toRefesh : refreshList)
			{
				toRefesh.refresh();
			}
		}
	}
	public void refresh()
	{
	  refreshUI();
	}
	
	protected Date lastUpdatedAt = null;
	protected long lLastUpdateAtMillis = 0;
	
	/**
	 * Keeps the raw milliseconds for the next profile request and a Date for display.
	 */
	public void setLastUpdatedAt(long millis)
	{
		lLastUpdateAtMillis = millis; 
		Calendar cal = new GregorianCalendar(); 
		cal.setTimeInMillis(millis);
		lastUpdatedAt = cal.getTime();
	}
	public Date getLastUpdatedAt()
	{
		return lastUpdatedAt;
	}
	
	/**
	 * These field initializers run before the constructor body, so the values loaded in the
	 * constructor are not reset to null.
	 */
	protected CustomerProfile theProfile = null; 
	protected OnDemandServicesConfig theConfig = null;
	
	public CustomerProfile getCustomerProfile()
	{
		return theProfile; 
	}
	public void setCustomerProfile(CustomerProfile profile) {
		theProfile = profile; 
	}
	public OnDemandServicesConfig getODSConfig()
	{
		return theConfig; 
	}
	public void setODSConfig(OnDemandServicesConfig config) {
		theConfig = config; 
	}
	public void addRefreshListener(OnDemandServicesRefreshListener toBeRefreshed)
	{
		refreshList.add(toBeRefreshed);
	}
	private  List<OnDemandServicesRefreshListener> refreshList = new ArrayList<OnDemandServicesRefreshListener>();

}
