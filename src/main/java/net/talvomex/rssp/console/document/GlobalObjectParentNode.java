/*
 * Tree node under which a repository's shared-object policies are listed. Expansion is handed to
 * an AsynchronousNodeHelper given this node. The helper uses loadChildren to fetch policies
 * through the session and updateModel to store them. It then compares getExpectedChildObjects with
 * the current children and uses createNodeFor to build each UndeployablePolicyNode.
 * versionDeployed keeps loaded children in step when a new version is deployed.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Represents the parent tree node of all those policies that are
 * used to provide global support objects.
 */
public class GlobalObjectParentNode extends ManagedObject implements DeploymentTreeNode, AsynchronousLoadingNode {
	
	private TabContext context;
	private AsynchronousNodeHelper helper;
	private SitePolicySession sitePolicySession;
	private PolicyRepository policyReposiory;
	private List<Policy> globalObjects = new ArrayList<Policy>();
	/**
	 * Set by the first updateModel and never reset, so later loads only replace the list contents.
	 */
	private boolean hasLoaded = false;
	
	public GlobalObjectParentNode(TabContext context, SitePolicySession sitePolicySession, PolicyRepository policyRepository) {
		// The id comes from the repository's group, for example a group with id 7 gives
		// "sharedObjects_7".
		super("sharedObjects_" + policyRepository.getGroup().getId(), I18n.getInstance().getI18n("iss.document.globalObject.node"));
		this.context = context;
		this.sitePolicySession = sitePolicySession;
		this.policyReposiory = policyRepository;
		setAllowsChildren(true);
		helper = new AsynchronousNodeHelper(this);
	}

	public ActionList getActions() {
		return new ActionList();
	}

	public TreePath getPathToRoot() {
		return new TreePath(getPath());
	}

	public Role getOperativeRole() {
		return null;
	}

	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}

	public boolean isLeaf() {
		// Reports itself as a leaf whatever children it holds, even though children are allowed.
		return true;
	}

	public SitePolicySession getSitePolicySession() {
		return sitePolicySession;
	}

	public PolicyRepository getApplicablePolicyRepository() {
		return policyReposiory;
	}

	public void expand(DefaultTreeModel model) {
		// The model must be a SiteTreeModel or the cast fails; no callback is passed.
		expand((SiteTreeModel) model, null);
	}
	
	public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback) {
		helper.expand(treeModel, callback);
	}

	public void loadChildren(AsynchronousCallback asynchronousCallback) {
		getSitePolicySession().loadGlobalObjects(context, policyReposiory, asynchronousCallback);
	}

	public void updateModel(Object data) {
		globalObjects.clear();
		// Hidden document types are removed from the list passed in, so the caller's list changes
		// too and must support Iterator.remove.
		globalObjects.addAll(filterHiddenObjects((List<Policy>) data));
		hasLoaded = true;
	}

	private List<Policy> filterHiddenObjects(List<Policy> policies) {
		for (Iterator<Policy> it = policies.iterator(); it.hasNext();) {
			Policy policy = it.next();
			if (policy.getDocumentType().isHidden()) {
				it.remove();
			}				
		}
		return policies;
	}

	public Object getChildData() {
		return globalObjects;
	}

	public boolean areChildrenLoaded() {
		return hasLoaded;
	}

	public Collection getExpectedChildObjects() {
		// Returns the live field, the same list as getChildData; it changes on the next
		// updateModel.
		return globalObjects;
	}

	public Collection<ManagedObject> getCurrentChildNodes() {
		return getChildren();
	}

	public ManagedObject getCurrentNode() {
		return this;
	}

	public MutableTreeNode createNodeFor(Object userObject) {
		return new UndeployablePolicyNode((Policy) userObject, getSitePolicySession());
	}

	public void showError(Throwable t) {
		context.showError(t);
	}

	public void versionDeployed(PolicyVersion policyVersion, DefaultTreeModel model) {
		// Before children are loaded there are no nodes to update, and the next load brings in the
		// latest version.
		if (areChildrenLoaded()) {
			for (Object child : children) {
				// Every child is assumed to be an UndeployablePolicyNode, as createNodeFor builds
				// them.
				UndeployablePolicyNode policyNode = (UndeployablePolicyNode) child;
				if (policyNode.getPolicy().equals(policyVersion.getPolicy())) {
					policyNode.getPolicy().setLatestVersion(policyVersion);
					// Each child whose policy equals the deployed one gets the new latest version
					// and a nodeChanged event, so the tree redraws it.
					model.nodeChanged(policyNode);
				}
			}
		}		
	}
}
