/*
 * Renders a CVSS cell by placing the locale's decimal separator before the last digit of the
 * value's string form.
 */
package net.talvomex.rssp.web.analysis;

import java.text.DecimalFormatSymbols;

import org.apache.taglibs.display.ColumnDecorator;

public class CvssTableCellDecorator extends ColumnDecorator
{
    /**
     * Read once from the default locale when the class loads.
     */
    public static final char dfs = DecimalFormatSymbols.getInstance().getDecimalSeparator();

    public String decorate(Object object)
    {
        if (object == null) return null;
        String result = object.toString();
        if (result.length() == 0)return result;
        // "75" becomes "7.5" when the separator is a dot.
        result = result.substring(0, result.length() - 1) + dfs + result.substring(result.length() - 1);
        // A single digit such as "5" first becomes ".5", and the prefix turns it into "0.5".
        if (result.charAt(0) == dfs) result = "0" + result;
        return result;
    }
}
