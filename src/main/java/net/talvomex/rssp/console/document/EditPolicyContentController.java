/*
 * Edits the content of one policy version in a CPE panel. Global objects go through the site
 * policy session's shared global panels, and other policies go through the superclass. The version
 * comes from the PolicyVersionPolicyDataStore, so getPolicy, getLastSavedVersion and the accessors
 * built on them return null until setViewStateFrom or createPolicyDataStore creates that store.
 * refresh loads the binary data and then the support document store, each through a callback that
 * re-enters refresh, and finally runs the call from createAsynchronousCall. setViewStateFrom
 * switches to the version in a navigation object, and updateVersionAndListeners re-attaches a
 * listener that retitles the view and can deploy the new version.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RefreshAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TabContextAsynchronousCallback;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ReferenceProxy;
import net.talvomex.rssp.utils.ReferenceUpdateListener;

public class EditPolicyContentController extends AbstractEditPolicyContentController {

    /**
     * getLastSavedVersion reads through this store, so replacing it changes which version the
     * whole controller edits.
     */
    private PolicyVersionPolicyDataStore policyDataStore;
    /**
     * Created once and reused, so removePolicyListener detaches exactly the instance that
     * addPolicyListener registered.
     */
    private ReferenceUpdateListener policyListener;
    /**
     * Stays null until the creation step in refresh completes; setViewStateFrom resets it so that
     * the next refresh builds a store for the new version.
     */
    private SupportDocumentDataStore supportDocumentDataStore;

    public EditPolicyContentController(String factoryName, TabContext context, boolean showTitle) {
        super(factoryName, context, showTitle);
        // createActions uses getView() and context, so it runs only after the superclass
        // constructor has returned.
        createActions();
    }

    public EditPolicyContentController(String factoryName, TabContext context) {
        // Shows the title by default.
        this(factoryName, context, true);
    }

    /**
     * Only global objects are refreshed here, and they are handed the current data store, which
     * createPolicyDataStore may rebuild if import content is pending.
     */
    protected void refreshCpePanel() {
        try {
            if (getPolicy().isGlobalObject()) {
                getSitePolicySession().refreshGlobalPanel(context, createPolicyDataStore(), readOnly);
            }
        } catch (ResourceLoadingException e) {
            context.showError(e);
        }
    }

    protected void createActions() {
        getView().getActionMap().put("iss.menu.view.refresh", new RefreshAction(context, createAsynchronousCall()) {
            public void actionPerformed(ActionEvent ev) {
                CpePanel cpePanel = getCpePanel();
                // With unsaved changes in the panel, any answer other than yes cancels the
                // refresh, including closing the dialog.
                if (cpePanel != null && isPolicyDirty()) {
                    int option = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
                            I18n.getInstance().getI18n("iss.document.refreshDirty.message"),
                            I18n.getInstance().getI18n("iss.document.refreshDirty.title"),
                            JOptionPane.YES_NO_OPTION,
                            JOptionPane.WARNING_MESSAGE);
                    if (option != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
                // Discards the session's global panel entry for this policy before the inherited
                // refresh runs.
                getSitePolicySession().removeGlobalPanel(getPolicy());
                super.actionPerformed(ev);
            }
        });

        // Each action is given this controller so it can reach the policy version being edited.
        getView().getActionMap().put("save", new SavePolicyAction(I18n.getInstance().getI18n("iss.document.save"), context, this));
        getView().getActionMap().put("iss.document.import", new ImportPolicyContentAction(context, this));
        getView().getActionMap().put("iss.document.export", new ExportPolicyObjectFromEditorAction(context, this));
        getView().getActionMap().put("iss.document.report", new SavePolicyAsXmlReportFromEditorAction(context, this));
    }

    /**
     * Returns null when no version is loaded; otherwise the title is formatted from the version's
     * text and its policy repository.
     */
    public String getTitle() {
        return getLastSavedVersion() == null ? null : I18n.getInstance().getI18n("iss.document.policy.edit.title",
                getLastSavedVersion().toString(),
                getLastSavedVersion().getPolicy().getPolicyRepository());
    }

    public Icon getIcon() {
        // The icon lookup needs the context's repository, while getIconName below does not.
        return getPolicy() != null ? getPolicy().getDocumentType().getIcon(context.getCmlRepository()) : null;
    }

    public String getIconName() {
        return getPolicy() != null ? getPolicy().getDocumentType().getIconName() : null;
    }


    protected String[] getCpeParams() {
        return getPolicy().getDocumentType().getCpeParams();
    }


    public void refresh() {

        // don't do anything if we aren't editing a version
        if (getLastSavedVersion() == null) {
            return;
        }

        // if the binary data hasn't been loaded, do that first
        if (!getLastSavedVersion().isBinaryDataLoaded()) {
            // Once the data arrives the callback re-enters refresh, which then falls through to
            // the next branch; each pass advances exactly one stage.
            sitePolicySession.loadBinaryData(context, getLastSavedVersion(), new TabContextAsynchronousCallback(context) {
                public void dataLoaded(Object data) {
                    refresh();
                }
            });
        }

        // if the binary data has been loaded but we don't have a data 
        // store...
        else if (supportDocumentDataStore == null) {
            createSupportDocumentDataStore(context, sitePolicySession,
                    getLastSavedVersion(), new TabContextAsynchronousCallback(context) {
                public void dataLoaded(Object data) {
                    // The store is kept before re-entering refresh, so the third pass reaches
                    // executeAsynchronous instead of creating it again.
                    supportDocumentDataStore = (SupportDocumentDataStore) data;
                    refresh();
                }
            });
        }

        // otherwise we're good to go...
        else {

            sitePolicySession.executeAsynchronous(context, createAsynchronousCall());
        }
    }

    protected CpePanel createCpePanel(DocumentProgressTracker tracker) throws ResourceLoadingException {

        CpePanel cpePanel = null;
        if (isGlobalObject()) {
            // The global branch uses the session's shared panel with an empty parameter map and
            // registers its plugin context against the last saved version.
            cpePanel = sitePolicySession.getGlobalPanel(context, (PolicyVersionPolicyDataStore) createPolicyDataStore(),
                    tracker, Collections.EMPTY_MAP, readOnly);
            sitePolicySession.addGlobalObjectPluginContext(cpePanel.getRootPolicyElement().getContext(), getLastSavedVersion());
        } else {
            cpePanel = super.createCpePanel(tracker);
        }

        // provide this cpe panel with a link to the editor so it can
        // notify us that the policy has changed
        ((PolicyVersionPolicyDataStore) cpePanel.getPolicyDataStore()).setEditController(this);
        return cpePanel;
    }

    protected PolicyDataStore createPolicyDataStore() {

        // The store is rebuilt when none exists or when import content is pending. The content is
        // cleared afterwards: after setInitialContent(bytes), the first call builds a store from
        // those bytes and the second call returns the same store.
        if (policyDataStore == null || getInitialContent() != null) {

            policyDataStore = new PolicyVersionPolicyDataStore(context, getSitePolicySession(), getLastSavedVersion(), getInitialContent());
            setInitialContent(null);
        }

        return policyDataStore;
    }

    public String getPolicyDisplayName() {
        // Returns an empty string rather than null when no version is loaded.
        return getLastSavedVersion() == null ? "" : getLastSavedVersion().toString();
    }


    public DocumentType getDocumentType() {
        return getPolicy() == null ? null : getPolicy().getDocumentType();
    }

    public String getImportTitle() {
        return I18n.getInstance().getI18n("iss.document.import.newVersion.title", new Object[]{getPolicy()});
    }

    public void dispose() {
        // The listener is removed before the superclass disposes, so the policy proxy stops
        // calling updateTitle on this controller.
        removePolicyListener();
        super.dispose();
    }


    protected boolean disposeCpePanel(CpePanel cpePanel) {
        if (isGlobalObject()) {
            // For global objects the session disposes its global panels, not just the one passed
            // in, and reports the result.
            return sitePolicySession.disposeGlobalPanels();
        } else {
            return super.disposeCpePanel(cpePanel);
        }
    }

    public DeploymentTarget getDeploymentTarget() {
        // The target is the owner of the policy's repository.
        return getPolicy() == null ? null :
                getPolicy().getPolicyRepository().getOwner();
    }

    protected SupportDocumentDataStore getSupportDocumentDataStore() {
        return supportDocumentDataStore;
    }

    protected void createSupportDocumentDataStore(TabContext context, SitePolicySession sitePolicySession,
                                                  PolicyVersion policyVersion, AsynchronousCallback callback) {
        // Agent-level policies get a sandbox store built on the spot and passed straight to the
        // callback. Other policies delegate to PolicyVersionSupportDocumentDataStore.create with
        // the same callback.
        if (policyVersion.getPolicy().isAgentLevel()) {
            callback.dataLoaded(new SandboxSupportDocumentDataStore(context, sitePolicySession,
                    policyVersion.getPolicyRepository().getAgent()));
        } else {
            PolicyVersionSupportDocumentDataStore.create(sitePolicySession, context, policyVersion, callback);
        }
    }

    public NavigationObject getCurrentViewOnScreen() {
        // Carries no initial content, so comparing it with another navigation object tests only
        // the version, the session and read-only mode.
        return new EditPolicyVersionNavObject(getLastSavedVersion(), sitePolicySession, readOnly);
    }

    public void setViewStateFrom(NavigationObject obj) {

        // Navigation objects for other views are ignored.
        if (!(obj instanceof EditPolicyVersionNavObject)) {
            return;
        }

        EditPolicyVersionNavObject navObj = (EditPolicyVersionNavObject) obj;


        // A different version, session or read-only flag switches the view. Import content alone
        // does not count, because equals ignores it, so the same view with content takes the
        // import branch below.
        if (!obj.equals(getCurrentViewOnScreen())) {
            sitePolicySession = navObj.getSitePolicySession();
            supportDocumentDataStore = null;
            policyDataStore = new PolicyVersionPolicyDataStore(context, navObj.getSitePolicySession(),
                    navObj.getPolicyVersion(), navObj.getInitialContent());
            // The new store is already installed, so getLastSavedVersion here returns the incoming
            // version.
            updateVersionAndListeners(getLastSavedVersion(), policyDataStore.getSaveState());
            readOnly = navObj.isReadOnly();

            // if the policy has no id yet, or if we have content to import,
            // force the policy dirty flag to true so that the content
            // can be saved.
            if (getPolicy().getId() == null || navObj.getInitialContent() != null) {
                forcePolicyDirty();
            }

            updateTitle();

            // refresh then loads the binary data and the support store for the new version before
            // running the call.
            refresh();
        } else if (navObj.getInitialContent() != null) {

            // if we're in the middle of editing the object, ask the user 
            // if they want to import the object anyway. Otherwise just
            // go ahead and import it. 
            if (getCpePanel() == null ||
                    !getCpePanel().isPolicyDirty() ||
                    promptContinueImport()) {
                // replaceContent also re-attaches the policy listener.
                replaceContent(navObj.getInitialContent());
            }
        }
    }

    private boolean promptContinueImport() {
        int ret = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
                I18n.getInstance().getI18n("iss.document.continueImportMsg"),
                I18n.getInstance().getI18n("iss.document.continueImportTitle"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.INFORMATION_MESSAGE);

        // Only an explicit yes continues the import; no, or closing the dialog, returns false.
        if (ret == JOptionPane.YES_OPTION) {
            return true;
        }
        return false;
    }

    protected void updateVersionAndListeners(PolicyVersion newVersion, PolicySaveState saveState) {

        // Nothing happens while the site is disconnecting, including no listener changes and no
        // deployment.
        if (!isSiteDisconnecting()) {
            // The listener is detached first and re-attached afterwards, so the policy holds a
            // single registration across the update.
            removePolicyListener();

            updateLastSavedPolicyVersion(newVersion);

            // Registers this editor's panel as the session's global panel only when the new
            // version is global and the panel is not already the direct edit of the cached one.
            // That check compares the hash code of the data store.
            if (getCpePanel() != null &&
                    newVersion.isGlobalObjectVersion() &&
                    !sitePolicySession.isDirectEditOfGlobalPanel(getCpePanel().getPolicyDataStore().hashCode(),
                            sitePolicySession.getCachedGlobalPanel(newVersion.getPolicy().getKey()))) {
                sitePolicySession.setGlobalPanel(getLastSavedVersion().getPolicy(), getCpePanel());
                sitePolicySession.addGlobalObjectPluginContext(getCpePanel().getRootPolicyElement().getContext(), getLastSavedVersion());
            }

            addPolicyListener();

            if (saveState.shouldDeploy()) {

                // A policy without an id has no recorded usages, so it is deployed to an empty
                // target set. Otherwise the targets come from the usages of the last saved
                // version.
                if (getLastSavedVersion().getPolicy().getId() == null) {
                    this.deployPolicy(new HashSet(), newVersion);
                } else {
                    getUsages(getLastSavedVersion(), newVersion);
                }
            }
        }
    }

    private void removePolicyListener() {

        Policy policy = getPolicy();
        // Only ReferenceProxy policies accept listeners; the instanceof test also excludes null.
        if (policy != null && policy instanceof ReferenceProxy) {
            ((ReferenceProxy) policy).removeListener(policyListener);
        }
    }

    private void addPolicyListener() {
        Policy policy = getPolicy();
        if (policy != null && policy instanceof ReferenceProxy) {
            ((ReferenceProxy) policy).addListener(getPolicyReferenceListener());
        }
    }

    private ReferenceUpdateListener getPolicyReferenceListener() {
        if (policyListener == null) {
            policyListener = new ReferenceUpdateListener() {
                public void referenceUpdated(Object reference) {
                    // Each reference update only retitles the view.
                    trace.debug("reference updated for policy: " + getPolicy());
                    updateTitle();
                }
            };
        }
        return policyListener;
    }

    /**
     * Delegates out to the site policy session for global objects.
     */
    protected void removeOldPanelReferences() {
        // Only global objects keep a panel reference in the session.
        if (isGlobalObject()) {
            sitePolicySession.removeGlobalPanel(getLastSavedVersion().getPolicy());
        }
    }

    protected void notifyPluginsOfDocumentChange() {
        if (isGlobalObject()) {
            sitePolicySession.notifyPluginsOfDocumentChange(getDocumentType().getTypeMemento(),
                    getLastSavedVersion().getPolicyRepository());
        }
    }


    protected boolean isGlobalObject() {
        // Whether an object is global is decided by the saved version, not by the policy.
        return getLastSavedVersion().isGlobalObjectVersion();
    }


    protected boolean shouldReloadCpePanel() {
        // The panel reloads only once a version, and therefore a policy, is loaded.
        return getPolicy() != null;
    }


    public void updateLastSavedPolicyVersion(PolicyVersion latestVersion) {
        // The argument is not used: the method clears the forced-dirty flag and re-enables saving.
        forcedDirty = false;
        getSaveAction().setEnabled(true);
    }

    public Policy getPolicy() {
        return getLastSavedVersion() != null ? getLastSavedVersion().getPolicy() : null;
    }

    public PolicyVersion getLastSavedVersion() {
        return policyDataStore != null ? policyDataStore.getLastSavedVersion() : null;
    }


    protected void replaceContent(byte[] policyContent) {
        super.replaceContent(policyContent);
        addPolicyListener();
    }

    public void getUsages(PolicyVersion originalVersion, final PolicyVersion newVersion) {

        sitePolicySession.findUsages(context, originalVersion, new AsynchronousCallback() {
            public void dataLoaded(Object data) {

                List<List> usages = (List) data;
                // Only the first list of the findUsages result is read, as the deployments of the
                // original version.
                List<PolicyDeployment> deployments = usages.get(0);
                Set<DeploymentTarget> deploymentTargets = new HashSet();

                for (Iterator iterator = deployments.iterator(); iterator.hasNext();) {
                    PolicyDeployment policyDeployment = (PolicyDeployment) iterator.next();
                    // The targets are collected into a set, so two deployments on the same target
                    // yield that target once.
                    deploymentTargets.add(policyDeployment.getDeploymentTarget());
                }
                deployPolicy(deploymentTargets, newVersion);
            }

            public void error(Throwable t) {
                // A lookup failure is shown to the user and nothing is deployed.
                context.showError(t);
            }
        });

    }

    public void deployPolicy(Set targets, PolicyVersion newVersion) {

        // The job deploys the single new version to every target, using the session's agent
        // version and mode.
        DeploymentJob deployJob = new DeploymentJob(targets, Collections.singleton(newVersion),
                sitePolicySession.getAgentVersionAndMode());
        // The operator is cast to the policy deployment type and given the session before
        // editCommand is called.
        AbstractPolicyDeploymentCommandOperator operator = (AbstractPolicyDeploymentCommandOperator) deployJob.getCommandOperator();
        operator.setSitePolicySession(sitePolicySession);
        operator.editCommand(context, deployJob);
    }

    public void versionUpdated() {
        // A version change only refreshes the title.
        updateTitle();
    }


}
