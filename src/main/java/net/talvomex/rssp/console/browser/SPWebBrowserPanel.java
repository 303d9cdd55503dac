/*
 * Swing panel that embeds a native web browser, opening the native interface first if it is not
 * yet open. Both constructors open the interface, build the JWebBrowser, then call setupBrowser to
 * hide its bars and place it in the centre. Navigation passes straight to the browser. dispose
 * releases the native peer and nulls the field, so later navigation or script calls on the panel
 * will fail.
 */
package net.talvomex.rssp.console.browser;

import chrriis.dj.nativeswing.NSComponentOptions;
import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;
import chrriis.dj.nativeswing.swtimpl.components.WebBrowserNavigationParameters;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Map;

import org.apache.log4j.Logger;

public class SPWebBrowserPanel extends BrowserPaneContainer {
	private static final Logger logger = Logger.getLogger("SPWebBrowserPanel");
	
	public static final String ABOUT_BLANK = "about:blank";
	
	private String backupURL = null;
	/**
	 * Recorded by openUrl through setUrl; openAbsoluteUrl navigates without updating it.
	 */
	private String targetURL = null;
	
	JWebBrowser webBrowser;

	public SPWebBrowserPanel(String targetURL, String backupURL) {
		prepareNativeInterface();
		this.targetURL = targetURL;
		this.backupURL = backupURL;
		// With destroyOnFinalization the native peer is released when the component is finalized.
		webBrowser = new JWebBrowser(NSComponentOptions.destroyOnFinalization());
		setupBrowser();
	}
	
	/**
	 * This constructor leaves targetURL and backupURL null.
	 */
	public SPWebBrowserPanel(NSOption opts1,NSOption opts2) {
		prepareNativeInterface();
		webBrowser = new JWebBrowser(opts1, opts2);
		setupBrowser();
	}

	private void setupBrowser() {
		setLayout(new BorderLayout());
		webBrowser.setBarsVisible(false);
		webBrowser.setMenuBarVisible(false);
		webBrowser.setStatusBarVisible(false);
		add(webBrowser, BorderLayout.CENTER);
	}
	
	private void prepareNativeInterface() {
		if(!NativeInterface.isOpen()) {
			NativeInterface.open();
		}
	}

	public void openAbsoluteUrl(String url) {
		webBrowser.navigate(url, null);
	}

	public void openUrl(String url, Map<String, String> parametersMap) {
		logger.info("SPWebBrowserPanel.openUrl");
		logger.info("url = " + url);
		setUrl(url);
		WebBrowserNavigationParameters parameters = null;
		// A null map navigates with no extra headers; otherwise each map entry is sent as a
		// request header.
		if (parametersMap != null) {
			parameters = new WebBrowserNavigationParameters();
			parameters.setHeaders(parametersMap);
			logger.info("parameters = " + Arrays.toString(parameters.getHeaders()));
		}
		webBrowser.navigate(url, parameters);
	}

	public String getUrl() {
		return targetURL;
	}

	public void setUrl(String url) {
		targetURL = url;
	}

	public static void setCookie(String url, String cookieName, String value) {
		logger.info("SPWebBrowserPanel.setCookie");
		logger.info("url = [" + url + "], cookieName = [" + cookieName + "]");
		// Name and value are joined as "name=value", e.g. "a" and "b" give "a=b".
		JWebBrowser.setCookie(url, cookieName + "=" + value);
	}
	
	public static String getCookie(String url, String cookieName) {
		return JWebBrowser.getCookie(url, cookieName);
	}
	
	public Object executeJavaScript(String script) {
		// JavaScript is switched on if needed and left on afterwards; the method returns null
		// rather than a script result.
		boolean enabled = webBrowser.isJavascriptEnabled();
		if(!enabled) {
			webBrowser.setJavascriptEnabled(true);
		}
		webBrowser.executeJavascript(script);
		return null;
	}
	
	public void dispose() {
		webBrowser.disposeNativePeer(false);
		webBrowser = null;
	}

	@Override
	public void setBackupUrl(String backupUrl) {
		backupURL = backupUrl;
	}
}
