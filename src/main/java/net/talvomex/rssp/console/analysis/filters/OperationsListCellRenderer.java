/*
 * Draws filter operation codes in a list as localised labels. For example, "IN" shows as equal,
 * "NOT IN" as not equal and "IS NULL" as blank. Any code not matched is shown as is. Background
 * and foreground come from the list's normal or selection colours. The renderer returns itself as
 * the component for every cell.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.i18n.I18nCommon;

public class OperationsListCellRenderer extends DefaultListCellRenderer
{
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {

        // Colours are set here by hand because the superclass renderer method is never called.
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // conversion to i18n values
        String operation = (String) value;

        // Each value must be a non-null String. Any other type fails the cast, and null fails on
        // equals.
        if (operation.equals(">"))
        {
            setText(I18nCommon.getString(I18nCommon.GREATER_THAN));
        }
        else if (operation.equals("<"))
        {
            setText(I18nCommon.getString(I18nCommon.LESS_THAN));
        }
        else if (operation.equals("IN"))
        {
            setText(I18nCommon.getString(I18nCommon.EQUAL));
        }
        else if (operation.equals("BETWEEN"))
        {
            setText(I18nCommon.getString(I18nCommon.BETWEEN));
        }
        else if (operation.equals(">="))
        {
            setText(I18nCommon.getString(I18nCommon.GREATER_THAN_OR_EQUAL));
        }
        else if (operation.equals("<="))
        {
            setText(I18nCommon.getString(I18nCommon.LESS_THAN_OR_EQUAL));
        }
        else if (operation.equals("NOT IN"))
        {
            setText(I18nCommon.getString(I18nCommon.NOT_EQUAL));
        }
        else if (operation.equals("LIKE"))
        {
            setText(I18nCommon.getString(I18nCommon.LIKE));
        }
        else if (operation.equals("IS NULL"))
        {
            setText(I18nCommon.getString(I18nCommon.IS_BLANK));
        }
        else if (operation.equals("NOT NULL"))
        {
            setText(I18nCommon.getString(I18nCommon.NOT_BLANK));
        }
        else
        {
            // Unrecognised codes, for example one outside this chain, are displayed verbatim.
            setText(operation);
        }

        return this;
    }
}
