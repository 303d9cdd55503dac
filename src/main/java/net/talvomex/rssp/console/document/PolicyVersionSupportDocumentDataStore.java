/*
 * Supplies referenced documents and editor panels for a policy opened in a console session, and
 * saves edited global objects along with it. Documents are matched by type against a map of
 * dependent policy versions and otherwise left to the session-backed parent store. Global-object
 * panels come from the session's shared cache, and their keys are recorded so saveExternalPolicies
 * can later write back dirty ones under the save state handed in through setSaveState. Instances
 * are produced asynchronously by create, which first loads any missing binary data or latest
 * version, then the dependent policies, before calling back.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.StreamPolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class PolicyVersionSupportDocumentDataStore extends SessionSupportDocumentDataStore implements SaveStateSupportDocumentDataStore {
    /**
     * Keys of global-object panels handed out by loadCpePanel; only these are checked for unsaved
     * changes when saving.
     */
    private Set<PolicyKey> externalPolicyTypes = new HashSet<PolicyKey>();
    private Policy primaryPolicy;
    private Map<DocumentTypeMemento, PolicyVersion> dependentPolicies = new HashMap<DocumentTypeMemento, PolicyVersion>();
    private PolicyRepository policyRepository;
    /**
     * Copied onto each dirty global panel's stores before saving, so all of them save against one
     * state; stays null until setSaveState is called.
     */
    private PolicySaveState saveState;

    public PolicyVersionSupportDocumentDataStore(SitePolicySession sitePolicySession, TabContext tabContext, Policy primaryPolicy, Map<DocumentTypeMemento, PolicyVersion> dependentPolicies, PolicyRepository policyRepository) {
        super(sitePolicySession, tabContext);
        this.primaryPolicy = primaryPolicy;
        this.dependentPolicies = dependentPolicies;
        this.policyRepository = policyRepository;
    }

    /**
     * Dependent versions override the parent store; only when no version is registered for the
     * type does the parent's lookup run, and a null from it is returned as null.
     */
    public InputStream load(String documentName, Object[] params) throws IOException {
        DocumentTypeMemento type = new DocumentTypeMemento(params);
        PolicyVersion dependentPolicyVersion = dependentPolicies.get(type);
        if(dependentPolicyVersion != null) {
            return new ByteArrayInputStream(dependentPolicyVersion.getBinaryData().getContent());
        }else {
            InputStream stream = super.load(documentName, params);
            if(stream != null) {
                return stream;
            }
        }
        return null;
    }

    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext pluginContext, CpePanelProgressTracker tracker, StartupParameters parameters) throws IOException, ResourceLoadingException {
        try {
            DocumentTypeMemento typeMemento = new DocumentTypeMemento(descriptor.getNamespace(), descriptor.getSchemaVersion());
            CpePanel dependentPolicyVersion = getDependentPolicyPanel(typeMemento, parameters, tracker);
            if (dependentPolicyVersion != null) {
                return dependentPolicyVersion;
            }
            // Read-only status is decided per document type from the repository owner and the
            // current site's role cache, then passed to the session, which builds or reuses the
            // panel.
            boolean isReadOnly = PermissionUtil.isDocumentReadOnly(context, policyRepository.getOwner(), context.getAppBusinessModel().getRoleCache(context.getCurrentSite()).getDocumentType(typeMemento));
            PolicyKey key = new PolicyKey(typeMemento, this.policyRepository);
            CpePanel cpePanel = sitePolicySession.getGlobalPanel(context, key, tracker, parameters, isReadOnly);
            // Only a panel actually returned is tied to the plugin context and remembered for
            // saving; a null result leaves no trace.
            if(cpePanel!=null) {
                sitePolicySession.addPluginContext(descriptor, pluginContext, this.policyRepository);
                externalPolicyTypes.add(key);
            }
            return cpePanel;
        } catch (ServiceException e) {
            throw new ResourceLoadingException(descriptor.toString(), e.getMessage(), e);
        }

    }

    private CpePanel getDependentPolicyPanel(DocumentTypeMemento typeMemento, StartupParameters parameters, CpePanelProgressTracker tracker) throws ResourceLoadingException {
        // A dependent version gets a new panel on every call rather than a session-cached one.
        PolicyVersion dependentPolicyVersion = dependentPolicies.get(typeMemento);
        if(dependentPolicyVersion != null) {
            return new CpePanel(getResourceLoader(dependentPolicyVersion, parameters), tracker);
        }
        return null;
    }

    /**
     * The nested support store keeps this session, tab and repository but gets an empty dependency
     * map, so documents referenced by the dependent version resolve through the session store or
     * global panels.
     */
    private AbstractResourceLoader getResourceLoader(PolicyVersion dependentPolicyVersion, StartupParameters parameters) throws ResourceLoadingException {
        PolicyDataStore pds = new StreamPolicyDataStore(new ByteArrayInputStream(dependentPolicyVersion.getBinaryData().getContent()), null);
        SchemaDataStore sds = new FileSchemaDataStore(parameters);
        SupportDocumentDataStore sdds = new PolicyVersionSupportDocumentDataStore(sitePolicySession, context, dependentPolicyVersion.getPolicy(), Collections.EMPTY_MAP, this.policyRepository);
        return new ResourceLoader(pds , sds, sdds, parameters);

    }

    public void disposeExternalPolicies() {
        // When the primary policy is itself a global object the session's global panels are left
        // in place; otherwise, a null primary policy included, they are disposed.
        if(primaryPolicy==null || !primaryPolicy.isGlobalObject()) {
            sitePolicySession.disposeGlobalPanels();
        }
    }

    public void saveExternalPolicies() {
        // Only panels still present in the session cache and marked dirty are saved; missing or
        // clean ones are skipped.
        for(PolicyKey key : externalPolicyTypes) {
            CpePanel cpePanel = sitePolicySession.getCachedGlobalPanel(key);
            if(cpePanel!=null) {
                if(cpePanel.isPolicyDirty()) {
                    // The save state is pushed before savePolicy so the write is tracked in the
                    // same state as the primary document.
                    updateSaveState(cpePanel);
                    cpePanel.savePolicy();
                }
            }
        }
    }

    /**
     * Both casts require the panel to have been built with this store class and with
     * PolicyVersionPolicyDataStore; any other store type fails with a ClassCastException.
     */
    private void updateSaveState(CpePanel cpePanel) {
        ((PolicyVersionSupportDocumentDataStore)cpePanel.loader.getSupportDocumentDataStore()).setSaveState(saveState);
        ((PolicyVersionPolicyDataStore)cpePanel.getPolicyDataStore()).setSaveState(saveState);
    }

    public void setSaveState(PolicySaveState saveState) {
        this.saveState = saveState;
    }

    /**
     * Each branch either finishes or loads one missing piece and calls create again: first the
     * binary data, re-entering with the loaded version, then, for a global object lacking a latest
     * version, that version. Only when both are present are dependent policies loaded and the new
     * store delivered through the caller's callback.
     */
    public static void create(final SitePolicySession sitePolicySession, final TabContext context, final PolicyVersion policyVersion, final AsynchronousCallback asynchronousCallback) {
        if(!policyVersion.isBinaryDataLoaded()) {
           loadBinaryData(sitePolicySession, context, policyVersion, asynchronousCallback);
        } else if(policyVersion.getPolicy().isGlobalObject() && policyVersion.getPolicy().getLatestVersion() == null) {
          loadLatestVersion(sitePolicySession, context, policyVersion, asynchronousCallback);
        } else {
                sitePolicySession.loadDependentPolicies(context, policyVersion.getPolicy(), new AsynchronousCallback() {
                     public void dataLoaded(Object data) {
                        // Maps each dependent policy's document type to its latest version; a
                        // later policy of the same type replaces an earlier one.
                        Map<DocumentTypeMemento, PolicyVersion> dependentPoliciesByType = new HashMap<DocumentTypeMemento, PolicyVersion>();
                        List<Policy> dependentPolicies = (List<Policy>) data;
                        for (Policy dependentPolicy : dependentPolicies) {
                             dependentPoliciesByType.put(dependentPolicy.getDocumentTypeMemento(), dependentPolicy.getLatestVersion());
                        }
                        asynchronousCallback.dataLoaded(new PolicyVersionSupportDocumentDataStore(sitePolicySession, context, policyVersion.getPolicy(), dependentPoliciesByType,  policyVersion.getPolicy().getPolicyRepository()));
                    }
                     // Errors are shown in the tab and the caller's callback is not invoked, so
                     // the caller gets no result on failure.
                     public void error(Throwable t) {
                          context.showError(t);
                    }
                });
        }
    }

    private static void loadLatestVersion( final SitePolicySession sitePolicySession, final TabContext context, final PolicyVersion policyVersion,final AsynchronousCallback asynchronousCallback) {
            sitePolicySession.loadLatestVersion(context, policyVersion.getPolicy(), new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    PolicyVersionSupportDocumentDataStore.create(sitePolicySession, context, policyVersion, asynchronousCallback);
                }

                public void error(Throwable t) {
                    context.showError(t);
                }
            });
        }

    private static void loadBinaryData( final SitePolicySession sitePolicySession, final TabContext context, final PolicyVersion policyVersion,final AsynchronousCallback asynchronousCallback) {
        sitePolicySession.loadBinaryData(context, policyVersion, new AsynchronousCallback() {
            public void dataLoaded(Object data) {
                // The loaded version from the callback data replaces the one passed in, so the
                // next create sees its binary data as loaded.
                PolicyVersionSupportDocumentDataStore.create(sitePolicySession, context, (PolicyVersion)data, asynchronousCallback);
            }

            public void error(Throwable t) {
                context.showError(t);
            }
        });
    }

    /**
     * Returns the map itself, not a copy, so changes to it affect later loads.
     */
    public Map<DocumentTypeMemento, PolicyVersion> getDependentPolicies() {
        return dependentPolicies;
    }


    @Override
    public boolean equals(Object o) {
        // Equality depends only on the primary policy and repository; dependent policies, recorded
        // keys and save state are ignored, so two stores opened for the same policy in the same
        // repository compare equal.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolicyVersionSupportDocumentDataStore that = (PolicyVersionSupportDocumentDataStore) o;

        if (policyRepository != null ? !policyRepository.equals(that.policyRepository) : that.policyRepository != null)
            return false;
        if (primaryPolicy != null ? !primaryPolicy.equals(that.primaryPolicy) : that.primaryPolicy != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, each null counted as 0, so equal stores hash
        // alike: result is 31 times the primary hash plus the repository hash.
        int result = primaryPolicy != null ? primaryPolicy.hashCode() : 0;
        result = 31 * result + (policyRepository != null ? policyRepository.hashCode() : 0);
        return result;
    }


}
