/*
 * Shows two policy versions in a read-only comparison view: the last saved version as the base,
 * and a second version, modVersion, taken from the navigation object. Loading chains two
 * support-document stores, fetching the one for modVersion first. The editor panel then gets a
 * primary resource loader and a second loader for modVersion that shares the primary's schema
 * store and startup parameters. A help label above the view names both versions, and the action
 * menu and toolbar stay empty.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.TabContextAsynchronousCallback;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class DiffPolicyContentController extends EditPolicyContentController {
    private PolicyVersion modVersion;
    /**
     * Support documents for modVersion. This is null until the first load in
     * createSupportDocumentDataStore succeeds, and getModResourceLoader reads it.
     */
    private SupportDocumentDataStore modVersionSDDS;
    private JPanel helpTextPanel;
    private JLabel helpLabel = new JLabel();

    public DiffPolicyContentController(String name, TabContext context) {
        super(name, context, true);
        addHelpTextPanel();
    }

    @Override
    public void setViewStateFrom(NavigationObject obj) {
        // The cast requires a DiffPolicyVersionNavObject. modVersion is set before
        // super.setViewStateFrom so it is in place for any loading that call starts. The help text
        // is updated only afterwards, since it also reads the last saved version.
        modVersion = ((DiffPolicyVersionNavObject) obj).getModVersion();
        super.setViewStateFrom(obj);
        updateHelpTextWithPolicyVersions();
    }

    @Override
    protected CpePanel createCpePanel(
            AbstractEditPolicyContentController.DocumentProgressTracker tracker) throws ResourceLoadingException {
        AbstractResourceLoader primaryLoader = getResourceLoader(getCpeParams(), true);
        return new CpePanel(primaryLoader, getModResourceLoader(primaryLoader), tracker);
    }

    /**
     * Builds the loader for modVersion from a policy data store on that version, the primary's
     * schema store and startup parameters, and modVersionSDDS, plus the console's help URL
     * generator.
     */
    public AbstractResourceLoader getModResourceLoader(AbstractResourceLoader primaryLoader) throws ResourceLoadingException {
        PolicyVersionPolicyDataStore pds = new PolicyVersionPolicyDataStore(context, sitePolicySession, modVersion);
        ResourceLoader loader = new ResourceLoader(pds,
                primaryLoader.getSchemaDataStore(), modVersionSDDS, primaryLoader.getStartupParameters());
        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context.getWindowContext()));
        return loader;
    }

    /**
     * The policyVersion argument is held back: the store for modVersion is requested first, and
     * only its dataLoaded starts the normal load for policyVersion with the caller's callback, so
     * that callback runs after both stores exist.
     */
    @Override
    protected void createSupportDocumentDataStore(TabContext context, SitePolicySession sitePolicySession,
                                                  PolicyVersion policyVersion, AsynchronousCallback callback) {

        // Save off the second version for a second Loader
        super.createSupportDocumentDataStore(context, sitePolicySession, modVersion,
                new TabContextAsynchronousCallback(context) {
            @Override
            public void dataLoaded(Object data) {
                modVersionSDDS = (SupportDocumentDataStore) data;
                // Continue on with the standard loading of the first policy version
                DiffPolicyContentController.super.createSupportDocumentDataStore(context, sitePolicySession, policyVersion, callback);
            }
        });
    }

    @Override
    public NavigationObject getCurrentViewOnScreen() {
        // Captures both versions and the session, so navigation can restore the same comparison.
        return new DiffPolicyVersionNavObject(getLastSavedVersion(), modVersion, sitePolicySession);
    }

    @Override
    public String getTitle() {
        return I18n.getInstance().getI18n("iss.document.policy.diff.viewTitle");
    }

    @Override
    public boolean populateActionMenu(JMenu actionMenu) {
        // no actions available for diff view.
        return false;
    }

    @Override
    public void populateToolbar(ViewToolBar viewSpecificToolbar) {
        // do nothing
    }

    private void addHelpTextPanel() {
        helpTextPanel = new JPanel(new GridLayout(1, 1));
        helpTextPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        helpTextPanel.add(helpLabel);
        // Placed in the NORTH area of the inherited policy view panel; the label stays empty until
        // setViewStateFrom fills it.
        policyViewPanel.add(helpTextPanel, BorderLayout.NORTH);
    }

    private void updateHelpTextWithPolicyVersions() {
        helpLabel.setText(I18n.getInstance().getI18n("iss.document.policy.diff.helpText",
                getPolicyHtml(getLastSavedVersion()), getPolicyHtml(modVersion)));
    }

    private String getPolicyHtml(PolicyVersion policyVersion) {
        Icon icon;
        // For an agent-level repository the icon is the role icon of the agent, whose role is cast
        // to Sensor; other repositories use their own icon.
        if (policyVersion.getPolicyRepository().isAgentLevel()) {
            icon = context.getCmlRepository().getRoleIcon(
                    ((Sensor) policyVersion.getPolicyRepository().getAgent().getRole()).getIconName());
        } else {
            icon = policyVersion.getPolicyRepository().getIcon();
        }
        return I18n.getInstance().getI18n("iss.document.policy.htmlDescription",
                policyVersion.getDocumentType().getIcon(context.getCmlRepository()),
                policyVersion,
                icon,
                policyVersion.getPolicyRepository());
    }
}
