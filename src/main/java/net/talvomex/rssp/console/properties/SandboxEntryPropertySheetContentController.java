/*
 * Property sheet controller for a single agent that shows the agent's policy document in the
 * sandbox. The document type comes from the sheet definition's namespace and schemaVersion
 * attributes. loadData fetches the policy through the PolicyBroker off the UI thread and merges it
 * into the site policy session. The support-document and policy data stores and the CPE parameters
 * are then built from that merged policy. The write-permission check is left empty here.
 */
package net.talvomex.rssp.console.properties;

import java.util.Collections;
import java.util.List;

import net.talvomex.cpe.PolicyDataStore;
import net.talvomex.cpe.SupportDocumentDataStore;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DocumentDoesNotExistException;
import net.talvomex.rssp.console.document.PolicySession;
import net.talvomex.rssp.console.document.PolicyVersionPolicyDataStore;
import net.talvomex.rssp.console.document.PolicyVersionSupportDocumentDataStore;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.utils.AsynchronousCallback;

import org.jdom.Element;

public class SandboxEntryPropertySheetContentController extends AbstractCpePropertySheetContentController {
    /**
     * Set from parseDefinition while the superclass constructor runs, before this class's
     * constructor body. It works only because the field has no initializer that would reset it
     * afterwards.
     */
    private DocumentTypeMemento docTypeMemento;
    private SitePolicySession sitePolicySession;
    private Policy policy;

    public SandboxEntryPropertySheetContentController(String factoryName, TabContext context, List focusedObjects, Element propertyTabDef) {
        super(factoryName, context, focusedObjects, propertyTabDef);
        // Assigned after super returns, so anything run during super construction, such as
        // parseDefinition, cannot use the session yet.
        this.sitePolicySession = new PolicySession().getSitePolicySession(context.getCurrentSite());
    }

    protected void parseDefinition() {
        super.parseDefinition();
        if (propertySheetDef != null) {
            String namespace = propertySheetDef.getAttributeValue("namespace");
            String schemaVersion = propertySheetDef.getAttributeValue("schemaVersion");
            // Both attributes may be null if the definition omits them; the memento is built
            // either way.
            this.docTypeMemento = new DocumentTypeMemento(namespace, schemaVersion);
        }
    }

    protected void checkWritePermissions() throws PermissionSecurityException {
        //grant permission in the sandbox
    }

    protected boolean isDataLoaded() {
        return policy != null;
    }

    protected void loadData(final AsynchronousCallback asynchronousCallback) {
        context.executeAsynchronous(new AsynchronousCall() {
            public Object execute() throws Exception {
                PolicyBroker broker = (PolicyBroker) context.getAppBusinessModel().getRemoteObject(PolicyBroker.class, context.getBlockableWindow(), context.getCurrentSite());
                // The trailing false is passed through to the broker unchanged. The first focused
                // object must be an Agent, or getAgent fails with a ClassCastException.
                Policy policy = broker.loadAgentPolicy(getAgent(), docTypeMemento, false);
                if (policy == null) {
                    // Turns a missing policy into an exception, so updateUI never stores null and
                    // the failure is handed to onException.
                    throw new DocumentDoesNotExistException();
                }
                return policy;
            }

            public void updateUI(Object result) {
                // Keeps the session's merged instance, so the data stores share the session's
                // copy. The callback still receives the raw broker result.
                policy = (Policy) sitePolicySession.getObjectSession().merge(result, "latestVersion");
                asynchronousCallback.dataLoaded(result);
            }

            public void onException(Throwable e) {
                asynchronousCallback.error(e);
            }
        });
    }

    /**
     * Reads the loaded policy, so it relies on loadData having completed. It falls back to the
     * superclass parameters when the policy has no document type.
     */
    protected String[] getCpeParams() {
        DocumentType docType = policy.getDocumentType();
        if (docType != null) {
            return docType.getCpeParams();
        }
        return super.getCpeParams();
    }

    protected SupportDocumentDataStore createSupportDocumentDataStore() {
        return new PolicyVersionSupportDocumentDataStore(sitePolicySession, context, policy, Collections.EMPTY_MAP, policy.getPolicyRepository());
    }

    protected PolicyDataStore createPolicyDataStore() {
        return new PolicyVersionPolicyDataStore(context, sitePolicySession, policy.getLatestVersion());
    }

    protected boolean shouldReloadCpePanel() {
        return policy != null;
    }

    protected String getMissingMessage() {
        // Dereferences propertySheetDef without a null check, unlike parseDefinition.
        String missingMessageKey = propertySheetDef.getAttributeValue("missingMessageKey");
        if (missingMessageKey != null) {
            // allow control over missing message that is dependent on type of agent selected.
            Agent agent = getAgent();
            Sensor sensorType = (Sensor) agent.getRole();
            String agentMessage = sensorType.getI18nProperty(missingMessageKey);
            // When the agent's sensor type has no text for the key, the key itself is shown as the
            // message.
            return agentMessage != null ? agentMessage : missingMessageKey;
        }
        return super.getMissingMessage();
    }

    private Agent getAgent() {
        return (Agent) focusedObjects.get(0);
    }

    public NavigationObject getCurrentViewOnScreen() {
        // Captures factory name, definition and focused objects so history can rebuild this
        // controller type later.
        return new SandboxEntryPropertySheetNavObject(getFactoryName(), propertySheetDef, focusedObjects);
    }
}
