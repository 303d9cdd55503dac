/*
 * Wraps another MessageListener so that each message is handled with the receiving thread bound to
 * the user found by the message's SID string property. The binding is made before the delegate
 * runs and removed afterwards, even when the delegate throws.
 */
package net.talvomex.rssp.utils.jms;

import javax.jms.Message;
import javax.jms.MessageListener;

import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

public class UserToThreadListener implements MessageListener {
	public static final Logger logger = Logger.getLogger(UserToThreadListener.class);

	UserSecurityManager userSecurityManager;
	MessageListener delegate;
	
	public UserToThreadListener(UserSecurityManager userSecurityManager, MessageListener delegate) {
		this.userSecurityManager = userSecurityManager;
		this.delegate = delegate;
	}

	@Override
	public void onMessage(Message message) {
		// A failure to read the SID, find the user or bind it is only logged; the delegate still
		// gets the message, with no user bound.
		try {
			String sid = message.getStringProperty("SID");
			if (sid != null) {
				this.userSecurityManager.matchThreadToToken(UserDAO.findBySID(sid));
			}
		} catch (Exception e) {
			logger.error(e,e);
		}
		
		try {
			this.delegate.onMessage(message);
		} finally {
			// Unbinding in finally keeps the thread from carrying this message's user into the
			// next message it handles.
			stripToken();
		}
	}

	/**
	 * No token is bound when the SID was absent or binding failed, so NoTokenForThreadException is
	 * expected here and ignored.
	 */
	private void stripToken() {
		try {
			this.userSecurityManager.unmatchThreadToToken();
		} catch (NoTokenForThreadException ntftex) {
			// don't care
		}
	}
}
