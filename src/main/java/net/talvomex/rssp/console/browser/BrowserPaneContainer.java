/*
 * Declares the abstract contract for a Swing panel that embeds a browser: URL navigation with
 * parameters, getting and setting the URL, JavaScript execution, a backup URL and disposal.
 */
package net.talvomex.rssp.console.browser;

import java.util.Map;

import javax.swing.JPanel;

public abstract class BrowserPaneContainer extends JPanel {	
	public abstract void openAbsoluteUrl(String absoluteUrl);
	public abstract void openUrl(String url, Map<String, String> parametersMap);
	public abstract String getUrl();
	public abstract void setUrl(String url);
	public abstract Object executeJavaScript(String script);
	public abstract void dispose();
	public abstract void setBackupUrl(String backupUrl);
}
