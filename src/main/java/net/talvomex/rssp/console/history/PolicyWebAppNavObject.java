/*
 * Represents one navigation-history entry for a policy document shown in a web-application view.
 * It records what is needed to show the entry again: the page address, title, icon, policy
 * context, URI, policy, starting version and session. The first constructor takes these values
 * from the caller, while the second derives them from a policy version and the current tab's site.
 * Equality and hashing use the superclass comparison plus the policy context, so entries that
 * differ only in title, address or icon count as equal.
 */
package net.talvomex.rssp.console.history;

import java.net.URL;

import javax.swing.Icon;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.browser.PolicyWebAppContentControllerFactory;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteMementoUtil;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.webapp.PolicyContext;

public class PolicyWebAppNavObject extends NavigationObject {

    private final String url;
    private final String title;
    private final Icon icon;
    private final PolicyContext policyContext;
    private final String uri;
    private final Policy policy;
    private final PolicyVersion originalVersion;
    private final SitePolicySession sitePolicySession;
    /**
     * Only the version-based constructor can set this; the first constructor leaves it null.
     */
    private final byte[] initialContents;

    public PolicyWebAppNavObject(String url, String title, Icon icon, SiteMemento siteMemento,
            SitePolicySession sitePolicySession,
            String uri,
            PolicyContext policyContext,
            Policy policy,
            PolicyVersion originalVersion) {
        // Both constructors pass the class name of PolicyWebAppContentControllerFactory and the
        // site to the superclass.
        super(PolicyWebAppContentControllerFactory.class.getName(), siteMemento);
        this.title = title;
        this.url = url;
        this.icon = icon;
        this.uri = uri;
        this.policyContext = policyContext;
        this.policy = policy;
        this.originalVersion = originalVersion;
        this.sitePolicySession = sitePolicySession;
        this.initialContents = null;
    }

    public PolicyWebAppNavObject(final PolicyVersion version, SitePolicySession sitePolicySession, TabContext context, byte[] initialContents) {
        super(PolicyWebAppContentControllerFactory.class.getName(), context.getCurrentSite());
        // The context depends on the session's agent version and mode, so one version can give
        // different contexts in different sessions.
        PolicyContext policyContext = version.getPolicyContext(sitePolicySession.getAgentVersionAndMode());

        DocumentTypeMemento memento = version.getDocumentTypeMemento();
        String webapp = memento.getPolicyWebapp();
        String uri = memento.getPolicyURI();
        // The path is plain concatenation, so webapp "/app" and uri "/p" give "/app/p"; any
        // separator must already be in the memento values.
        URL url = SiteMementoUtil.toURL(context.getCurrentSite(), webapp + uri);

        String title = version.toString();
        Icon icon = version.getPolicy().getDocumentType().getIcon(context.getCmlRepository());

        // Only the external string form is kept, not the URL object.
        this.url = url.toExternalForm();
        this.title = title;
        this.icon = icon;
        this.sitePolicySession = sitePolicySession;
        this.uri = uri;
        this.policyContext = policyContext;
        this.policy = version.getPolicy();
        this.originalVersion = version;
        this.initialContents = initialContents;
    }

    public String getTitle() {
        return title;
    }

    public String getURL() {
        return url;
    }

    public Icon getIcon() {
        return icon;
    }

    public PolicyContext getPolicyContext() {
        return policyContext;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Fields beyond the superclass's are ignored except policyContext, so url, title, icon,
     * policy, version and contents do not affect equality.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        PolicyWebAppNavObject navObject = (PolicyWebAppNavObject) o;

        // policyContext must be non-null here and in hashCode, or a NullPointerException is
        // thrown.
        if (!policyContext.equals(navObject.policyContext)) return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same field that equals compares, keeping equal entries at equal hash codes.
        result = 31 * result + policyContext.hashCode();
        return result;
    }

    public Policy getPolicy() {
        return policy;
    }

    public PolicyVersion getOriginalVersion() {
        return originalVersion;
    }

    public SitePolicySession getSitePolicySession() {
        return sitePolicySession;
    }

    /**
     * Returns the stored array itself, so changes by the caller are visible through this entry.
     */
    public byte[] getInitialContents() {
        return initialContents;
    }
}
