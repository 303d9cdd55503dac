/*
 * Adapts one auto-ticketing rule to the generic table entity interface used by the rule table. The
 * constructor copies a RuleDetails into an AutoTicketTableData. getValue then serves that copy
 * column by column, from the enabled flag in column 0 to the ticket owner in column 9. Only the
 * enabled flag can be changed afterwards, through setValue.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.entity.autoticket.RuleDetails;

public class AutoTicketTableEntity implements TableEntity
{
    /**
     * Filled once in the constructor; later changes to the RuleDetails passed in are not seen
     * here.
     */
    private AutoTicketTableData tableData = new AutoTicketTableData();

    AutoTicketTableEntity(RuleDetails ruleDetails)
    {
        tableData.setEnabled(ruleDetails.getEnabled());
        tableData.setRuleOrder(ruleDetails.getRuleOrder());
        tableData.setRuleName(ruleDetails.getRuleName());
        tableData.setVulnCriticality(ruleDetails.getVulnCriticality());
        tableData.setSevOfAsset(ruleDetails.getAssetSeverity());
        tableData.setAssetFunctionality(ruleDetails.getAssetFunctionality());
        tableData.setOsOfAsset(ruleDetails.getOsDesc());
        tableData.setCvssScore(ruleDetails.getCvssScore());
        tableData.setTicketPriority(ruleDetails.getTicketPriorityDesc());
        tableData.setTicketOwnership(ruleDetails.getTicketOwner());

    }

    public Object getValue(int column)
    {
        boolean shouldEnabled;
        switch (column)
        {
            case 0:
                shouldEnabled = false;
                // Only a stored 1 counts as enabled; 0 or any other number shows as false.
                if (tableData.getEnabled() == 1)
                {
                    shouldEnabled = true;
                }
                return new Boolean(shouldEnabled);
            case 1:
                return tableData.getRuleOrder();
            case 2:
                return tableData.getRuleName();
            case 3:
                // Returns the severity code from AutoTicketTableData, not the stored label; the
                // code is the form AutoTicketSeverityCellRenderer expects.
                return tableData.getVulnCriticality();
            case 4:
                return tableData.getSevOfAsset();
            case 5:
                return tableData.getAssetFunctionality();
            case 6:
                return tableData.getOsOfAsset();
            case 7:
                // Null when the rule has no score, otherwise the score in points.
                return tableData.getCvssScore();
            case 8:
                return tableData.getTicketPriority();
            case 9:
                return tableData.getTicketOwnership();
            default:
                return null;
        }
    }

    /**
     * Only column 0 is writable here; writes to other columns are ignored. The value must be a
     * Boolean: true is stored as 1 and false as 0.
     */
    public void setValue(int column, Object value)
    {
        if (column == 0)
        {
            if (((Boolean) value).booleanValue())
            {
                tableData.setEnabled(1);
            } else
            {
                tableData.setEnabled(0);
            }
        }
    }

    public int getColumnCount()
    {
        return 0;
    }
    
}
