/*
 * Supplies support documents and nested editor panels for policy objects within one deployment
 * target. load asks the parent store first; when that returns null, it loads the deployed policy
 * version for the document type named by params and streams its binary content. loadCpePanel
 * builds a panel per document type through PolicyObjectCpePanelLoader and caches it, so
 * descriptors with the same namespace and schema version share one panel. saveExternalPolicies and
 * disposeExternalPolicies act on every cached panel, and dispose also empties the cache. Equality
 * and hash code depend only on the deployment target.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.NullCpePanelProgressTracker;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.document.PolicyVersionTransformationHelper;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Special implementation of the SupportDocumentDataStore interface that operates in the context
 * of policy objects and how they interact with each other in policies.
 */
public class PolicyObjectSupportDocumentDataStore extends AbstractSupportDocumentDataStore
{
    /**
     * Keyed by namespace plus schema version; an entry is added only when a panel was actually
     * built.
     */
    private Map<DocumentTypeMemento, CpePanel> cpePanelCache = new HashMap<DocumentTypeMemento, CpePanel>();
    private DeploymentTarget deploymentTarget;

    public PolicyObjectSupportDocumentDataStore(TabContext context, PolicyBroker policyBroker, DeploymentTarget deploymentTarget)
    {
        super(policyBroker, context);
        this.deploymentTarget = deploymentTarget;
    }

    /**
     * Loads the plugin for a policy descriptor, caching the loaded panel per document type.
     */
    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext context, CpePanelProgressTracker tracker,
                                 StartupParameters parameters) throws IOException, ResourceLoadingException
    {
        // Two descriptors with equal namespace and schema version map to the same key and thus the
        // same cached panel.
        DocumentTypeMemento docTypeMemento = new DocumentTypeMemento(descriptor.getNamespace(), descriptor.getSchemaVersion());

        if (!cpePanelCache.containsKey(docTypeMemento))
        {
            PolicyObjectCpePanelLoader panelLoader =
                    new PolicyObjectCpePanelLoader(this.context, docTypeMemento, deploymentTarget, null);
            try
            {
                CpePanel cpePanel = panelLoader.loadCpePanel(policyBroker, new NullCpePanelProgressTracker());
                // A null panel is returned but not cached, so the next call for that type tries to
                // load again.
                if (cpePanel != null)
                {
                    cpePanelCache.put(docTypeMemento, cpePanel);
                }
                return cpePanel;
            }
            catch (ServiceException e)
            {
                // The broker failure is rethrown as a ResourceLoadingException named after the
                // descriptor, keeping the original as cause.
                throw new ResourceLoadingException(descriptor.toString(), e.getMessage(), e);
            }
        }
        else
        {
            return cpePanelCache.get(docTypeMemento);
        }
    }

    @Override
    public InputStream load(String documentName, Object[] params) throws IOException
    {
        // The parent store wins; the deployed-policy fallback runs only when it returns null.
        InputStream stream = super.load(documentName, params);

        if (stream != null)
        {
            return stream;
        }
        else
        {
            // params are turned into a DocumentTypeMemento, and a fresh helper is made per call,
            // so nothing from this path is cached.
            PolicyVersionTransformationHelper strategy =
                    new PolicyVersionTransformationHelper(new DocumentTypeMemento(params),
                                                          deploymentTarget,
                                                          null,
                                                          context.getAppBusinessModel().getRoleCache(context.getCurrentSite()));

            try
            {
                // force upgrade policy version to deployed object
                PolicyVersion policyVersion = strategy.loadDeployed(getPolicyBroker(), true);
                // No deployed version means the document is reported as absent by returning null.
                if (policyVersion == null)
                {
                    return null;
                }

                // The whole binary content is wrapped in memory as the returned stream.
                return new ByteArrayInputStream(policyVersion.getBinaryData().getContent());
            }
            catch (ServiceException e)
            {
                // Wrapped so the failure fits load's IOException signature, keeping the message
                // and cause.
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    @Override
    public void saveExternalPolicies()
    {
        // Only panels reporting unsaved changes are saved; clean ones are left alone.
        for (CpePanel cpePanel : cpePanelCache.values())
        {
            if (cpePanel.isPolicyDirty())
            {
                cpePanel.savePolicy();
            }
        }
    }

    @Override
    public void disposeExternalPolicies()
    {
        // Panels are disposed before the cache is cleared, so a later loadCpePanel builds fresh
        // panels instead of returning disposed ones.
        for (CpePanel cpePanel : cpePanelCache.values())
        {
            cpePanel.dispose();
        }

        cpePanelCache.clear();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        PolicyObjectSupportDocumentDataStore that = (PolicyObjectSupportDocumentDataStore) o;

        // Stores for the same deployment target, or both with a null target, compare equal
        // whatever their cached panels or context.
        if (deploymentTarget != null ? !deploymentTarget.equals(that.deploymentTarget) : that.deploymentTarget != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // A null target hashes to 0, matching equals where two null targets are equal.
        return deploymentTarget != null ? deploymentTarget.hashCode() : 0;
    }
}
