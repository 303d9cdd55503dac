/*
 * Supplies a Swing table with one row per policy deployment visible at a chosen deployment
 * location. setDeploymentLocation copies that location's visible deployments into a cache and
 * fires a full data change. Row counts, cell values, document-type lookups and selection-tracking
 * keys all read from that cache. Agent version and mode cells are not stored on the deployment;
 * they are looked up through the location's session, using the row's document type.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.DocumentType;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.policy.PolicyDeployment;

/**
 * Represents the table model for the document type inventory. This
 * associates each document type with the repository responsible for providing
 * values for the document type. It also displays the agent modes and versions
 * for which the document type applies
 */
public class DeploymentInventoryTableModel extends AbstractTableModel implements SelectionTrackable {

    public final static int DOCUMENT_TYPE_COLUMN = 0;

    public final static int POLICY_NAME_COLUMN = 1;

    public final static int POLICY_VERSION_COLUMN = 2;

    public final static int INHERITED_FROM_COLUMN = 3;

    public final static int AGENT_VERSION_COLUMN = 4;

    public final static int AGENT_MODE_COLUMN = 5;

    public final static int DEPLOYED_TIME_COLUMN = 6;

    public final static int DEPLOYED_BY_COLUMN = 7;

    DeploymentLocation deploymentLocation;

    /**
     * A snapshot taken in setDeploymentLocation. It stays null until that method is first called,
     * and later changes to the location do not appear until it is called again.
     */
    List<PolicyDeployment> inventoryCache;

    public int getRowCount() {
        // With no location set, the table has no rows, whatever the cache holds.
        if (deploymentLocation == null) {
            return 0;
        }
        return inventoryCache.size();
    }

    public int getColumnCount() {
        // Must match the eight column constants, 0 to 7; any other index falls to the default
        // cases.
        return 8;
    }

    public String getColumnName(int column) {
        switch (column) {
            case DOCUMENT_TYPE_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.PolicyType");
            case POLICY_NAME_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.PolicyName");
            case POLICY_VERSION_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.PolicyVersion");
            case INHERITED_FROM_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.InheritingFrom");
            case AGENT_VERSION_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.AgentVersions");
            case AGENT_MODE_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.AgentModes");
            case DEPLOYED_TIME_COLUMN:
                return I18n.getInstance().getI18n("iss.document.policy.deployment.time");
            case DEPLOYED_BY_COLUMN:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.DeployedBy");
            default:
                return I18n.getInstance().getI18n("DocumentInventoryTableModel.Unknown");
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must lie within the cache, or List.get throws IndexOutOfBoundsException.
        PolicyDeployment deployment = getDeployment(rowIndex);
        DocumentType docType = deployment.getDocumentType();
        switch (columnIndex) {
            case DOCUMENT_TYPE_COLUMN:
                return docType;
            case POLICY_NAME_COLUMN:
                return deployment.getPolicyName();
            case POLICY_VERSION_COLUMN:
                return deployment.getVersionNumber();
            case INHERITED_FROM_COLUMN:
                return deployment.getDeploymentTarget();
            case AGENT_VERSION_COLUMN:
                return deploymentLocation.getSitePolicySession().getCurrentSensorType().getDocumentTypeContainer().getSensorVersionsForTypeMemento(docType.getTypeMemento());
            case AGENT_MODE_COLUMN:
                // When the session has no current mode, the cell is an empty string instead of the
                // container's mode list.
                return deploymentLocation.getSitePolicySession().getCurrentMode() == null ? "" : deploymentLocation.getSitePolicySession().getCurrentSensorType().getDocumentTypeContainer().getSensorModesForTypeMemento(docType.getTypeMemento());
            case DEPLOYED_TIME_COLUMN:
                return deployment.getDeployTime();
            case DEPLOYED_BY_COLUMN:
                User user = deployment.getUser();
                // A deployment with no recorded user shows an empty name.
                return user == null ? "" : user.getName();
            default:
                return "";
        }
    }

    /**
     * Scans the rows in order and returns the first one whose document type equals the argument,
     * or -1 if none does. The argument must not be null, because equals is called on it.
     */
    public int getRowForDocType(DocumentType documentType) {
        for (int i = 0; i < getRowCount(); i++) {
            if (documentType.equals(getValueAt(i, DOCUMENT_TYPE_COLUMN))) {
                return i;
            }
        }
        return -1;
    }

    public PolicyDeployment getDeployment(int firstRow) {
        return inventoryCache.get(firstRow);
    }

    public void setDeploymentLocation(DeploymentLocation currentDeploymentLocation) {
        this.deploymentLocation = currentDeploymentLocation;
        if (deploymentLocation != null) {
            // Copied so the rows stay fixed even if the location's collection changes later.
            inventoryCache = new ArrayList<PolicyDeployment>(deploymentLocation.getVisibleDeployments());
        } else {
            inventoryCache = new ArrayList<PolicyDeployment>();
        }
        // Tells listening tables to rebuild every row and re-query the row count.
        fireTableDataChanged();
    }

    public boolean isSelectionTrackingSupported() {
        return true;
    }

    /**
     * The deployment object itself serves as the key. indexOfPrimaryKey maps it back to a row
     * through PolicyDeployment.equals and gives -1 when it is no longer present.
     */
    public Object getPrimaryKey(int row) {
        return getDeployment(row);
    }

    public int indexOfPrimaryKey(Object key) {
        return inventoryCache.indexOf(key);
    }
}
