/*
 * Extends the repository item chooser with a checkbox that records whether a group policy applies
 * only to subscribers. init() places the checkbox in the last row of the table that getSizes()
 * defines.
 */
package net.talvomex.rssp.console.command;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;

public class GroupPolicyChooserPanel extends RepositoryItemChooserPanel
{
    JCheckBox applyOnlyToSubscribers;

    public GroupPolicyChooserPanel(TabContext context, RepositoryItemStrategy strategy)
    {
        super(context, strategy);
    }

    @Override
    protected void init(TabContext context, RepositoryItemStrategy strategy)
    {
        super.init(context, strategy);
        applyOnlyToSubscribers = new JCheckBox(I18n.getInstance().getI18n("GroupPolicyChooserPanel.applyOnlyToSubscribers"));
        // TableLayout constraint: column 0, row 2, left-aligned and vertically centred. Row 2 is
        // the preferred-height row, and row 1 is the 5-pixel gap.
        add(applyOnlyToSubscribers, "0 2 l c");
    }

    @Override
    protected double[][] getSizes()
    {
        // -1.0 fills the remaining space, -2.0 uses the preferred size
        return new double[][] 
                              {
                { TableLayout.FILL
                },
                { TableLayout.FILL, 5, TableLayout.PREFERRED
                }
                              };
    }

    public boolean shouldOnlyApplyToSubscribers()
    {
        // Relies on init() having created the checkbox; both accessors read and write its
        // selection directly.
        return applyOnlyToSubscribers.isSelected();
    }

    public void setShouldOnlyApplyToSubscribers(boolean should)
    {
        applyOnlyToSubscribers.setSelected(should);
    }
}
