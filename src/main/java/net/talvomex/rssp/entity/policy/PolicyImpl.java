package net.talvomex.rssp.entity.policy;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.SchemaNamespace;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.commons.collections.Predicate;
import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.persistence.DataCache;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * This class describes a generic policy document, identified by a document-type
 * namespace and schema version within a policy repository.  The policy itself
 * is a versioned binary object.
 */
@Entity
@Table(name = "PolicyRepository")
@DataCache(enabled = false)
public class PolicyImpl implements Serializable, Policy, PersistenceCapable, Externalizable {

    /**
     * Database key, filled by identity generation when the row is inserted; it sits at position 1
     * of pcFieldNames, so managed access uses pcInheritedFieldCount + 1.
     */
    private Integer id;
    private String name;
    private SchemaNamespace namespace;
    private String schemaVersion;
    /**
     * Not in the managed field list, so it has no column of its own; it is resolved lazily through
     * the role cache in getDocumentType() and carried across serialization by pcWriteUnmanaged.
     */
    private DocumentType documentType;

    /**
     * Managed field at position 0, loaded through the one-to-many mapping ordered by version; an
     * empty list is treated as "not loaded" by isHistoryLoaded().
     */
    private List<PolicyVersion> history;

    /**
     * Also outside the managed fields, so changes here are never tracked for persistence;
     * getLatestVersion() fills it on demand from the history, and every method that edits the
     * history resets it.
     */
    private PolicyVersion latestVersion;

    private PolicyRepository policyRepository;

    /**
     * Leaves every field null, including history; the static registration block and both
     * pcNewInstance methods create instances this way.
     */
    public PolicyImpl() {
    }

    /**
     * Creates an instance given an initial version.
     *
     * @param policyName       the policy name
     * @param docType          the document type
     * @param content          the content
     * @param policyRepository the repository
     */
    public PolicyImpl(PolicyRepository policyRepository, String policyName, DocumentType docType,
                      byte[] content) {
        // Namespace and schema version are copied from the document type's memento, so the
        // persisted columns agree with the document type supplied here.
        setName(policyName);
        setNamespace(new SchemaNamespace(docType.getTypeMemento().getNamespace()));
        setSchemaVersion(docType.getTypeMemento().getSchemaVersion());
        documentType = docType;
        // The first version of a new policy is always numbered 1.
        PolicyVersion policyVersion = new PolicyVersionImpl(this, 1, content);
        // The list must exist before the next call, because addVersionNoHistoryCheck appends to
        // getHistory() and reads getLatestVersion(), which returns null for an empty list; version
        // 1 therefore becomes the latest.
        history = new ArrayList<PolicyVersion>();
        addVersionNoHistoryCheck(policyVersion);
        latestVersion = policyVersion;
        // Assigned after the version is added; on a fresh instance pcStateManager is null, so a
        // direct write matches what the setter would do.
        this.policyRepository = policyRepository;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "PolicyRepositoryID")
    public Integer getId() {
        // With no state manager (a new or detached instance) the field is read directly; otherwise
        // the state manager is told which absolute field is being read, so it can load that field
        // first.
        if (pcStateManager == null) {
            return pcgetId();
        }
        int i = pcInheritedFieldCount + 1;
        pcStateManager.accessingField(i);
        return pcgetId();
    }

