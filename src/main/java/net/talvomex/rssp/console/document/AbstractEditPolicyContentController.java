/*
 * Hosts a policy editor inside a tab view, using a card layout to switch between blank, error,
 * permission-error, progress and editor cards. The call from createAsynchronousCall disables the
 * tab and, when the subclass asks for a reload, builds a CpePanel whose DocumentProgressTracker
 * reports into setProgress. Its updateUI then registers the save action as a change listener,
 * places the panel in the AdoptionPanel and shows it, while failures go to the permission or
 * stack-trace card. Dirty state combines forcedDirty with the editor's own flag, and promptAndSave
 * checks it before navigation or disconnect. Subclasses supply the parameters, data stores,
 * document type and reload decision.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PolicyAttributeChangedListener;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.help.CpeContainer;
import net.talvomex.rssp.console.help.CpeContainerHelpAction;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.util.MenuedTextArea;

import org.apache.log4j.Logger;

public abstract class AbstractEditPolicyContentController extends ContentController implements PolicyContentActionContextStrategy, CpeContainer {

    protected static Logger trace = Logger.getLogger(EditPolicyContentController.class);

    public static final String SAVE_DOCUMENT = "iss.document.edit.save";

    /**
     * Card names used as keys in cardPanel. The constructor adds the error, blank and permission
     * cards, setProgress adds the progress card the first time it runs, and updateAdoptionPanel
     * adds the editor card.
     */
    private static final String PROGRESS_PANEL = "progress";
    protected static final String CPE_PANEL = "cpePanel";
    protected static final String ERROR_PANEL = "error";
    protected static final String BLANK_PANEL = "blank";
    protected static final String PERMISSION_ERROR_PANEL = "permError";
    /**
     * Key of the save action in the view's action map; getSaveAction casts it to SavePolicyAction,
     * and updateUI registers it with the editor when it is a PolicyAttributeChangedListener.
     */
    public static final String SAVE_ACTION = "save";

    /**
     * Set through setSitePolicySession and dereferenced by dispose, getResourceLoader,
     * isSiteDisconnecting and saveChangesOnDisconnect, so it must be set before any of those run.
     */
    protected SitePolicySession sitePolicySession;

    protected JPanel policyViewPanel;

    protected TitleBarPanel titlePanel;
    protected CardLayout cardLayout;

    private JProgressBar progressBar;
    protected JPanel cardPanel;

    private JPanel progressPanel;
    private MenuedTextArea errorTextArea;
    protected AdoptionPanel adoptionPanel;
    private JPanel permissionPanel;
    /**
     * Policy bytes stored by replaceContent and exposed through getInitialContent.
     */
    private byte[] initialContent;

    /**
     * Keeps isPolicyDirty true even when the editor reports no changes; forcePolicyDirty and
     * replaceContent set it, and only cleanUp clears it.
     */
    protected boolean forcedDirty = false;
    /**
     * When true, promptAndSave never prompts and the CPE startup arguments end with --readOnly.
     */
    protected boolean readOnly = false;

    private static final String SITE_POLICY_SESSION = "sitePolicySession";

    /**
     * Builds the outer panel with the card area in the centre and the title bar in the north only
     * when showTitle is set, then starts on the blank card.
     */
    public AbstractEditPolicyContentController(String name, TabContext context, boolean showTitle) {
        super(name, context);

        policyViewPanel = new JPanel(new BorderLayout(5, 5));
        titlePanel = new TitleBarPanel(" ", Color.GRAY, Color.GRAY);
        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        cardPanel.add(ERROR_PANEL, createErrorPanel());
        cardPanel.add(BLANK_PANEL, new JPanel());
        cardPanel.add(PERMISSION_ERROR_PANEL, createPermissionErrorPanel());

        if(showTitle) {
            policyViewPanel.add(titlePanel, BorderLayout.NORTH);
        }

        policyViewPanel.add(cardPanel, BorderLayout.CENTER);

        cardLayout.show(cardPanel, BLANK_PANEL);

        // Must run after policyViewPanel exists, because addHelpTopic registers its action in
        // getView()'s action map.
        addHelpTopic(context);
    }

    public AbstractEditPolicyContentController(String name, TabContext context) {
        this(name, context, true);
    }

    /**
     * Starts as an empty holder; showPermissionErrorPanel fills it each time access is denied.
     */
    protected Component createPermissionErrorPanel() {
        permissionPanel = new JPanel(new BorderLayout());

        return permissionPanel;
    }

    protected Component createErrorPanel() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        JLabel errorLabel = new JLabel(
                I18n.getInstance().getI18n("iss.properties.cpePanel.errorTitle"),
                UIManager.getIcon("OptionPane.errorIcon"),
                SwingConstants.LEFT);

        panel.add(errorLabel, BorderLayout.NORTH);
        panel.add(createExceptionDisplay(), BorderLayout.CENTER);

        return panel;
    }

    /**
     * Assigns errorTextArea, which showErrorPanel writes into, so the error card must have been
     * built through here before any error is shown.
     */
    private Component createExceptionDisplay() {
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        errorTextArea = new MenuedTextArea(8, 40);
        errorTextArea.setEditable(false);
        errorTextArea.setWrapStyleWord(true);
        // Wrapping is off so each stack-trace line keeps its shape, and the scroll pane scrolls
        // long lines horizontally.
        errorTextArea.setLineWrap(false);
        errorTextArea.setTabSize(2);
        errorTextArea.setFont(UIManager.getFont("TextField.font"));
        panel.add(new JLabel(I18n.getInstance().getI18n("iss.properties.cpePanel.errorDetails"), SwingConstants.LEFT),
                BorderLayout.NORTH);
        panel.add(new JScrollPane(errorTextArea), BorderLayout.CENTER);

        return panel;
    }

    protected void addHelpTopic(TabContext context) {
        getView().getActionMap().put("iss.menu.help.onlineHelp",
                new CpeContainerHelpAction(
                        "iss.menu.help.onlineHelp",
                        context.getWindowContext(),
                        this,
                        this.getHelpTopic()));

    }

    /**
     * Creates the progress card on the first call. Every call then switches to it, so the editor
     * stays hidden until updateUI or onException shows another card.
     */
    public void setProgress(String text, int amount) {
        if(progressPanel == null) {
            progressPanel = createProgressPanel();
            cardPanel.add(PROGRESS_PANEL, progressPanel);
        }
        progressBar.setString(text);
        progressBar.setValue(amount);
        cardLayout.show(cardPanel, PROGRESS_PANEL);
    }

    private JPanel createProgressPanel() {
        JPanel panel = null;
        {
            panel = new JPanel();
            BoxLayout leftLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
            panel.setLayout(leftLayout);
        }

        // The range is 0 to 100, so amount acts as a percentage; the bar's model clamps values
        // outside it, so 150 shows as 100.
        JProgressBar progressBarLocal = new JProgressBar(SwingConstants.HORIZONTAL, 0, 100);
        progressBarLocal.setStringPainted(true);
        {
            panel.add(Box.createVerticalGlue());
            panel.add(progressBarLocal);
            panel.add(Box.createVerticalGlue());
        }

        // progressBar is only ever assigned here, which is why setProgress creates this panel
        // before it touches the bar.
        progressBar = progressBarLocal;
        panel.setName(PROGRESS_PANEL);
        return panel;
    }

    protected void showErrorPanel(Throwable exp) {
        errorTextArea.setText(formatStackTrace(exp));
        cardLayout.show(cardPanel, ERROR_PANEL);
    }

    /**
     * Turns the denied permission into a localized message and shows it on a watermark panel in
     * the permission card.
     */
    protected void showPermissionErrorPanel(PermissionSecurityException exception) {
        DocumentTypeMemento docTypeMemento = (DocumentTypeMemento) exception
                .getArgument(DocumentTypeMemento.class);

        String text = PermissionUtil.getPermissioni18nStr(context, exception
                .getPermission());
        String message = I18n.getInstance().getI18n("Permissions.AccessDenied",
                new Object[]{text});
        String title = I18n.getInstance().getI18n("Permissions.AccessDenied.Title");

        JPanel panel = WatermarkMessagePanel.baseMessagePanel(title, message,
                ImageManager.getInstance().getImage("WM_genericAlert.png"));

        // Removes the previous message first so repeated denials leave a single child in the
        // holder instead of stacking panels.
        if(permissionPanel.getComponents().length > 0) permissionPanel.remove(0);
        permissionPanel.add(panel, BorderLayout.CENTER);
        cardLayout.show(cardPanel, PERMISSION_ERROR_PANEL);

    }

    /**
     * Renders the full stack trace of exp, including causes, as text for the error card.
     */
    private String formatStackTrace(Throwable exp) {
        StringWriter stackTrace = new StringWriter();
        exp.printStackTrace(new PrintWriter(stackTrace));
        String stackTraceText = stackTrace.toString();
        // On Windows the platform line separator is replaced with plain
        // line feeds so the text area does not show extra blank lines.
        String os = System.getProperty("os.name");
        if(os != null && os.startsWith("Windows")) {
            stackTraceText = stackTraceText
                    .replaceAll(System.getProperty("line.separator"), "\n");
        }
        // An OutOfMemoryError shows a fixed localized message in place of its trace.
        if(exp instanceof OutOfMemoryError) {
            return I18n.getInstance().getI18n("iss.properties.cpePanel.outOfMemoryError");
        }
        return stackTraceText;
    }

    /**
     * Records the disconnect transaction on the policy session, then runs the same unsaved-changes
     * prompt used for navigation. The prompt's result is discarded, so a Cancel does not stop the
     * caller.
     */
    public void saveChangesOnDisconnect(AsynchronousTransaction transaction) {
        sitePolicySession.getPolicySession().setCurrentTransacton(transaction);
        promptAndSave();
    }

    protected boolean isSiteDisconnecting() {
        return context.getAppBusinessModel().getSite(getSitePolicySession().getSiteMemento()).isDisconnecting();
    }

    /**
     * Adds a separator only when the menu already has items, so the menu never starts with one. It
     * always returns true.
     */
    public boolean populateActionMenu(JMenu actionMenu) {
        if(actionMenu.getPopupMenu().getComponentCount() > 0) {
            actionMenu.addSeparator();
        }

        safelyAddActionToMenu(actionMenu, SAVE_ACTION);
        safelyAddActionToMenu(actionMenu, "iss.document.import");
        safelyAddActionToMenu(actionMenu, "iss.document.export");
        safelyAddActionToMenu(actionMenu, "iss.document.report");
        return true;
    }

    /**
     * Unlike the menu, the toolbar always gets a leading separator.
     */
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        viewSpecificToolbar.addSeparator();
        safelyAddActionToToolbar(viewSpecificToolbar, SAVE_ACTION);
        safelyAddActionToToolbar(viewSpecificToolbar, "iss.document.import");
        safelyAddActionToToolbar(viewSpecificToolbar, "iss.document.export");
        safelyAddActionToToolbar(viewSpecificToolbar, "iss.document.report");
    }

    /**
     * Skips keys with no registered action, so a subclass that registers only some of the four
     * actions still gets the rest.
     */
    private void safelyAddActionToToolbar(ViewToolBar viewSpecificToolbar, String actionKey) {
        Action action = getView().getActionMap().get(actionKey);
        if(action != null) { viewSpecificToolbar.add(context, action); }
    }

    private void safelyAddActionToMenu(JMenu menu, String actionKey) {
        Action action = getView().getActionMap().get(actionKey);
        if(action != null) { menu.add(action); }
    }

    public JComponent getView() {
        return policyViewPanel;
    }

    /**
     * Re-adopts the current editor. Because it is the same panel, updateAdoptionPanel skips
     * dispose and only removes and re-adds it with a relayout.
     */
    public void activate() {
        CpePanel currentPanel = getCpePanel();
        if(currentPanel != null) { updateAdoptionPanel(currentPanel); }
    }

    protected AsynchronousCall createAsynchronousCall() {
        return new AsynchronousCall() {

            public Object execute() throws Exception {

                // The tab stays disabled until updateUI or onException re-enables it.
                context.disableTab();

                // With no reload requested the result is null, so updateUI keeps the current card
                // but still notifies plugins and re-enables the tab.
                if(shouldReloadCpePanel()) {
                    DocumentProgressTracker tracker = new DocumentProgressTracker();
                    return createCpePanel(tracker);
                }
                return null;
            }

            public void updateUI(Object result) {

                if(result != null) {
                    CpePanel cpePanel = (CpePanel) result;

                    // Listen for changes to the save state.
                    Action changeListener = getView().getActionMap().get(SAVE_ACTION);
                    // The instanceof test also rejects a missing action, so no null listener is
                    // registered.
                    if(changeListener != null && changeListener instanceof PolicyAttributeChangedListener) {
                        cpePanel.addPolicyAttributeChangedListener((PolicyAttributeChangedListener) changeListener);
                    }

                    updateAdoptionPanel(cpePanel);

                    // The editor card exists by this point because updateAdoptionPanel has just
                    // created it if needed.
                    cardLayout.show(cardPanel, CPE_PANEL);

                    cpePanel.requestFocus();
                }

                notifyPluginsOfDocumentChange();

                context.enableTab();
            }

            // Searches the cause chain for a PermissionSecurityException. If one is found the
            // permission card is shown; any other failure shows its stack trace.
            public void onException(Throwable e) {
                context.enableTab();
                PermissionSecurityException permissionException = (PermissionSecurityException) PermissionUtil
                        .getCauseByClass(e, PermissionSecurityException.class);

                if(permissionException != null) {
                    showPermissionErrorPanel(permissionException);
                }
                else
                    showErrorPanel(e);
            }
        };
    }

    /**
     * The first call creates the adoption panel and registers it as the editor card. Later calls
     * dispose the old editor only when a different panel arrives; dispose detaches it through
     * clearCpePanel, and then the new panel is set.
     */
    private void updateAdoptionPanel(CpePanel cpePanel) {
        if(adoptionPanel == null) {
            adoptionPanel = new AdoptionPanel(cpePanel);
            cardPanel.add(CPE_PANEL, adoptionPanel);
        } else {
            // Dispose of the old panel first. Reuse the adoption panel.
            if(cpePanel != getCpePanel()) dispose();
            adoptionPanel.setComponent(cpePanel);
        }
    }

    public boolean shouldNavigate(NavigationObject navObject) {
        return promptAndSave();
    }

    /**
     * Returns true (go ahead) when no editor is open, the document is read-only or nothing is
     * dirty. Cancel or closing the dialog returns false. No calls refreshCpePanel and returns
     * true. Yes saves, and returns true only if the save succeeded and forcedDirty is clear
     * afterwards.
     */
    private boolean promptAndSave() {
        CpePanel cpePanel = getCpePanel();
        if(cpePanel != null) {
            if(!readOnly
                && isPolicyDirty()) {
                int ret = JOptionPaneMultiLine
                        .showConfirmDialog(
                                context.getMainWindow(),
                                I18n.getInstance().getI18n(
                                        "iss.document.unsavedChangesMsg"),
                                I18n.getInstance().getI18n(
                                        "iss.document.unsavedChangesTitle"),
                                JOptionPane.YES_NO_CANCEL_OPTION,
                                JOptionPane.INFORMATION_MESSAGE);

                // workflow if Cancel or 'X' return false (block hist nav)
                if(ret == JOptionPane.CANCEL_OPTION
                        || ret == JOptionPane.CLOSED_OPTION) return false;

                // workflow if NO discard changes and return true (allow hist nav)
                if(ret == JOptionPane.NO_OPTION) {
                    refreshCpePanel();
                    return true;
                }

                // workflow for save changes
                if(ret == JOptionPane.YES_OPTION) {
                    // attempt the save action and as long as there is no invalid content
                    boolean saved = getSaveAction().save();
                    // Checked after the save, so a forced flag that the save did not clear still
                    // blocks navigation.
                    boolean dirty = (this.forcedDirty || !saved);

                    if(!dirty) {
                        cleanUp();
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Hook for the No answer in promptAndSave; the default does nothing, so the edits stay in the
     * editor unless a subclass reloads it.
     */
    protected void refreshCpePanel() {
    }
    
    /**
     * Clears only the forced flag; the editor's own dirty state is untouched.
     */
    public void cleanUp() {
        forcedDirty = false;
    }

    protected SavePolicyAction getSaveAction() {
        return (SavePolicyAction) getView().getActionMap().get(SAVE_ACTION);
    }

    /**
     * Builds a fresh editor from the subclass's CPE parameters and the current readOnly flag.
     */
    protected CpePanel createCpePanel(DocumentProgressTracker tracker) throws ResourceLoadingException {
        return new CpePanel(getResourceLoader(getCpeParams(), readOnly), tracker);
    }

    public byte[] getInitialContent() {
        return initialContent;
    }

    protected void setInitialContent(byte[] initialContent) {
        this.initialContent = initialContent;
    }

    protected abstract String[] getCpeParams();

    protected abstract boolean shouldReloadCpePanel();

    protected abstract SupportDocumentDataStore getSupportDocumentDataStore();

    protected abstract PolicyDataStore createPolicyDataStore();

    public abstract String getPolicyDisplayName();

    public abstract DocumentType getDocumentType();
    
    public abstract String getImportTitle();

    protected void removeOldPanelReferences() {
    }

    protected void notifyPluginsOfDocumentChange() {
    }

    /**
     * Combines the startup arguments, a newly created policy store, a file schema store and the
     * subclass's support document store. It then registers a help URL generator and, under the key
     * managementContext, a context built from the session and tab.
     */
    public AbstractResourceLoader getResourceLoader(String[] params, boolean isReadOnly) throws ResourceLoadingException {
        StartupParameters startUpArgs = getCpeCommandLineParams(context, params, isReadOnly);
        PolicyDataStore pds = createPolicyDataStore();
        SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
        ResourceLoader loader = new ResourceLoader(pds, sds,
                getSupportDocumentDataStore(), startUpArgs);
        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context.getWindowContext()));
        loader.getPluginContext().registerSupportObject(
                "managementContext",
                new SPManagementContext(sitePolicySession, context));
        return loader;
    }

    /**
     * Appends four arguments to a copy of docParams. For example, {"a","b"} becomes
     * {"a","b","--cmlRepository",dir,"--prohibitSaveInvalid",x}, where x is --readOnly or an empty
     * string, so the length is always docParams.length plus 4.
     */
    public static CommandLineStartupParameters getCpeCommandLineParams(TabContext context, String[] docParams, boolean isReadOnly) {
        String[] params = new String[docParams.length + 4];
        System.arraycopy(docParams, 0, params, 0, docParams.length);

        params[docParams.length] = "--cmlRepository";
        params[docParams.length + 1] = context.getSiteProtectorRepository()
                .getCmlRepositoryDir();
        params[docParams.length + 2] = "--prohibitSaveInvalid";
        if(isReadOnly) {
            params[docParams.length + 3] = "--readOnly";
        } else {
            params[docParams.length + 3] = "";
        }
        return new CommandLineStartupParameters(params);
    }

    public static CommandLineStartupParameters getCpeCommandLineParams(TabContext context, DocumentType docType, boolean isReadOnly) {
        return getCpeCommandLineParams(context, docType.getCpeParams(), isReadOnly);

    }

    /**
     * Null until updateAdoptionPanel first runs, and null again after clearCpePanel.
     */
    public CpePanel getCpePanel() {
        if(adoptionPanel != null) {
            return (CpePanel) adoptionPanel.getAdoptedPanel();
        }
        return null;
    }

    protected void clearCpePanel() {
        if(adoptionPanel != null) { adoptionPanel.setComponent(null); }
    }

    /**
     * Removes the editor's plugin context from the session before disposing the editor. The editor
     * is detached only if disposeCpePanel returns true, so an override returning false leaves it
     * adopted.
     */
    public void dispose() {
        CpePanel cpePanel = getCpePanel();
        if(cpePanel != null) {
            sitePolicySession.removePluginContext(cpePanel.getRootPolicyElement().getContext());
            if(disposeCpePanel(cpePanel)) {
                clearCpePanel();
            }
        }
    }

    protected boolean disposeCpePanel(CpePanel cpePanel) {
        cpePanel.dispose();
        return true;
    }

    protected void updateTitle() {
        context.setViewTitle(this);
        titlePanel.setTitleBarText(getTitle());
        titlePanel.setTitleBarIcon(getIcon());
    }

    public void forcePolicyDirty() {
        forcedDirty = true;
    }

    /**
     * The forced flag wins; otherwise the editor's own state decides, and with no editor the
     * result is false.
     */
    public boolean isPolicyDirty() {
        if(forcedDirty) return true;
        if(getCpePanel() != null) {
            return getCpePanel().isPolicyDirty();
        }
        return false;
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public void setSitePolicySession(SitePolicySession session) {
        this.sitePolicySession = session;
    }

    public void updateEditController(TabContext context, byte[] policyContents) {
        replaceContent(policyContents);
    }

    /**
     * The bytes are stored before refresh(), so anything reading getInitialContent during the
     * refresh sees them. The dirty flag is forced last so the replaced content counts as unsaved.
     */
    protected void replaceContent(byte[] policyContent) {
        setInitialContent(policyContent);
        removeOldPanelReferences();
        refresh();
        forcePolicyDirty();
    }

    public abstract DeploymentTarget getDeploymentTarget();

    public SiteMemento getCurrentSite() {
        if(sitePolicySession != null) { return sitePolicySession.getSiteMemento(); }
        return null;
    }

    /**
     * Forwards editor progress to the outer setProgress; the single-argument form passes empty
     * text, and done does nothing because updateUI switches cards instead.
     */
    class DocumentProgressTracker implements CpePanelProgressTracker {
        public void setProgress(int i) {
            AbstractEditPolicyContentController.this.setProgress("", i);
        }

        public void setProgress(String s, int i) {
            AbstractEditPolicyContentController.this.setProgress(s, i);
        }

        public void done() {
        }

    }

    class AdoptionPanel extends JPanel {
        private Component adoptedPanel;

        /**
         * Only stores the panel; it becomes a child in setVisible when the card is shown.
         */
        public AdoptionPanel(Component cpePanel) {
            super(new BorderLayout());
            adoptedPanel = cpePanel;
        }

        /**
         * CardLayout shows a card by calling setVisible(true), which is when the adopted panel is
         * added here.
         */
        public void setVisible(boolean aFlag) {
            if(aFlag) {
                add(adoptedPanel, BorderLayout.CENTER);
            }
            super.setVisible(aFlag);
        }

        /**
         * Accepts null to empty the holder; validate and repaint make the swap visible
         * immediately.
         */
        public void setComponent(Component newPanel) {
            safeRemove(adoptedPanel);
            adoptedPanel = newPanel;
            safeAdd(adoptedPanel, BorderLayout.CENTER);
            validate();
            repaint();
        }

        public Component getAdoptedPanel() {
            return adoptedPanel;
        }

        private void safeRemove(Component component) {
            if(component != null) {
                remove(component);
            }
        }

        private void safeAdd(Component component, Object constraints) {
            if(component != null) add(component, constraints);
        }
    }

    /**
     * Needs an adopted editor whose loader's support document store is a
     * SaveStateSupportDocumentDataStore. The controller marks itself as the state's original
     * controller before handing the state to that store.
     */
    public void setPolicySaveState(PolicySaveState policySaveState) {
        policySaveState.setOriginalController(this);
        ((SaveStateSupportDocumentDataStore) getCpePanel().loader.getSupportDocumentDataStore()).setSaveState(policySaveState);
    }

    public boolean isReadOnly() {
        return readOnly;
    }
}
