/*
 * A read-only table model over a list of deployments, with one row per deployment and columns for
 * target, time and user. The list is held by reference and this model fires no change events
 * itself, so changes to the list appear only when the table reads the model again.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

public class PolicyDeploymentTableModel extends AbstractTableModel {
    public static final int TARGET_COLUMN = 0;
    public static final int TIME_COLUMN = 1;
    public static final int USER_COLUMN = 2;

    private List<PolicyDeployment> deployments;

    public PolicyDeploymentTableModel(List<PolicyDeployment> deployments) {
        this.deployments = deployments;
    }

    public int getRowCount() {
        return deployments.size();
    }

    public int getColumnCount() {
        // Fixed at three, matching the TARGET, TIME and USER constants from 0 to 2.
        return 3;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        PolicyDeployment deployment = deployments.get(rowIndex);
        switch (columnIndex) {
            case TARGET_COLUMN :
                return deployment.getDeploymentTarget();
            case TIME_COLUMN :
                return deployment.getDeployTime();
            case USER_COLUMN :
                // A deployment without a user shows an empty string instead of null.
                User user = deployment.getUser();
                return user != null ? user.getName() : "";
            // A column outside 0 to 2 yields localized "unknown" text rather than throwing; an
            // out-of-range row still fails in deployments.get.
            default :
                return I18n.getInstance().getI18n("iss.document.unknown");
        }
    }

    public String getColumnName(int column) {
        switch (column) {
            case TARGET_COLUMN :
                // The target header reuses the ScheduledUsagesTableModel key, so both tables show
                // the same caption.
                return I18n.getInstance().getI18n("ScheduledUsagesTableModel.target");
            case TIME_COLUMN :
                return I18n.getInstance().getI18n("PolicyDeploymentTableModel.time");
            case USER_COLUMN :
                return I18n.getInstance().getI18n("PolicyDeploymentTableModel.user");
            default :
                return I18n.getInstance().getI18n("iss.document.unknown");
        }
    }
}
