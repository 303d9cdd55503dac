/*
 * Reacts to ticketing configuration change messages for a site by asking that site's ticketing
 * service facade to refresh the changed parameter. A message is handled only when it is a
 * TicketingConfigParamChange with the matching type string, and its token is missing or differs
 * from this console's own token for the site.
 */
package net.talvomex.rssp.console;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.TicketingConfigParamChange;
import net.talvomex.rssp.security.IdentificationToken;

public class TicketingConfigParamChangeMsgConsumer implements MessageConsumer {

	private WindowController windowController;
	
	public TicketingConfigParamChangeMsgConsumer(final WindowController windowController) {
		this.windowController = windowController;
	}

	public boolean consume(SiteMemento siteMemento, IssMessage message) {
		
		if ((message instanceof TicketingConfigParamChange) && ("TicketingConfigParamChange".equals(message.getType()))  ) {
			final TicketingConfigParamChange theMsg = (TicketingConfigParamChange)message;
			
			IdentificationToken tokenInMsg = theMsg.getToken();
			IdentificationToken tokenOnConsole = windowController.getAppBusinessModel().getSite(siteMemento).getRemoteManager().getTokenId();
		
			// A null token counts as foreign; consume returns true only after a refresh, and
			// messages carrying the console's own token fall through to false.
			if ((tokenInMsg == null) || (tokenInMsg.equals(tokenOnConsole) == false)) {
					windowController.getAppBusinessModel().getSite(siteMemento).getTicketingServiceFacade().refreshConfigParam(theMsg.getChangeType());
						return true;
					}
		}
		return false;
	}
}
