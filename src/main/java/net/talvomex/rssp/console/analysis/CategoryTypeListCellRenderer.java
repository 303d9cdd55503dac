/*
 * Shows a category code in a list as a localized label, with an include or exclude filter icon
 * chosen by the DB type component's current selection.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.cpe.DBTypeComponent;
import net.talvomex.rssp.entity.ImageManager;

public class CategoryTypeListCellRenderer extends DefaultListCellRenderer
{
    private DBTypeComponent dbTypeComponent = null;

    public CategoryTypeListCellRenderer(DBTypeComponent dbTypeComponent)
    {
        super();
        this.dbTypeComponent = dbTypeComponent;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        final String category;

        // A null value has no code and falls through to the Uncategorized label below.
        if (value == null)
            category = null;
        else
            category = value.toString().trim();
        // The icon is read from the component on every render; with no component the icon stays as
        // the superclass set it.
        if (dbTypeComponent != null)
        {
        	if (dbTypeComponent.isIncludeSelected())
        		setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCLUDE_FILTER));
        	else
        		setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXCLUDE_FILTER));

        }
        // Codes are matched after trimming, so " I " shows the Incident label; anything other than
        // I, E or A, lowercase included, is Uncategorized.
        if ("I".equals(category))
           setText(I18n.getInstance().getI18n("FilterCategoryType.Incident"));
        else if ("E".equals(category))
            setText(I18n.getInstance().getI18n("FilterCategoryType.Exception"));
        else if ("A".equals(category))
        	setText(I18n.getInstance().getI18n("FilterCategoryType.AttackPattern"));
        else
            setText(I18n.getInstance().getI18n("FilterCategoryType.Uncategorized"));

        return this;
    }
}
