/*
 * Navigation state for the comparison view: a base policy version, the second version to compare
 * with, and the site policy session. The full constructor always marks the object read-only and
 * ties it to the comparison factory's class name, while the one-argument constructor leaves the
 * versions and session unset.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.entity.policy.PolicyVersion;

public class DiffPolicyVersionNavObject extends EditPolicyVersionNavObject {

    private PolicyVersion modVersion;

    public DiffPolicyVersionNavObject(PolicyVersion policyVersion,
                                      PolicyVersion modVersion,
                                      SitePolicySession sitePolicySession) {
        super(DiffPolicyContentControllerFactory.class.getName());
        this.policyVersion = policyVersion;
        this.sitePolicySession = sitePolicySession;
        this.modVersion = modVersion;
        readOnly = true;
    }

    public DiffPolicyVersionNavObject(String factoryName) {
        super(factoryName);
    }

    public PolicyVersion getModVersion() {
        return modVersion;
    }

    /**
     * Two objects match only when the superclass agrees and the base version, second version and
     * session are each equal or both null; swapping two different versions between base and second
     * gives unequal objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DiffPolicyVersionNavObject that = (DiffPolicyVersionNavObject) o;

        if (policyVersion != null ? !policyVersion.equals(that.policyVersion) : that.policyVersion != null)
            return false;
        if (modVersion != null ? !modVersion.equals(that.modVersion) : that.modVersion != null) return false;
        if (sitePolicySession != null ? !sitePolicySession.equals(that.sitePolicySession) : that.sitePolicySession != null)
            return false;

        return true;
    }

    /**
     * Combines the same three fields as equals on top of the superclass hash, counting each null
     * as 0, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (policyVersion != null ? policyVersion.hashCode() : 0);
        result = 31 * result + (modVersion != null ? modVersion.hashCode() : 0);
        result = 31 * result + (sitePolicySession != null ? sitePolicySession.hashCode() : 0);
        return result;
    }
}
