/*
 * Renders an Agent table cell as its policy group path, and also acts as a Comparator that sorts
 * agents by that same displayed text. Both paths run through getTableCellRendererComponent:
 * compare renders each agent into this renderer through getValue and reads back the label text, so
 * sort order always matches what the cells show. Group paths come from the business model's cache
 * for the context's current site.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JTable;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;

public class PolicyGroupRenderer extends RowHighlightCellRenderer implements Comparator 
{
    private AgentContentController controller;

    public PolicyGroupRenderer(AgentContentController controller)
    {
        this.controller = controller;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus,row, column);
        Agent agent = (Agent) value;

        // Sandbox agents show their best host name and their own icon instead of a group.
        if(agent.isSandbox())
        {
            this.setText(agent.getBestHostName());
            this.setIcon(agent.getIcon());
        }
        else
        {
            Integer policyGroupID = agent.getPolicyGroupId();

            // A missing or non-positive id leaves the cell blank; getText then returns null, which
            // compare sorts first.
            if(policyGroupID == null || policyGroupID.intValue() <= 0)
            {
                this.setIcon(null);
                this.setText(null);
                return this;
            }

            String policyGorupPath = getPolicyGroupPathString(policyGroupID);

            if(policyGorupPath != null)
            {
                this.setText(policyGorupPath);
                this.setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ADD_GROUP));
            }
            else
            {
                // With no cached path, the bare id is shown without an icon; for example, id 42
                // renders as "42".
                this.setText("" + policyGroupID);
                this.setIcon(null);
            }
        }

        return this;
    }



    private String getPolicyGroupPathString(Integer policyGroupID)
    {
        if(policyGroupID.intValue() <= 0)
        { return null; }

        TabContext context = controller.getContext();
        return context.getAppBusinessModel().getCachedGroupPath(context.getCurrentSite(), policyGroupID);
    }

    public int compare(Object a, Object b)
    {
        String valueA = getValue(a);
        String valueB = getValue(b);

        // Nulls sort before any text, so blank cells come first in ascending order. Two texts
        // compare lexically, so "10" sorts before "9".
        if(valueA == null && valueB == null)
        { return 0; }
        else
        if(valueA == null)
        { return -1; }
        else
        if(valueB == null)
        { return 1; }
        else
        { return valueA.compareTo(valueB); }
    }

    private String getValue(Object o)
    {
        JTable table = controller.getFilterTable().getTable();
        // Rendering overwrites this renderer's text and icon, which causes no harm because every
        // paint sets them again; row and column are placeholders.
        getTableCellRendererComponent(table, o, false, false, 0, 0);
        return getText();
    }

}
