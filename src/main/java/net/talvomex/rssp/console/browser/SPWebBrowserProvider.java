/*
 * Lazily created single provider that prepares the native browser layer and hands out browser
 * panels. When the iss.bvt.test system property is unset, construction strips quotes from
 * java.library.path and opens the native interface, and postInitialize runs the event pump. When
 * the property is set, both steps are skipped and createReusableJWebBrowser returns an
 * EmptyBrowserPanel. main is a manual test that shows one reusable browser in two frames and moves
 * it between tab layouts.
 */
package net.talvomex.rssp.console.browser;

import chrriis.common.UIUtils;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;
import chrriis.dj.nativeswing.swtimpl.components.JWebBrowser;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.talvomex.rssp.utils.StringUtil;

public class SPWebBrowserProvider {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SPWebBrowserProvider provider = null;
	
	private SPWebBrowserProvider(){
		initialize();
	}
	
	private void initialize(){
		if(!isBvt()){
			// Runs before NativeInterface.open so the cleaned path is in place when the interface
			// opens.
			fixWindowsPath();
			NativeInterface.open();	
		}
	}
	
	/**
	 * Strips double quotes from the java.library.path system property.
	 */
	private void fixWindowsPath(){
		String path = System.getProperty("java.library.path");
		// The Java literal is \" , a regex matching a literal double quote, so a path wrapped in
		// quotes loses every quote character.
		String exp = "\\\"";
		path = path.replaceAll(exp, "");
		System.setProperty("java.library.path", path);
	}
	
	public void postInitialize(){
		if(!isBvt()){
			NativeInterface.runEventPump(); //should be triggered after the jframe is loaded & visible.
		}
	}
	
	public static SPWebBrowserProvider getInstance(){
		if(provider == null){
			provider = new SPWebBrowserProvider();
		}
		return provider;
	}
	
	public SPWebBrowserPanel getBrowserPanel(String targetUrl, String backupUrl){
		// Builds a real panel on every call, without the isBvt check that
		// createReusableJWebBrowser applies.
		return new SPWebBrowserPanel(targetUrl, backupUrl);
	}
	
	public static void setCookie(String url, String cookie) {
		JWebBrowser.setCookie(url, cookie);
	}
	
	public static String getCookie(String url, String cookieName) {
		return JWebBrowser.getCookie(url, cookieName);
	}
	
	public boolean isBvt(){
		String isBvt = System.getProperty("iss.bvt.test");
		// Any non-empty value turns the mode on, even "false"; only an unset or empty property
		// leaves it off.
		if(!StringUtil.isNullOrEmpty(isBvt)){
			return true;
		}
		return false;
	}
	
	public BrowserPaneContainer createReusableJWebBrowser(){
		if(isBvt()){
			return new EmptyBrowserPanel();
		}
		// Uses the two-option panel constructor, so the panel starts with no target or backup URL.
		return new SPWebBrowserPanel(JWebBrowser.destroyOnFinalization(), JWebBrowser.proxyComponentHierarchy());
	}
	
	
	@SuppressWarnings("serial")
	public static void main(String[] args) throws Exception {
		UIUtils.setPreferredLookAndFeel();
		// A single browser instance is shared by both frames built below.
		final BrowserPaneContainer browser = SPWebBrowserProvider.getInstance().createReusableJWebBrowser();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame f1 = constructFrame(browser);
				Frame f2 = constructFrame(browser);
				f1.setVisible(true);
				f2.setVisible(true);
			}
		});
		// Scheduled UI work runs on the Swing thread while the main thread runs the native event
		// pump.
		NativeInterface.runEventPump();
	}

	/**
	 * Puts the shared browser in the first tab and loads a page. "replace" rebuilds the tabs
	 * without the browser, and "revert" puts it back as the second tab; both remove the tabbed
	 * pane before rebuilding it and add it back afterwards.
	 */
	private static JFrame constructFrame(final BrowserPaneContainer browser) {
		JFrame frame1 = new JFrame("DJ Native Swing Test -1");
		final JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add("cached", browser);
		browser.openAbsoluteUrl("http://www.ibm.com");
		JPanel nextPane = new JPanel();
		nextPane.add(new JLabel("PlaceHolder"));
		tabbedPane.add("right", nextPane);
		final JPanel container = new JPanel(new BorderLayout());
		
		tabbedPane.addChangeListener(new ChangeListener() {
			
			public void stateChanged(ChangeEvent e) {
				System.out.println(e.getSource());
				
			}
		});
		container.add(tabbedPane, BorderLayout.CENTER);
		JButton b1 = new JButton(new AbstractAction("replace") {
			public void actionPerformed(ActionEvent e) {
				container.remove(tabbedPane);
				browser.openAbsoluteUrl("http://www.yahoo.com");
				tabbedPane.removeAll();
				tabbedPane.add("yahoo", new JPanel());
				tabbedPane.add("google", new JPanel());
				container.add(tabbedPane, BorderLayout.CENTER);
				container.revalidate();
				
			}
		});
		
		JButton b2 = new JButton(new AbstractAction("revert") {
			public void actionPerformed(ActionEvent e) {
				container.remove(tabbedPane);
				browser.openAbsoluteUrl("http://www.google.com");
				tabbedPane.removeAll();
				tabbedPane.add("yahoo", new JPanel());
				tabbedPane.add("google", browser);
				tabbedPane.add("foobar", new JPanel());
				container.add(tabbedPane);
				tabbedPane.revalidate();
				container.revalidate();
			}
		});
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(b1);
		buttonPanel.add(b2);
		container.add(buttonPanel,BorderLayout.SOUTH);
		// EXIT_ON_CLOSE makes closing either frame end the whole program.
		frame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	    frame1.getContentPane().add(container, BorderLayout.CENTER);
		frame1.setSize(800, 600);
		frame1.setLocationByPlatform(true);
		return frame1;
	}

}
