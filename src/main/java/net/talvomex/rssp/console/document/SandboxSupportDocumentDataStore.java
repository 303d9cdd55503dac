/*
 * Supplies support documents and editor panels for one agent's policies, and picks the source of
 * the content by document type. Support documents come from the session first and fall back to the
 * agent's own policy. Sandboxed agents and agent-only settings read the agent's own policy.
 * Everything else goes to a data store over the policy repository the agent uses, which is built
 * lazily. Panels for agent policies are cached by document type, so saveExternalPolicies can write
 * back each valid, dirty one and disposeExternalPolicies can release them. Equality depends only
 * on the agent.
 */
package net.talvomex.rssp.console.document;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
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
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.cpe.schema.ResourceLoadingException;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;

public class SandboxSupportDocumentDataStore extends SessionSupportDocumentDataStore
    implements SaveStateSupportDocumentDataStore {
  Agent agent;
  /**
   * The agent's policies, fetched on first need by getAgentPolicy and then reused. Stores made by
   * getNewDocumentDataStore share the same set.
   */
  Set<Policy> agentPolicies;
  /**
   * Panels built for agent policies, keyed by document type, so a repeated request for the same
   * type returns the same panel.
   */
  Map<DocumentTypeMemento, CpePanel> cpePanels = new HashMap<DocumentTypeMemento, CpePanel>();
  /**
   * Save state pushed into every panel's stores before saving. It must be set before
   * saveExternalPolicies runs.
   */
  private PolicySaveState saveState;
  /**
   * Delegate over the repository the agent uses. It is created on first use and disposed together
   * with this store's panels.
   */
  private PolicyVersionSupportDocumentDataStore groupRepository;

  public SandboxSupportDocumentDataStore(TabContext context, SitePolicySession session, Agent agent) {
    super(session, context);
    this.agent = agent;
  }

  public InputStream load(String documentName, Object[] params) throws IOException {
    // The params identify a document type, and resolving that type decides which of three sources
    // serves the load.
    DocumentType docType = sitePolicySession.getResolver(context).getDocumentType(new DocumentTypeMemento(params));
    if (docType.isSupportDocument()) {
      InputStream stream = super.load(documentName, params);
      if (stream != null) {
        return stream;
      } else {
        // When the session has no stream for a support document, the agent's own policy of that
        // type is tried. That can also return null.
        return loadAgentPolicy(docType);
      }
    } else if (agent.isSandbox() || docType.isAgentOnlySetting()) {
      return loadAgentPolicy(docType);
    } else {
      // A non-sandbox agent with an ordinary setting is served from the group repository store.
      return getGroupRepositorySupportDocumentDataStore().load(documentName, params);
    }
  }

  private PolicyVersionSupportDocumentDataStore getGroupRepositorySupportDocumentDataStore() throws IOException {
    if (groupRepository == null) {
      try {
        PolicyRepository repository = getPolicyBroker().getPolicyRepositoryUsedBy(agent, true);
        groupRepository = new PolicyVersionSupportDocumentDataStore(sitePolicySession, context, null,
            Collections.EMPTY_MAP, repository);
      } catch (ServiceException e) {
        // Broker failures are wrapped as IOException, so callers of load see a single failure
        // type.
        throw new IOException(e.getMessage(), e);
      }
    }
    return groupRepository;
  }

  private InputStream loadAgentPolicy(DocumentType docType) throws IOException {
    try {
      PolicyVersion policyVersion = getAgentPolicy(docType.getTypeMemento());
      // Null when the agent has no policy of this document type, and load then returns null.
      if (policyVersion == null) return null;

      return new ByteArrayInputStream(policyVersion.getBinaryData().getContent());
    } catch (ServiceException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

  public CpePanel loadCpePanel(PolicyDescriptor policyDescriptor, PluginContext pluginContext,
                               CpePanelProgressTracker tracker, StartupParameters startupParameters) throws IOException, ResourceLoadingException {
    try {
      DocumentTypeMemento docTypeMemento = new DocumentTypeMemento(policyDescriptor.getNamespace(), policyDescriptor.getSchemaVersion());
      DocumentType docType = sitePolicySession.getResolver(context).getDocumentType(docTypeMemento);
      // The cache is checked first. Only agent-policy panels are put into it, so panels for the
      // group repository are not cached here.
      CpePanel cpePanel = getCachedCpePanel(docTypeMemento);
      if (cpePanel != null) {
        return cpePanel;
      }

      if (agent.isSandbox() || docType.isAgentOnlySetting()) {
        PolicyVersion entry = getAgentPolicy(docTypeMemento);
        if (entry != null) {
          DocumentType documentType = entry.getDocumentType();
          // Read-only is decided by the agent's permissions on the document type and becomes the
          // --readOnly startup flag.
          cpePanel = new CpePanel(getResourceLoader(documentType, isReadOnly(entry)), tracker);
          cpePanels.put(docTypeMemento, cpePanel);
        }
        // Null when the agent has no policy of this type. Nothing is cached then, so a later call
        // tries again.
        return cpePanel;
      } else {
        return getGroupRepositorySupportDocumentDataStore().loadCpePanel(policyDescriptor, pluginContext, tracker, startupParameters);
      }
    } catch (ServiceException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
  }

  private CpePanel getCachedCpePanel(DocumentTypeMemento docTypeMemento) {
    return cpePanels.get(docTypeMemento);
  }

  private AbstractResourceLoader getResourceLoader(DocumentType docType, boolean readOnly) throws ResourceLoadingException {
    try {
      StartupParameters startUpArgs = getCpeCommandLineParams(docType, readOnly);
      PolicyVersion policyVersion = getAgentPolicy(docType.getTypeMemento());
      // Each panel gets its own entry store over the latest version, with no pending bytes, and a
      // new support store for the same agent.
      PolicyDataStore pds = new SandboxEntryPolicyDataStore(context, policyVersion, sitePolicySession);
      SchemaDataStore sds = new FileSchemaDataStore(startUpArgs);
      return new ResourceLoader(pds, sds, getNewDocumentDataStore(), startUpArgs);
    } catch (ServiceException ex) {
      throw new ResourceLoadingException(ex.getMessage(), ex.getMessage(), ex);
    }
  }

  private SupportDocumentDataStore getNewDocumentDataStore() {
    SandboxSupportDocumentDataStore store = new SandboxSupportDocumentDataStore(context, sitePolicySession, agent);
    // Sharing the already-fetched policy set spares the new store a second repository query.
    store.agentPolicies = agentPolicies;
    return store;
  }

  private boolean isReadOnly(PolicyVersion policyVersion) throws ResourceLoadingException {
    DocumentType documentType = policyVersion.getDocumentType();
    try {
      return PermissionUtil.isDocumentReadOnly(context, agent, documentType);
    } catch (PermissionSecurityException e) {
      throw new ResourceLoadingException(documentType.getDocumentLabel(), e.getMessage(), e);
    }
  }

  public void saveExternalPolicies() {
    for (DocumentTypeMemento memento : cpePanels.keySet()) {
      CpePanel panel = cpePanels.get(memento);
      // Only panels that are both valid and dirty are written. Each one receives this store's save
      // state first, because the entry store reads the comment and heartbeat flag from it.
      if (panel.isPolicyValid() && panel.isPolicyDirty()) {
        updateSaveState(panel);
        panel.savePolicy();
      }
    }
  }

  /**
   * The casts assume the panel was built by loadCpePanel, so its stores are a
   * SandboxSupportDocumentDataStore and a SandboxEntryPolicyDataStore.
   */
  private void updateSaveState(CpePanel cpePanel) {
    ((SandboxSupportDocumentDataStore) cpePanel.loader.getSupportDocumentDataStore()).setSaveState(saveState);
    ((SandboxEntryPolicyDataStore) cpePanel.getPolicyDataStore()).setPolicySaveState(saveState);
  }

  /**
   * Dispose all existing external policy CPE Panels.
   */
  public void disposeExternalPolicies() {
    for (CpePanel panel : cpePanels.values()) {
      panel.dispose();
    }
    // Clearing the cache makes the next loadCpePanel build new panels.
    cpePanels.clear();

    if (groupRepository != null) {
      groupRepository.disposeExternalPolicies();
    }
  }

  /**
   *
   * @param docTypeMemento - the document type memento
   * @return the agent applied policy and load the associated binary data first if not already loaded.
   */
  private PolicyVersion getAgentPolicy(DocumentTypeMemento docTypeMemento) throws ServiceException {
    if (agentPolicies == null) {
      // Fetched once from the agent's repository. Later lookups, and stores sharing this set,
      // reuse it.
      agentPolicies = agent.getAgentRepository().getPolicies();
    }
    for (Policy agentPolicy : agentPolicies) {
      // Policies are matched by document type memento, and the first match is used.
      if (agentPolicy.getDocumentTypeMemento().equals(docTypeMemento)) {
        PolicyVersion latestVersion = agentPolicy.getLatestVersion();
        // Binary data is fetched from the broker only when it is missing. The result is then
        // merged into the session's object session, and the merged instance is the one returned.
        if (!latestVersion.isBinaryDataLoaded()) {
          latestVersion = getPolicyBroker().loadBinaryData(latestVersion);
          latestVersion = (PolicyVersion) sitePolicySession.getObjectSession().merge(latestVersion);
        }
        return latestVersion;
      }
    }
    return null;
  }

  private CommandLineStartupParameters getCpeCommandLineParams(DocumentType docType, boolean isReadOnly) {
    String[] docParams = docType.getCpeParams();
    // For example, with three document parameters the array has seven slots: those three, then
    // --cmlRepository, the CML repository directory, --prohibitSaveInvalid, and finally either
    // --readOnly or an empty string.
    String[] params = new String[docParams.length + 4];
    System.arraycopy(docParams, 0, params, 0, docParams.length);
    params[docParams.length] = "--cmlRepository";
    params[docParams.length + 1] = context.getSiteProtectorRepository().getCmlRepositoryDir();
    // tells the editor not to save an invalid policy
    params[docParams.length + 2] = "--prohibitSaveInvalid";
    if (isReadOnly) {
      params[docParams.length + 3] = "--readOnly";
    } else {
      // An empty string fills the last slot when editing is allowed, so the array never holds a
      // null.
      params[docParams.length + 3] = "";
    }
    return new CommandLineStartupParameters(params);
  }

  public void setSaveState(PolicySaveState policySaveState) {
    saveState = policySaveState;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    // Stores are equal when they have the same class and equal agents, or both agents are null.
    // hashCode follows the same rule.
    if (o == null || getClass() != o.getClass()) return false;

    SandboxSupportDocumentDataStore that = (SandboxSupportDocumentDataStore) o;

    if (agent != null ? !agent.equals(that.agent) : that.agent != null) return false;

    return true;
  }

  public int hashCode() {
    return agent != null ? agent.hashCode() : 0;
  }
}
