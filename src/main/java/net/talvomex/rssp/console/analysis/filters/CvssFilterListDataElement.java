package net.talvomex.rssp.console.analysis.filters;

import java.text.DecimalFormatSymbols;

/**
 * Specialized filter list item to show CVSS values and add a decimal between the first and second characters. 
 */
@SuppressWarnings("serial")
public class CvssFilterListDataElement extends AbstractFilterListDataElement
{

	/** Cached decimal separator of the default locale. */
	private static final char dfs = new DecimalFormatSymbols().getDecimalSeparator();

	/**
	 * Takes the values as stored, already without the decimal separator.
	 */
	public CvssFilterListDataElement(String startValue, String endValue, String operation) 
	{ 
		// just call the super's method
		super(startValue, endValue, operation);
	}

    /**
     * For user-typed values, each is stored with its separator removed, keeping one tenths digit:
     * "7.5" becomes "75", ".5" becomes "05", "7." becomes "70", "7" becomes "70".
     */
    public CvssFilterListDataElement(String startValue, String endValue, String operation, boolean isInput) 
    { 
        // Strips the decimal separator from the start/end values; isInput only selects this overload.
        super(removeDecimal(startValue), removeDecimal(endValue), operation); 
    }

	/**
	 * Override to ensure that decimals is re-introduced into the text
	 */
	@Override
	protected String getFormattedStartValue() 
	{
		// Displays the stored value with the separator restored, "75" becoming "7.5".
		return addDecimal(getStartValue());
	}

	/**
	 * Override to ensure that decimals is re-introduced into the text
	 */
	@Override
	protected String getFormattedEndValue()
	{
		return addDecimal(getEndValue());
	}
	
	/**
	 * Inserts the decimal separator before the last digit when the value has none,
	 * and prefixes a zero when the value starts with the separator.
	 * 
	 * @param s
	 * @return CVSS formatted string
	 */
	private static String addDecimal(String s) 
	{
		// Null and blank values pass through, as null and "" respectively.
		if (s == null) 
			return null;
		else if (s.trim().equals(""))   // nothing to format...
			return "";
		// else if no decimal... add it
		else if (s.indexOf(dfs) == -1)  // just add the decimal
		{
			// The last digit becomes the tenths: "5" gives "0.5", "75" gives "7.5", "100" gives
			// "10.0".
			if (s.length() == 1)
				return "0" + dfs + s;
			else if (s.length() > 1)
				return s.substring(0,s.length()-1) + dfs + s.charAt(s.length()-1);
			else // zero length
				return s + dfs + "0";
		}
		else  // handle a pre existing decimal. 
		{
			// A value already holding a separator is kept, with a leading zero added if it starts
			// with one, ".5" giving "0.5".
			if (s.charAt(0) == dfs)
				s = "0" + s;
		}
		return s;
    }

    /**
     * The receiver assumes that the passed string is always a single value with or without a decimal.
     * @param s
     * @return the value without the decimal separator, keeping one digit after it
     */
    private static String removeDecimal(String s)
    {
        if (s == null) 
            return null;
        
        else if (s.trim().equals(""))   // nothing to format...
            return "";
        
        else if (s.indexOf(dfs) != -1)    // have a value to reformat
        {
            // Splits at the first separator only; the separator is escaped so it is treated
            // literally in the regex.
            String[] tokens = s.split("\\" + dfs, 2);
            String temp = tokens[0];
            if (temp.equals("")) // no whole number
                temp = temp + '0';
            if (tokens[1].equals("") ) // nothing after the separator
                temp = temp + '0';
            else
                temp = temp + tokens[1].charAt(0);

            return temp;
        }
        
        else if (s.length() >= 1)  // no decimal... append a zero tenths digit
        {
            // A whole number gains a zero tenths digit, "10" becoming "100".
            return s + "0";
        }
        
        else
        {
            return s;
        }
    }
    
}
