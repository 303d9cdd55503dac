/*
 * Swing table model that shows one policy per row, with a set and order of columns chosen by the
 * caller. The constructor maps each view column index to a Column value. getColumnName and
 * getValueAt look that mapping up and switch on the Column to produce a localized header or a cell
 * value taken from the policy or its latest version. Rows and the SitePolicySession come from
 * updatePolicies; the agent-version column reads that session, so it needs a session set first.
 * Each row's Policy also serves as its selection-tracking key.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.policy.Policy;

/**
 * Table model for policies in Document | Policy section for a given tool set.
 */
public class PolicyListTableModel extends AbstractTableModel implements SelectionTrackable
{
    public static final int OBJECT_TYPE = 0;
    public static final int AGENT_VERSION_COLUMN = 1;
    public static final int LAST_MODIFIED = 2;
    public static final int LAST_MODIFIED_BY = 3;

    /**
     * Columns supported by table.
     */
    public enum Column
    {
        OBJECT_TYPE,
        AGENT_VERSION, LAST_MODIFIED, LAST_MODIFIED_BY, NAME,
        POLICY_REPOSITORY, LATEST_VERSION
    }

    private List<Policy> policies = new ArrayList<Policy>();

    // models are fairly specific to a particular tool set; but nobody
    // else should know this
    private SitePolicySession session;
    /**
     * Keys run from 0 to n-1 in constructor argument order, so the map size is the column count.
     */
    private Map<Integer, Column> includedColumns;

    /**
     * Column order follows the arguments: (NAME, LATEST_VERSION) gives column 0 NAME and column 1
     * LATEST_VERSION. A Column passed twice takes two indices.
     */
    public PolicyListTableModel(Column... columnsToIncude)
    {
        includedColumns = new HashMap<Integer, Column>(columnsToIncude.length);
        int i = 0;
        for (Column column : columnsToIncude)
        {
            includedColumns.put(i++, column);
        }
    }

    /**
     * Searches the map values, so it answers whether the column appears at any index.
     */
    public boolean isColumnIncluded(Column column)
    {
        return includedColumns.containsValue(column);
    }

    /**
     * {@inheritDoc}
     */
    public int getRowCount()
    {
        return policies.size();
    }

    /**
     * {@inheritDoc}
     */
    public int getColumnCount()
    {
        return includedColumns.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        Column column = includedColumns.get(columnIndex);

        // columnIndex must be between 0 and getColumnCount()-1; any other index gives a null
        // Column, and a switch on null throws NullPointerException.
        switch (column)
        {
            case OBJECT_TYPE:
                return I18n.getInstance().getI18n("iss.document.policy.type");

            case AGENT_VERSION:
                return I18n.getInstance().getI18n("iss.document.policy.agentVersions");

            case LAST_MODIFIED:
                return I18n.getInstance().getI18n("iss.document.policy.last.modified");

            case LAST_MODIFIED_BY:
                return I18n.getInstance().getI18n("iss.document.policy.last.modified.by");

            case POLICY_REPOSITORY:
                return I18n.getInstance().getI18n("iss.document.policy.repository");

            case NAME:
                return I18n.getInstance().getI18n("iss.document.policy.name");

            case LATEST_VERSION:
                return I18n.getInstance().getI18n("iss.document.policy.latest.version");

            // Reached only for a Column constant without its own case above; every current
            // constant has one.
            default:
                return I18n.getInstance().getI18n("iss.document.unknown");
        }
    }

    /**
     * {@inheritDoc}
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        Column column = includedColumns.get(columnIndex);
        Policy policy = getObjectAt(rowIndex);

        // Same index rule as getColumnName; rowIndex must also be within the current policy list.
        switch (column)
        {
            case OBJECT_TYPE:
                return policy.getDocumentType();

            // Agent versions are looked up through the session's current sensor type by the
            // policy's document type memento. This needs updatePolicies to have supplied a
            // non-null session.
            case AGENT_VERSION:
                return session.getCurrentSensorType().getDocumentTypeContainer()
                        .getSensorVersionsForTypeMemento(policy.getDocumentTypeMemento());

            case LAST_MODIFIED:
                return policy.getLatestVersion().getLastModifiedAt();

            case LAST_MODIFIED_BY:
                return policy.getLatestVersion().getLastModifiedBy();

            case POLICY_REPOSITORY:
                return policy.getPolicyRepository();

            case NAME:
                // Policies that are not deployable show an empty name instead of their own.
                return policy.isDeployable() ? policy.getName() : "";

            case LATEST_VERSION:
                return policy.getLatestVersion().getVersion();

            default:
                return "";
        }
    }

    /**
     * Gets policy at given index position.
     *
     * @param row of policy to retrieve
     *
     * @return policy at given index
     */
    public Policy getObjectAt(int row)
    {
        return policies.get(row);
    }

    /**
     * Updates contents of table.
     *
     * @param policies policies to show; set to {@code null} to show table empty
     * @param session  current policy session
     */
    public void updatePolicies(List<Policy> policies, SitePolicySession session)
    {
        // update the session no matter what
        this.session = session;

        // The comparison is by identity: passing the list instance already held skips the event,
        // so in-place edits to that list are not announced by this call.
        if (policies != this.policies)
        {
            if (policies == null)
            {
                // Null empties the held list in place. Since that list may be one a caller passed
                // earlier, the caller's list is emptied too.
                this.policies.clear();
            }
            else
            {
                // The caller's list is kept by reference, not copied, and getPolicies() hands back
                // that same reference.
                this.policies = policies;
            }
            // The event is fired once for any replacement or clear, prompting the table to re-read
            // the rows and the session-dependent column.
            fireTableDataChanged();
        }
    }

    /**
     * Gets policies currently in table.
     *
     * @return list of policies
     */
    public List<Policy> getPolicies()
    {
        // Returns the live list; changes made through it bypass updatePolicies and fire no event.
        return policies;
    }

    public boolean isSelectionTrackingSupported()
    {
        return true;
    }

    /**
     * The Policy itself is the key, so selection tracking matches rows by the policy's equality.
     */
    public Object getPrimaryKey(int row)
    {
        return getObjectAt(row);
    }

    /**
     * Uses List.indexOf, so it returns the first equal policy's index, or -1 when none is present.
     */
    public int getModelIndexFor(Policy selectedPolicy)
    {
        return policies.indexOf(selectedPolicy);
    }
}
