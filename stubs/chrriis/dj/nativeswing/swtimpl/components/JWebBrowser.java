/*
 * Stand-in for the DJ Native Swing embedded web browser (the native SWT browser cannot be had
 * here): a Swing panel that shows the pages with JEditorPane's HTML support. Cookies are kept in
 * one java.net.CookieManager shared by all browsers, the default cookie handler of the page loads
 * (which the console's other browser panels share). There is no JavaScript engine: scripts are not run.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import chrriis.dj.nativeswing.NSComponentOptions;
import chrriis.dj.nativeswing.NSOption;

public class JWebBrowser extends JPanel {

    private static final CookieManager COOKIES;

    static {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        COOKIES = (CookieManager) CookieHandler.getDefault();
    }

    private boolean javascriptEnabled = true;
    private Map<String, String> headers;
    private final JEditorPane page = new JEditorPane() {
        protected InputStream getStream(URL url) throws IOException {
            URLConnection connection = url.openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return connection.getInputStream();
        }
    };

    public JWebBrowser(NSOption... options) {
        super(new BorderLayout());
        page.setEditable(false);
        page.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    navigate(e.getURL().toExternalForm(), null);
                }
            }
        });
        add(new JScrollPane(page), BorderLayout.CENTER);
    }

    public static NSOption destroyOnFinalization() {
        return NSComponentOptions.destroyOnFinalization();
    }

    public static NSOption proxyComponentHierarchy() {
        return NSComponentOptions.proxyComponentHierarchy();
    }

    /** The stand-in has no button, location or status bars; the settings are accepted. */
    public void setBarsVisible(boolean visible) {
    }

    public void setMenuBarVisible(boolean visible) {
    }

    public void setStatusBarVisible(boolean visible) {
    }

    /**
     * Shows the page at the URL, sending the headers of the parameters with the request.
     * @return false if the page could not be loaded.
     */
    public boolean navigate(String url, WebBrowserNavigationParameters parameters) {
        headers = parameters == null ? null : parameters.getHeaderMap();
        try {
            page.setPage(url);
            return true;
        } catch (IOException e) {
            page.setContentType("text/plain");
            page.setText(url + "\n\n" + e);
            return false;
        }
    }

    public boolean isJavascriptEnabled() {
        return javascriptEnabled;
    }

    public void setJavascriptEnabled(boolean enabled) {
        javascriptEnabled = enabled;
    }

    /** There is no script engine; the script is not run. */
    public void executeJavascript(String script) {
    }

    public void disposeNativePeer(boolean isRestorable) {
        page.setDocument(page.getEditorKit().createDefaultDocument());
    }

    /**
     * Stores a cookie, given as "name=value" with optional attributes, for the URL.
     */
    public static void setCookie(String url, String cookie) {
        for (HttpCookie httpCookie : HttpCookie.parse(cookie)) {
            if (httpCookie.getPath() == null) {
                httpCookie.setPath("/");
            }
            COOKIES.getCookieStore().add(URI.create(url), httpCookie);
        }
    }

    /**
     * @return the value of the named cookie for the URL, or null if there is none.
     */
    public static String getCookie(String url, String name) {
        for (HttpCookie httpCookie : COOKIES.getCookieStore().get(URI.create(url))) {
            if (httpCookie.getName().equals(name)) {
                return httpCookie.getValue();
            }
        }
        return null;
    }
}
