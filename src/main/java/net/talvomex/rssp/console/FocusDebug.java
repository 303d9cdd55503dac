/*
 * Logs, only when debug output is on for this class, the event's previous focus owner plus the
 * manager's current and permanent focus owners, skipping the string building otherwise.
 */
package net.talvomex.rssp.console;

import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;

import org.apache.log4j.Logger;

public class FocusDebug {

	private static Logger trace = Logger.getLogger(FocusDebug.class);

	public static void debug(PropertyChangeEvent evt, KeyboardFocusManager keyMgr) {
		if (trace.isDebugEnabled()) {
			trace.debug("-----------------Focus Change----------------");
			trace.debug("Previous Owner: " + evt.getOldValue());
			trace.debug("FocusOwner: " + keyMgr.getFocusOwner());
			trace.debug("Permenent: " + keyMgr.getPermanentFocusOwner());
		}

	}
}
