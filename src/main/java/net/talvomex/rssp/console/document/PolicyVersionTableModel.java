/*
 * Presents the version history of one policy as a five-column Swing table of version, deployment
 * status, creation time, author and user comment, each row reading the history entry at its index.
 * Headers and status text come from I18n keys, and the model shows no rows until a policy is set.
 */
package net.talvomex.rssp.console.document;

import javax.swing.table.AbstractTableModel;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyVersion;

public class PolicyVersionTableModel extends AbstractTableModel {
    public static final int VERSION_COLUMN =0;
    public static final int DEPLOYMENT_STATUS_COLUMN = 1;
    public static final int LAST_MODIFIED_COLUMN = 2;
    public static final int LAST_MODIFIED_BY_COLUMN = 3;
    public static final int COMMENT_COLUMN = 4;
    private Policy policy;

    public int getRowCount() {
        // Row count follows the history size, so row i corresponds to history entry i.
        if(policy!=null) {
            return policy.getHistory().size();
        }else {
            return 0;
        }
    }

    public int getColumnCount() {
        return 5;
    }

    public String getColumnName(int column) {
        switch (column) {
            case VERSION_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.version");
            case DEPLOYMENT_STATUS_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.status");
            case LAST_MODIFIED_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.created.on");
            case LAST_MODIFIED_BY_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.created.by");
            case COMMENT_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.user.comment");

        }
        // Columns outside the five known indexes get the generic unknown header.
        return I18n.getInstance().getI18n("iss.document.unknown");
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if(policy!=null) {
            PolicyVersion version = getPolicyVersion(rowIndex);
            switch (columnIndex) {
                case VERSION_COLUMN:
                    return version.getVersion();
                case DEPLOYMENT_STATUS_COLUMN:
                    return getStatusString(version);
                case LAST_MODIFIED_COLUMN:
                    return version.getLastModifiedAt();
                case LAST_MODIFIED_BY_COLUMN:
                    User user = version.getLastModifiedBy();
                    return user == null ? "" : user.getName();
                case COMMENT_COLUMN:
                    return version.getUserComment();
            }
            // A known row with an unrecognised column yields an empty string, while no policy at
            // all yields null.
            return "";
        }else {
            return null;
        }
    }

    public void setPolicy(Policy policy) {
        this.policy = policy;
        // Firing a full data change makes attached tables re-read every row; passing null empties
        // the table.
        fireTableDataChanged();
    }

    public Policy getPolicy() {
        return policy;
    }

    public PolicyVersion getPolicyVersion(int index) {
        if(policy==null) {
            return null;
        }
        // An index outside the history throws from the list lookup rather than returning null.
        return policy.getHistory().get(index);

    }

    private String getStatusString(PolicyVersion version) {
        // Deployments come first: 2 deployments and 1 scheduled give the deployed message with 2,
        // then a comma and the scheduled message with 1. With no deployments, scheduled ones alone
        // are reported; the latest version of an agent-level policy with neither counts as
        // deployed once; anything else is archived.
        if(version.getDeploymentCount().intValue() > 0) {
            String status = I18n.getInstance().getI18n("iss.document.policy.status.deployed", new Object[]{version.getDeploymentCount()});
            if(version.getScheduledCount().intValue() > 0){
                status+= ", " +  I18n.getInstance().getI18n("iss.document.policy.status.scheduled", new Object[]{version.getScheduledCount()});
            }
            return status;
        }else if(version.getScheduledCount().intValue() > 0) {
            return I18n.getInstance().getI18n("iss.document.policy.status.scheduled", new Object[]{version.getScheduledCount()});
        }else if(version.getPolicy().isAgentLevel() && version==version.getPolicy().getLatestVersion()){
            return I18n.getInstance().getI18n("iss.document.policy.status.deployed", new Object[]{1});
        } else {
            return I18n.getInstance().getI18n("iss.document.policy.status.archived");
        }
    }
}
