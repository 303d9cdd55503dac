/*
 * Records which policy version an editor shows, in which site policy session, whether it is
 * read-only, and any content waiting to be imported. EditPolicyContentController.setViewStateFrom
 * uses it to restore or switch the view. Equality and the hash code cover the superclass state,
 * the version, the session and the read-only flag, but not the initial content, so two objects
 * that differ only in import content count as the same view.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class EditPolicyVersionNavObject extends NavigationObject {


    protected PolicyVersion policyVersion;
    protected SitePolicySession sitePolicySession;
    protected boolean readOnly;
    /**
     * Null unless the view was opened to import content.
     */
    protected byte[] initialContent;

    public EditPolicyVersionNavObject(PolicyVersion policyVersion, SitePolicySession sitePolicySession,
                                      boolean isReadOnly) {
        // A view opened without content to import.
        this(policyVersion, sitePolicySession, null, isReadOnly);
    }

    public EditPolicyVersionNavObject(PolicyVersion policyVersion, SitePolicySession sitePolicySession,
                                      byte[] initialContent) {
        // Import views are never read-only.
        this(policyVersion, sitePolicySession, initialContent, false);
    }


    public EditPolicyVersionNavObject(PolicyVersion policyVersion, SitePolicySession sitePolicySession,
                                      byte[] initialContent, boolean isReadOnly) {

        // The factory name is fixed to the factory class's name.
        super(EditPolicyContentControllerFactory.class.getName());

        this.policyVersion = policyVersion;
        this.sitePolicySession = sitePolicySession;
        readOnly = isReadOnly;
        this.initialContent = initialContent;
    }

    /**
     * Leaves the version, session and content null and readOnly false.
     */
    public EditPolicyVersionNavObject(String factoryName) {
        super(factoryName);
    }

    public PolicyVersion getPolicyVersion() {
        return policyVersion;
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public byte[] getInitialContent() {
        return initialContent;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EditPolicyVersionNavObject that = (EditPolicyVersionNavObject) o;

        if (readOnly != that.readOnly) return false;
        if (policyVersion != null ? !policyVersion.equals(that.policyVersion) : that.policyVersion != null)
            return false;
        if (sitePolicySession != null ? !sitePolicySession.equals(that.sitePolicySession) : that.sitePolicySession != null)
            return false;

        return true;
    }

    public int hashCode() {
        // Combines the same fields as equals, leaving out initialContent, so equal objects have
        // equal hash codes.
        int result = super.hashCode();
        result = 31 * result + (policyVersion != null ? policyVersion.hashCode() : 0);
        result = 31 * result + (sitePolicySession != null ? sitePolicySession.hashCode() : 0);
        result = 31 * result + (readOnly ? 1 : 0);
        return result;
    }
}
