/*
 * Warns the user with a dialog when a ticketing plugin change message arrives for a site, naming
 * the site in the localized text and parenting the dialog on the main window. The message must be
 * a TicketingPluginChange with the matching type string. A message whose token equals this
 * console's token for the site shows nothing and consume returns false.
 */
package net.talvomex.rssp.console;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.TicketingPluginChange;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.IdentificationToken;

public class TicketingPluginChangeMessageConsumer implements MessageConsumer {

	private WindowController windowController;
	
	public TicketingPluginChangeMessageConsumer(final WindowController windowController) {
		this.windowController = windowController;
	}

	public boolean consume(final SiteMemento siteMemento, final IssMessage message) {
		
		if ((message instanceof TicketingPluginChange) && ("TicketingPluginChange".equals(message.getType())) ) {
			final TicketingPluginChange theMsg = (TicketingPluginChange)message;

			IdentificationToken tokenInMsg = theMsg.getToken();
			IdentificationToken tokenOnConsole = windowController.getAppBusinessModel().getSite(siteMemento).getRemoteManager().getTokenId();
			
			// A null token counts as foreign, so such messages always raise the dialog; consume
			// returns true once the dialog call returns.
			if ((tokenInMsg == null) || (tokenInMsg.equals(tokenOnConsole) == false)) {
					JOptionPaneMultiLine.showMessageDialog(windowController.getMainWindow(),
							I18n.getInstance().getI18n("TicketingPluginChangeMessage.message", new Object[]{siteMemento.getSite()}), 
							I18nCommon.WARNING.getString(), 
							JOptionPane.WARNING_MESSAGE); 
						return true;
					}
		}
		return false;
	}
}
