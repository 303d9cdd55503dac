/*
 * Implements BrowserPaneContainer with no behaviour: navigation, setters and dispose do nothing,
 * getUrl returns an empty string and executeJavaScript returns null, so it never loads a page.
 */
package net.talvomex.rssp.console.browser;

import java.util.Map;

public class EmptyBrowserPanel extends BrowserPaneContainer {

	@Override
	public void openAbsoluteUrl(String absoluteUrl) {
	}

	@Override
	public void openUrl(String url, Map<String, String> parametersMap) {
	}

	@Override
	public String getUrl() {
		return "";
	}

	@Override
	public void setUrl(String url) {
	}

	@Override
	public Object executeJavaScript(String script) {
		return null;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void setBackupUrl(String backupUrl) {
	}
}
