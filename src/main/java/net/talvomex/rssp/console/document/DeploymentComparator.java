/*
 * Sorts managed objects by name without regard to case. Between two PolicyDeploymentNodes, a
 * deployment whose document type is an agent-only setting always sorts after one whose type is
 * not.
 */
package net.talvomex.rssp.console.document;

import java.util.Comparator;

import net.talvomex.rssp.console.grouping.ManagedObject;

/**
 * A comparator for deployment nodes.  The comparison is based on name but
 * agent-only settings are sorted below other objects.
 */
public class DeploymentComparator implements Comparator {

    public int compare(Object obj1, Object obj2) {
        ManagedObject mo1 = (ManagedObject) obj1;
        ManagedObject mo2 = (ManagedObject) obj2;

        if (mo1 instanceof PolicyDeploymentNode && mo2 instanceof PolicyDeploymentNode) {
            PolicyDeploymentNode node1 = (PolicyDeploymentNode) mo1;
            PolicyDeploymentNode node2 = (PolicyDeploymentNode) mo2;
            // Example: an agent-only node and a regular node give 1, so the agent-only one goes
            // last; two agent-only or two regular nodes fall through to the name comparison.
            if (node1.getDeployment().getDocumentType().isAgentOnlySetting() &&
                    !node2.getDeployment().getDocumentType().isAgentOnlySetting()) {
                return 1;
            } else if (!node1.getDeployment().getDocumentType().isAgentOnlySetting() &&
                    node2.getDeployment().getDocumentType().isAgentOnlySetting()) {
                return -1;
            } 
        }

        // Non-deployment nodes, and deployment nodes of the same kind, compare by name alone.
        return mo1.getName().compareToIgnoreCase(mo2.getName());
    }

    /**
     * Any two instances compare equal, since the comparator keeps no state.
     */
    public boolean equals(Object obj) {
        return obj instanceof DeploymentComparator;
    }
}
