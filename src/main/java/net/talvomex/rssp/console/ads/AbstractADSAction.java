/*
 * Shared base for the ADS actions. Subclasses supply the URL, the tab title and the error text for
 * a missing URL, and actionPerformed decides where the URL is shown. A null URL produces an error
 * dialog. Otherwise two console config flags choose between an external browser and an in-console
 * browser tab, either new or existing.
 */
package net.talvomex.rssp.console.ads;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Icon;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.help.BrowserUtil;
import net.talvomex.rssp.console.history.BrowserViewNavObject;

import org.apache.log4j.Logger;

public abstract class AbstractADSAction extends BlockableTabAppAction implements ActionEnabler
{
	protected static Logger trace = Logger.getLogger(AbstractADSAction.class);

	/**
	 * Event attribute name under which an event's ADS URL is stored as binary data;
	 * ADSEventDetailsAction looks for exactly this key.
	 */
	protected static final String ADS_URL_KEY = "ADSEvent.url";
	
    public AbstractADSAction(TabContext context)
    {
        super(context); 
    }
    
    public AbstractADSAction(String name, TabContext context) 
    {
        super(name, context);   
    }
    
    public AbstractADSAction(String name, Icon icon, TabContext context)
    {
        super(name, icon, context);
    }
    
    public abstract String getURL();

    public abstract String getTitle();
    
    public abstract String getErrorMsgForNoUrl();
    
    /**
     * Execute the action
     */
    public void actionPerformed(ActionEvent e)
    {
    	String adsURL = getURL();
    	if(adsURL != null)
    	{
    		// The external-browser setting takes priority; openInExistingTab is consulted only
    		// when the page is shown inside the console.
    		if (openInBrowser()){
				try {
					BrowserUtil.displayURL(adsURL);
				}
				catch (IOException ioe) {
					context.showError(I18n.getInstance().getI18n("ADS.EntityInfo.Action.LaunchBrowser.Error"), 
									I18n.getInstance().getI18n("ADS.EntityInfo.Action.LaunchBrowser.Error.Title"), ioe);
				}    			
    		}
    		else {    			 
    			BrowserViewNavObject nav = new BrowserViewNavObject(adsURL, getTitle()); 
    			context.navigateInNewTab(nav, openInExistingTab());
    		}
    	}
    	else
    	{
    		context.showError(getErrorMsgForNoUrl(), I18n.getInstance().getI18n("AbstractADsAction.error.title"));
    	}
    }	
    
	/**
	 * @return <code>true</code> if the url should be opened in an external browser
	 */
	protected boolean openInBrowser() { 
		// A missing setting defaults to "false", and any value other than "true", in any letter
		// case, also means false.
		return context.getConfig("/iss/console/base/proxy/@launchInBrowser","false").equalsIgnoreCase("true");
	}

	/**
	 * @return <code>true</code> if no-new-tab is configured for the Tabbed Application config
	 */
	protected boolean openInExistingTab() {
		return context.getConfig("/iss/console/base/proxy/@openInExistingTab","false").equalsIgnoreCase("true");	
	}	
}
