/*
 * Builds a CpePanel editor for a policy object of one document type and deployment target. A
 * PolicyVersionTransformationHelper, made once in the constructor, finds the deployed version or
 * generates one. A ResourceLoader is then assembled from a policy data store, a file schema store,
 * a support-document store and startup parameters, and the panel is built on it. Caller-supplied
 * support objects are registered in the loader's plugin context before the panel is constructed.
 * Startup parameters are either passed in or computed on first load from that version's document
 * type, then reused.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.Map;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.document.PolicyObjectPolicyDataStore;
import net.talvomex.rssp.document.PolicyVersionTransformationHelper;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class PolicyObjectCpePanelLoader
{
    /**
     * One helper serves the whole loader: it loads the version, goes to the policy data store, and
     * supplies the deployment target for the support-document store.
     */
    private PolicyVersionTransformationHelper strategy;
    private StartupParameters startupParams;
    private TabContext context;

    /**
     * startupParams may be null, in which case getStartupParameters computes them on first use.
     * The helper is given the role cache of the context's current site.
     */
    public PolicyObjectCpePanelLoader(TabContext context, DocumentTypeMemento docTypeMemento,
                                      DeploymentTarget deploymentTarget, StartupParameters startupParams)
    {
        this.context = context;
        this.startupParams = startupParams;
        strategy = new PolicyVersionTransformationHelper(docTypeMemento,
                                                         deploymentTarget,
                                                         null,
                                                         context.getAppBusinessModel().getRoleCache(
                                                                 context.getCurrentSite()));
    }

    /**
     * Returns null when the helper yields no version. ServiceException from the broker propagates
     * to the caller.
     */
    public CpePanel loadCpePanel(PolicyBroker policyBroker, CpePanelProgressTracker tracker)
            throws ServiceException, ResourceLoadingException
    {
        PolicyVersion policyVersion = strategy.loadDeployedOrGenerate(policyBroker);
        if (policyVersion != null)
        {
            return loadCpePanel(policyVersion, policyBroker, tracker);
        }

        return null;
    }

    private CpePanel loadCpePanel(PolicyVersion policyVersion, PolicyBroker policyBroker, CpePanelProgressTracker tracker)
            throws ResourceLoadingException
    {
        // With no caller support objects, an empty map is passed, so nothing is registered.
        return loadCpePanel(policyVersion, policyBroker, tracker, Collections.<String, Object>emptyMap());
    }

    public CpePanel loadCpePanel(PolicyVersion policyVersion, PolicyBroker policyBroker, CpePanelProgressTracker tracker,
                                 Map<String, Object> supportObjects) throws ResourceLoadingException
    {
        AbstractResourceLoader loader = createResourceLoader(policyVersion, policyBroker);
        // Registration happens before the CpePanel is constructed, so the loader already holds
        // these objects when the panel is built on it.
        registerSupportObjects(loader, supportObjects);
        return new CpePanel(loader, tracker);
    }

    /**
     * Registers the given map of object names to objects as support objects in the given loader.
     */
    private void registerSupportObjects(AbstractResourceLoader loader, Map<String, Object> supportObjects)
    {
        // Each map entry becomes one support object under its key; an empty map registers nothing.
        for (String name : supportObjects.keySet())
        {
            Object obj = supportObjects.get(name);
            loader.getPluginContext().registerSupportObject(name, obj);
        }
    }

    private AbstractResourceLoader createResourceLoader(PolicyVersion policyVersion, PolicyBroker policyBroker)
            throws ResourceLoadingException
    {
        new SitePolicySession(context.getCurrentSite());

        PolicyDataStore policyDataStore = new PolicyObjectPolicyDataStore(context,
                                                                          policyBroker,
                                                                          policyVersion,
                                                                          strategy);
        // The support-document store uses the helper's deployment target, so nested policy objects
        // are resolved for the same target as this panel.
        SupportDocumentDataStore supportDocDataStore =
                new PolicyObjectSupportDocumentDataStore(context, policyBroker, strategy.getDeploymentTarget());

        // The same parameters feed both the file schema store and the ResourceLoader.
        StartupParameters startUpArgs = getStartupParameters(policyVersion);

        ResourceLoader loader = new ResourceLoader(policyDataStore,
                                                   new FileSchemaDataStore(startUpArgs),
                                                   supportDocDataStore, startUpArgs);

        loader.setHelpURLGenerator(new CPEHelpURLGenerator(context.getWindowContext()));

        return loader;
    }

    /**
     * Caches on first call: once set, later versions reuse the first version's parameters even if
     * their document type differs.
     */
    private StartupParameters getStartupParameters(PolicyVersion policyVersion)
    {
        if (startupParams == null)
        {
            startupParams =
                    AbstractEditPolicyContentController.getCpeCommandLineParams(context, policyVersion.getDocumentType().getCpeParams(),
                                                                               false);
        }
        return startupParams;
    }
}
