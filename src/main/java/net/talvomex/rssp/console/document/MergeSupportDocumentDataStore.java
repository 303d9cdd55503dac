package net.talvomex.rssp.console.document;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.CpePanel;
import net.talvomex.cpe.CpePanelProgressTracker;
import net.talvomex.cpe.FileSchemaDataStore;
import net.talvomex.cpe.PluginContext;
import net.talvomex.cpe.PolicyDescriptor;
import net.talvomex.cpe.ResourceLoader;
import net.talvomex.cpe.SchemaDataStore;
import net.talvomex.cpe.StartupParameters;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.PolicyVersion;

/**
 * A {@link net.talvomex.cpe.SupportDocumentDataStore} which opens merged documents from
 * their own content and passes all other calls on to a wrapped data store.
 */
public class MergeSupportDocumentDataStore implements SupportDocumentDataStore {

    /**
     * TabContext passed to the policy data stores created here.
     */
    TabContext context;

    /**
     * SupportDocumentDataStore all calls to this data store not set up for merge are
     * passed up to.
     */
    SupportDocumentDataStore wrappedDocuments;

    /**
     * Documents merged up to the parent repository as part of this merge.
     */
    Map<DocumentTypeMemento, PolicyVersion> mergedDocuments;

    /**
     * CpePanels created to open up support documents; disposed together with
     * the external policies.
     */
    Set<CpePanel> cpePanelsCreated = new HashSet<CpePanel>();

    /**
     * MergeSupportDocumentDataStore constructor.
     * @param context TabContext passed to the policy data stores created here.
     * @param wrappedDocuments SupportDocumentDataStore all calls to this data store not set up
     * for merge are passed up to.
     * @param mergedDocuments Documents merged up to the parent repository as part of this merge.
     */
    public MergeSupportDocumentDataStore(TabContext context, SupportDocumentDataStore wrappedDocuments,
            Set<PolicyVersion> mergedDocuments) {
        this.context = context;
        this.wrappedDocuments = wrappedDocuments;
        // Keyed by document type memento, so two merged documents of the same namespace and schema
        // version keep only the last one.
        this.mergedDocuments = new HashMap<DocumentTypeMemento, PolicyVersion>();
        for(PolicyVersion document : mergedDocuments) {
            this.mergedDocuments.put(document.getDocumentTypeMemento(), document);
        }
    }

    /** {@inheritdoc} */
    public InputStream load(String documentName, Object[] params) throws IOException {
        return wrappedDocuments.load(documentName, params);
    }

    /** {@inheritdoc} */
    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext context,
                                 CpePanelProgressTracker tracker, StartupParameters parameters)
            throws IOException, ResourceLoadingException {

        // Builds the same key as the constructor from namespace and schema version, so a requested
        // support document matches a merged one only when both agree.
        DocumentTypeMemento docTypeMemento = new DocumentTypeMemento(descriptor.getNamespace(),
                descriptor.getSchemaVersion());

        if (mergedDocuments.containsKey(docTypeMemento)) {
            // Merged documents open from their own bytes, with this store as support store, so
            // their references also resolve against other merged documents.
            CpePanel panel =
                new CpePanel(getResourceLoader(mergedDocuments.get(docTypeMemento), parameters));
            // Tracked so disposeExternalPolicies can release panels that the wrapped store never
            // saw.
            cpePanelsCreated.add(panel);
            return panel;
        } else {
            return wrappedDocuments.loadCpePanel(descriptor, context, tracker, parameters);
        }
    }

    /** {@inheritdoc} */
    public void save(String documentName, Object[] params, byte[] contents) throws IOException {
        wrappedDocuments.save(documentName, params, contents);
    }

    /** {@inheritdoc} */
    public void saveExternalPolicies() {
        wrappedDocuments.saveExternalPolicies();
    }

    /** {@inheritdoc} */
    public void disposeExternalPolicies() {
        // Panels created here are disposed and forgotten before the wrapped store disposes its
        // own, so a second call does not dispose them twice.
        for (CpePanel panel : cpePanelsCreated) {
            panel.dispose();
        }
        cpePanelsCreated.clear();
        wrappedDocuments.disposeExternalPolicies();
    }

    /** {@inheritdoc} */
    public boolean shouldPropagateExternalDocumentDirtiness() {
        return wrappedDocuments.shouldPropagateExternalDocumentDirtiness();
    }

    private ResourceLoader getResourceLoader(PolicyVersion policy, StartupParameters startUpArgs)
            throws ResourceLoadingException {

        SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
        ByteArrayPolicyDataStore pds = new ByteArrayPolicyDataStore(context,
                new ByteArray(policy.getBinaryData().getContent())
                );
        return new ResourceLoader(pds, sds, this, startUpArgs);
    }

}
