/*
 * Supplies the action context for a document menu acting on one policy deployment at one
 * deployment location. The superclass reads the deployments, location and policy repository from
 * it: the deployment and location are the constructor values, and the repository is taken from the
 * location. After an action updates a deployment, it refreshes the tree controller's content view.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

public class DocumentMenuContextStrategy extends ActionContextStrategy {
  DocumentTreeController controller;
  private PolicyDeployment deployment;
  private DeploymentLocation location;

  public DocumentMenuContextStrategy(TabContext context, DocumentTreeController controller, PolicyDeployment deployment,
      DeploymentLocation location) {
    super(context, controller);
    this.controller = controller;
    this.deployment = deployment;
    this.location = location;
  }

  @Override
  public List<PolicyDeployment> getDeployments() {
    // Wraps the single deployment in an immutable one-element list, so callers that iterate over
    // deployments always see exactly this one.
    return Collections.singletonList(deployment);
  }

  @Override
  public Policy getUndeployedPolicy() {
    return null;
  }

  @Override
  protected void updateView(PolicyDeployment document) {
    controller.getContentController().refresh();
  }

  @Override
  protected DeploymentLocation getDeploymentLocation() {
    return location;
  }

  @Override
  public PolicyRepository getPolicyRepository() {
    return location.getApplicablePolicyRepository();
  }
}
