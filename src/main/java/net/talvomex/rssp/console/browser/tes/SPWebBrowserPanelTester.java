/*
 * Runs standalone to show an SPWebBrowserPanel in a frame and test it. The frame is built on the
 * event thread, and the local test page is opened with a referer header. A second queued task then
 * sets and reads a cookie for two URLs and prints them. The native event pump is started last, and
 * it then services the Swing work queued above.
 */
package net.talvomex.rssp.console.browser.tes;

import chrriis.common.UIUtils;
import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.browser.SPWebBrowserPanel;

public class SPWebBrowserPanelTester
{
    public static void main(String[] args)
    {
        // The panel is declared final so the anonymous Runnable can use it, and it is created
        // before the look and feel is set.
        final SPWebBrowserPanel browserPanel = new SPWebBrowserPanel("http://localhost:8080/siteprotector/browserTest",
            "about:blank");
        UIUtils.setPreferredLookAndFeel();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("DJ Native Swing Test");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(browserPanel, BorderLayout.CENTER);
                frame.setSize(800, 600);
                frame.setLocationByPlatform(true);
                frame.setVisible(true);
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("referer", "http://www.google.com");
                browserPanel.openUrl("http://localhost:8080/siteprotector/browserTest", headerMap);
                // The nested invokeLater puts the cookie calls behind events that are already
                // queued, so they run after the frame is shown and openUrl has been called.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        SPWebBrowserPanel.setCookie("http://localhost:8080/siteprotector/browserTest", "myID", "SiteProtector");
                        String CookieValue1 = SPWebBrowserPanel.getCookie("http://localhost:8080/siteprotector/browserTest", "myID");
                        System.out.println("CookieValue1 = " + CookieValue1);

                        // Both URLs are given the same value, so the printed lines show only
                        // whether a cookie is stored and read back for each URL.
                        SPWebBrowserPanel.setCookie("http://www.google.com", "myID", "SiteProtector");
                        String CookieValue = SPWebBrowserPanel.getCookie("http://www.google.com", "myID");
                        System.out.println("CookieValue = " + CookieValue);
                    }
                });
            }
        });
        // This starts the DJ Native Swing event pump on the main thread, and it must come after
        // the setup above.
        NativeInterface.runEventPump();
    }
}
