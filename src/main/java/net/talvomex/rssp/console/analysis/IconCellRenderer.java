/*
 * Table cell renderer that shows the small document icon in every cell, whatever the cell's value.
 */
package net.talvomex.rssp.console.analysis;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import net.talvomex.rssp.entity.ImageManager;

/**
 * Table cell renderer that shows a document icon in the cell.
 */
public class IconCellRenderer extends DefaultTableCellRenderer
{

    /**
     * Returns this renderer after configureComponent runs. The superclass method is never called,
     * so the cell value, selection colours and focus border are not applied here. Subclasses
     * customise cells only through configureComponent.
     */
    public final Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int y, int x)
    {
        configureComponent(table, obj, isSelected, hasFocus, y, x);
        return this;
    }

    protected void configureComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int y, int x)
    {
        // The value and cell position are ignored, so every cell gets the same icon.
        setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT));
    }
}
