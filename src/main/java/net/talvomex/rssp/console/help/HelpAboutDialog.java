/*
 * Builds and shows the About dialog: console and server version text, an optional list of
 * installed XPU updates, all wrapped in the splash-screen about view, plus a button that opens a
 * second dialog listing the JVM system properties with a copy-to-clipboard action. The constructor
 * builds the whole dialog and showDialog displays it. The dialog field is shared by the
 * constructor, the system-properties button and the Escape-key close action, so both actions
 * depend on the constructor having assigned it before they fire. With a null context, as main
 * passes, there is no owner window and the XPU section is skipped.
 */
package net.talvomex.rssp.console.help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.AppControllerVersion;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SplashScreen;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.util.PortableFont;

import org.apache.log4j.Logger;

public class HelpAboutDialog {

    private WindowContext context;

    private JTable table = null;

    private static I18n i18n = I18n.getInstance();

    private static Logger trace = Logger.getLogger(HelpAboutDialog.class);

    private StandardDialog dialog = null;

    /**
     * Both version strings go through isNullOrEmptyVersion when the panel is built, so callers may
     * pass null or empty values.
     */
    public HelpAboutDialog(WindowContext context, String serverVersion, String serverDate) {
        this.context = context;
        Component owner = null;
        if (context != null) {
            owner = context.getMainWindow();
        }
        // createDialogPanel runs before the dialog field is assigned; this works because the
        // Escape action it registers reads the field only when the key is pressed.
        dialog = StandardDialog.createStandardDialog(owner, createDialogPanel(serverVersion, serverDate));
        // The left side holds only the system-properties button; the right side holds the close
        // actions the dialog itself creates.
        dialog.setButtons(createLeftSideActions(), createRightSideActions(dialog));
        dialog.setTitle(i18n.getI18n("HelpAbout.Title"));
        dialog.setResizable(false);
    }

    /**
     * Passes through whatever value StandardDialog.showDialog returns.
     */
    public int showDialog() {
        return dialog.showDialog();
    }

    @SuppressWarnings("serial")
    private ArrayList<Action> createLeftSideActions() {
        AbstractAction systemPropertiesAction = new AbstractAction(i18n.getI18n("HelpAbout.SystemProperties")) {

            public void actionPerformed(ActionEvent e) {
                // The about dialog is passed as owner, so the properties window is parented to it
                // and centred on it.
                showVMProperties(dialog);
            }
        };

        ArrayList<Action> actionList = new ArrayList<Action>();

        actionList.add(systemPropertiesAction);

        return actionList;
    }

    /**
     * The parameter shadows the field; the close actions come from the dialog given here.
     */
    private ArrayList<Action> createRightSideActions(StandardDialog dialog) {
        @SuppressWarnings("unchecked")
        ArrayList<Action> actionList = (ArrayList<Action>) dialog.createCloseAction();

        return actionList;
    }

    /**
     * The horizontal glue after the label takes up the spare width, which keeps the image at the
     * left edge; the panel is non-opaque so the parent background shows through.
     */
    private JPanel leftAlignedImagePanel(JLabel imageLabel) {
        JPanel leftAlign = new JPanel();

        BoxLayout layout = new BoxLayout(leftAlign, BoxLayout.LINE_AXIS);

        leftAlign.setLayout(layout);

        leftAlign.add(imageLabel);
        leftAlign.add(Box.createHorizontalGlue());
        leftAlign.setOpaque(false);
        return leftAlign;
    }

