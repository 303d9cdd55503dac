/*
 * Handles a notice that a site's Secure Sync role changed between primary and secondary. consume()
 * accepts only SecureSyncSiteChange messages whose type string matches, and reads the Boolean
 * payload, where true means secondary. If the changed site is the one in the active tab, it
 * records the new role on that site's model and re-evaluates action enable rules and view menu
 * states. For every accepted message it then shows an information dialog and returns true; other
 * messages get false.
 */
package net.talvomex.rssp.console;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.SecureSyncSiteChange;

public class SecureSyncSiteChangeMessageConsumer implements MessageConsumer {
	
	private WindowController windowController;
	
	public SecureSyncSiteChangeMessageConsumer(WindowController windowController)
	{
		this.windowController = windowController;
	}
	
	/**
	 * @see net.talvomex.rssp.console.MessageConsumer#consume(net.talvomex.rssp.console.grouping.SiteMemento, net.talvomex.jms.IssMessage)
	 */
	public boolean consume(SiteMemento siteMemento, IssMessage message) {
		
		// someone changed Secure Sync state.
		// display message and reset actions as per security for new state.
		if (   (message instanceof SecureSyncSiteChange) 
			&& ("SecureSyncSiteChange".equals(message.getType())))
		{
			SecureSyncSiteChange theMsg = ( (SecureSyncSiteChange) message );			
			
			String siteName = theMsg.getSiteName();
			theMsg.getToken();
						
			windowController.getAppBusinessModel().getSite(siteMemento).getRemoteManager().getTokenId();
			
			Boolean bIsSecondary = (Boolean)theMsg.getPayload();
			
			// The site name in the message is matched, ignoring case, against the active tab's
			// current site; other sites only get the dialog.
			if (windowController.getActiveTabContext().getCurrentSite().getSite().equalsIgnoreCase(siteName))
			{
				evaluateActions(bIsSecondary.booleanValue());
			}
			
			String primaryOrSecondary = bIsSecondary.booleanValue() ?
					I18n.getInstance().getI18n("SecureSyncSiteChangeMessage.secondary") : 
					I18n.getInstance().getI18n("SecureSyncSiteChangeMessage.primary");
			
			// The dialog names the site from the siteMemento argument, not the name carried in the
			// message.
			JOptionPaneMultiLine.showMessageDialog(
					windowController.getMainWindow(), 
					I18n.getInstance().getI18n("SecureSyncSiteChangeMessage.message",siteMemento.getSite(),primaryOrSecondary),
					
					I18n.getInstance().getI18n("SecureSyncSiteChangeMessage.warning"), 
					JOptionPane.INFORMATION_MESSAGE);			
     
			
			return true;
			
		}
		
		
		else
			return false;
	}
    /**
     * Works on the active tab's current site rather than the memento passed to consume, and sets
     * the secondary flag before the enable rules and menu states are re-evaluated.
     */
    private void evaluateActions(boolean bool) {
        SiteMemento siteMemento = windowController.getActiveTabContext().getCurrentSite();
                	
        windowController.getAppBusinessModel().getSite(siteMemento).setIsSecondarySite(bool);
        windowController.evaluateActionEnableRules();
        windowController.updateViewMenuStates(windowController.getActiveContentController());
    }


}
