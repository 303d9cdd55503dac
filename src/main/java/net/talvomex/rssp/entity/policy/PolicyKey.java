package net.talvomex.rssp.entity.policy;

import net.talvomex.rssp.entity.DocumentTypeMemento;

/**
 * The key of a policy, used to identify a collection of policies.  When a collection of policies
 * is accessed, the key must be applied such that policies that do not have the same type, repository
 * and/or name are not included.
 */
public class PolicyKey {

    private String name;
    private DocumentTypeMemento docTypeMemento;
    private PolicyRepository policyReposiory;

    /**
     * Constructor for identifying policies by name, type and owning repository
     * @param name The name of the policy
     * @param docTypeMemento The type
     * @param policyReposiory The repository
     */
    public PolicyKey(String name, DocumentTypeMemento docTypeMemento, PolicyRepository policyReposiory) {
        // Sets the empty-string name first, and the given name then replaces it, even if that name
        // is null.
        this(docTypeMemento, policyReposiory);
        this.name = name;
    }

    /**
     * Construct a key without a name, just a type and repository
     * @param docTypeMemento The type
     * @param policyReposiory The owning repository
     */
    public PolicyKey(DocumentTypeMemento docTypeMemento, PolicyRepository policyReposiory) {
        this.docTypeMemento = docTypeMemento;
        this.policyReposiory = policyReposiory;
        // An unnamed key uses the empty string, so it is not equal to a key whose name is null.
        this.name = "";
    }

    public DocumentTypeMemento getDocTypeMemento() {
        return docTypeMemento;
    }

    public PolicyRepository getPolicyRepository() {
        return policyReposiory;
    }


    /**
     * Equality needs the same class and equal name, type and repository, with nulls equal only to
     * nulls.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolicyKey policyKey = (PolicyKey) o;

        if (docTypeMemento != null ? !docTypeMemento.equals(policyKey.docTypeMemento) : policyKey.docTypeMemento != null)
            return false;
        if (name != null ? !name.equals(policyKey.name) : policyKey.name != null) return false;
        if (policyReposiory != null ? !policyReposiory.equals(policyKey.policyReposiory) : policyKey.policyReposiory != null)
            return false;

        return true;
    }

    /**
     * Uses the same three fields as equals so that equal keys hash alike.
     */
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (docTypeMemento != null ? docTypeMemento.hashCode() : 0);
        result = 31 * result + (policyReposiory != null ? policyReposiory.hashCode() : 0);
        return result;
    }
}
