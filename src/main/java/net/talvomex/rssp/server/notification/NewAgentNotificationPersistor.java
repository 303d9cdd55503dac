/*
 * Builds a new-agent site notification when construct is called, using state held by the parent
 * agent persistor.
 */
package net.talvomex.rssp.server.notification;

import java.io.IOException;

import net.talvomex.rssp.entity.NewAgentNotification;
import net.talvomex.rssp.entity.SiteNotification;

public class NewAgentNotificationPersistor extends AbstractAgentNotificationPersistor {

	@Override
	public SiteNotification construct() throws IOException {
		
		// Both arguments come from inherited getters; this class reads no element attributes
		// itself.
		return new NewAgentNotification(getSensorInfo(), getInitialTime());
	}
}
