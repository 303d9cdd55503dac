/*
 * Renders a vulnerability severity code in a table cell as a localized label with a matching icon.
 * The string form of the cell value goes through two parallel mappings, "1" to High, "2" to Medium
 * and "3" to Low: one gives the text and the other the icon. getRenderedText is public and static,
 * so the same code-to-label mapping can be used outside the table.
 */
package net.talvomex.rssp.console.properties.autoticketing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.ImageManager;

public class AutoTicketSeverityCellRenderer extends RowHighlightCellRenderer
{

    ImageIcon lowIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LOW_SEVERITY);
    ImageIcon mediumIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MEDIUM_SEVERITY);
    ImageIcon highIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_HIGH_SEVERITY);

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        // Clears the icon first because the renderer component is reused across cells; a null
        // value keeps the text set by the superclass and shows no icon.
        setIcon(null);
        if (value != null)
        {
            String str = value.toString();
            this.setText(getRenderedText(str));
            this.setIcon(getIcon(str));
        }
    return this;
    }

    /**
     * Any code other than "1", "2" or "3" yields no icon.
     */
    private Icon getIcon(String value)
    {
        if(value.equals("1"))
        {
            return highIcon;
        }
        else if (value.equals("2"))
        {
            return mediumIcon;
        }
        else if (value.equals("3"))
        {
            return lowIcon;
        }
        else
        {
            return null;
        }
    }

    /**
     * Reverses AutoTicketTableData.getVulnCriticality: for example "2" gives the localized Medium
     * label, and an unknown code gives null, which leaves the cell text empty. value must not be
     * null.
     */
    public static String getRenderedText(String value)
    {
        if(value.equals("1"))
        {
            return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.High");
        }
        else if (value.equals("2"))
        {
            return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.Medium");
        }
        else if (value.equals("3"))
        {
            return I18n.getInstance().getI18n("iss.properties.Vulnerablility_Auto_Ticketing.Vuln_Severity.Low");
        }
        return null;
    }

}
