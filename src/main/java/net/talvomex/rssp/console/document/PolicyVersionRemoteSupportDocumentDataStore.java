/*
 * Resolves the documents and editor panels that a policy refers to on the server side, where save
 * calls store nothing. load checks in order: the agent-manager list name yields an empty
 * properties document, then a dependent policy version matched by document type from the map given
 * at construction, then the repository's global object fetched through a new PolicyBrokerImpl.
 * loadCpePanel follows the same order without the first step, building global-object panels
 * read-only and caching them by type and repository. Nested loaders get a fresh store of this
 * class with no dependent policies, so deeper references resolve only to global objects.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.CommandLineStartupParameters;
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
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.util.XmlUtil;

import org.jdom.Element;

public class PolicyVersionRemoteSupportDocumentDataStore implements SupportDocumentDataStore {
    private static final String DOWNLOAD_PROPERTIES = "net.talvomex.rssp.console.ConsoleDocumentLoadingStrategy.DOWNLOAD_PROPERTIES";
    private static final String AGENT_MANAGERS_LIST = "DcProperties.list";

    private Set<PolicyKey> externalPolicyTypes = new HashSet<PolicyKey>();
    private Policy primaryPolicy;
    private PolicyRepository policyRepository;
    private Policy globalObject;
    /**
     * Keyed by document type, each value is the version whose bytes are served for that type. The
     * constructor replaces this initial map with the caller's map, keeping the reference rather
     * than a copy.
     */
    private Map<DocumentTypeMemento, PolicyVersion> dependentPolicies = new HashMap<DocumentTypeMemento, PolicyVersion>();
    /**
     * Panels built for global objects, keyed by type and repository, so repeated requests for one
     * type in this store reuse a single panel.
     */
    private Map<PolicyKey, CpePanel> globalPanelCache = new HashMap<PolicyKey, CpePanel>();

    public PolicyVersionRemoteSupportDocumentDataStore(Policy primaryPolicy, Map<DocumentTypeMemento, PolicyVersion> dependentPolicies, PolicyRepository policyRepository) {
        this.primaryPolicy = primaryPolicy;
        this.dependentPolicies = dependentPolicies;
        this.policyRepository = policyRepository;
    }

    /**
     * Maps each dependent policy's document type to its latest version; if two policies share a
     * type, the later one in the list wins. The primary policy and repository both come from the
     * given version.
     */
    public static PolicyVersionRemoteSupportDocumentDataStore create(List<Policy> dependentPolicies, PolicyVersion policyVersion, Policy globalObject) {
        Map<DocumentTypeMemento, PolicyVersion> dependentPoliciesByType = new HashMap<DocumentTypeMemento, PolicyVersion>();
        for (Policy dependentPolicy : dependentPolicies) {
            dependentPoliciesByType.put(dependentPolicy.getDocumentTypeMemento(), dependentPolicy.getLatestVersion());
        }
        return new PolicyVersionRemoteSupportDocumentDataStore(policyVersion.getPolicy(), dependentPoliciesByType, policyVersion.getPolicy().getPolicyRepository());
    }

    public InputStream load(String documentName, Object[] params) throws IOException {
        try {
            // The agent-manager list is answered before params are read, so that name never
            // reaches the type lookup.
            byte[] contents = loadAgentManagerProperties(documentName);
            if(contents != null) {
                return new ByteArrayInputStream(contents);
            }
            // params are turned into a document type, and a version registered for that type is
            // served before any server lookup.
            DocumentTypeMemento type = new DocumentTypeMemento(params);
            PolicyVersion dependentPolicyVersion = dependentPolicies.get(type);
            if(dependentPolicyVersion != null) {
                return new ByteArrayInputStream(dependentPolicyVersion.getBinaryData().getContent());              
            }
            // No dependent version matched, so the repository's global object of this type is
            // fetched; when there is none, null is returned rather than an empty stream.
            PolicyBroker policyBroker = new PolicyBrokerImpl();
            Policy globalObject = policyBroker.getGlobalObject(type, this.policyRepository);
            if(globalObject == null) {
                return null;
            }
            return new ByteArrayInputStream(globalObject.getLatestVersion().getBinaryData().getContent());
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public CpePanel loadCpePanel(PolicyDescriptor descriptor, PluginContext pluginContext, CpePanelProgressTracker tracker, StartupParameters parameters) throws IOException, ResourceLoadingException {
        // Dependent versions take precedence, and a panel for one is built anew on each call
        // without caching.
        DocumentTypeMemento typeMemento = new DocumentTypeMemento(descriptor.getNamespace(), descriptor.getSchemaVersion());
        CpePanel dependentPolicyVersion = getDependentPolicyPanel(typeMemento, parameters, tracker);
        if (dependentPolicyVersion != null) {
            return dependentPolicyVersion;
        }
        PolicyKey key = new PolicyKey(typeMemento, this.policyRepository);
        // A cache hit skips the broker entirely. On a miss the global object is fetched into the
        // globalObject field and its panel is opened read-only and cached; when the repository has
        // no such object, null is returned and nothing is cached, so the next call asks again.
        CpePanel cpePanel = globalPanelCache.get(key);
        if(cpePanel==null) {
            boolean isReadOnly = true;
            try {
                PolicyBroker policyBroker = new PolicyBrokerImpl();
                globalObject = policyBroker.getGlobalObject(typeMemento, this.policyRepository);
                if(globalObject!=null) {
                    cpePanel = new CpePanel(getResourceLoader(globalObject, isReadOnly, Collections.EMPTY_MAP, null), tracker);
                    globalPanelCache.put(key, cpePanel);
                }else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return cpePanel;
            }
        }
        return cpePanel;

    }

    public void save(String documentName, Object[] params, byte[] contents) throws IOException {
        // no saving performed
    }

    public void saveExternalPolicies () {
    }

    public void disposeExternalPolicies() {
    }

    public boolean shouldPropagateExternalDocumentDirtiness () {
        return true;
    }    

    private byte[] loadAgentManagerProperties(String documentName) throws ServiceException, UnsupportedEncodingException {
        // Only the exact name DcProperties.list matches; any other name returns null so load falls
        // through to the type lookup. The content is an empty properties element, encoded with the
        // platform default charset.
        if(!documentName.equals(AGENT_MANAGERS_LIST)) {
            return null;
        }
        Element rootElement = new Element("properties");
        return XmlUtil.output(rootElement).getBytes();                
    }

    private CpePanel getDependentPolicyPanel(DocumentTypeMemento typeMemento, StartupParameters parameters, CpePanelProgressTracker tracker) throws ResourceLoadingException {
        PolicyVersion dependentPolicyVersion = dependentPolicies.get(typeMemento);
        if(dependentPolicyVersion != null) {
            return new CpePanel(getResourceLoader(dependentPolicyVersion, parameters), tracker);
        }
        return null;
    }


    /**
     * Opens a dependent version as a stream-backed document with schemas from the caller's
     * parameters. Its support store shares this repository but has an empty dependency map, so its
     * references resolve only through the agent-manager name or global objects.
     */
    public AbstractResourceLoader getResourceLoader(PolicyVersion dependentPolicyVersion, StartupParameters parameters) throws ResourceLoadingException {
        PolicyDataStore pds = new StreamPolicyDataStore(new ByteArrayInputStream(dependentPolicyVersion.getBinaryData().getContent()), null);
        SchemaDataStore sds = new FileSchemaDataStore(parameters);
        SupportDocumentDataStore sdds = new PolicyVersionRemoteSupportDocumentDataStore(dependentPolicyVersion.getPolicy(), Collections.EMPTY_MAP, this.policyRepository);
        return new ResourceLoader(pds , sds, sdds, parameters);

    }

    /**
     * Global objects are opened from their latest version, with startup options derived from their
     * document type. Support objects are registered on the loader's plugin context after
     * construction, since that context belongs to the loader; with the empty map passed here the
     * loop does nothing.
     */
    private AbstractResourceLoader getResourceLoader(Policy globalObject, boolean isReadOnly, Map<String, Object> supportObjects, byte[] initialContent) throws ResourceLoadingException {
        StartupParameters startUpArgs = getCpeCommandLineParams(globalObject.getDocumentType(), isReadOnly);

        PolicyDataStore pds = new PolicyVersionPolicyRemoteDataStore(globalObject.getLatestVersion());
        SchemaDataStore sds = new  FileSchemaDataStore(startUpArgs);
        SupportDocumentDataStore sdds = new PolicyVersionRemoteSupportDocumentDataStore(globalObject, Collections.EMPTY_MAP, globalObject.getPolicyRepository());
        ResourceLoader loader = new ResourceLoader(pds, sds, sdds, startUpArgs);
        for(String name : supportObjects.keySet()) {
            loader.getPluginContext().registerSupportObject(name, supportObjects.get(name));
        }

        return loader;
    }

    public CommandLineStartupParameters getCpeCommandLineParams(DocumentType docType, boolean isReadOnly) {
        // For a type with parameters a and b this yields six entries: a, b, --cmlRepository, the
        // repository root, --prohibitSaveInvalid, then --readOnly or an empty string, so the
        // length is always the parameter count plus four.
        String[] docParams = docType.getCpeParams();
        // document type parameters followed by 4 extra options
        String[] params = new String[docParams.length + 4];
        //copy document type parameters
        for (int i = 0; i < docParams.length; i++) {
            params[i] = docParams[i];
        }
        params[docParams.length] = "--cmlRepository";
        params[docParams.length + 1] = ServerSideRoleManager.getCmlRepositoryRoot();

        params[docParams.length + 2] = "--prohibitSaveInvalid";
        if(isReadOnly) {
            params[docParams.length + 3] = "--readOnly";
        }else {
            params[docParams.length + 3] = "";
        }
        CommandLineStartupParameters cpeParams = new CommandLineStartupParameters(params);
        return cpeParams;
    }

}
