package net.talvomex.rssp.console;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.help.Help;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.eclipse.swt.ole.win32.OleEvent;
import org.eclipse.swt.ole.win32.OleListener;

/**
 * Factory for home, sak pages.<p>
 *
 */
public class BrowserPanelFactory {

	/**
	 * Logger for token file creation errors and for encoding failures while building the appliance
	 * admin URL.
	 */
	private static final Logger trace = Logger.getLogger(BrowserPanelFactory.class);

	/**
	 * Values returned by getWhichToUse; any other configured choice falls to the whatsNew page in
	 * getUrl.
	 */
	public static final int USE_WHATSNEW = 1;
	public static final int USE_IBMISS = 2;
	public static final int USE_CUSTOM = 3;

	/**
	 * Creates a new global summary browser panel and returns it
	 * @param context	tab context
	 * @return	newly created browser panel
	 */
	public static SPHeavyBrowserPanel createGlobalSummaryPanel(AppContext context) {
		String backupURL = context.getInternalConfig("/iss/console/summary/globalSummary/@backupPage");
		String consoleHome = context.getConfig("/iss/console/base/install/@value");

		String sep = "/";

		// Throws if the configured install path is empty, since charAt(-1) is out of range.
		char lastChar = consoleHome.charAt(consoleHome.length()-1);

		//checking for "/" or "\" like always add "/"
		if(lastChar == '/' || lastChar == '\\' )
			sep = "";

		backupURL = "file://" + consoleHome + sep + backupURL;

		return new SPHeavyBrowserPanel(getUrl(context), backupURL);
	}
	/**
	 * Gets which url location to use.
	 * @param context
	 * @return	return USE_XXXX
	 */
	public static int getWhichToUse(AppContext context) {
		// Without the token file the console config is ignored and the whatsNew page is always
		// chosen.
		if (!isToReadGlobalSummaryFromConsoleXml(context)) {
			return USE_WHATSNEW;
		}
		// A non-numeric choice throws NumberFormatException; a missing one defaults to "1", the
		// whatsNew page.
		Integer choice = Integer.parseInt(context.getConfig("/iss/console/summary/globalSummary/@choice", "1"));

		return choice.intValue();
	}

	/**
	 * Gets the global summary page url.
	 * @param context
	 * @return	url
	 */
	public static String getUrl(AppContext context) {
		String url;

		switch (getWhichToUse(context)) {
			case USE_IBMISS:
				url = context.getInternalConfig("/iss/console/summary/globalSummary/@ibmIssLocation");
				break;

			case USE_CUSTOM:
				url = context.getConfig("/iss/console/summary/globalSummary/@custom");
				break;

			default: {
				url = context.getInternalConfig("/iss/console/summary/globalSummary/@whatsNewLocation");

				//if the location is not a valid url, treat it as a path under the console install folder
				if(!Help.getInstance().isValidUrl(url)) {
					String consoleHome = context.getConfig("/iss/console/base/install/@value");

					String sep = "/";

					// Same separator rule as the backup page: no extra "/" when the install path
					// already ends in a separator.
					char lastChar = consoleHome.charAt(consoleHome.length()-1);

					//checking for "/" or "\" like always add "/"
					if(lastChar == '/' || lastChar == '\\' )
						sep = "";

					url = "file://" + consoleHome + sep + url;
				}
			}
		}
		//the config didnt say which page to use, rely on a default
		if ( url == null || url.length() == 0 )
			url = "http://summary.example";

		// Never returns null or empty; the fixed default covers a blank configured location.
		return url;
	}

	/**
	 * Determines if to use console config file as the source of info.<br>
	 * The technique is to just check for a file, token.<br>
	 * @param context
	 * @return	true if to use info from console config file
	 */
	public static boolean isToReadGlobalSummaryFromConsoleXml(AppContext context) {
		// The token path always uses "/" here, even when the install path already ends in a
		// separator.
		String fileSystemTokenName = context.getConfig("/iss/console/base/install/@value") + "/" +
									 context.getInternalConfig("/iss/console/summary/globalSummary/@useConsoleFileToken");
		File fileToken = new File(fileSystemTokenName);

		return fileToken.exists();
	}

	/**
	 * Creates the file token, if not already there, to override property file
	 * @param context
	 */
	public static void setToReadGlobalSummaryFromConsoleXml(AppContext context) {
		// The token file only needs to exist; its content is never read.
		if (!isToReadGlobalSummaryFromConsoleXml(context)) {
			String fileSystemTokenName = context.getConfig("/iss/console/base/install/@value") + "/" +
										 context.getInternalConfig("/iss/console/summary/globalSummary/@useConsoleFileToken");

	        try {
				File fileToken = new File(fileSystemTokenName);
				// Returns false without error if the file appeared meanwhile; a missing folder
				// throws IOException, which is only logged.
				fileToken.createNewFile();

			} catch (IOException ioe) {
				trace.error("Error in creating a token file under console config folder : " + ioe.toString());
			}
		}
	}

	public static SPHeavyBrowserPanel createApplianceAdminPanel(AppContext context, SiteMemento siteMemento) {
		ServerConfig serverConfig = context.getAppBusinessModel().getServerConfig(siteMemento);
		UserAuthentication userAuth = context.getAppBusinessModel().getUserAuthentication(siteMemento);
		// The domain may be null and becomes empty, so no "domain\\" prefix is added below.
		String domain = new String(userAuth.getDomain()==null ? "" : userAuth.getDomain());
		String uname  = new String(userAuth.getUserName());
		String pwd    = new String(userAuth.getPassword());
		// The writer is used only to read the platform default encoding for URL encoding.
		OutputStreamWriter w = new OutputStreamWriter(System.out);

		try {
			// On an encoding failure the values stay unencoded and are still put in the URL.
			domain = URLEncoder.encode(domain, w.getEncoding());
			uname  = URLEncoder.encode(uname,  w.getEncoding());
			pwd    = URLEncoder.encode(pwd,    w.getEncoding());
		} catch (UnsupportedEncodingException e) {
			trace.error("Unsupported encoding exception caught attempting to encode userinfo for SAK URL (encoding: "+ w.getEncoding() + ")");
		}

		String url = new String("https://");

		if ( !StringUtil.isNullOrEmpty(domain) )
			url += domain + "\\";

		url += uname + ":" + pwd + "@";
		url += siteMemento.getSite() + ":";
		url += serverConfig.getAdminAppHttpsPort();

		return new SPHeavyBrowserPanel(url, null) {
			boolean isSecure=false;
			boolean hasConnected=false;

			public static final String ABOUT_BLANK = "about:blank";

			// The panel shows pages only once a secure page is reached; until then every non-blank
			// navigation goes to about:blank.
			protected void addListener() {
				super.addListener();
				controlSite.addEventListener(252, new OleListener () {
					public void handleEvent (OleEvent event) {
						// After the first secure page both listeners stop reacting.
						if (hasConnected)
							return;

						if (isSecure) {
							// a secure page was reached
							hasConnected = true;

						} else {
							// Skipping about:blank stops openBlankPage from reopening itself in a
							// loop.
							if (event.arguments[1].getString().equals(ABOUT_BLANK))
								return;

							// not secure yet, open the blank page
							openBlankPage();
						}
					}
				});

				// records whether the current page is secure, until connected
				controlSite.addEventListener(250+19, new OleListener () {
					public void handleEvent (OleEvent event) {
						if (hasConnected)
							return;

						// Nonzero means secure; the flag is read by the other listener.
						if (event.arguments[0].getInt() == 0 /*false*/)
							isSecure=false;
						else
							isSecure=true;
					}
				});

			}

		};
	}
}
