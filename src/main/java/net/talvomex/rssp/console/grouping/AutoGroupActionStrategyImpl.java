/*
 * Supplies the edit dialog for an auto-group command with a read-only field showing the action
 * name, a site-range label and no extra detail fields. getActionName reads the field back, so it
 * returns the text set by addActionTypeComponent and is empty before that call.
 */
package net.talvomex.rssp.console.grouping;

import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JTextField;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.command.EditActionStrategyImpl;

/**
 * ActionStrategy implementation for autogroup hosts actions.
 * 
 */
public class AutoGroupActionStrategyImpl
    extends
        EditActionStrategyImpl
{
    private JTextField actionField;

    public AutoGroupActionStrategyImpl(String siteRangeDesc)
    {
        super(siteRangeDesc, "", null, false);
        actionField = new JTextField();
    }

    @Override
    public JComponent addActionTypeComponent(String actionName)
    {
        actionField.setText(actionName);
        actionField.setEditable(false);
        return actionField;
    }

    @Override
    public String getActionName()
    {
        return actionField.getText();
    }

    @Override
    public String getIdentifierLabel()
    {
        return I18n.getInstance().getI18n(
            "CommandDetailsPanel.SiteRangeLabel");
    }

    @Override
    public Map<String, ? extends JComponent> getDetailComponents()
    {
        // Returns a raw empty map, so no detail rows are added.
        return Collections.EMPTY_MAP;
    }
}
