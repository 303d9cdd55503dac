/*
 * Shows one global object, a policy version, in a CPE panel inside a merge conflict dialog, and
 * writes the panel's edits back into that object. The panel's resource loader reads the object's
 * binary content through a ByteArrayPolicyDataStore and takes support documents from the store
 * given to the constructor. saveGlobalObject saves the panel and copies the store's bytes into the
 * policy version. cleanGlobalObject does the same from a new panel whose loader has no customizer
 * set. Refresh and panel reload are skipped while no global object is set, and the action menu,
 * toolbar and view-state restore do nothing.
 */
package net.talvomex.rssp.console.document;

import javax.swing.JMenu;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * Content controller for global objects on merge conflict dialogs.
 */
public class MergeGlobalObjectContentController extends AbstractEditPolicyContentController {

    /**
     * Global object.
     */
    protected PolicyVersion globalObject;
    /**
     * Support document store returned by getSupportDocumentDataStore, so every ResourceLoader
     * built here uses it for support documents.
     */
    private SupportDocumentDataStore sds;

    /**
     * Constructor.
     * @param name name of the content controller.
     * @param context tab context.
     */
    public MergeGlobalObjectContentController(String name, TabContext context, SitePolicySession session,
                                              PolicyVersion globalObject, SupportDocumentDataStore sds) {

        super(name, context, false);
        this.globalObject = globalObject;
        this.sds = sds;
        // sitePolicySession is an inherited field, assigned directly; refresh and
        // getCurrentViewOnScreen both depend on it.
        sitePolicySession = session;
    }

    /** {@inheritDoc} */
    public NavigationObject getCurrentViewOnScreen() {
        // Builds a new navigation object from the same global object and session on each call,
        // with false as its last argument.
        return new EditPolicyVersionNavObject(globalObject, getSitePolicySession(), false);
    }

    /** {@inheritDoc} */
    public void setViewStateFrom(NavigationObject obj) {
    }

    /** {@inheritDoc} */
    public void refresh() {

        // With no global object there is nothing to load, so the asynchronous call is never
        // scheduled.
        if (globalObject == null) {
            return;
        }

        sitePolicySession.executeAsynchronous(context, createAsynchronousCall());
    }


    /** {@inheritDoc} */
    protected PolicyDataStore createPolicyDataStore() {
        // Each call builds a new store over the global object's binary content; a null
        // globalObject makes this throw a NullPointerException.
        return new ByteArrayPolicyDataStore(context, new ByteArray(globalObject.getBinaryData().getContent()));
    }

    /** {@inheritDoc} */
    public DeploymentTarget getDeploymentTarget() {
        // Unlike getPolicyDisplayName and getDocumentType, this has no null guard and needs a
        // global object to be set.
        return globalObject.getPolicyRepository().getGroup();
    }

    /** {@inheritDoc} */
    public String getPolicyDisplayName() {
        return globalObject == null? "" : globalObject.getDocumentType().getDocumentLabel();
    }

    /** {@inheritDoc} */
    public DocumentType getDocumentType(){
        return globalObject == null? null : globalObject.getDocumentType();
    }

    /** {@inheritDoc} */
    public String getImportTitle() {
        return null;
    }

    /** {@inheritDoc} */
    protected SupportDocumentDataStore getSupportDocumentDataStore(){
        return sds;
    }

    /** {@inheritDoc} */
    protected boolean shouldReloadCpePanel(){
        // Matches the guard in refresh: the panel is reloaded only when there is a global object
        // to show.
        return globalObject != null;
    }

    /** {@inheritDoc} */
    public AbstractResourceLoader getResourceLoader(String[] params, boolean isReadOnly) throws ResourceLoadingException {

        StartupParameters startUpArgs = getCpeCommandLineParams(context, globalObject.getDocumentType().getCpeParams(), false);
        PolicyDataStore pds = createPolicyDataStore();
        // This local sds is a schema store and hides the field of the same name; the field still
        // supplies support documents through getSupportDocumentDataStore on the next line.
        SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
        SupportDocumentDataStore sdds = getSupportDocumentDataStore();
        ResourceLoader loader = new ResourceLoader(pds, sds, sdds, startUpArgs);

        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context.getWindowContext()));
        // The customizer adds hidden merge attributes to each complex type, and it applies only to
        // panels this loader opens.
        loader.getPluginContext().setCustomizer(new MergingComplexTypeCustomizer());

        return loader;
    }

    /** {@inheritDoc} */
    protected String[] getCpeParams(){
        return globalObject.getDocumentType().getCpeParams();
    }

    /**
     * @return PolicyVersion to be used in content controller.
     */
    public PolicyVersion getGlobalObject() {
        return globalObject;
    }

    /** {@inheritDoc} */
    public boolean populateActionMenu(JMenu actionMenu) {
        return false;
    }

    /** {@inheritDoc} */
    public void populateToolbar(ViewToolBar toolbar) {
    }

    /** {@inheritDoc} */
    public void dispose() {
        // The panel reference is cleared only when disposal reports success.
        if (disposeCpePanel(getCpePanel())) {
            clearCpePanel();
        }
    }


    /**
     * Called to get updated global object data from CPE panel.
     * @throws ResourceLoadingException if problem saving global object data.
     */
    public void saveGlobalObject() throws ResourceLoadingException {
        // getCpePanel must return a loaded panel here, because saveDataToGlobalObject dereferences
        // it without a null check.
        CpePanel cpePanel = getCpePanel();
        saveDataToGlobalObject(cpePanel, globalObject);
    }

    /**
     * Replaced the global object content within resource loader with a new set of content for the
     * schema of this global object type that has been cleaned.
     * @throws ResourceLoadingException
     */
    public void cleanGlobalObject() throws ResourceLoadingException {
        // Builds the same loader as getResourceLoader but sets no MergingComplexTypeCustomizer, so
        // the schema lacks the hidden merge attributes.
        StartupParameters startUpArgs = getCpeCommandLineParams(context, globalObject.getDocumentType().getCpeParams(), false);
        PolicyDataStore pds = createPolicyDataStore();
        SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
        SupportDocumentDataStore sdds = getSupportDocumentDataStore();
        ResourceLoader loader = new ResourceLoader(pds, sds, sdds, startUpArgs);

        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context.getWindowContext()));

        // The panel is built only to save through it; its saved content then replaces the global
        // object's content.
        CpePanel cleanXmlPanel = new CpePanel(loader);
        saveDataToGlobalObject(cleanXmlPanel, globalObject);
    }

    /**
     * @return true if global object data is valid against schema, false otherwise.
     */
    public boolean isValid() {
        CpePanel view = getCpePanel();
        // A missing panel counts as invalid.
        return view != null && view.isPolicyValid();
    }

    private void saveDataToGlobalObject(CpePanel cpePanel, PolicyVersion spObject) {
        // Saving first puts the panel's edits into its data store before the store is read.
        cpePanel.savePolicy();
        // The cast holds for panels whose loaders are built here, since those use
        // ByteArrayPolicyDataStore; any other store would throw ClassCastException.
        ByteArrayPolicyDataStore pds =  (ByteArrayPolicyDataStore) cpePanel.getPolicyDataStore();
        spObject.setContent(pds.getContent());
    }
}
