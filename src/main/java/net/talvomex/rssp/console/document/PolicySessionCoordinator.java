/*
 * Keeps the document tree in step with policy deployments on each site. When a site policy session
 * is added, one PolicyDeploymentCacheListener bound to that site's memento is created, stored in a
 * map keyed by the memento, and registered for PolicyDeployment cache events. When the session is
 * removed, that same listener is taken out of the map and unregistered. The listener reacts to
 * added and removed deployments by updating the matching tree node through the
 * DocumentTreeController, refreshing a displayed deployment inventory and expanding the node.
 */
package net.talvomex.rssp.console.document;

import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;

/**
 * The PolicySessionCoordinator class manages events that originate from the PolicySession
 * that is currently being managed by a DocumentTreeController.
 */
public class PolicySessionCoordinator implements SitePolicySessionListener {

    private DocumentTreeController controller;
    /**
     * One listener per site memento; this map is how siteSessionRemoved finds the exact instance
     * that was registered, so it can be unregistered.
     */
    private Map<SiteMemento, PolicyDeploymentCacheListener> deploymentListeners;
    
    /**
     * Creates an instance of the PolicySessionCoordinator class.
     * 
     * @param controller The controller with which this manager is associated
     */
    public PolicySessionCoordinator(DocumentTreeController controller) {
        this.controller = controller;
    }

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.document.SitePolicySessionListener#siteSessionAdded(net.talvomex.rssp.console.document.SitePolicySession)
	 */
	public void siteSessionAdded(SitePolicySession sitePolicySession) {
		PolicyDeploymentCacheListener listener = new PolicyDeploymentCacheListener(sitePolicySession.getSiteMemento());
		getDeploymentListeners().put(sitePolicySession.getSiteMemento(), listener);
		sitePolicySession.addObjectCacheListener(PolicyDeployment.class, listener);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.document.SitePolicySessionListener#siteSessionRemoved(net.talvomex.rssp.console.document.SitePolicySession)
	 */
	public void siteSessionRemoved(SitePolicySession sitePolicySession) {
		 // The map lookup and the unregistration use the same memento key, so the listener handed
		 // back here is the instance registered in siteSessionAdded.
		 PolicyDeploymentCacheListener listener = getDeploymentListeners().remove(sitePolicySession.getSiteMemento());
		 sitePolicySession.removeObjectCacheListener(PolicyDeployment.class, listener);
	}

	/**
	 * Created lazily on the first add or remove, so callers never see a null map.
	 */
	private Map<SiteMemento, PolicyDeploymentCacheListener> getDeploymentListeners() {
		if (this.deploymentListeners == null) {
			this.deploymentListeners = new HashMap<SiteMemento, PolicyDeploymentCacheListener>();
		}
		return this.deploymentListeners;
	}

	/**
     * Listens to deployments in PolicySessions
     */
    class PolicyDeploymentCacheListener implements ObjectCacheListener {

    	/**
    	 * Fixed site for this listener; every tree lookup passes it, so nodes are resolved on the
    	 * site the event came from.
    	 */
    	private SiteMemento siteMemento;
    	
    	public PolicyDeploymentCacheListener(SiteMemento siteMemento) {
    		this.siteMemento = siteMemento;
    	}
    	
        /* (non-Javadoc)
         * @see net.talvomex.rssp.utils.ObjectCacheListener#added(net.talvomex.rssp.utils.ReferenceProxy)
         */
        public void added(ReferenceProxy proxy) {
        	PolicyDeployment deployment = (PolicyDeployment) proxy;
        	// A deployment of a global policy is routed to the node of the policy's repository
        	// rather than to the node of the deployment target.
        	if (deployment.getPolicyVersion().getPolicy().isGlobalObject()) {
        		updateGlobalObject(deployment.getPolicyVersion());
        	} else {
        		updatePolicyDeployment(deployment);
        	}
        }

        private void updateGlobalObject(PolicyVersion policyVersion) {
        	ManagedObject mo = controller.getManagedObjectFor(policyVersion.getPolicy().getPolicyRepository(), siteMemento);
        	// The managed object might not be in the tree yet
        	if (mo != null) {
        		RepositoryNode repositoryNode = (RepositoryNode) mo;
        		// The child might not be in the tree yet
        		if (repositoryNode.getFirstChild() != null) {
        			GlobalObjectParentNode globalObjectParentNode = (GlobalObjectParentNode) repositoryNode.getFirstChild();
		        	globalObjectParentNode.versionDeployed(policyVersion, controller.getTreeModel());
        		}
        	}
        }

        private void updatePolicyDeployment(PolicyDeployment policyDeployment) {
        	ManagedObject mo = getManagedObject(policyDeployment);
			DeploymentLocation location = getDeploymentLocation(mo);
			// A null location means the target has no node in the tree, or its node is not a
			// DeploymentLocationNode, and the event is ignored. A non-null location needs mo to be
			// a DeploymentLocationNode, so updateDeployments never gets a null mo.
			if (location != null) {
				location.addDeployment(policyDeployment);
				updateDeployments(mo);
			}
		}

		/* (non-Javadoc)
         * @see net.talvomex.rssp.utils.ObjectCacheListener#removed(net.talvomex.rssp.utils.ReferenceProxy)
         */
        public void removed(ReferenceProxy proxy) {
        	PolicyDeployment deployment = (PolicyDeployment) proxy.getReference();
        	ManagedObject mo = getManagedObject(deployment);
        	DeploymentLocation location = getDeploymentLocation(mo);
			if (location != null) {
				location.removeDeployment(deployment);
				updateDeployments(mo);
			}

			// If the selected node shows the deployment just removed, selection moves to the
			// target's managed object so it does not stay on a vanished deployment.
			if (controller.getCurrentManagedObject() instanceof PolicyDeploymentNode) {
				PolicyDeploymentNode policyDeploymentNode = (PolicyDeploymentNode) controller.getCurrentManagedObject();
				// Check to see if the selected deployment is the one that was just removed, and select its
				// parent if it is
				if (policyDeploymentNode.getDeployment().equals(deployment)) {
					controller.setSelectedNode(mo);
				}
			}
        }

		private void updateDeployments(ManagedObject mo) {
			// Update the right hand panel if the deployment inventory is currently displayed
			RightHandContentController rightHandContentController = controller.getContentController();
			// Only a DocumentRightHandController currently showing a
			// DeploymentInventoryContentController is refreshed; other right-hand views are left
			// alone.
			if (rightHandContentController instanceof DocumentRightHandController) {
				RightHandContentController toShow = ((DocumentRightHandController)rightHandContentController).getControllerToShow();
				if (toShow instanceof DeploymentInventoryContentController) {
					toShow.refresh();
				}
			}
			mo.expand(controller.getTreeModel());
		}

		private ManagedObject getManagedObject(PolicyDeployment policyDeployment) {
			return controller.getManagedObjectFor(policyDeployment.getDeploymentTarget(), siteMemento);
		}

		private DeploymentLocation getDeploymentLocation(ManagedObject mo) {
			// Returns null for a null mo as well as for any node that is not a
			// DeploymentLocationNode.
			if (mo != null && mo instanceof DeploymentLocationNode) {
				return ((DeploymentLocationNode)mo).getDeploymentLocation();
			}
			return null;
		}
        
		/* (non-Javadoc)
         * @see net.talvomex.rssp.utils.ObjectCacheListener#updated(net.talvomex.rssp.utils.ReferenceProxy)
         */
        public void updated(ReferenceProxy proxy) {
        }
    }
}
