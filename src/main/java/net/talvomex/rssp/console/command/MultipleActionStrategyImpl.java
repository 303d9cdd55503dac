/*
 * Read-only action renderer strategy that shows the list of host names an action applies to,
 * instead of a single identifier. The names are copied into a list model at construction and shown
 * in a scrolling list with three visible rows, under the host-name label.
 */
package net.talvomex.rssp.console.command;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;

public class MultipleActionStrategyImpl extends ReadOnlyActionStrategyImpl
{
    private JTextField actionField;
    private JList hostNamesField;
    private DefaultListModel theModel;

    /**
     * Constructs the ActionPanelRendererStrategy.
     * 
     * @param hostNames the host names that this action applies to.
     * @param detail the non-null action that is being invoked. (human-readable)
     */
    public MultipleActionStrategyImpl(List hostNames, String detail)
    {
        super("foo", detail, true);
        initializeIdControls(hostNames);
    }

    private void initializeIdControls(List hostNames)
    {
        theModel = new DefaultListModel();
        // Copies the names in order, so position i in the list matches index i of hostNames; an
        // empty list gives an empty JList.
        for (int i = 0; i < hostNames.size(); i++)
        {
            theModel.add(i, hostNames.get(i));
        }
        hostNamesField = new JList(theModel);
        hostNamesField.setVisibleRowCount(3);
    }

    public String getIdentifierLabel()
    {
        return I18n.getInstance().getI18n("CommandDetailsPanel.HostNameLabel");
    }

    public GridBagConstraints getLabelConstraints()
    {
        // The label sits at column 0, row 1, spans three columns, is anchored north-west, and has
        // 5-pixel insets on every side.
        return new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
    }

    public JComponent addIdentifierComponent()
    {
        // Each call wraps the same JList in a new scroll pane, and a Swing component can have only
        // one parent, so only the latest pane shows the list.
        JScrollPane scroll = new JScrollPane(hostNamesField);
        scroll.setMaximumSize(new Dimension(5, 3));
        return scroll;
    }

}
