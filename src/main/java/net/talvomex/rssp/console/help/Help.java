package net.talvomex.rssp.console.help;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.talvomex.rssp.utils.NativeServicesManager;

import org.apache.log4j.Logger;

/**
 * Centralized access to the help
 * 
 * 
 */
public class Help {
	protected static Help help;

	protected static Logger trace = Logger.getLogger(Help.class);

	private static NativeServicesManager services;

	/**
	 * Return the one and only instance of the help (singleton for this class)
	 */
	public static Help getInstance() {
		// Lazy creation without a lock; forceInitHelp leaves services null, so help then goes
		// through "hh".
		if (help == null) {
			forceInitHelp();
		}
		return help;
	}

	/**
	 * Initialize the singleton, setting up a reference to the
	 * NativeServicesManager (when available).
	 */
	public static void initializeHelp(NativeServicesManager services) {
		// Calling this again replaces the instance and the services.
		Help.services = services;
		help = new Help();
	}

	/**
	 * Show a particular help page, through the native services when they are
	 * available, otherwise through the 'hh' command.
	 * 
	 * @param helpPath
	 *            The path to the help page to display
	 */
	public void launchHelpbrowser(String helpPath) {
		try {
			// Native services are used only when they are set and report themselves available.
			if ((services != null) && services.areServicesAvailable()) {
				services.displayHelpTopic(helpPath);
			} else {
				if (trace.isDebugEnabled()) {
					trace.debug("loading help " + helpPath); //$NON-NLS-1$
				}
				// "hh" must be on the command path; an IOException is only printed.
				Runtime.getRuntime().exec(new String[] { "hh", helpPath }); //$NON-NLS-1$
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Display a URL (either a 'http(s)' URL or a file).
	 * 
	 * @param urlOrPath
	 *            The path to the document to be given to the system browser
	 */
	public void displayURL(String urlOrPath) {
		try {
			BrowserUtil.displayURL(urlOrPath);
		} catch (IOException x) {
			trace.warn(x.toString());
		}
	}

	/**
	 * Check if this is the form of a local Windows CHM file.
	 * 
	 * Examples that return false:
	 * http://localhost/partial.chm?forward-x=x&y=y&z=z <-- not a local CHM file
	 * http://localhost/force_chm.htm#foo <-- not a local CHM file and not even
	 * "*.chm?*"
	 */
	public static boolean isLocalChmFile(String urlOrPath) {
		return urlOrPath.contains(".chm") && !isValidUrl(urlOrPath); //$NON-NLS-1$
	}

	/**
	 * @return true if the string could be parsed as a URL false otherwise
	 */
	public static boolean isValidUrl(String urlOrPath) {
		try {
			new URL(urlOrPath);
			return true;
		} catch (MalformedURLException mue) {
			return false;
		}
	}

	/**
	 * Clears any services set earlier, so getInstance never leaves services stale.
	 */
	private static void forceInitHelp() {
		help = new Help();
		services = null;
	}
}
