/*
 * Renders an IP cell as a link that calls showURL with a whois query URL for the address. The
 * address text is bold when the row is a direct descendant and recursion is on.
 */
package net.talvomex.rssp.web.analysis;

import net.talvomex.rssp.web.beans.RenderableTableData;
import net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator;
import net.talvomex.rssp.web.utils.IPRenderableTableData;

public class IPTableCellDecorator  extends DefaultSensorTableCellDecorator {
    /**
     * The host address is appended directly as the query value.
     */
    public static final String WHO_IS_URL = "http://ws.arin.net/cgi-bin/whois.pl?queryinput=";

    @Override
    public String decorate(Object columnValue) {

        // Anything other than RenderableTableData, including null, renders as null.
        if (columnValue == null || !(columnValue instanceof RenderableTableData)) return null;

        RenderableTableData tableData = (RenderableTableData)columnValue;
        // Assumes the wrapped renderable is IPRenderableTableData; any other type throws
        // ClassCastException.
        IPRenderableTableData ipTableData = (IPRenderableTableData)tableData.getRenderable();
        String ipAddress = ipTableData.getIpAddress().getHostAddress();
        StringBuffer buffer = new StringBuffer("<A HREF=\"javascript:showURL('" + WHO_IS_URL +
            ipAddress + "')\">");

        if (tableData.isDirectDescendant() && tableData.isRecursionOn()) {
            buffer.append(bold(ipAddress));
        } else {
            buffer.append(ipAddress);
        }

        return buffer.toString();
    }

}
