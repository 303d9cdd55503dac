/*
 * Hosts a CPE editor panel in a property sheet, using a CardLayout to switch between blank,
 * progress, error, missing-document, access-denied and editor cards. getView checks write
 * permission and may switch to the access-denied card. refresh first has the subclass load its
 * data, calling itself again once loading succeeds. It then runs an asynchronous call whose
 * execute builds a CpePanel, reporting progress through the inner tracker, and whose updateUI
 * swaps the new panel in. Failures go to the missing-document handling or to the error card with a
 * stack trace, and subclasses supply permission checks, data loading and the data stores.
 */
package net.talvomex.rssp.console.properties;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.bugfixes.IbmStyledDocument;
import net.talvomex.gui.style.ImagePainter;
import net.talvomex.gui.style.WatermarkPanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.AbstractEditPolicyContentController;
import net.talvomex.rssp.console.document.CPEHelpURLGenerator;
import net.talvomex.rssp.console.document.DocumentDoesNotExistException;
import net.talvomex.rssp.console.help.CpeContainer;
import net.talvomex.rssp.console.help.CpeContainerHelpAction;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.util.MenuedTextArea;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * <p>
 * Title: AbstractCpePropertySheetContentController
 * </p>
 * <p>
 * Description: Abstract implementation of a PropertySheetContentController for
 * CpePanels
 * </p>
 */

