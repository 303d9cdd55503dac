/*
 * Most queries in this action context read the controller's currently selected tree node and
 * answer according to its node type. Deployments come only from a selected deployment node, the
 * deployment location from a location or deployment node, the policy repository from any
 * deployment tree node, and an undeployed policy from an undeployable policy node. When the base
 * class finds no selected targets, the selected location node's target is used instead.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class DocumentTreeActionContextStrategy extends ActionContextStrategy {
  /**
   * Typed as the tree controller so selection and content-controller calls need no cast.
   */
  DocumentTreeController controller;

  public DocumentTreeActionContextStrategy(TabContext context,
                                           DocumentTreeController controller) {
    super(context, controller);
    this.controller = controller;
  }

  @Override
  public List<DeploymentTarget> getSelectedDeploymentTargets() {
    List<DeploymentTarget> selectedTargets = super.getSelectedDeploymentTargets();

    // Example: with only a location node selected, the base list is empty and a one-element list
    // of that location's target is returned; if the node has no location, the empty base list is
    // returned.
    if (selectedTargets.isEmpty()) {
      DeploymentLocationNode locationNode = getSelectedLocationNode();

      if (locationNode != null && locationNode.getDeploymentLocation() != null)
        return Collections.singletonList(locationNode.getDeploymentLocation().getDeploymentTarget());
    }

    return selectedTargets;
  }

  @Override
  public List<PolicyDeployment> getDeployments() {
    PolicyDeploymentNode selectedDeploymentNode = getSelectedDeploymentNode();

    if (selectedDeploymentNode != null)
      return Collections.singletonList(selectedDeploymentNode.getDeployment());

    return Collections.EMPTY_LIST;
  }

  @Override
  public Policy getUndeployedPolicy() {
    ManagedObject selectedNode = controller.getCurrentManagedObject();

    if (selectedNode instanceof UndeployablePolicyNode)
      return ((UndeployablePolicyNode)selectedNode).getPolicy();

    return null;
  }

  @Override
  protected void updateView(PolicyDeployment document) {
    controller.getContentController().refresh();
  }

  @Override
  protected DeploymentLocation getDeploymentLocation() {
    ManagedObject selectedNode = controller.getCurrentManagedObject();

    if (selectedNode instanceof DeploymentLocationNode)
      return ((DeploymentLocationNode)selectedNode).getDeploymentLocation();

    // A deployment node reports the location it sits under, so location-based actions work from
    // either level.
    if (selectedNode instanceof PolicyDeploymentNode)
      return ((PolicyDeploymentNode)selectedNode).getDeploymentLocation();

    return null;
  }

  private PolicyDeploymentNode getSelectedDeploymentNode() {
    ManagedObject selectedNode = controller.getCurrentManagedObject();

    // Gives null, not a cast failure, when another node type is selected.
    return (PolicyDeploymentNode) (
      selectedNode instanceof PolicyDeploymentNode ? selectedNode : null);
  }

  private DeploymentLocationNode getSelectedLocationNode() {
    ManagedObject selectedNode = controller.getCurrentManagedObject();

    return (DeploymentLocationNode) (
      selectedNode instanceof DeploymentLocationNode ? selectedNode : null);
  }

  @Override
  public SitePolicySession getSitePolicySession() {
    return controller.getSitePolicySession();
  }

  @Override
  public PolicyRepository getPolicyRepository() {
    ManagedObject selectedNode = controller.getCurrentManagedObject();

    // Any other selection yields null, so callers must handle a missing repository.
    if (selectedNode instanceof DeploymentTreeNode)
      return ((DeploymentTreeNode)selectedNode).getApplicablePolicyRepository();

    return null;
  }
}
