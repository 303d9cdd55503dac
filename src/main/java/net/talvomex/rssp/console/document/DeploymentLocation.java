package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.UsageScope;
import net.talvomex.rssp.entity.UsageScopedObject;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

/** 
 * Represents the location to which documents will be deployed. A
 * location is attached to a particular usage scope such that documents cannot
 * be deployed to any other usage scopes
 * 
 */
public abstract class DeploymentLocation implements UsageScopedObject {

    protected TabContext context;

    protected SitePolicySession session;

    private DeploymentLocation parent;

    private Set<DeploymentLocation> childLocations = new HashSet<DeploymentLocation>();

    /**
     * Keyed by document type, so a location holds at most one local deployment per type and a
     * later one replaces an earlier one.
     */
    protected Map<DocumentType, PolicyDeployment> policyDeployments = new HashMap<DocumentType, PolicyDeployment>();

    private List<UsageScope> usageScopes;

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------

    /**
     * Constructor
     * 
     * @param aSession the session for this location
     */
    protected DeploymentLocation(final TabContext context, final SitePolicySession aSession, final DeploymentLocation aChildLocation, final Collection<PolicyDeployment> serverDeployments) {
        this.context = context;
        session = aSession;
        // Deployments are filtered through the session, so the session must be assigned before
        // this call.
        addDeployments(serverDeployments);
        if (aChildLocation != null) {
            // Linking the child registers it with this parent as well, so the tree is built from
            // the child upward.
            aChildLocation.setParent(this);
        }
    }

    /**
     * Only user-deployable deployments for the session's current document type are kept; others
     * are silently dropped.
     */
    private void addDeployments(final Collection<PolicyDeployment> serverDeployments) {
        for (PolicyDeployment deployment : serverDeployments) {
            // Only list deployments applying to the tab's currently selected sensor type,
            // and only those that are deployable through the regular interface.
            if (deployment.isUserDeployable() && getSitePolicySession().isCurrentDocumentType(deployment.getDocumentType())) {
                policyDeployments.put(deployment.getDocumentType(), deployment);
            }
        }
    }

    /**
     * Adds the deployment to this location (expected to be a real document)
     * @param deployment is the actual deployment to add
     */
    public void addDeployment(final PolicyDeployment deployment) {
        addDeployments(Collections.singletonList(deployment));
    }

    /**
     * Removes the deployment from this location
     * @param deployment the deployment to remove
     */
    public void removeDeployment(final PolicyDeployment deployment) {
        // Removal is by document type, so any local deployment of the same type is removed, even a
        // different instance.
        policyDeployments.remove(deployment.getDocumentType());
    }

    /**
     * Subclasses must implement to retrieve the target related to this 
     * deployment location
     */
    public abstract DeploymentTarget getDeploymentTarget();

    //-----------------------------------------------------------------------------
    // Protected Methods
    //-----------------------------------------------------------------------------

    /**
     * Gets the parent of this location
     */
    protected DeploymentLocation getParent() {
        return parent;
    }

    /**
     * Adds the location to the list of child locations
     * @param childLocation is the location to add
     */
    private boolean addChildLocation(final DeploymentLocation childLocation) {
        return childLocations.add(childLocation);
    }

    /**
     * Removes the location from the list of child locations
     * @param childLocation is the location to remove
     */
    protected boolean removeChildLocation(final DeploymentLocation childLocation) {
        return childLocations.remove(childLocation);
    }

    /**
     * Sets the parent location for this location
     * @param location is the location to set as the parent
     */
    protected void setParent(final DeploymentLocation location) {
        this.parent = location;
        // Also registers this location as a child; a null location throws here.
        parent.addChildLocation(this);
    }

    /**
     * Returns the list of document types to be marked visible (i.e. available to users)
     */
    public Collection<PolicyDeployment> getVisibleDeployments() {
        // Without filters set, nothing is shown; with filters, every available type gets a row,
        // real or absent.
        if (session.areFiltersSet()) {
            return getDeployments();
        }
        return Collections.<PolicyDeployment>emptyList();
    }

    /**
     * Returns the list of document types to be marked visible (i.e. available to users) that are locally deployed only
     */
    public Collection<PolicyDeployment> getLocalOnlyVisibleDeployments() {
        // Only this level's deployments, not inherited ones, and hidden document types are
        // excluded.
        return CollectionUtils.select(policyDeployments.values(), new Predicate() {

            public boolean evaluate(final Object object) {
                if (object != null && object instanceof PolicyDeployment) {
                    PolicyDeployment deployment = (PolicyDeployment) object;
                    // Exclude hidden policies
                    return !deployment.getDocumentType().isHidden();
                }
                return false;
            }
        });
    }

    //-----------------------------------------------------------------------------
    // Abstract Methods
    //-----------------------------------------------------------------------------

    /**
     * Subclasses must implement to retrieve the deployment label 
     */
    public abstract String getLabel();

    /**
     * Retrieves the user object corresponding to this location. Typically this will be a group or device id
     */
    public abstract Object getUserObject();

    /**
     * Retrieves whether this location is grouped
     */
    protected abstract boolean isGrouped();

    /**
     * Subclasses must implement two properties, since defaults may in fact be applied to hierarchical systems
     */
    public abstract PolicyRepository getPolicyRepository();

    /**
     * Set the policy repository for this destination
     * @param repository is the repository
     */
    public abstract void setPolicyRepository(PolicyRepository repository);

    //-----------------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------------

