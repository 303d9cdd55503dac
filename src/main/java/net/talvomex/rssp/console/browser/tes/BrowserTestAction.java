/*
 * Opens a modal OK/Cancel dialog that holds two embedded browser panels side by side. It loads a
 * local test page with a referer header in one panel and a public page in the other. After the
 * dialog call returns, it sets a cookie for each URL, reads each one back and prints it.
 * actionPerformed only queues this work on the Swing event queue. runSingleBrowserTest is a public
 * one-panel variant that sets and reads its cookie before the dialog is shown.
 */
package net.talvomex.rssp.console.browser.tes;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.browser.SPWebBrowserPanel;
import net.talvomex.rssp.console.browser.SPWebBrowserProvider;

import org.apache.log4j.Logger;

public class BrowserTestAction extends BlockableWindowAppAction
{
    private static final Logger logger = Logger.getLogger(BrowserTestAction.class.getName());

    public BrowserTestAction(WindowContext windowContext)
    {
        super(windowContext);
    }

    protected void actionPerformed(TabContext activeTabContext,
                                   ActionEvent e)
    {
        // The work is queued with invokeLater so the dialog is built on the event dispatch thread
        // after the current action event has been handled.
        SwingUtilities.invokeLater(
            new Runnable() { public void run() { runMultipleBrowserTest(); } } );
    }

    private void runMultipleBrowserTest()
    {
        JPanel multiPanel = new JPanel();
        multiPanel.setLayout(new BoxLayout(multiPanel, BoxLayout.LINE_AXIS));
        SPWebBrowserPanel browserPanel = SPWebBrowserProvider.getInstance().getBrowserPanel("", "about:blank");
        // Each panel asks for 800 by 800, so the dialog wants about 1600 pixels of width for both
        // panels.
        browserPanel.setPreferredSize(new Dimension(800, 800));
        SPWebBrowserPanel browserPanel2 = SPWebBrowserProvider.getInstance().getBrowserPanel("", "about:blank");
        browserPanel2.setPreferredSize(new Dimension(800, 800));

        multiPanel.add(browserPanel);
        // Horizontal glue between the panels takes up any extra width in the line-axis BoxLayout.
        multiPanel.add(Box.createHorizontalGlue());
        multiPanel.add(browserPanel2);
        StandardDialog dialog = StandardDialog.createOkCancel(
            context.getMainWindow(), multiPanel, null);

        // Only the first panel gets the referer header; the second panel passes null instead of a
        // header map.
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("referer", "http://localhost:8080/browserTest");
        browserPanel.openUrl("http://localhost:8080/siteprotector/browserTest", headerMap);
        browserPanel2.openUrl("http://www.google.com", null);

        dialog.showDialog(true);
        // setCookie and getCookie are called statically, not on a panel, and they run only after
        // showDialog returns. Each URL gets a different value for myID, so the two printed lines
        // show whether cookies stay separate per URL.
        SPWebBrowserPanel.setCookie("http://www.google.com", "myID", "SiteProtector1");
        SPWebBrowserPanel.setCookie("http://localhost:8080/siteprotector/browserTest", "myID", "SiteProtector2");
        String cookie = SPWebBrowserPanel.getCookie("http://www.google.com", "myID");
        System.out.println("cookie = " + cookie);
        cookie = SPWebBrowserPanel.getCookie("http://localhost:8080/siteprotector/browserTest", "myID");
        System.out.println("cookie1 = " + cookie);
    }

    public void runSingleBrowserTest()
    {
        SPWebBrowserPanel browserPanel = SPWebBrowserProvider.getInstance().getBrowserPanel("", "about:blank");
        browserPanel.setPreferredSize(new Dimension(800, 800));
        StandardDialog dialog = StandardDialog.createOkCancel(
            context.getMainWindow(), browserPanel, null);
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("referer", "http://www.google.com");
        browserPanel.openUrl("http://www.google.com", null);
        // Unlike the two-panel test, this cookie is set and read before the dialog is shown.
        SPWebBrowserPanel.setCookie("http://www.google.com", "myID", "SiteProtector");
        String cookie = SPWebBrowserPanel.getCookie("http://www.google.com", "myID");
        System.out.println("cookie = " + cookie);
        dialog.showDialog(true);
    }
}
