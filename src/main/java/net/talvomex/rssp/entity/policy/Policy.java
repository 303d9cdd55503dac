package net.talvomex.rssp.entity.policy;

import java.util.List;

import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.SchemaNamespace;
import net.talvomex.rssp.entity.UsageScopedObject;
import net.talvomex.rssp.utils.CachableProperty;
import net.talvomex.rssp.utils.ObjectCacheId;

import org.apache.commons.collections.Predicate;

/**
 * This interface acts as proxy to the policy object, abstracting away the details of how the object is identified
 * and retrieved.  All operations done on a policy must be performed using this interface.
 */
public interface Policy extends UsageScopedObject, MayBeAbsent {

    /**
     * Get the id of the underlying object
     * @return The ID, dummy or real
     */
    @ObjectCacheId
    Integer getId();

    /**
     * Get the human readable description of this policy.  This is not used to identify this policy.
     * @return The name of this policy
     */
    String getName();

    /**
     * Get the namespace of this policy
     * @return The namespace
     */
    SchemaNamespace getNamespace();

    /**
     * Get the schema version of this policy
     * @return The schema version
     */
    String getSchemaVersion();

    /**
     * Shortcut to the composite object consisting of the namespace and schema version,
     * which identifies the type of this policy
     * @return The doctypememento of this policy
     */
    DocumentTypeMemento getDocumentTypeMemento();

    /**
     * Shortcut to the {@link DocumentType} of this policy
     * @return The documenttype
     */
    DocumentType getDocumentType();

    /**
     * The key of this policy is a composite object consisting of its name,
     * doctype memento and it's owning policy repository
     * @return The key
     */
    PolicyKey getKey();

    /**
     * Returns true if the underlying object has been lazy-loaded
     * @return true if history of this policy has been loaded
     */
    boolean isHistoryLoaded();

    /**
     * Get all the versions of this policy that exist given the underlying object scope
     * @return A list of versions
     */
    @CachableProperty
    List<PolicyVersion> getHistory();

    /**
     * Get the most recent or latest version that exists in the current scope
     * @return The latest version
     */
    @CachableProperty
    PolicyVersion getLatestVersion();

    /**
     * Set the latest version of this policy.
     * @param latestVersion The latest version
     */
    void setLatestVersion(PolicyVersion latestVersion);

    /**
     * Set the name of the policy
     * @param name The name
     */
    void setName(String name);

    /**   
     * Set the namespace
     * @param namespace The namespace
     */   
    void setNamespace(SchemaNamespace namespace);

    /**
     * Set the history of this policy
     * @param history The proxy versions of this policy
     */
    void setHistory(List<PolicyVersion> history);

    /**
     * Add a version to this policy history
     * @param version A proxy to the version to be added.
     */
    void addVersion(PolicyVersion version);

    /**
     * Remove any versions from this policy from the underlying collection
     * @param versions The set of proxy to versions  that are being removed
     */
    void removeVersions(List<PolicyVersion> versions);

    /**
     * Set the last latest version from the underlying policy version collection
     */
    void resetLatestVersion();

    /**
     * If the specified policy already existed in the underlying collection of policies, replace that policy
     * with the given one.   Also if the latest version was changed, then update the latest version
     * @param version The new or replacement policy version
     */
    void replaceVersion(PolicyVersion version);

    /**
     * Has this policy been deployed or scheduled for deployment?
     * @return true if the policy has been deployed or scheduled
     */
    boolean isDeployedOrScheduled();

    /**
     * Get the repository to which this policy belongs
     * @return The repository
     */
    @CachableProperty
    PolicyRepository getPolicyRepository();

    /**
     * Set the policy repository to which this policy belongs
     * @param policyRepository The repository
     */
    void setPolicyRepository(PolicyRepository policyRepository);

    /**
     * Get a predicate for finding policies by their name and type
     * @return A predicate object that can be used on a collection of policies
     */
    Predicate getNameAndTypePredicate();

    /**
     * Create a copy of this policy and return it
     * @param targetRepository The repository containing the copy
     * @return The copied policy
     */
    Policy copy(PolicyRepository targetRepository);

    /**
     * Is this policy a global object, i.e. it can be deployed to any site or group?
     * @return True if it can be deployed to any target, false if it is specific to a single target
     */
    boolean isGlobalObject();

    /**
     * Is this a agent level policy?
     * @return True if it is a agent level policy
     */
    boolean isAgentLevel();

    /**
     * Can this policy be deployed?
     * @return True if the policy can be exported/transfered elsewhere
     */
    boolean isDeployable();

    /**
     * To where can this policy be deployed?
     * @param target The target to check
     * @return true if it can be deployed to this target
     */
    boolean isDeployableTo(DeploymentTarget target);
}
