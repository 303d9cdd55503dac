/*
 * Presents the jobs of a DeploymentResponseCollection as a Swing table, with one row per
 * DeploymentJob in list order. Every cell read goes back to the collection through data(), so the
 * model keeps no copy of the jobs. The constructor registers the model as a listener, and each
 * add, remove or change answers with fireTableDataChanged, so the whole table is read again.
 * Column 0 is a blank spacer, and the multi-valued columns join a job's policy versions or targets
 * with ", ".
 */
package net.talvomex.rssp.console.centralResponse;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.grid.GroupValueMappingStrategy;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.document.DeploymentJobUpdateListener;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.policy.DeploymentJob;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;

import org.apache.log4j.Logger;

/**
 * <code>PolicyDeploymentTableModel</code> is a table model for a table of
 * responses
 *
 */
public class PolicyDeploymentTableModel extends AbstractTableModel
    implements DeploymentJobUpdateListener, GroupValueMappingStrategy
{
    /**
     * Column 0 has no constant; it is the blank spacer, which is why COLUMN_COUNT is 6 for five
     * named columns.
     */
    public static final int NAME_COLUMN = 1;
    public static final int POLICY_TYPE_COLUMN = 2;
    public static final int POLICY_NAME_COLUMN = 3;
    public static final int VERSION_COLUMN = 4;
    public static final int TARGET_COLUMN = 5;
    public static final int COLUMN_COUNT = 6;

    private static Logger trace = Logger.getLogger(PolicyDeploymentTableModel.class);

    private DeploymentResponseCollection responseCollection;

    /**
     * Constructor for <code>PolicyDeploymentTableModel</code>
     *
     * @param responseCollection The collection of central responses
     */
    public PolicyDeploymentTableModel(DeploymentResponseCollection responseCollection)
    {
        // Registering here means the model also hears of jobs that arrive later, such as the
        // initial fetch made by DeploymentResponseCollectionImpl's context constructor.
        this.responseCollection = responseCollection;
        responseCollection.addResponseListener(this);
    }

    /**
     * Returns a list of the data
     * @return The central responses
     */
    public List<DeploymentJob> data()
    {
        try
        {
            // Returns the collection's list itself; on IOException the error is logged and null is
            // returned, which getRowCount and getPolicyDeployment treat as an empty table.
            return responseCollection.getDeploymentResponses();
        }
        catch (IOException e)
        {
            trace.error(e);
            return null;
        }
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        // A null list yields zero rows rather than an exception.
        if (data() == null)
            return 0;

        return data().size();
    }

    /**
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return COLUMN_COUNT;
    }

    /**
     * @see javax.swing.table.AbstractTableModel#getColumnName(int)
     */
    public String getColumnName(int column)
    {
        switch (column)
        {
            case 0:
                return new String("    ");
            case NAME_COLUMN:
                return I18n.getInstance().getI18n("centralResponse.policyDeployment.deploymentTable.nameColumn");
            case POLICY_TYPE_COLUMN:
                return I18n.getInstance().getI18n("centralResponse.policyDeployment.deploymentTable.policyTypeColumn");
            case POLICY_NAME_COLUMN:
                return I18n.getInstance().getI18n("centralResponse.policyDeployment.deploymentTable.policyNameColumn");
            case VERSION_COLUMN:
                return I18n.getInstance().getI18n("centralResponse.policyDeployment.deploymentTable.versionColumn");
            case TARGET_COLUMN:
                return I18n.getInstance().getI18n("centralResponse.policyDeployment.deploymentTable.targetColumn");
            default:
                // Any index other than 0 to 5 gets the unknown label instead of throwing.
                return I18n.getInstance().getI18n("iss.document.unknown");
        }

    }

    /**
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        DeploymentJob policyDeployment = getPolicyDeployment(rowIndex);
        // Only reached when data() returned null; an out-of-range row throws from the list
        // instead.
        if (policyDeployment == null)
            return "";

        switch (columnIndex)
        {
            case 0:
                return new String("   ");
            case NAME_COLUMN:
                return policyDeployment.getResponseName();

            case POLICY_TYPE_COLUMN:
                // Example: a job with two policy versions whose types print as A and B shows "A,
                // B"; the order follows the iteration order of the Set returned by
                // getPolicyVersions.
                StringBuffer policyTypes = new StringBuffer("");

                Set<PolicyVersion> policyVersions = policyDeployment.getPolicyVersions();
                for (PolicyVersion policyVersion : policyVersions)
                {
                    // The separator is added only once something has been written, so the text
                    // never starts with a comma.
                    if (policyTypes.length() > 0)
                        policyTypes.append(", ");
                    policyTypes.append(policyVersion.getDocumentType().toString());
                }
                return policyTypes.toString();

            case POLICY_NAME_COLUMN:
                StringBuffer policyNames = new StringBuffer("");

                // Reuses the variable declared in the policy type case, because all switch cases
                // share one scope.
                policyVersions = policyDeployment.getPolicyVersions();
                for (PolicyVersion policyVersion : policyVersions)
                {
                    if (policyNames.length() > 0)
                        policyNames.append(", ");
                    policyNames.append(policyVersion.getPolicy().getName());
                }
                return policyNames.toString();

            case VERSION_COLUMN:
                StringBuffer policyVersionsString = new StringBuffer("");

                policyVersions = policyDeployment.getPolicyVersions();
                for (PolicyVersion policyVersion : policyVersions)
                {
                    if (policyVersionsString.length() > 0)
                        policyVersionsString.append(", ");
                    policyVersionsString.append(policyVersion.getVersion());
                }
                return policyVersionsString.toString();

            case TARGET_COLUMN:
                StringBuffer targetsString = new StringBuffer("");

                // Only SensorInfo and Group targets are shown and any other DeploymentTarget is
                // skipped; because the comma check sits inside each branch, a skipped target
                // leaves no stray separator.
                Set<DeploymentTarget> targets = policyDeployment.getTargets();
                for (DeploymentTarget deploymentTarget : targets)
                {
                    if (deploymentTarget instanceof SensorInfo)
                    {
                        if (targetsString.length() > 0)
                            targetsString.append(", ");
                        // Sensors are shown by their best host name and groups by their name.
                        targetsString.append(((SensorInfo) (deploymentTarget)).getBestHostName()   );
                    }
                    else if (deploymentTarget instanceof Group)
                    {
                        if (targetsString.length() > 0)
                            targetsString.append(", ");
                        targetsString.append(((Group) (deploymentTarget)).getName());
                    }
                }
                return targetsString.toString();
        }

        // Reached for column indexes that have no case, including negative ones.
        return "";
    }

    /**
     *
     * @param row   The row containing the desired central response
     * @return The central response
     */
    public DeploymentJob getPolicyDeployment(int row)
    {
        if (data() == null)
            return null;

        // A bad row index throws from List.get, for example row 3 when the list holds only 3 jobs.
        return data().get(row);
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobsAdded(java.util.List)
     */
    public void deploymentJobsAdded(List<DeploymentJob> deploymentJobs)
    {
        // The collection has already changed its list before calling this, so a full refresh shows
        // the new rows; the argument is not needed.
        fireTableDataChanged();
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobsRemoved(java.util.List)
     */
    public void deploymentJobsRemoved(List<DeploymentJob> deploymentJobs)
    {
        // Same full refresh; the removed jobs are already gone from the list that data() returns.
        fireTableDataChanged();
    }

    /**
     * @see net.talvomex.rssp.console.document.DeploymentJobUpdateListener#deploymentJobChanged(net.talvomex.rssp.entity.policy.DeploymentJob)
     */
    public void deploymentJobChanged(DeploymentJob deploymentJob)
    {
        // A changed job is refreshed the same way, without first finding its row.
        fireTableDataChanged();
    }

    /**
     * @see net.talvomex.gui.grid.GroupValueMappingStrategy#transformValue(Object)
     */
    public Object transformValue(Object valueAt)
    {
        // Cell values pass through unchanged.
        return valueAt;
    }
}
