/*
 * Static shortcuts for debug logging through a log4j logger named after this class; each call
 * looks the logger up by name again.
 */
package net.talvomex.rssp.utils.techsupport;

import org.apache.log4j.Logger;

public class AppServer2ConsoleLogger {

	public static Logger getLogger() {
		return Logger.getLogger(AppServer2ConsoleLogger.class.getName());
	}
	
	public static boolean isDebugEnabled() {
		return getLogger().isDebugEnabled();
	}

	public static void debug(Object o) {
		getLogger().debug(o);
	}
}
