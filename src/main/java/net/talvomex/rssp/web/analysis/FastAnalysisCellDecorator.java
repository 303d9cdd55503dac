/*
 * Renders a non-null cell as an HTML button labelled from the resource bundle. Hovering calls
 * setHashCode with the cell's string form and then fastAnalysis, and leaving calls startTime.
 */
package net.talvomex.rssp.web.analysis;

import net.talvomex.rssp.entity.ResourceManager;

import org.apache.taglibs.display.ColumnDecorator;

public class FastAnalysisCellDecorator extends ColumnDecorator
{
    /**
     * Looked up once at class load, so the label follows the bundle as it was then.
     */
    private static final String analysis =
        ResourceManager.getInstance().getWeb().getString("image.analysis");

    public FastAnalysisCellDecorator() {}

    public String decorate(Object columnValue)
    {

        // A null value renders no button at all.
        if (columnValue == null ) return null;

        StringBuffer buffer = new StringBuffer(
            "<input type=\"button\"  value=\"" + analysis + "\" " +
            "style=\"background: url(images/btn_analysis.gif); cursor:pointer;" +
            "font-size:xx-small; border:0px; height: 18px; width: 59px;\" " +
            "onMouseOver=\"setHashCode('" +  columnValue.toString() +
            "'); fastAnalysis()\" onMouseOut=\"startTime();\">");

        return buffer.toString();
    }
}
