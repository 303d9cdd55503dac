package net.talvomex.rssp.web.sensor;

import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.web.beans.RenderableTableData;

/**
 * Renders a hostname in a column with a host icon, or a multi-grouped icon
 * when the host occurs more than once in the subtree. The name is bold for
 * direct descendants when recursion is on.
 */
public class SensorHostnameTableCellDecorator extends DefaultSensorTableCellDecorator {

    public String decorate(Object columnValue) {
        String icon = ImageManager.ICON_HOST[2];
        String multihomed = ImageManager.ICON_MULTI_GROUPED[2];
        if(columnValue != null && columnValue instanceof RenderableTableData) {
            RenderableTableData tableData = (RenderableTableData) columnValue;
            // The renderable must be a Host, or this cast throws ClassCastException.
            Host host = (Host) tableData.getRenderable();
            StringBuffer buffer =
                fetchAndWriteIcon(tableData.getOccurancesInSubtree() > 1
                                  ? multihomed : icon);
            if(tableData.isDirectDescendant() && tableData.isRecursionOn()) {
                buffer.append(bold(host.getBestHostName()));
            }else {
                buffer.append(host.getBestHostName());
            }
            return buffer.toString();
        }
        // Unlike the base class, non-table values render as null rather than their string form.
        return null;
    }
}
