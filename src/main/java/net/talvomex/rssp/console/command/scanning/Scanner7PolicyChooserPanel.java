package net.talvomex.rssp.console.command.scanning;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.RepositoryItemChooserPanel;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;

/**
 * Choice of the scan policy of a scanner, with the option to run its denial of service checks.
 */
public class Scanner7PolicyChooserPanel extends RepositoryItemChooserPanel
{
    JCheckBox denialOfService;

    public Scanner7PolicyChooserPanel(TabContext context, RepositoryItemStrategy strategy)
    {
        super(context, strategy);
    }

    @Override
    protected void init(TabContext context, RepositoryItemStrategy strategy)
    {
        super.init(context, strategy);
        denialOfService = new JCheckBox(I18n.getInstance().getI18n("Scanner7PolicyChooserPanel.denialOfService"));
        add(denialOfService, "0 2 l c");
    }

    @Override
    protected double[][] getSizes()
    {
        return new double[][] { { TableLayout.FILL }, { TableLayout.FILL, 5, TableLayout.PREFERRED } };
    }

    public boolean isDenialOfService()
    {
        return denialOfService.isSelected();
    }

    public void setDOSSelected(boolean selected)
    {
        denialOfService.setSelected(selected);
    }
}
