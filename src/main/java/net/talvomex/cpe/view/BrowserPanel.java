package net.talvomex.cpe.view;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import net.talvomex.cpe.RelativeUrlTranslator;

/**
 * Shows web pages (HTML 3.2, as Swing renders it, no JavaScript) and PDF documents (their pages as
 * images, through PDFBox) given as URLs or file paths; relative locations are turned into URLs by
 * the translator. A page's meta refresh is followed and the pages' cookies are kept (in the default
 * cookie handler), as a browser without JavaScript does; each location shown is told to
 * {@link #navigateComplete(String)}.
 */
public class BrowserPanel extends JPanel {

    public static final String BLANK_PAGE = "about:blank";

    static {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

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
        pane.addPropertyChangeListener("page", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                String refresh = getRefreshUrl(pane.getDocument());
                if (refresh != null) {
                    try {
                        openAbsoluteUrl(new URL(pane.getPage(), refresh).toString());
                    } catch (MalformedURLException ex) {
                        openAbsoluteUrl(refresh);
                    }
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
        scrollPane.setViewportView(pane);
        try {
            if (location == null || location.equals(BLANK_PAGE)) {
                pane.setContentType("text/html");
                pane.setText("");
            } else if (location.toLowerCase().endsWith(".pdf")) {
                scrollPane.setViewportView(getPdfPages(location));
            } else {
                // the same page is loaded again, not only scrolled to
                pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
                pane.setPage(toUrl(location));
            }
        } catch (IOException e) {
            pane.setContentType("text/plain");
            pane.setText(location + "\n\n" + e.getMessage());
        }
        navigateComplete(location);
    }

    /**
     * Called when a location has been navigated to, before its page has loaded.
     */
    protected void navigateComplete(String location) {
    }

    /**
     * @return the panel the light browser is shown in
     */
    protected JScrollPane getLightBrowser() {
        return scrollPane;
    }

    /**
     * @return the location that the page's meta refresh goes on to, or null
     */
    private static String getRefreshUrl(Document document) {
        ElementIterator elements = new ElementIterator(document);
        for (Element element = elements.next(); element != null; element = elements.next()) {
            AttributeSet attributes = element.getAttributes();
            String content = (String) attributes.getAttribute(HTML.Attribute.CONTENT);
            if (attributes.getAttribute(StyleConstants.NameAttribute) == HTML.Tag.META
                    && "refresh".equalsIgnoreCase((String) attributes.getAttribute(HTML.Attribute.HTTPEQUIV))
                    && content != null && content.toLowerCase().contains("url=")) {
                return content.substring(content.toLowerCase().indexOf("url=") + 4).trim();
            }
        }
        return null;
    }

    /**
     * @return the pages of the PDF document at the location, one under the other
     */
    private static JComponent getPdfPages(String location) throws IOException {
        JPanel pages = new JPanel(new GridLayout(0, 1, 0, 10));
        InputStream in = toUrl(location).openStream();
        PDDocument document;
        try {
            document = PDDocument.load(in);
        } finally {
            in.close();
        }
        try {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                pages.add(new JLabel(new ImageIcon(renderer.renderImage(i))));
            }
        } finally {
            document.close();
        }
        return pages;
    }

    static URL toUrl(String location) throws MalformedURLException {
        // "file://" before a plain path (the console's folder, as "." or "C:\..."), as the
        // Windows browser control takes it
        if (location.startsWith("file://") && !location.startsWith("file:///")) {
            location = location.substring("file://".length());
        }
        try {
            return new URL(location);
        } catch (MalformedURLException e) {
            return new File(location).getAbsoluteFile().toURI().toURL();
        }
    }
}
