package net.talvomex.rssp.console.document;

import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.Agent;

/**
 * {@link MigrateAgentActionStrategy} for the policy tree: the agent is the one whose node is
 * selected in the tree.
 */
public class DocumentTreeControllerMigrateAgentActionStrategy implements MigrateAgentActionStrategy {

    private DocumentTreeController controller;

    public DocumentTreeControllerMigrateAgentActionStrategy(DocumentTreeController controller) {
        this.controller = controller;
    }

    /**
     * Null unless an agent node is selected.
     */
    public Agent getSelectedAgent() {
        ManagedObject managedObject = controller.getCurrentManagedObject();
        return managedObject instanceof AgentDeploymentNode ? ((AgentDeploymentNode) managedObject).getAgent() : null;
    }

    public SitePolicySession getSitePolicySession() {
        ManagedObject managedObject = controller.getCurrentManagedObject();
        if (managedObject instanceof AgentDeploymentNode) {
            return ((AgentDeploymentNode) managedObject).getSitePolicySession();
        }
        return controller.getSitePolicySession();
    }
}