public abstract class AbstractCpePropertySheetContentController extends
        PropertySheetContentController implements CpeContainer {

    private static final Logger log =
            Logger.getLogger(AbstractCpePropertySheetContentController.class);

    // string identifiers for the various screens...
    private static final String PROGRESS_PANEL;

    private static final String CPE_PANEL;

    private static final String ERROR_PANEL;

    private static final String BLANK_PANEL;

    private static final String MISSING_DOCUMENT_PANEL;

    protected static final String ACCESS_DENIED;

    public static final String SAVE_ACTION;

    /**
     * Null until the first successful load; each time updateUI receives a new panel, the old one
     * is disposed and this one replaces it.
     */
    protected CpePanel cpePanel;

    protected CardLayout cardLayout;

    /**
     * Created together with progressPanel on the first setProgress call, so it is null before any
     * progress has been reported.
     */
    protected JProgressBar progressBar;

    protected JPanel cardPanel;

    protected JPanel progressPanel;

    /**
     * From the definition's tabLocation attribute; when it is set, getCpeParams passes it to the
     * CPE.
     */
    protected String tabLocation;

    /**
     * Parsed with Boolean.valueOf, so a missing attribute or any value other than true (ignoring
     * case) gives false.
     */
    protected boolean readOnly;

    /**
     * createMissingDocPanel calls getImage on this during the constructor body, so it must already
     * hold an icon by then.
     */
    protected ImageIcon watermarkIcon;

    protected String key = null;

    // error panel components
    private MenuedTextArea errorTextArea;

    // missing document panel components
    private JLabel missingDocLabel;

    private JTextPane missingDocTextPane;

    /**
     * Set when the asynchronous call first executes; save only reports an access denial after
     * that.
     */
    protected boolean isInitialized = false;

    /**
     * Only the error, missing-document and blank cards are added here; the progress, editor and
     * access-denied cards are added later, when first needed.
     */
    public AbstractCpePropertySheetContentController(String factoryName,
            TabContext context, List focusedObjects, Element propertyTabDef) {
        super(factoryName, context, focusedObjects, propertyTabDef);
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(ERROR_PANEL, createErrorPanel());
        cardPanel.add(MISSING_DOCUMENT_PANEL, createMissingDocPanel());
        cardPanel.add(BLANK_PANEL, new JPanel());
        cardLayout.show(cardPanel, BLANK_PANEL);

        // Set up the screen help; fall back to the factory's help topic
        String propertyHelpTopic = propertyTabDef
                .getAttributeValue("helpTopic");

        // An absent or empty helpTopic attribute counts as no topic, and the factory registered
        // under this controller's factory name supplies one.
        if ((propertyHelpTopic == null) || (propertyHelpTopic.equals(""))) {
            propertyHelpTopic = context.getContentControllerFactory(
                    getFactoryName()).getHelpTopic();
        }

        // The help action is registered in the card panel's action map under the same key it is
        // created with.
        cardPanel.getActionMap().put(
                "iss.menu.help.onlineHelp",
                new CpeContainerHelpAction(
                        "iss.menu.help.onlineHelp", context
                                .getWindowContext(), this, propertyHelpTopic));
    }// end AbstractCpePropertySheetContentController constructor

    public CpePanel getCpePanel() {
        return cpePanel;
    }

    /**
     * The extra attributes are read only when a definition exists. A watermark icon is always
     * ensured, though: the generic image is used when none is configured or the configured one
     * fails to load.
     */
    protected void parseDefinition() {
        if (propertySheetDef != null) {
            super.parseDefinition();

            tabLocation = propertySheetDef.getAttributeValue("tabLocation");
            readOnly = Boolean.valueOf(
                    propertySheetDef.getAttributeValue("readOnly"))
                    .booleanValue();

            String imageStr = propertySheetDef.getAttributeValue("watermark");
            if (imageStr != null) {
                watermarkIcon = ImageManager.getInstance().getImage(imageStr);
                if (watermarkIcon == null) {
                    log.warn("Misconfigured Role file!  Couldn't load "
                            + imageStr);
                }
            }
        }
        if (watermarkIcon == null) {
            watermarkIcon = ImageManager.getInstance().getImage(
                    "WM_genericAlert.png");
        }
    }// end parseDefinition method

    private JPanel createMissingDocPanel() {
        double spacer = 15;
        // TableLayout columns: a 10-pixel margin, a filling middle column and a right column
        // taking 12 percent of the width. Rows: 15-pixel spacers above the label and above the
        // message pane, then a last row that fills the rest.
        double[][] sizes = { { 10, TableLayout.FILL, .12 },
                { spacer, TableLayout.PREFERRED, spacer,
                        TableLayout.PREFERRED, TableLayout.FILL } };
        WatermarkPanel panel = new WatermarkPanel(new TableLayout(sizes),
                new ImagePainter(watermarkIcon.getImage(),
                        1,
                        5));
        panel.setBackground(Color.WHITE);
        Font font = new Font(I18nCommon.ARIAL.getString(), Font.BOLD, 14);
        missingDocLabel = new JLabel();
        missingDocLabel.setFont(font);
        // Column 1, row 1, left-aligned and filling the cell vertically; the text pane goes in row
        // 3, below the second spacer.
        panel.add(missingDocLabel, "1 1 l f");
        missingDocTextPane = IbmStyledDocument.createJTextPane();
        missingDocTextPane.setEditable(false);
        font = new Font(I18nCommon.ARIAL.getString(), Font.PLAIN, 12);
        missingDocTextPane.setFont(font);
        panel.add(missingDocTextPane, "1 3 l f");
        return panel;
    }

    /**
     * Sets the current status of a long running task.
     * 
     * @param text
     * @param amount
     */
    public void setProgress(String text, int amount) {
        // The progress card is created on the first call and reused after that. Every call
        // switches to it, so a progress report hides whichever card was showing.
        if (progressPanel == null) {
            progressPanel = createProgressPanel();
            cardPanel.add(PROGRESS_PANEL, progressPanel);
        }
        progressBar.setString(text);
        progressBar.setValue(amount);
        cardLayout.show(cardPanel, PROGRESS_PANEL);
    }// end setProgress method

    private JPanel createProgressPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The range is 0 to 100, so amount acts as a percentage, and JProgressBar clamps values
        // outside that range.
        JProgressBar bar = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
        bar.setStringPainted(true);
        panel.add(Box.createVerticalGlue());
        panel.add(bar);
        panel.add(Box.createVerticalGlue());
        this.progressBar = bar;
        panel.setName(PROGRESS_PANEL);
        return panel;
    }

    /**
     * Saves the Policy if ReadOnly is false and the PolicyDocument in the Editor
     * is dirty. If ReadOnly is true or the data is not dirty this call has no
     * effect.
     * 
     * @throws SaveProhibitedException
     */
    public void save() throws SaveProhibitedException {
        // Saving needs an editor, a writable sheet and unsaved changes; if any of these is
        // missing, the only possible effect is the access-denied notice in the else branch.
        if ((cpePanel != null) && !readOnly && cpePanel.isPolicyDirty()) {
            // checks if the xml is valid according to the schema. Post a modal
            // error and throw exception if not valid
            if (!cpePanel.isPolicyValid()) {
                // An invalid policy is never saved: a modal error naming this sheet is shown, and
                // the exception tells the caller the save was refused.
                JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                        I18n.getInstance().getI18n(
                                "iss.properties.documentInError",
                                new Object[] { getTitle() }), I18n
                                .getInstance().getI18n(
                                        "iss.document.errorsTitle"),
                        JOptionPane.ERROR_MESSAGE);
                throw new SaveProhibitedException();
            }
            cpePanel.savePolicy();

        } else if (!permissionAllow && isInitialized) {
            // Reached when nothing was saved; a denial is only reported once the sheet has been
            // loaded and permission was refused.
            context.showAccessDenied(getPermission());
        }
    }// end savePolicy method

    /**
     * Read-only sheets skip the permission check. If permission is refused, permissionAllow is
     * cleared, which makes later refresh calls return at once, and the access-denied card is added
     * and shown. The card panel is returned either way.
     */
    public JComponent getView() {
        try {
            if (!readOnly) {
                checkWritePermissions();
            }
            return cardPanel;
        } catch (PermissionSecurityException e) {
            permissionAllow = false;
            buildAccessDeniedUI(e.getPermission());
            cardPanel.add(ACCESS_DENIED, accessDeniedPanel);
            cardLayout.show(cardPanel, ACCESS_DENIED);
            return cardPanel;
        }
    }

    /**
     * Get the command line parameters to pass to the CPE
     * 
     * @return
     */
    protected String[] getCpeParams() {
        // With no tab location the CPE gets no arguments; for example, a tabLocation of Rules
        // gives the pair --tabbedNavigation and Rules.
        if (tabLocation == null) {
            return new String[0];
        } else {
            return new String[] { "--tabbedNavigation", tabLocation };
        }
    }// end getCpeParams method

    /**
     * Checks the user's write permissions for this component. Subclasses must
     * implement this method correctly or this component will fail to render
     * properly.
     * 
     * @throws PermissionSecurityException
     *             If the user can not write the revisions for this component.
     */
    protected abstract void checkWritePermissions()
            throws PermissionSecurityException;

    /**
     * refresh calls loadData first whenever this reports false.
     */
    protected abstract boolean isDataLoaded();

    /**
     * refresh passes a callback whose dataLoaded runs refresh again and whose error shows the
     * missing-document or error card.
     */
    protected abstract void loadData(AsynchronousCallback callback);

    protected abstract SupportDocumentDataStore createSupportDocumentDataStore();

    protected abstract PolicyDataStore createPolicyDataStore();

    private CpePanel createCpePanel(CpePanelProgressTracker progressTracker)
            throws ResourceLoadingException {
        // A ResourceLoadingException thrown while building the loader or the panel propagates out
        // of the asynchronous execute, and its onException handles it.
        return new CpePanel(getResourceLoader(getCpeParams(), readOnly),
                progressTracker);
    }// end createCpePanel method

    /**
     * Startup parameters are built from the context, the given arguments and the read-only flag.
     * They are combined with the subclass's policy store, a file-based schema store and the
     * subclass's support-document store, plus a help URL generator for this window.
     */
    public AbstractResourceLoader getResourceLoader(String[] params, boolean isReadOnly)
            throws ResourceLoadingException {
        StartupParameters startUpArgs = AbstractEditPolicyContentController
                .getCpeCommandLineParams(context, params, isReadOnly);
        PolicyDataStore pds = createPolicyDataStore();
        SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
        ResourceLoader loader = new ResourceLoader(pds, sds,
                createSupportDocumentDataStore(), startUpArgs);
        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context
                .getWindowContext()));
        return loader;
    }

    /**
     * Returning false makes the asynchronous call build nothing, so updateUI only re-enables the
     * tab and the current editor stays.
     */
    protected boolean shouldReloadCpePanel() {
        return true;
    }// end shouldReloadCpePanel

    public void dispose() {
        if (cpePanel != null) {
            cpePanel.dispose();
        }
    }// end dispose method

    public void refresh() {
        // Only load when permitted and renderable for the focused objects
        if (!permissionAllow || !canRenderForFocusedObjects()) {
            return;
        }

        // The success callback calls refresh again; once isDataLoaded reports true, that call
        // takes the else branch and builds the editor.
        if (!isDataLoaded()) {
            loadData(new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    refresh();
                }

                public void error(Throwable t) {
                    if (handleMissingDocument(t)) {
                        return;
                    }

                    showErrorPanel(t);
                }
            });

        } else {
            // Load the CPE in the background
            context.executeAsynchronous(createAsynchronousCall());
        }
    }// end refresh method

    private AsynchronousCall createAsynchronousCall() {
        return new AsynchronousCall() {
            public Object execute() throws Exception {
                // Set before the permission check, so save can report a denial even when no panel
                // is ever built.
                isInitialized = true;
                if (permissionAllow) {
                    // The tab stays disabled while the panel is built; updateUI or onException
                    // re-enables it.
                    context.disableTab();
                    if (shouldReloadCpePanel()) {
                        return createCpePanel(new CpePropertySheetProgressTracker());
                    }
                }
                return null;
            }

            public void updateUI(Object result) {
                if (permissionAllow) {
                    if (result != null) {
                        // The previous editor is disposed and removed before the new one is added
                        // under the same card name.
                        if (cpePanel != null) {
                            cpePanel.dispose();
                            cardPanel.remove(cpePanel);
                        }
                        cpePanel = (CpePanel) result;
                        cardPanel.add(CPE_PANEL, cpePanel);
                        cardLayout.show(cardPanel, CPE_PANEL);
                    }
                    context.enableTab();
                } else {
                    // When permission was refused, the access-denied card that getView added is
                    // shown.
                    cardLayout.show(cardPanel, ACCESS_DENIED);
                }
            }

            public void onException(Throwable e) {
                // Re-enabled first, so the tab does not stay disabled after a failure.
                context.enableTab();

                // check to see if the wrapped exception is a
                // PermissionSecurityException
                PermissionSecurityException permissionException = (PermissionSecurityException) PermissionUtil
                        .getCauseByClass(e, PermissionSecurityException.class);

                // A PermissionSecurityException that PermissionUtil finds among the causes goes
                // straight to the error card, skipping the missing-document checks.
                if (permissionException != null) {
                    showErrorPanel(permissionException);
                } else {
                    // Catch DocumentDoesNotExistException, an Entity may have
                    // been deleted
                    // since we were last on this tab
                    if (handleMissingDocument(e)) {
                        return;
                    }

                    showErrorPanel(e);
                }
            }
        };
    }// end createAsynchronousCall class

    /**
     * Returns true when it has handled the failure. A missing document shows the missing-document
     * card with the sheet title and message. An EntityNotFoundException as the direct cause is
     * shown through the context's error display, and the current card is left as it is. Any other
     * failure returns false, and the caller then shows the error card.
     */
    private boolean handleMissingDocument(Throwable t) {
        if (t instanceof DocumentDoesNotExistException) {
            missingDocLabel.setText(title);
            missingDocTextPane.setText(getMissingMessage());
            cardLayout.show(cardPanel, MISSING_DOCUMENT_PANEL);
            return true;
        }

        // Catch EntityNotFoundException, an Entity may have been deleted
        // since we were last on this tab
        if (t.getCause() instanceof EntityNotFoundException) {
            context.showError(t.getCause());
            return true;
        }

        return false;
    }

    protected String getMissingMessage() {
        return I18n.getInstance().getI18n(
                "iss.properties.cpePanel.unavailableMessage",
                new Object[] { title });
    }// end getMissingMessage method

    private void showErrorPanel(Throwable exp) {
        errorTextArea.setText(formatStackTrace(exp));
        cardLayout.show(cardPanel, ERROR_PANEL);
    }// end showErrorPanel method

    private String formatStackTrace(Throwable exp) {
        StringWriter stackTrace = new StringWriter();
        exp.printStackTrace(new PrintWriter(stackTrace));
        String stackTraceText = stackTrace.toString();

        // Normalize line separators to "\n" on Windows
        String os = System.getProperty("os.name");
        // On Windows the platform separator, normally a carriage return plus newline, becomes a
        // plain newline before the text reaches the text area.
        if (os != null && os.startsWith("Windows")) {
            stackTraceText = stackTraceText.replaceAll(System
                    .getProperty("line.separator"), "\n");
        }
        // The trace is still formatted first, but for this error the user sees only the localized
        // message.
        if (exp instanceof java.lang.OutOfMemoryError) {
            // notify the user of the "Out of Memory Error" instead of the
            // stack trace
            return I18n.getInstance().getI18n(
                    "iss.properties.cpePanel.outOfMemoryError");
        }
        return stackTraceText;
    }// end formatStackTrace method

    private Component createErrorPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JLabel errorLabel = new JLabel(I18n.getInstance().getI18n(
                "iss.properties.cpePanel.errorTitle"), UIManager
                .getIcon("OptionPane.errorIcon"), SwingConstants.LEFT);
        panel.add(errorLabel, BorderLayout.NORTH);
        panel.add(createExceptionDisplay(), BorderLayout.CENTER);
        return panel;
    }// end createErrorPanel method

    private Component createExceptionDisplay() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        // Line wrapping is off, so each stack frame stays on one line and the scroll pane handles
        // long lines.
        errorTextArea = new MenuedTextArea(8, 40);
        errorTextArea.setEditable(false);
        errorTextArea.setWrapStyleWord(true);
        errorTextArea.setLineWrap(false);
        errorTextArea.setTabSize(2);
        errorTextArea.setFont(UIManager.getFont("TextField.font"));
        panel.add(new JLabel(I18n.getInstance().getI18n(
                "iss.properties.cpePanel.errorDetails"),
                SwingConstants.LEFT), BorderLayout.NORTH);
        panel.add(new JScrollPane(errorTextArea),
                BorderLayout.CENTER);
        return panel;
    }// end createExceptionDisplay method

    /**
     * Returns true if the changes to this ProperSheet are saved.
     * 
     * @return true if the changes to this ProperSheet are saved.
     */
    protected boolean areChangesSaved() {
        // With no editor there is nothing to lose, so this counts as saved; otherwise saved means
        // the policy is not dirty.
        return cpePanel == null ? true : !cpePanel.isPolicyDirty();
    }// end areChangesSaved method

    static {
        // string identifiers for the various screens...
        PROGRESS_PANEL = "progress";

        // CardLayout finds cards by these names, so each card must be shown with the same string
        // it was added under.
        CPE_PANEL = "cpePanel";

        ERROR_PANEL = "error";

        BLANK_PANEL = "blank";

        MISSING_DOCUMENT_PANEL = "missing";

        ACCESS_DENIED = "denied";

        SAVE_ACTION = "iss.properties.cpePanel.save";
    }// end static initializer

    // inner class
    class CpePropertySheetProgressTracker implements CpePanelProgressTracker {
        /**
         * Progress reported without text passes an empty string, which blanks the bar's label.
         */
        public void setProgress(int amount) {
            AbstractCpePropertySheetContentController.this
                    .setProgress("", amount);
        }// end setProgress method

        public void setProgress(String text, int amount) {
            AbstractCpePropertySheetContentController.this.setProgress(text,
                    amount);
        }// end setProgress method

        /**
         * The progress card stays showing until updateUI shows the editor card.
         */
        public void done() {
            // do nothing
        }// end done method
    }// end CpePropertySheetProgressTracker inner class
}// end AbstractCpePropertySheetContentController class
