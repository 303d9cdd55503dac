package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.talvomex.cpe.RelativeUrlTranslator;

/**
 * Shows web pages (HTML 3.2, as Swing renders it) given as URLs or file paths; relative locations
 * are turned into URLs by the translator.
 */
public class BrowserPanel extends JPanel {

    public static final String BLANK_PAGE = "about:blank";

    protected final RelativeUrlTranslator translator;
    private final JEditorPane pane = new JEditorPane();
    private final JScrollPane scrollPane = new JScrollPane(pane);
    private String url;

    public BrowserPanel(RelativeUrlTranslator translator, String targetURL) {
        super(new BorderLayout());
        this.translator = translator;
        pane.setEditable(false);
        pane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                    openAbsoluteUrl(e.getURL().toString());
                }
            }
        });
        add(scrollPane, BorderLayout.CENTER);
        if (targetURL != null) {
            openAbsoluteUrl(targetURL);
        }
    }

    /**
     * @return the location shown
     */
    public String getUrl() {
        return url;
    }

    public void openRelativeUrl(String relativeUrl) {
        openAbsoluteUrl(translator.convertRelativeToUrl(relativeUrl));
    }

    public void openAbsoluteUrl(String absoluteUrl) {
        url = absoluteUrl;
        display(absoluteUrl);
    }

    public void openBlankPage() {
        openAbsoluteUrl(BLANK_PAGE);
    }

    /**
     * Shows the page at the location.
     */
    protected void display(String location) {
        if (location == null || location.equals(BLANK_PAGE)) {
            pane.setContentType("text/html");
            pane.setText("");
            return;
        }
        try {
            pane.setPage(toUrl(location));
        } catch (IOException e) {
            pane.setContentType("text/plain");
            pane.setText(location + "\n\n" + e.getMessage());
        }
    }

    /**
     * @return the panel the light browser is shown in
     */
    protected JScrollPane getLightBrowser() {
        return scrollPane;
    }

    static URL toUrl(String location) throws MalformedURLException {
        try {
            return new URL(location);
        } catch (MalformedURLException e) {
            return new File(location).getAbsoluteFile().toURI().toURL();
        }
    }
}
