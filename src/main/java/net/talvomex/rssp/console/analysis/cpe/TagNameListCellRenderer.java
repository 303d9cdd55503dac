package net.talvomex.rssp.console.analysis.cpe;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.entity.ImageManager;

/**
 * Renders the entries of a tag name filter, each with its own operator: the include or exclude
 * icon follows the entry's operator (NOT IN and NOT LIKE exclude).
 */
public class TagNameListCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof TagNameDimensionInfo) {
            TagNameDimensionInfo info = (TagNameDimensionInfo) value;
            String operator = info.getOperator();
            setText(info.toString());
            if (operator != null && operator.startsWith("NOT"))
                setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXCLUDE_FILTER));
            else
                setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCLUDE_FILTER));
        }
        return this;
    }
}