    public String getName() {
        if (pcStateManager == null) {
            return pcgetName();
        }
        int i = pcInheritedFieldCount + 2;
        pcStateManager.accessingField(i);
        return pcgetName();
    }

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "NamespaceID", nullable = false)
    public SchemaNamespace getNamespace() {
        if (pcStateManager == null) {
            return pcgetNamespace();
        }
        int i = pcInheritedFieldCount + 3;
        pcStateManager.accessingField(i);
        return pcgetNamespace();
    }

    public String getSchemaVersion() {
        if (pcStateManager == null) {
            return pcgetSchemaVersion();
        }
        // Schema version is at position 5 of the alphabetical pcFieldNames, after policyRepository
        // at 4, so its index is 5 even though it is declared earlier.
        int i = pcInheritedFieldCount + 5;
        pcStateManager.accessingField(i);
        return pcgetSchemaVersion();
    }

    @Transient
    public List<UsageScope> getUsageScopes() {
        // Reads the raw field rather than calling getDocumentType(), so it never triggers a
        // role-cache lookup; an unresolved document type yields an empty list.
        return documentType == null ? Collections.<UsageScope>emptyList() : documentType.getUsageScopes();
    }

    /**
     * Retrieve the document type memento.
     *
     * @return the doc type memento
     */
    @Transient
    public DocumentTypeMemento getDocumentTypeMemento() {
        // Prefers the resolved document type; otherwise the memento is rebuilt from the persisted
        // namespace and schema version, which relies on the namespace being present, as its
        // non-nullable join column requires.
        if (documentType != null) {
            return documentType.getTypeMemento();
        }
        return new DocumentTypeMemento(getNamespace().getNamespace(), getSchemaVersion());
    }

    /**
     * Gets the document type.
     *
     * @return The document type of this policy.
     */
    @Transient
    public DocumentType getDocumentType() {
        if (documentType == null) {
            // The lookup result is cached in the field, so later calls skip the role cache; if the
            // cache returns null, the lookup runs again on the next call.
            documentType = ServerSideRoleManager.getInstance().getRoleCache().getDocumentType(getDocumentTypeMemento());
        }
        return documentType;
    }

    /**
     * Retrieve key object for lookup in map keyed by the policy's natural
     * identity.
     *
     * @return the policy key
     */
    @Transient
    public PolicyKey getKey() {
        // For a global object the name is replaced by a constant, so its key depends only on the
        // document type memento and the repository.
        return new PolicyKey(isGlobalObject() ? "" : getName(), getDocumentTypeMemento(), getPolicyRepository());
    }

    @Transient
    public boolean isHistoryLoaded() {
        // Any empty history counts as not loaded, so addVersion, removeVersions,
        // resetLatestVersion and replaceVersion leave the list untouched for a policy with no
        // versions in memory.
        return !getHistory().isEmpty();
    }

    @OneToMany(mappedBy = "policy", cascade = {CascadeType.REMOVE, CascadeType.PERSIST}, targetEntity = PolicyVersionImpl.class)
    @OrderBy("version")
    public List<PolicyVersion> getHistory() {
        if (pcStateManager == null) {
            return pcgetHistory();
        }
        // History is the first name in pcFieldNames, hence offset 0.
        int i = pcInheritedFieldCount + 0;
        pcStateManager.accessingField(i);
        return pcgetHistory();
    }

    @Transient
    public PolicyVersion getLatestVersion() {
        // Picks the last element, which is the highest version because the mapping orders by
        // version; for versions [1, 2, 3] it caches 3. Once cached, the value is not recomputed
        // here, so code that edits the history must reset it.
        List<PolicyVersion> history = getHistory();
        if (latestVersion == null && history != null && history.size() > 0) {
            latestVersion = getHistory().get(getHistory().size() - 1);
        }
        return latestVersion;
    }

    /**
     * Writes only the unmanaged field; the state manager is not notified.
     */
    public void setLatestVersion(PolicyVersion latest) {
        this.latestVersion = latest;
    }

    /**
     * With a state manager attached, the old and new values are passed so it can record the change
     * and mark the field dirty; otherwise the field is written directly.
     */
    protected void setId(Integer id) {
        if (pcStateManager == null) {
            pcsetId(id);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetId(), id, 0);
    }

    public void setName(String name) {
        if (pcStateManager == null) {
            pcsetName(name);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetName(), name, 0);
    }

    public void setNamespace(SchemaNamespace namespace) {
        if (pcStateManager == null) {
            pcsetNamespace(namespace);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 3, pcgetNamespace(), namespace, 0);
    }

    protected void setSchemaVersion(String schemaVersion) {
        if (pcStateManager == null) {
            pcsetSchemaVersion(schemaVersion);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 5, pcgetSchemaVersion(), schemaVersion, 0);
    }

    public void setHistory(List<PolicyVersion> history) {
        if (pcStateManager == null) {
            pcsetHistory(history);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetHistory(), history, 0);
    }

    /**
     * Adds the given policy version to the policy history if the history is
     * loaded, and makes it the latest version in any case.
     *
     * @param version the version
     */
    public void addVersion(PolicyVersion version) {
        // When the history is empty, the version is not appended but still becomes the latest,
        // whatever its number; when the history is loaded, it is appended and then made latest
        // even if addVersionNoHistoryCheck kept a higher one.
        if (isHistoryLoaded()) {
            addVersionNoHistoryCheck(version);
        }
        setLatestVersion(version);
    }

    /**
     * Add a version to the history without checking whether a history is
     * loaded.  The version becomes the latest version if it is newer, and its
     * pointer to the parent policy is set.
     *
     * @param version the version
     */
    private void addVersionNoHistoryCheck(PolicyVersion version) {
        // Only a strictly higher number replaces the latest; with latest 3, adding 2 keeps 3 but
        // still appends 2 at the end, so list order can differ from version order until the list
        // is reloaded.
        if (getLatestVersion() == null ||
                version.getVersion() > getLatestVersion().getVersion()) {
            setLatestVersion(version);
        }
        getHistory().add(version);
        // Compares with equals(), which uses the policy's natural identity rather than reference,
        // so the parent link is rewritten only when the version points to a policy with a
        // different name, namespace, repository or schema version.
        if (!version.getPolicy().equals(this)) {
            version.setPolicy(this);
        }
    }

    /**
     * Removes references to the given policy versions from the policy history,
     * then recalculates the latest version.
     *
     * @param policyVersions the policy versions
     */
    public void removeVersions(List<PolicyVersion> policyVersions) {
        if (isHistoryLoaded()) {
            // Removal relies on the versions' own equals; the latest pointer is then recomputed
            // because the removed set may include it. If every version is removed, the list
            // becomes empty and the reset leaves latestVersion as it was.
            getHistory().removeAll(policyVersions);
            resetLatestVersion();
        }
    }

    /**
     * Resets the pointer to the latest version to the highest version in the
     * loaded history.
     */
    public void resetLatestVersion() {
        if (isHistoryLoaded()) {
            // Calling next() without hasNext() works here because isHistoryLoaded() guarantees at
            // least one element; the scan keeps the highest number, and the strict comparison
            // keeps the first of any ties. For [1, 3, 2] the result is 3.
            Iterator<PolicyVersion> iterator = getHistory().iterator();
            PolicyVersion newLatest = iterator.next();
            while (iterator.hasNext()) {
                PolicyVersion policyVersion = iterator.next();
                if (newLatest.getVersion() < policyVersion.getVersion()) {
                    newLatest = policyVersion;
                }
            }
            setLatestVersion(newLatest);
        }
    }

    /**
     * Replaces a version in this policy's version history.  Note: this will
     * update the policy pointer in the replacement, and must search for a version
     * to replace based not on reference equality (default Object comparison) but
     * on the semantic identity (database identity) of the version.
     *
     * @param replacementVersion the replacement version
     */
    public void replaceVersion(PolicyVersion replacementVersion) {
        // The parent link is set even when no history is loaded, so the replacement points here in
        // every case.
        replacementVersion.setPolicy(this);
        if (isHistoryLoaded()) {
            // Matching is by database id: a null replacement id matches the first element whose id
            // is also null. If nothing matches, the list is unchanged but the latest pointer is
            // still recomputed.
            Integer replacementId = replacementVersion.getId();
            int i = 0;
            for (; i < getHistory().size(); i++) {
                Integer versionId = getHistory().get(i).getId();
                if ((replacementId != null) ? replacementId.equals(versionId) : versionId == null) {
                    getHistory().set(i, replacementVersion);
                    break;
                }
            }
            resetLatestVersion();
        }
    }

    @Transient
    public boolean isDeployedOrScheduled() {
        // Only versions in the in-memory history are inspected, so an empty history always yields
        // false.
        for (PolicyVersion version : getHistory()) {
            if (version.getDeploymentCount() > 0 || version.getScheduledCount() > 0) {
                return true;
            }
        }
        return false;
    }

    @ManyToOne(targetEntity = PolicyRepositoryImpl.class)
    @JoinColumn(name = "RepositoryID", nullable = false)
    public PolicyRepository getPolicyRepository() {
        if (pcStateManager == null) {
            return pcgetPolicyRepository();
        }
        int i = pcInheritedFieldCount + 4;
        pcStateManager.accessingField(i);
        return pcgetPolicyRepository();
    }

    @Override
    public void setPolicyRepository(final PolicyRepository repo) {
        if (pcStateManager == null) {
            pcsetPolicyRepository(repo);
            return;
        }
        pcStateManager.settingObjectField(this, pcInheritedFieldCount + 4, pcgetPolicyRepository(), repo, 0);
    }

    @Override
    public Policy copy(final PolicyRepository repository) {
        // The copy holds just the latest version's content as its new version 1 in the target
        // repository; earlier history is not carried over, and getDocumentType() may consult the
        // role cache.
        Policy newPolicy = new PolicyImpl(repository, getName(), getDocumentType(), getLatestVersion().getBinaryData().getContent());
        // The constructor takes only the raw content, so MIME type and secured flag are copied
        // onto the new version's binary data afterwards.
        newPolicy.getLatestVersion().getBinaryData().setMimeType(getLatestVersion().getBinaryData().getMimeType());
        newPolicy.getLatestVersion().getBinaryData().setSecured(getLatestVersion().getBinaryData().getSecured());
        return newPolicy;
    }

    /**
     * Checks if is global object.
     *
     * @return true, if is global object
     */
    @Transient
    public boolean isGlobalObject() {
        // A policy is global when its document type lives at repository level and its repository
        // is not an agent-level one.
        return getDocumentType().isRepositoryLevelPolicy() && !getPolicyRepository().isAgentLevel();
    }

    /**
     * Checks if is agent object.
     *
     * @return true, if is agent object
     */
    @Transient
    public boolean isAgentLevel() {
        return getPolicyRepository().isAgentLevel();
    }

    /**
     * Checks if is deployable.
     *
     * @return true, if is deployable
     */
    @Transient
    @Override
    public boolean isDeployable() {
        // Global objects and policies in agent-level repositories are both excluded, so only
        // ordinary policies in non-agent repositories are deployable.
        return !isGlobalObject() && !isAgentLevel();
    }

    @Override
    public boolean isDeployableTo(final DeploymentTarget target) {
        // Decided entirely by the document type's usage scopes against the target's, independent
        // of isDeployable().
        return getDocumentType().isInUsageScope(target.getUsageScopes());
    }

    @Override
    public String toString() {
        // An unresolved document type falls back to the namespace text to avoid a role-cache
        // lookup; deployable policies then get a localized format combining type label and name,
        // others show only the type.
        final String docTypeName = documentType == null ? getNamespace().toString() : getDocumentType().getDocumentLabel();
        return isDeployable() ?
                I18n.getInstance().getI18n("iss.document.policy.toString.format", docTypeName, getName()) : docTypeName;
    }

    // Resolves the document type so that it is serialized along with the policy.
    private Object writeReplace() throws ObjectStreamException {
        // Called for its side effect; the object itself is serialized, now with documentType
        // populated.
        getDocumentType();
        return this;
    }

    /**
     * Gets the name and type predicate.
     *
     * @return the name and type predicate
     */
    @Transient
    public Predicate getNameAndTypePredicate() {
        // Matches by name and document type memento only, ignoring the repository, unlike
        // equals(), which also compares repositories; null and non-Policy objects never match.
        return new Predicate() {
            @Override
            public boolean evaluate(final Object object) {
                if (object == null || !(object instanceof Policy)) return false;
                final Policy policy = (Policy) object;
                return policy.getName().equals(PolicyImpl.this.getName()) &&
                        policy.getDocumentTypeMemento().equals(PolicyImpl.this.getDocumentTypeMemento());

            }
        };
    }

    @Transient
    public Boolean isAbsent() {
        // Always false for this class.
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is natural identity (name, namespace, repository, schema version) across any
        // Policy implementation; id and history are ignored, and the getters let a managed
        // instance load each field before comparing.
        if (this == o) return true;
        if (o == null || !(o instanceof Policy)) return false;
        Policy policy = (Policy) o;
        if (getName() != null ? !getName().equals(policy.getName()) : policy.getName() != null) return false;
        if (getNamespace() != null ? !getNamespace().equals(policy.getNamespace()) : policy.getNamespace() != null) {
            return false;
        }
        if (getPolicyRepository() != null ? !getPolicyRepository().equals(policy.getPolicyRepository()) : policy.getPolicyRepository() != null) {
            return false;
        }
        if (getSchemaVersion() != null ? !getSchemaVersion().equals(policy.getSchemaVersion()) : policy.getSchemaVersion() != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields equals() compares, with the usual multiply-by-31
        // combination, so equal policies hash alike.
        int result = getName() != null ? getName().hashCode() : 0;
        result = 31 * result + (getNamespace() != null ? getNamespace().hashCode() : 0);
        result = 31 * result + (getSchemaVersion() != null ? getSchemaVersion().hashCode() : 0);
        result = 31 * result + (getPolicyRepository() != null ? getPolicyRepository().hashCode() : 0);
        return result;
    }

    // OpenJPA enhancement metadata for the managed fields.
    private static int pcInheritedFieldCount = 0;

    /**
     * Alphabetical order defines field numbers: history 0, id 1, name 2, namespace 3,
     * policyRepository 4, schemaVersion 5; every switch and accessingField index below uses these
     * positions.
     */
    private static String[] pcFieldNames = {
            "history", "id", "name", "namespace", "policyRepository", "schemaVersion"
    };

    /**
     * Parallel to pcFieldNames; each Class is looked up once through class$ and cached in the
     * static fields below.
     */
    private static Class[] pcFieldTypes = {
            (PolicyImpl.listClass != null) ? PolicyImpl.listClass : (PolicyImpl.listClass = PolicyImpl.class$("java.util.List")),
            (PolicyImpl.integerClass != null) ? PolicyImpl.integerClass : (PolicyImpl.integerClass = PolicyImpl.class$("java.lang.Integer")),
            (PolicyImpl.stringClass != null) ? PolicyImpl.stringClass : (PolicyImpl.stringClass = PolicyImpl.class$("java.lang.String")),
            (PolicyImpl.schemaNamespaceClass != null) ? PolicyImpl.schemaNamespaceClass : (PolicyImpl.schemaNamespaceClass = PolicyImpl.class$("net.talvomex.rssp.entity.SchemaNamespace")),
            (PolicyImpl.policyRepositoryClass != null) ? PolicyImpl.policyRepositoryClass : (PolicyImpl.policyRepositoryClass = PolicyImpl.class$("net.talvomex.rssp.entity.policy.PolicyRepository")),
            (PolicyImpl.stringClass != null) ? PolicyImpl.stringClass : (PolicyImpl.stringClass = PolicyImpl.class$("java.lang.String"))
    };

    /**
     * One entry per managed field, in the same order as pcFieldNames.
     */
    private static byte[] pcFieldFlags = {
            5, 26, 26, 26, 10, 26
    };
    /**
     * Never assigned, so null is registered as the persistent superclass, consistent with
     * pcInheritedFieldCount being 0.
     */
    private static Class pcPCSuperclass;
    /**
     * Null for new or detached instances, which switches every accessor to direct field access;
     * transient, and handled explicitly by writeExternal and readExternal.
     */
    protected transient StateManager pcStateManager;
    static Class listClass;
    static Class integerClass;
    static Class stringClass;
    static Class schemaNamespaceClass;
    static Class policyRepositoryClass;

    static Class policyImplClass;

    static {
        // Registers the field metadata with OpenJPA when the class loads, together with a
        // prototype built by the no-argument constructor.
        PCRegistry.register((policyImplClass != null) ? policyImplClass : (policyImplClass = PolicyImpl.class$("net.talvomex.rssp.entity.policy.PolicyImpl")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "PolicyImpl", new PolicyImpl());
    }

    private transient Object pcDetachedState;

    public int pcGetEnhancementContractVersion() {
        return 2;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error rather than a checked exception.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    /**
     * Resets the six managed fields; documentType and latestVersion are left alone.
     */
    protected void pcClearFields() {
        this.pcsetHistory(null);
        this.pcsetId(null);
        this.pcsetName(null);
        this.pcsetNamespace(null);
        this.pcsetPolicyRepository(null);
        this.pcsetSchemaVersion(null);
    }

    /**
     * Like the overload below, but also fills the id from the given object id, which must be an
     * IntId.
     */
    public PersistenceCapable pcNewInstance(StateManager stateManager, Object object, boolean bl) {
        PolicyImpl localClassInstance = new PolicyImpl();
        if (bl) {
            localClassInstance.pcClearFields();
        }
        localClassInstance.pcStateManager = stateManager;
        localClassInstance.pcCopyKeyFieldsFromObjectId(object);
        return localClassInstance;
    }

    public PersistenceCapable pcNewInstance(StateManager stateManager, boolean bl) {
        PolicyImpl localClassInstance = new PolicyImpl();
        if (bl) {
            localClassInstance.pcClearFields();
        }
        localClassInstance.pcStateManager = stateManager;
        return localClassInstance;
    }

    protected static int pcGetManagedFieldCount() {
        return 6;
    }

    /**
     * The absolute index is converted to a local one by subtracting the inherited count; anything
     * below 0 or above 5 throws IllegalArgumentException. Each case pulls the new value from the
     * state manager.
     */
    public void pcReplaceField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                this.pcsetHistory((List) this.pcStateManager.replaceObjectField(this, i));
                return;
            case 1:
                this.pcsetId((Integer) this.pcStateManager.replaceObjectField(this, i));
                return;
            case 2:
                this.pcsetName(this.pcStateManager.replaceStringField(this, i));
                return;
            case 3:
                this.pcsetNamespace((SchemaNamespace) this.pcStateManager.replaceObjectField(this, i));
                return;
            case 4:
                this.pcsetPolicyRepository((PolicyRepository) this.pcStateManager.replaceObjectField(this, i));
                return;
            case 5:
                this.pcsetSchemaVersion(this.pcStateManager.replaceStringField(this, i));
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Applies pcReplaceField to each index in array order.
     */
    public void pcReplaceFields(int[] is) {
        for (int i = 0; i < is.length; ++i) {
            this.pcReplaceField(is[i]);
        }
    }

    /**
     * The reverse of pcReplaceField: hands the current raw value of one field to the state
     * manager.
     */
    public void pcProvideField(int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                this.pcStateManager.providedObjectField(this, i, this.pcgetHistory());
                return;
            case 1:
                this.pcStateManager.providedObjectField(this, i, this.pcgetId());
                return;
            case 2:
                this.pcStateManager.providedStringField(this, i, this.pcgetName());
                return;
            case 3:
                this.pcStateManager.providedObjectField(this, i, this.pcgetNamespace());
                return;
            case 4:
                this.pcStateManager.providedObjectField(this, i, this.pcgetPolicyRepository());
                return;
            case 5:
                this.pcStateManager.providedStringField(this, i, this.pcgetSchemaVersion());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] is) {
        for (int i = 0; i < is.length; ++i) {
            this.pcProvideField(is[i]);
        }
    }

    /**
     * Copies one raw field from another instance, bypassing the state manager on both sides.
     */
    protected void pcCopyField(PolicyImpl localClassInstance, int i) {
        int j = i - pcInheritedFieldCount;
        if (j < 0) {
            throw new IllegalArgumentException();
        }
        switch (j) {
            case 0:
                this.pcsetHistory(localClassInstance.pcgetHistory());
                return;
            case 1:
                this.pcsetId(localClassInstance.pcgetId());
                return;
            case 2:
                this.pcsetName(localClassInstance.pcgetName());
                return;
            case 3:
                this.pcsetNamespace(localClassInstance.pcgetNamespace());
                return;
            case 4:
                this.pcsetPolicyRepository(localClassInstance.pcgetPolicyRepository());
                return;
            case 5:
                this.pcsetSchemaVersion(localClassInstance.pcgetSchemaVersion());
                return;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Both instances must share the same state manager, and it must be non-null; two unmanaged
     * instances pass the first check and fail the second with IllegalStateException.
     */
    public void pcCopyFields(Object object, int[] is) {
        PolicyImpl localClassInstance = (PolicyImpl) object;
        if (localClassInstance.pcStateManager != this.pcStateManager) {
            throw new IllegalArgumentException();
        }
        if (this.pcStateManager == null) {
            throw new IllegalStateException();
        }
        for (int i = 0; i < is.length; ++i) {
            this.pcCopyField(localClassInstance, is[i]);
        }
    }

    public Object pcGetGenericContext() {
        // This and the status queries that follow answer null or false when no state manager is
        // attached, and otherwise delegate to it.
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isDeleted();
    }

    public boolean pcIsDirty() {
        if (this.pcStateManager == null) {
            return false;
        }
        StateManager stateManager = this.pcStateManager;
        // A dirty check runs first so that isDirty() reflects pending changes.
        RedefinitionHelper.dirtyCheck(stateManager);
        return stateManager.isDirty();
    }

    public boolean pcIsNew() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (this.pcStateManager == null) {
            return false;
        }
        return this.pcStateManager.serializing();
    }

    public void pcDirty(String string) {
        if (this.pcStateManager == null) {
            return;
        }
        this.pcStateManager.dirty(string);
    }

    public StateManager pcGetStateManager() {
        return this.pcStateManager;
    }

    public Object pcGetVersion() {
        if (this.pcStateManager == null) {
            return null;
        }
        return this.pcStateManager.getVersion();
    }

    public synchronized void pcReplaceStateManager(StateManager stateManager)
            throws SecurityException {
        // An existing state manager decides what replaces it; a direct assignment happens only
        // when none is attached.
        if (this.pcStateManager != null) {
            this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
            return;
        }
        this.pcStateManager = stateManager;
    }

    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object object) {
        // Both overloads throw InternalException for any input; an IntId is built from the id
        // field by pcNewObjectIdInstance().
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object object) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object object) {
        // The object id must be an IntId, otherwise the cast fails; its value is stored into field
        // 1, the id.
        IntId intId = (IntId) object;
        fieldConsumer.storeObjectField(1 + pcInheritedFieldCount, new Integer(intId.getId()));
    }

    public void pcCopyKeyFieldsFromObjectId(Object object) {
        IntId intId = (IntId) object;
        this.pcsetId(new Integer(intId.getId()));
    }

    public Object pcNewObjectIdInstance(Object object) {
        // Builds an IntId for this class from the string form of the key.
        return new IntId((policyImplClass != null) ? policyImplClass : (policyImplClass = PolicyImpl.class$("net.talvomex.rssp.entity.policy.PolicyImpl")), (String) object);
    }

    public Object pcNewObjectIdInstance() {
        // Builds an IntId from the current raw id.
        return new IntId((policyImplClass != null) ? policyImplClass : (policyImplClass = PolicyImpl.class$("net.talvomex.rssp.entity.policy.PolicyImpl")), this.pcgetId());
    }

    /**
     * These raw accessors read and write the fields directly, with no state-manager notification;
     * the public getters, setters and serialization all go through them.
     */
    protected List pcgetHistory() {
        return this.history;
    }

    protected void pcsetHistory(List list) {
        this.history = list;
    }

    protected Integer pcgetId() {
        return this.id;
    }

    protected void pcsetId(Integer integer) {
        this.id = integer;
    }

    protected String pcgetName() {
        return this.name;
    }

    protected void pcsetName(String string) {
        this.name = string;
    }

    protected SchemaNamespace pcgetNamespace() {
        return this.namespace;
    }

    protected void pcsetNamespace(SchemaNamespace schemaNamespace) {
        this.namespace = schemaNamespace;
    }

    protected PolicyRepository pcgetPolicyRepository() {
        return this.policyRepository;
    }

    protected void pcsetPolicyRepository(PolicyRepository policyRepository) {
        this.policyRepository = policyRepository;
    }

    protected String pcgetSchemaVersion() {
        return this.schemaVersion;
    }

    protected void pcsetSchemaVersion(String string) {
        this.schemaVersion = string;
    }

    /**
     * The state manager answers when attached. Otherwise, detached state other than the
     * DESERIALIZED marker, or a non-null id, means detached. Since pcisDetachedStateDefinitive()
     * is false, a constructed policy with no id and no detached state yields null, meaning
     * unknown.
     */
    public Boolean pcIsDetached() {
        if (this.pcStateManager != null) {
            if (this.pcStateManager.isDetached()) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
            return Boolean.TRUE;
        }
        if (this.pcgetId() != null) {
            return Boolean.TRUE;
        }
        if (!this.pcisDetachedStateDefinitive()) {
            return null;
        }
        return Boolean.FALSE;
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return this.pcDetachedState;
    }

    public void pcSetDetachedState(Object object) {
        this.pcDetachedState = object;
    }

    /**
     * The reading order must mirror writeExternal exactly: unmanaged fields, detached state, state
     * manager, then the managed fields in pcFieldNames order.
     */
    public void readExternal(ObjectInput objectInput)
            throws IOException, ClassNotFoundException {
        this.pcReadUnmanaged(objectInput);
        this.pcSetDetachedState(objectInput.readObject());
        this.pcReplaceStateManager((StateManager) objectInput.readObject());
        this.pcsetHistory((List) objectInput.readObject());
        if (this.pcStateManager != null) {
            // Field 0 is the history; the state manager is asked to handle it right after the list
            // is read and before the remaining fields.
            this.pcStateManager.proxyDetachedDeserialized(0);
        }
        this.pcsetId((Integer) objectInput.readObject());
        this.pcsetName((String) objectInput.readObject());
        this.pcsetNamespace((SchemaNamespace) objectInput.readObject());
        this.pcsetPolicyRepository((PolicyRepository) objectInput.readObject());
        this.pcsetSchemaVersion((String) objectInput.readObject());
    }

    protected void pcReadUnmanaged(ObjectInput objectInput)
            throws IOException, ClassNotFoundException {
        this.documentType = (DocumentType) objectInput.readObject();
        this.latestVersion = (PolicyVersion) objectInput.readObject();
    }

    public void writeExternal(ObjectOutput objectOutput)
            throws IOException {
        this.pcWriteUnmanaged(objectOutput);
        // When an attached state manager reports it wrote the detached form itself, the managed
        // fields are not written here. Without a state manager, the detached state and a null
        // state manager slot are written so readExternal finds both.
        if (this.pcStateManager != null) {
            if (this.pcStateManager.writeDetached(objectOutput)) {
                return;
            }
        } else {
            objectOutput.writeObject(this.pcGetDetachedState());
            objectOutput.writeObject(null);
        }
        objectOutput.writeObject(this.pcgetHistory());
        objectOutput.writeObject(this.pcgetId());
        objectOutput.writeObject(this.pcgetName());
        objectOutput.writeObject(this.pcgetNamespace());
        objectOutput.writeObject(this.pcgetPolicyRepository());
        objectOutput.writeObject(this.pcgetSchemaVersion());
    }

    protected void pcWriteUnmanaged(ObjectOutput objectOutput)
            throws IOException {
        // documentType and latestVersion are written ahead of all managed state; writeReplace has
        // already resolved documentType so it travels with the policy.
        objectOutput.writeObject(this.documentType);
        objectOutput.writeObject(this.latestVersion);
    }
}
