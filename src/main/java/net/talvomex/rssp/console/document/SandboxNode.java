/*
 * Tree node listing the site's agents that are in sandbox mode and match the session's agent
 * version and mode. Loading goes through a helper built on this node, which supplies the hooks.
 * loadChildren asks the site session for the sandbox agents, and updateModel stores the list and
 * subscribes the node to agent cache events. Those events keep the list current: sandbox agents
 * that match are appended, agents that leave are removed, and each change runs expand again on the
 * model given at construction. A null list means not loaded, and clearCachedData returns the node
 * to that state.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ActionList;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;

public class SandboxNode extends ManagedObject implements ObjectCacheListener, AsynchronousLoadingNode {
  private SiteMemento siteMemento;
  private TabContext context;
  private PolicySession policySession;
  private List<Agent> agents;
  private DefaultTreeModel model;
  /**
   * The same user object is shared by every sandbox node, so the node is identified by this
   * constant and not by per-site data.
   */
  public static final Object USER_OBJECT = "SandboxedAgents";
  private AsynchronousNodeHelper helper;

  public SandboxNode(TabContext context, SiteMemento siteMemento, PolicySession policySession, DefaultTreeModel model) {
    super(USER_OBJECT, I18n.getInstance().getI18n("iss.document.sandbox.node"));
    this.policySession = policySession;
    this.siteMemento = siteMemento;
    this.context = context;
    this.model = model;
    helper = new AsynchronousNodeHelper(this);
    setAllowsChildren(true);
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

  public boolean isLeaf() {
    return true;
  }

  /**
   * Looked up from the policy session for this node's site on every call, not kept in a field.
   */
  public SitePolicySession getSitePolicySession() {
    return policySession.getSitePolicySession(siteMemento);
  }

  public void expand(DefaultTreeModel model) {
    expand((DefaultSPTreeModel) model, null);
  }

  public void clearCachedData() {
    agents = null;
  }

  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

  // ObjectCacheListener methods
  public void added(ReferenceProxy proxy) {
    // Removals go straight to removeAgent, which ignores an agent that is not in the list.
    addAgent((Agent) proxy);
  }

  public void removed(ReferenceProxy proxy) {
    removeAgent((Agent) proxy);
  }

  /**
   * An update can move an agent into or out of sandbox mode, so it is routed to add or remove.
   * Both ignore agents already present or already absent.
   */
  public void updated(ReferenceProxy proxy) {
    Agent agent = (Agent) proxy;
    if (agent.isSandbox()) {
      addAgent(agent);
    } else {
      removeAgent(agent);
    }
  }

  private void addAgent(Agent agent) {
    // Cache events can arrive after clearCachedData reset the list; they are ignored then, since
    // the next expand reloads the children.
    if (agents != null && !agents.contains(agent)) {
      // Only sandbox agents whose version and mode match this site's session are listed. Any other
      // agent is dropped without notice.
      if (agent.isSandbox() && getSitePolicySession().getAgentVersionAndMode().matches(agent)) {
        agents.add(agent);
        expand(model);
      }
    }
  }

  private void removeAgent(Agent agent) {
    if (agents != null && agents.contains(agent)) {
      agents.remove(agent);
      expand(model);
      // If the removed agent was the object shown in the active tree controller, selection moves
      // to this node so the view no longer points at a missing entry.
      updateTreeAfterRemove(agent);
    }
  }

  private void updateTreeAfterRemove(Object userObject) {
    ContentController controller = context.getActiveContentController();
    if (controller instanceof TreeController) {
      TreeController treeController = (TreeController) controller;

      if (userObject.equals(treeController.getCurrentManagedObject().getUserObject())) {
        treeController.setSelectedNode(this);
      }
    }
  }

  public void expand(DefaultSPTreeModel treeModel, AsynchronousCallback callback) {
    helper.expand(treeModel, callback);
  }

  public void loadChildren(AsynchronousCallback asynchronousCallback) {
    getSitePolicySession().loadSandboxAgents(context, asynchronousCallback);
  }

  /**
   * A null list means the agents have not been fetched, including after clearCachedData.
   */
  public boolean areChildrenLoaded() {
    return agents != null;
  }

  public void showError(Throwable t) {
    context.showError(t);
  }

  public Object getChildData() {
    return agents;
  }

  public Collection getExpectedChildObjects() {
    return agents;
  }

  public Collection<ManagedObject> getCurrentChildNodes() {
    return getChildren();
  }

  public ManagedObject getCurrentNode() {
    return this;
  }

  public MutableTreeNode createNodeFor(Object userObject) {
    // Each child wraps one agent together with this site's session and the tab context.
    return new SandboxedAgentNode((Agent) userObject, getSitePolicySession(), context);
  }

  public void updateModel(Object data) {
    // The unchecked cast assumes the loaded data is a list of agents. The node subscribes after
    // the list is set, so cache events that arrive later update a loaded list.
    agents = (List<Agent>) data;
    getSitePolicySession().addObjectCacheListener(Agent.class, this);
  }
}
