/*
 * Builds the HTML for an asset's DNS name cell. The output is an icon followed by the HTML-escaped
 * name, shown in bold when the row is a direct descendant and recursion is on. It uses
 * fetchAndWriteIcon and bold from the sensor decorator base class.
 */
package net.talvomex.rssp.web.asset;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.web.beans.RenderableTableData;
import net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator;

public class AssetDnsNameTableCellDecorator extends DefaultSensorTableCellDecorator
{
    
    public String decorate(Object columnValue)
    {
        // Element 2 of each ImageManager icon array is the value handed to fetchAndWriteIcon.
        String icon             = ImageManager.ICON_HOST[2];                
        String multihomed       = ImageManager.ICON_MULTI_GROUPED[2];
        
        
        
        
        // Any other value, including null, yields null instead of markup.
        if (columnValue != null && columnValue instanceof RenderableTableData)           
        {
            RenderableTableData tableData = (RenderableTableData) columnValue;
            String dnsName          = (String) tableData.getRenderable();
                        
            // An asset counted twice in the subtree gets the multi-grouped icon, and a count of 1
            // or 0 gets the host icon. The name is then appended to the buffer that
            // fetchAndWriteIcon returns.
            StringBuffer buffer = fetchAndWriteIcon(tableData.getOccurancesInSubtree()>1 ? multihomed : icon);
            
            if (tableData.isDirectDescendant() && tableData.isRecursionOn())
                buffer.append(bold(escapeHtml(dnsName)));
            else
                buffer.append(escapeHtml(dnsName));

            return buffer.toString();                                        
        }
        
        return null;
    }

    /**
     * Replaces the five HTML-special characters with entities, so a name such as a<b&c becomes
     * a&lt;b&amp;c and cannot add markup. A null input returns null.
     */
    private static String escapeHtml(String text)
    {
        if (text == null)
            return null;
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }


    
}
