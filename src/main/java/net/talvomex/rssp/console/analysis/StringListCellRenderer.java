package net.talvomex.rssp.console.analysis;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import net.talvomex.rssp.console.analysis.cpe.DBTypeComponent;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Renders the values of a database-list filter by their text, with an include or exclude icon
 * taken from the filter component's current mode.
 */
public class StringListCellRenderer extends DefaultListCellRenderer {

    private DBTypeComponent component;

    public StringListCellRenderer(DBTypeComponent component) {
        this.component = component;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        Object text = (value instanceof AnalysisDimensionInfo) ? ((AnalysisDimensionInfo) value).getValue() : value;
        setText((text == null) ? "" : text.toString());
        if (component.isIncludeSelected())
            setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_INCLUDE_FILTER));
        else
            setIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EXCLUDE_FILTER));
        return this;
    }
}
