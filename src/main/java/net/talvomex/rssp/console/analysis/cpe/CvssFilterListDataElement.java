/*
 * Holds a CVSS range for a filter list as digits with the decimal separator removed, keeping one
 * fractional digit, and puts the separator back for display. The two conversions round-trip values
 * that carry one fractional digit and use the default locale's separator.
 */
package net.talvomex.rssp.console.analysis.cpe;

import java.text.DecimalFormatSymbols;

/**
 * This class wraps the data elements appearing in the list model for CvssFields.
 *
 *
 */
public class CvssFilterListDataElement
extends AbstractFilterListDataElement
{
    private static final char dfs = new DecimalFormatSymbols().getDecimalSeparator();
    
    public CvssFilterListDataElement(String startValue, String endValue, String operation) {
        this.startValue = removeDecimal(startValue);
        this.endValue = removeDecimal(endValue);
        this.operation = operation;
    }

    protected String getFormattedStartValue() {
        return addDecimal(getStartValue());
    }

    protected String getFormattedEndValue() {
        return addDecimal(getEndValue());
    }
    
    private String addDecimal(String s){
        if(s == null)
            return null;
        if(s.equals(""))
            return "";
        // Inserts the separator before the last digit: "75" becomes "7.5", "100" becomes "10.0",
        // and "5" becomes ".5", which the next step turns into "0.5".
        String temp = s.substring(0, s.length() - 1) + dfs + s.charAt(s.length() - 1);
        if(temp.charAt(0) == dfs)
            temp = "0" + temp;
        return temp;
    }
    
    private String removeDecimal(String s){
        if(s == null)
            return null;
        if(s.equals(""))
            return "";
        // Splits once on the separator, escaped so a '.' matches literally: "7.56" gives "75",
        // "7." gives "70", and "0.5" gives "05", stripped to "5"; "0" strips to nothing and
        // returns "0".
        String cvssTokens[] = s.split("\\" + dfs, 2);
        String temp = cvssTokens[0];
        if(cvssTokens.length > 1)
        {
            if(cvssTokens[1].equals(""))
            {
                //add in zero part after decimal.
                temp += '0';
            }
            else{
                //include a maximum of one decimal after the dfs in value
                temp += cvssTokens[1].charAt(0);
            }
        }
        while(temp.length() > 0 && temp.charAt(0) == '0' )
            temp = temp.substring(1);
        if(temp.equals(""))
            return "0";
        return temp;
    }
}
