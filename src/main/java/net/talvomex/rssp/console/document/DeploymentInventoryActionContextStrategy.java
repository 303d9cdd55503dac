package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyRepository;

/**
 * Strategy for getting deployments and updating the user interface when changes are made
 * to deployments.
 */
public class DeploymentInventoryActionContextStrategy extends ActionContextStrategy {
    /**
     * Gives access to the deployment panel, the session and the current location.
     */
    DeploymentInventoryContentController controller;

    /**
     * Construct the strategy.
     *
     * @param context The TabContext instance.
     * @param controller The DeploymentInventoryContentController instance.
     */
    public DeploymentInventoryActionContextStrategy(TabContext context, DeploymentInventoryContentController controller) {
        super(context, controller.getTreeRemoteControl());
        this.controller = controller;
    }

    /**
     * Get the PolicyDeployments that are currently selected.
     *
     * @return A List of PolicyDeployment objects.
     */
    public List<PolicyDeployment> getDeployments() {
        List<PolicyDeployment> deployments = new ArrayList<PolicyDeployment>();
        // Selected rows are model indexes, not view indexes, so sorting the table does not change
        // which deployments are returned.
        List modelRows = controller.getDeploymentPanel().getSelectedModelRows();
        for (Object modelRow : modelRows) {
            Integer row = (Integer) modelRow;
            PolicyDeployment deployment = controller.getDeploymentPanel().getPolicyDeployment(row);
            deployments.add(deployment);
        }
        return deployments;
    }

    public Policy getUndeployedPolicy() {
        // This view works on deployments, so there is never an undeployed policy.
        return null;
    }

    public SitePolicySession getSitePolicySession() {
        return controller.getSitePolicySession();
    }

    public PolicyRepository getPolicyRepository() {
        // Gives the repository that applies to the current location.
        return controller.getCurrentDeploymentLocation().getApplicablePolicyRepository();
    }

    /**
     * Update the view of the deployment by refreshing its row in the deployment table.
     *
     * @param deployment The PolicyDeployment that needs to be seen.
     */
    protected void updateView(PolicyDeployment deployment) {
        // A deployment that is not in the table model gives -1 and no event is fired.
        int row = controller.getDeploymentPanel().getDeploymentTableModel().indexOfPrimaryKey(deployment);
        if (row != -1) {
            controller.getDeploymentPanel().getDeploymentTableModel().fireTableRowsUpdated(row, row);
        }
    }

    public DeploymentInventoryContentController getController() {
        return controller;
    }

    public Collection<DocumentType> getSelectedDocumentTypes() {
        List<PolicyDeployment> deployments = getDeployments();
        // A set, so deployments of the same type give that type only once.
        Set<DocumentType> documentTypes = new HashSet<DocumentType>(deployments.size());
        for (PolicyDeployment deployment : deployments) {
            documentTypes.add(deployment.getDocumentType());
        }
        return documentTypes;
    }

    @Override
    protected DeploymentLocation getDeploymentLocation() {
        return controller.getDeploymentPanel().getPrimaryDeploymentLocation();
    }

}