    @SuppressWarnings("serial")
    private JPanel createDialogPanel(String serverVersion, String serverDate) {
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.PAGE_AXIS));

        JTextArea versionText = new JTextArea();
        String consoleVersion = AppControllerVersion.getVersion();
        String consoleDate = AppControllerVersion.getVersionDate();
        // first make sure the versions are not null or empty
        consoleVersion = isNullOrEmptyVersion(consoleVersion, consoleDate);
        // The server date HelpAboutAction passes is empty when the lookup failed, so only the
        // version text (possibly the unknown marker) is shown.
        serverVersion = isNullOrEmptyVersion(serverVersion, serverDate);
        // Produces two lines, for example the console-version label, a space, "5.1 - date text", a
        // newline, then the same form for the server.
        String versionString = i18n.getI18n("HelpAbout.ConsoleVersion") + " " + consoleVersion + "\n"
                + i18n.getI18n("HelpAbout.ServerVersion") + " " + serverVersion + "\n";
        versionText.setText(versionString);
        versionText.setFont(PortableFont.incrementSizeBy(1, 1));
        versionText.setWrapStyleWord(true);
        versionText.setEditable(false);
        versionText.setOpaque(false);
        // Sets an initial width of 400 pixels; the height of 10 is only a starting value for the
        // text area.
        versionText.setSize(new Dimension(400, 10));
        contentPanel.add(versionText);

        // Add the XPUs.
        if (context != null) // null when run from main
        {
            // HelpAboutXPU reads the update response under the console directory and may return an
            // empty box when there are no XPUs.
            HelpAboutXPU aboutXPU = new HelpAboutXPU(context.getAppContext().getConsoleDirectory());
            Component xpuPanel = aboutXPU.buildXPUPanel();
            contentPanel.add(xpuPanel);
        }
        contentPanel.setBackground(Color.white);

        // The content panel is placed inside the about screen, and the returned panel is what the
        // dialog displays.
        JPanel mainPanel = SplashScreen.getAboutScreen(contentPanel);
        mainPanel.setBorder(new ShadowBorder());

        // Hides and then disposes the dialog, releasing its native window resources.
        Action closeAction = new AbstractAction() {

            public void actionPerformed(ActionEvent event) {
                if (trace.isDebugEnabled()) {
                    trace.debug("Close dialog requested");
                }

                dialog.setVisible(false);
                dialog.dispose();
            }
        };

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape close the dialog whenever focus is
        // anywhere inside the about panel.
        mainPanel.registerKeyboardAction(closeAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        return mainPanel;
    }

    /**
     * Examples: a null or empty version gives the dev-build label; "5.1" with an empty date gives
     * "5.1"; "5.1" with date "d" gives "5.1 - d". A date equal to HelpAboutAction's unknown text
     * is treated as missing.
     */
    private String isNullOrEmptyVersion(String version, String date) {
        if (version == null || version.equals("")) {
            return i18n.getI18n("HelpAbout.DevBuild");
        } else if (date == null || date.equals("") || date.equals(HelpAboutAction.UNKNOWN)) {
            return version;
        } else {
            return version + " - " + date;
        }
    }

    /**
     * Shows a snapshot of System.getProperties in a two-column table, one row per property name in
     * enumeration order, with a button that copies the rows as text.
     */
    @SuppressWarnings("serial")
    public void showVMProperties(Dialog owner) {
        if (trace.isDebugEnabled()) {
            trace.debug("Show VM properties");
        }

        // Column headers
        String[] columnNames = {
                i18n.getI18n("HelpAbout.Troubleshooting.Property"), i18n.getI18n("HelpAbout.Troubleshooting.Value") };
        Properties vmProperties = System.getProperties();

        Enumeration enums = vmProperties.propertyNames();

        int propSize = vmProperties.size();
        if (trace.isInfoEnabled()) {
            trace.info("Number of properties found = " + propSize);
        }

        String strName = null;
        String strValue = null;

        // Create data array
        String[][] data = new String[propSize][2];

        int iIndex = 0;

        while (enums.hasMoreElements()) {
            strName = (String) enums.nextElement();
            strValue = vmProperties.getProperty(strName);
            if (trace.isInfoEnabled()) {
                trace.info("VM property " + iIndex + ": " + strName + " = " + strValue);
            }
            data[iIndex][0] = strName;
            data[iIndex][1] = strValue;
            iIndex++;
        }

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // The table is kept in a field because the clipboard action reads its rows when it runs,
        // not when it is built.
        table = new JTable(data, columnNames);

        ContentController.updateTable(table, context);
        // Cancels any cell edit in progress.
        table.removeEditor();

        table.setPreferredScrollableViewportSize(new Dimension(620, 300));
        table.getTableHeader().setReorderingAllowed(true);

        // use the same row highlighting renderer for both columns
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();

        // Both columns share one renderer instance.
        table.getColumnModel().getColumn(0).setCellRenderer(renderer);
        table.getColumnModel().getColumn(1).setCellRenderer(renderer);

        JScrollPane scrollPanel = new JScrollPane(table);
        panel.add(scrollPanel);

        Action clipboardAction = new AbstractAction(i18n.getI18n("HelpAbout.Troubleshooting.Clipboard")) {

            public void actionPerformed(ActionEvent e) {
                if (trace.isDebugEnabled()) {
                    trace.debug("Copy VM properties to clipboard requested");
                }

                String val = ""; //$NON-NLS-1$
                String propertyName = null;
                String propertyValue = null;

                // Builds lines of the form "name = value" joined by newlines with no trailing
                // newline; rows a=1 and b=2 give "a = 1\nb = 2".
                int iCount = table.getRowCount();

                for (int iIndex = 0; iIndex < iCount; iIndex++) {
                    propertyName = (String) table.getValueAt(iIndex, 0);
                    propertyValue = (String) table.getValueAt(iIndex, 1);

                    // A newline goes in only once val is non-empty, that is, from the second row
                    // on.
                    if (val.compareTo("") != 0) {
                        val = val + "\n";
                    }
                    val = val + propertyName;
                    val = val + " = ";
                    val = val + propertyValue;
                }

                // put text in clipboard
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                StringSelection contents = new StringSelection(val);
                // A null owner means nothing is notified when another program later replaces the
                // clipboard contents.
                clipboard.setContents(contents, null);
            }
        };

        // This local dialog shadows the field; its owner is the about dialog passed in.
        StandardDialog dialog = new StandardDialog(owner, null);
        dialog.setTitle(i18n.getI18n("HelpAbout.Troubleshooting.Title"));
        dialog.setDialogDisplay(panel);
        dialog.setButtons(Collections.singletonList(clipboardAction), dialog.createCloseAction());
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * Shows the dialog standalone, without a window context.
     */
    public static void main(String[] args) throws Exception {
        // setLookAndFeel throws if the named look-and-feel class cannot be loaded, and main
        // declares that exception.
        UIManager.setLookAndFeel("net.java.plaf.windows.WindowsLookAndFeel");

        // A null context gives no owner window and no XPU section; the empty date makes the server
        // line show only the dev-build label.
        HelpAboutDialog helpDialog = new HelpAboutDialog(null, I18n.getInstance().getI18n("HelpAbout.DevBuild"), "");
        helpDialog.showDialog();
    }
}
