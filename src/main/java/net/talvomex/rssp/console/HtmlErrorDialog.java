package net.talvomex.rssp.console;

import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.StandardDialog;

/**
 * HTML Error dialog class. Displays error messages and exceptions in cases where the
 * JOptionPane message pane is too small to view its content or an exception window is
 * too large.
 */


public class HtmlErrorDialog {

    private Component parent;
    private String title;
    private String message;
    private Throwable error;


    /**
     * Show an error dialog. Has a message panel and a stacktrace-panel.
     *
     * @param parent The parent component
     * @param title The title of the dialog.
     * @param message The message that should be displayed. This can be plain text or HTML.
     * @param error The error. If this is not <code>null</code> a second tab
     *          containing the stacktrace of this error is shown.
     */


    public static void showError(Component parent, String title, String message, Throwable error) {
        // Blocks until the user closes the dialog, as long as showDialog is modal.
        new HtmlErrorDialog(parent, title, message, error).showErrorInternal();
    }


    /**
     * Constructor.
     *
     * @param parent The parent component
     * @param title The title of the dialog.
     * @param message The message that should be displayed. This can be plain text or HTML.
     * @param error The error. If this is not <code>null</code> a second tab
     *          containing the stacktrace of this error is shown.
     */


    public HtmlErrorDialog(Component parent, String title, String message, Throwable error) {
        this.parent = parent;
        this.title = title;
        this.message = message;
        this.error = error;
    }


    /**
     * Panel content is added, then shown.
     */


    private void showErrorInternal() {
        JTabbedPane tabbedPane = new JTabbedPane();

        String labelMessage = I18n.getInstance().getI18n("HtmlErrorDialog.Tab.Message");
        String labelDetail = I18n.getInstance().getI18n("HtmlErrorDialog.Tab.Detail");

        tabbedPane.add(labelMessage, createMessagePanel(message));
        // The detail tab appears only when an error is given, so a null error shows the message
        // tab alone.
        if (error != null) {
            tabbedPane.add(labelDetail, createExceptionPanel(error));
        }

        StandardDialog dialog = StandardDialog.createClose(parent, tabbedPane, null);
        dialog.setTitle(title);
        dialog.showDialog();
    }


    /**
     * Create the message panel. This contains an automatically wrapped html page that
     * shows the specified message.
     *
     * @param message HTML text.
     * @return The message panel.
     */


    private JComponent createMessagePanel(String message) {
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        UIDefaults defaults = lookAndFeel.getDefaults();

        // Replace the "ButtonFace" placeholder with the L&F control color.
        ColorUIResource color = (ColorUIResource)defaults.get("control");
        // getRGB includes alpha, e.g. ff d4 d0 c8 gives "ffd4d0c8"; keeping the last six
        // characters yields the colour "d4d0c8" for the HTML.
        String buttonFace = Integer.toHexString(color.getRGB());
        if (buttonFace.length() > 6) {
            buttonFace = buttonFace.substring(buttonFace.length() - 6);
        }

        // A null message throws NullPointerException here.
        String messageDisplay = message.replace("ButtonFace", "#" + buttonFace);

        JEditorPane textLabel = new JEditorPane("text/html", messageDisplay);
        textLabel.setEditable(false);
        textLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        // Set font to something other than default so the edit pane doesn't look like a typical text box.
        HTMLDocument doc = (HTMLDocument) textLabel.getDocument();
        StyleSheet styleSheet = doc.getStyleSheet();
        // The "menu" font family is passed to the HTML style sheet as written, with no fallback.
        styleSheet.addRule("body { font-family: menu; }");

        // Set up scroller without border.
        return new BorderlessScrollPane(textLabel);
    }


    /**
     * Create an exception report panel. This contains a textarea that shows the
     * complete stacktrace of the specified error.
     *
     * @param error The error.
     * @return The exception panel.
     */


    private JComponent createExceptionPanel(Throwable error) {
        JTextArea details = new JTextArea();
        details.setEditable(false);

        StringWriter stackTrace = new StringWriter();
        if (error != null) {
            error.printStackTrace(new PrintWriter(stackTrace));
        }

        // Normalize Windows line separators.
        String stackTraceText = stackTrace.toString();
        // On Windows the platform separator is replaced with "\n" so the text area does not show
        // stray carriage returns; other platforms are left unchanged.
        String os = System.getProperty("os.name");
        if (os != null && os.startsWith("Windows")) {
            stackTraceText = stackTraceText.replaceAll(System.getProperty("line.separator"), "\n");
        }

        details.setText(stackTraceText);
        // Moves the caret to the start so the scroll pane opens at the top of the trace instead of
        // the end.
        details.setCaretPosition(0);

        // Set up scroller without border.
        return new BorderlessScrollPane(details);
    }
}
