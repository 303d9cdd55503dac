/*
 * Tree node for one sandboxed agent. It never shows child nodes but loads and holds a copy of the
 * agent's policies. The site session loads the agent, and updateModel copies the policies from the
 * agent's repository into a new list. A null list means the policies have not been loaded yet.
 * Drops onto the node are always refused.
 */
package net.talvomex.rssp.console.document;

import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.MutableTreeNode;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NodeVisitor;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class SandboxedAgentNode extends AgentDeploymentNode {
  private List<Policy> policies;

  public SandboxedAgentNode(Agent agent, SitePolicySession policySession, TabContext context) {
    super(agent, policySession, context);
    // Children are disallowed, which matches the empty child collections and the null
    // createNodeFor below.
    setAllowsChildren(false);
  }

  public void accept(NodeVisitor visitor) {
    visitor.visit(this);
  }

  protected boolean isImportable(DataFlavor dataflavor, Object data) {
    return false;
  }

  public void loadChildren(AsynchronousCallback asynchronousCallback) {
    // The callback's data must be the agent, because updateModel casts it to Agent.
    sitePolicySession.loadAgentPolicies(agent, context, asynchronousCallback);
  }

  public boolean areChildrenLoaded() {
    return policies != null;
  }

  public Object getChildData() {
    return policies;
  }

  public Collection getExpectedChildObjects() {
    return Collections.EMPTY_LIST;
  }

  public Collection<ManagedObject> getCurrentChildNodes() {
    return Collections.EMPTY_LIST;
  }

  public MutableTreeNode createNodeFor(Object userObject) {
    return null;
  }

  public void updateModel(Object data) {
    Agent agent = (Agent) data;
    // Copying into a new list means later changes to the repository's collection do not show up
    // here.
    policies = new ArrayList<Policy>(agent.getAgentRepository().getPolicies());
  }


  public List<Policy> getPolicies() {
    return policies;
  }
}