    /** Return label broken down with path to root */
    private String getFullPathLabel() {
        // Builds the path from the root down, for example root "A" with child "B" gives "A/B".
        StringBuffer s = new StringBuffer();
        DeploymentLocation currLocation = this;
        while (currLocation != null) {
            s.insert(0, currLocation.getLabel());
            currLocation = currLocation.getParent();
            if (currLocation != null) {
                s.insert(0, '/');
            }
        }
        return s.toString();
    }

    /** 
     * Returns the label for this destination
     */
    public String toString() {
        return getFullPathLabel();
    }

    /**
     * Finds the policy repository that ultimately provides documents for
     * this location
     */
    public PolicyRepository getApplicablePolicyRepository() {
        // The nearest location, starting at this one and walking up, with its own repository wins;
        // if none has one, the session's cached default is used.
        for (DeploymentLocation currLocation = this; currLocation != null; currLocation = currLocation.getParent()) {
            if (currLocation.getPolicyRepository() != null) {
                return currLocation.getPolicyRepository();
            }
        }
        return session.getCachedDefaultPolicyRepository();
    }

    /**
     * Gets the policy deployments for this location 
     */
    private List<PolicyDeployment> getDeployments() {
        final List<PolicyDeployment> deploymentsForMode = new ArrayList<PolicyDeployment>();
        // Every available type yields an entry; types without a deployment get an
        // AbsentPolicyDeployment so the row still appears.
        for (DocumentType documentType : getAvailableDocumentTypes()) {
            PolicyDeployment deployment = getPolicyDeployment(documentType, getApplicablePolicyRepository());
            if (deployment != null) {
                deploymentsForMode.add(deployment);
            } else {
                deploymentsForMode.add(new AbsentPolicyDeployment(documentType, getDeploymentTarget()));
            }
        }
        return deploymentsForMode;
    }

    /**
     * Gets the policy deployment for this level only
     */
    private PolicyDeployment getLocalPolicyDeployment(final DocumentType documentType) {
        return policyDeployments.get(documentType);
    }

    /**
     * Gets the policy deployment for either this level or the parent if inherited
     */
    private PolicyDeployment getPolicyDeployment(final DocumentType documentType, final PolicyRepository policyRepository) {
        PolicyDeployment deployment = getLocalPolicyDeployment(documentType);
        if (deployment == null) {
            // A deployment is inherited only when the parent resolves to the same repository and
            // the type allows inheritance; otherwise the type counts as absent.
            if ((parent != null) && (parent.getApplicablePolicyRepository().equals(policyRepository)) && (documentType.canInherit())) {
                return parent.getPolicyDeployment(documentType, policyRepository);
            } else
                return null;
        }
        return deployment;
    }

    //-----------------------------------------------------------------------------
    // Protected Instance Methods
    //-----------------------------------------------------------------------------     

    /**
     * Finds the deployment location matching the given deployment
     * target in this object graph
     *
     * @param target is the deployment target to find
     */
    protected DeploymentLocation findDeploymentLocation(final DeploymentTarget target) {
        // Depth-first search of this location and its descendants; returns null when no match is
        // found.
        if (getDeploymentTarget().equals(target)) {
            return this;
        } else {
            for (Iterator it = childLocations.iterator(); it.hasNext(); ) {
                DeploymentLocation childLocation = (DeploymentLocation) it.next();
                DeploymentLocation matchingLocation = childLocation.findDeploymentLocation(target);
                if (matchingLocation != null) {
                    return matchingLocation;
                }
            }
        }
        return null;
    }

    /**
     * Returns the session object for this deployment location
     */
    public SitePolicySession getSitePolicySession() {
        return session;
    }

    public SiteMemento getSiteMemento() {
        return session.getSiteMemento();
    }

    public List<UsageScope> getUsageScopes() {
        // Computed once from the deployment target and cached for the life of this location.
        if (usageScopes == null) {
            usageScopes = getDeploymentTarget().getUsageScopes();
        }
        return usageScopes;
    }

    /**
     * Returns alphabetized list of document types available for this tab context.
     */
    protected List<DocumentType> getAvailableDocumentTypes() {
        AgentVersionAndMode avm = getAgentVersionAndMode();
        List<UsageScope> theUsageScopes = getUsageScopes();
        // Gets document types visible to current sensor
        List<DocumentType> docTypes = avm.getVisibleDocumentTypes(session.getResolver(context), theUsageScopes.toArray(new UsageScope[theUsageScopes.size()]));
        // Drop agent-only settings
        for (final Iterator<DocumentType> i = docTypes.iterator(); i.hasNext(); ) {
            DocumentType documentType = i.next();
            if (documentType.isAgentOnlySetting()) {
                i.remove();
            }
        }
        // Sorted by document label so the displayed order is stable and alphabetical.
        Collections.sort(docTypes, new Comparator<DocumentType>() {

            public int compare(final DocumentType o1, final DocumentType o2) {
                return o1.getDocumentLabel().compareTo(o2.getDocumentLabel());
            }
        });
        return docTypes;
    }

    protected AgentVersionAndMode getAgentVersionAndMode() {
        return session.getAgentVersionAndMode();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeploymentLocation)) {
            return false;
        }
        final DeploymentLocation location = (DeploymentLocation) o;
        // Equality and hashCode depend only on the site memento, so two locations for the same
        // site are equal and collide in childLocations.
        if (getSiteMemento() != null ? !getSiteMemento().equals(location.getSiteMemento()) : location.getSiteMemento() != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return (getSiteMemento() != null ? getSiteMemento().hashCode() : 0);
    }
}
