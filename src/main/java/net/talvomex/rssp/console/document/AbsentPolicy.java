/*
 * Placeholder Policy for an entry that is no longer a group member, carrying only a document type
 * and a repository. Type-related getters read from the document type; id, name, key, history and
 * version getters return null. Setters do nothing except setPolicyRepository, and isAbsent returns
 * true. equals and hashCode use only the document type and the repository, so two absent policies
 * of the same type in the same repository are equal.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.SchemaNamespace;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyKey;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;

import org.apache.commons.collections.Predicate;

/**
 * Represents a policy that is no longer a member of the group.  This is used so
 * a deployment can also contain the policy object and the policies table model
 * can render both consistently.
 */
public class AbsentPolicy implements Policy {

    /**
     * Dereferenced without a null check by the namespace, schema version, memento and
     * global-object methods; only getUsageScopes, equals and hashCode accept null here.
     */
    private DocumentType documentType;
    private PolicyRepository repository;

    /**
     * Constructor.
     * @param repository the policy's repository
     * @param documentType the document type to support isAbsent
     */
    public AbsentPolicy(PolicyRepository repository, DocumentType documentType) {
        this.repository = repository;
        this.documentType = documentType;
    }

    @Override
    public Integer getId() {
        // Identity fields are null here, and the name and key below are too; callers must handle
        // null for an absent policy.
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public SchemaNamespace getNamespace() {
        // Builds a new SchemaNamespace on each call from the memento's namespace.
        return new SchemaNamespace(documentType.getTypeMemento().getNamespace());
    }

    @Override
    public String getSchemaVersion() {
        return documentType.getTypeMemento().getSchemaVersion();
    }

    @Override
    public DocumentTypeMemento getDocumentTypeMemento() {
        return documentType.getTypeMemento();
    }

    @Override
    public DocumentType getDocumentType() {
        return this.documentType;
    }

    /**
     * {@inheritDoc}
     */
    public PolicyKey getKey() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isHistoryLoaded() {
        // No history is ever loaded; getHistory below returns null rather than an empty list.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public List<PolicyVersion> getHistory() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public PolicyVersion getLatestVersion() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setLatestVersion(PolicyVersion latest) {

    }

    /**
     * {@inheritDoc}
     */
    public void setName(String name) {

    }

    /**
     * {@inheritDoc}
     */
    public void setNamespace(SchemaNamespace namespace) {

    }

    /**
     * {@inheritDoc}
     */
    public void setHistory(List<PolicyVersion> history) {

    }

    /**
     * {@inheritDoc}
     */
    public void addVersion(PolicyVersion version) {

    }

    /**
     * {@inheritDoc}
     */
    public void removeVersions(List<PolicyVersion> policyVersions) {

    }

    /**
     * {@inheritDoc}
     */
    public void resetLatestVersion() {

    }

    /**
     * {@inheritDoc}
     */
    public void replaceVersion(PolicyVersion replacementVersion) {

    }

    /**
     * {@inheritDoc}
     */
    public boolean isDeployedOrScheduled() {
        // An absent policy is never reported as deployed or scheduled.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public PolicyRepository getPolicyRepository() {
        return this.repository;
    }

    /**
     * {@inheritDoc}
     */
    public void setPolicyRepository(PolicyRepository repository) {
        // The only setter that takes effect; it changes equals and hashCode, so this object should
        // not be changed while it sits in a hashed collection.
        this.repository = repository;
    }

    /**
     * {@inheritDoc}
     */
    public Predicate getNameAndTypePredicate() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Policy copy(PolicyRepository repository) {
        // The copy keeps the document type and takes the given repository.
        return new AbsentPolicy(repository, this.documentType);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isGlobalObject() {
        // Global only when the type is repository-level and a repository is set.
        return getDocumentType().isRepositoryLevelPolicy() && getPolicyRepository() != null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAgentLevel() {
        // Requires a non-null repository.
        return getPolicyRepository().isAgentLevel();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDeployable() {
        // Example: a repository-level type with a repository set is global, so the result is
        // false; otherwise it is deployable when the repository is not agent-level. With no
        // repository, isGlobalObject is false and isAgentLevel then needs the repository.
        return !isGlobalObject() && !isAgentLevel();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDeployableTo(DeploymentTarget target) {
        // Returns false for every target, whatever isDeployable says.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public Agent getSandboxAgent() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void setSandboxAgent(Agent sandboxAgent) {

    }

    /**
     * {@inheritDoc}
     */
    public DeploymentTarget getPermissionTarget() {
        // Permissions are checked against the owner of the repository, which must be set.
        return getPolicyRepository().getOwner();
    }

    /**
     * {@inheritDoc}
     */
    public Boolean isAbsent() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public List<UsageScope> getUsageScopes() {
        // Returns an empty list instead of failing when there is no document type.
        return documentType == null ? Collections.<UsageScope>emptyList() : documentType.getUsageScopes();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbsentPolicy that = (AbsentPolicy) o;

        if (documentType != null ? !documentType.equals(that.documentType) : that.documentType != null) {
            return false;
        }
        if (repository != null ? !repository.equals(that.repository) : that.repository != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes with the multiplier 31, and null counts as 0, which keeps
        // the hash consistent with equals.
        int result = documentType != null ? documentType.hashCode() : 0;
        result = 31 * result + (repository != null ? repository.hashCode() : 0);
        return result;
    }
}
