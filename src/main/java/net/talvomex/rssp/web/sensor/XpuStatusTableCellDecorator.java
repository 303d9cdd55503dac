package net.talvomex.rssp.web.sensor;

import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.XpuStatus;
import net.talvomex.rssp.web.beans.RenderableTableData;

/**
 * This class is a decorator to handle rendering of the XPUStatus.
 */


public class XpuStatusTableCellDecorator extends DefaultSensorTableCellDecorator {


	/** These represent bundle keys for the advertised status messages of an XPU */
    private static final String XPU_STATUS_KEY_MAJOR_FEATURE	= "ComponentConstants.XpuStatus.MajorFeature";
    private static final String XPU_SATUS_KEY_MINOR_FEATURE		= "ComponentConstants.XpuStatus.MinorFeature";
    private static final String XPU_STATUS_KEY_PRODUCT_CRITICAL	= "ComponentConstants.XpuStatus.ProductCritical";
    private static final String XPU_STATUS_KEY_CONTENT			= "ComponentConstants.XpuStatus.Content";
    private static final String XPU_STATUS_KEY_CONTENT_CRITICAL	= "ComponentConstants.XpuStatus.ContentCritical";

    /**
     * Localized status strings, filled in from the resource bundle
     */
    private String XPU_STATUS_STRING_MAJOR_FEATURE		= XPU_STATUS_KEY_MAJOR_FEATURE;
    private String XPU_SATUS_STRING_MINOR_FEATURE		= XPU_SATUS_KEY_MINOR_FEATURE;
    private String XPU_STATUS_STRING_PRODUCT_CRITICAL	= XPU_STATUS_KEY_PRODUCT_CRITICAL;
    private String XPU_STATUS_STRING_CONTENT				= XPU_STATUS_KEY_CONTENT;
    private String XPU_STATUS_STRING_CONTENT_CRITICAL	= XPU_STATUS_KEY_CONTENT_CRITICAL;




    /**
     * BITWISE ENCODING:
     * codes of XPU_STATUS_BITWISE_UPTODATE_PRODUCT and above are bit flags
     */
    /** out of date for product */
    public  static final int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR		= 0x400;
    public  static final int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR		= 0x800;
    public  static final int XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL	= 0x1000;
    /** out of date for content */
    public  static final int XPU_STATUS_BITWISE_OUTOFDATE_CONTENT			= 0x2000;
    public  static final int XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL	= 0x4000;
    /** up to date boolean */
    public  static final int XPU_STATUS_BITWISE_UPTODATE_PRODUCT		= 0x80;
	public  static final int XPU_STATUS_BITWISE_UPTODATE_CONTENT		= 0x100;
    private boolean loadedXpuStatus = false;
    private Locale loadedXpuStatusLocale = null;

    /**
     * XPU status codes
     * NOTE: WHEN CHANGING THIS ALSO CHANGE THE ORDER OF THE KEYS ARRAY!!!
     */
    public static final int	XPU_STATUS_UNSPECIFIED		= 0;
    public static final int XPU_STATUS_UNKNOWN 			= 1;
    public static final int XPU_STATUS_UPTODATE 		= 2;
    public static final int XPU_STATUS_OUTOFDATE 		= 3;
    public static final int XPU_STATUS_INPROGRESS 		= 4;
    public static final int XPU_STATUS_ERROR 			= 5;
    public static final int XPU_STATUS_SCHEDULED 		= 6;
    public static final int XPU_STATUS_NOT_LICENSED 	= 7;
    public static final int XPU_STATUS_OUTOFDATE_FEATURES_MAJOR 	= 8;
    public static final int XPU_STATUS_OUTOFDATE_FEATURES_MINOR 	= 9;
    public static final int XPU_STATUS_OUTOFDATE_MAINTENANCE =  10;

    /**
     * XPU status code keys
     * NOTE: WHEN CHANGING THIS ALSO CHANGE THE ORDER OF THE CODES!!!
     */
    private static final String[] XPU_STATUS_KEYS =
    {
 		"ComponentConstants.XpuStatus.Unspecified",
        "ComponentConstants.XpuStatus.Unknown",  	// (Unknown) Current product or content status is unknown
        "ComponentConstants.XpuStatus.UpToDate",    // (Up to Date)
        "ComponentConstants.XpuStatus.OutOfDate",   // (Out of Date) Content or Product Out of Date
        "ComponentConstants.XpuStatus.InProgress",  // (Download in Progress)
        "ComponentConstants.XpuStatus.Error",      	// (Error) Download or Installation
        "ComponentConstants.XpuStatus.Scheduled",   // (Schedule Download) Scheduled
        "ComponentConstants.XpuStatus.NotLicensed", // (Not Licensed)
        "ComponentConstants.XpuStatus.OutOfDate.Features.Major",
        "ComponentConstants.XpuStatus.OutOfDate.Features.Minor",
        "ComponentConstants.XpuStatus.OutOfDate.Maintenance",

    };

	private Locale browserLocal;
	private ResourceBundle rb;

    /**
     * Cache of localized XPU status strings, indexed by status code
     */
	private String[] arrXpuStatusString =
			new String[XPU_STATUS_KEYS.length];

	@Override
	public String decorate(Object columnValue) {
		// The locale and the bundle are held in instance fields and reset on every call.
		// getValueForKey reads them, so they must be set before the status text is resolved.
		browserLocal = getPageContext().getRequest().getLocale();
		rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
		// Check for null value, we cannot render a null object.
		if (columnValue == null) return null;

		// The column value is a TableData object, use it to check descendants.
		RenderableTableData td = (RenderableTableData) columnValue;

		if (td.getRenderable() instanceof XpuStatus) {
			XpuStatus status = (XpuStatus) td.getRenderable();
			String iconName = getIconName(status.getXpuState());

			String temp = null;

            // Get the String representation for the XPU_STATUS.
            temp = getXpuStatusString(status.getXpuState());
            // These comparisons match the English label text after it has been looked up, not the
            // status code. They replace the label with the text of another bundle key.
            if (temp.equalsIgnoreCase("Version"))
            {
            	temp = getValueForKey("ComponentConstants.XpuStatus.XPUName");
            }
            else if (temp.equalsIgnoreCase("Agent Name"))
            {
            	temp = getValueForKey("ComponentConstants.XpuStatus.AgentName");
            }
            else if (temp.equalsIgnoreCase("N/A"))
            {
            	temp = getValueForKey("ComponentConstants.XpuStatus.NoVersion");
            }
            else if (temp.equalsIgnoreCase("Agents"))
            {
            	temp = getValueForKey("ComponentConstants.XpuStatus.Agents");
            }
            else if (temp.equalsIgnoreCase("Agents Active in Days"))
            {
            	temp = getValueForKey("ComponentConstants.XpuStatus.TimePeriodLabel");
            }

            // add description if available
            	if ((status.getXpuStateDescription() != null)
            			&& (!status.getXpuStateDescription().trim().equals("")))
            	{
            		temp += " - " + escapeHtml(status.getXpuStateDescription());
            	}
			// If an icon was found for the xpustatus then set the image
			// We also want to ensure that the icon is written out to a temp directory
			// so that it is accessible by the jsp page.
			if (iconName != null) {
				// The icon is only named here. getIconName has already written the file into the
				// web application's images directory, so the relative "images/" URL resolves.
				StringBuffer buffer = new StringBuffer();
				buffer.append("<img src=\"images/");
				buffer.append(iconName);
				buffer.append("\">");
				buffer.append(temp+"&nbsp;"); // add an extra space so it looks better.
				temp = buffer.toString();
			}


			// Check for direct descendants and if the Tree Layout style is enabled
			if (td.isDirectDescendant() && td.isRecursionOn()) {
				// temp is never null at this point because getXpuStatusString always returns a
				// string.
				if (temp != null)
					temp = bold(temp);
				return temp;
			} else {
				return temp;
			}
		} else {
			// A value that is not an XpuStatus is rendered with toString, and bold is applied only
			// to direct descendants when the tree layout is on.
			if (td.isDirectDescendant() && td.isRecursionOn())
				return bold(columnValue.toString());
			else
				return columnValue.toString();
		}

	}

	/**
	 * Only states 1 to 6 get an icon; any other state returns null and no file is written. Each
	 * call for a mapped state saves the image to disk again.
	 */
	public String getIconName(int state) {
		String iconName = null;
		String imageDir = null;
		switch (state) {
		case XPU_STATUS_UNKNOWN:
			imageDir = getPageContext().getServletContext().getRealPath("images");
			iconName = ImageManager.ICON_XPU_STATUS_UNKNOWN[2];
			break;
		case XPU_STATUS_UPTODATE:
		case XPU_STATUS_INPROGRESS:
		case XPU_STATUS_SCHEDULED:
			imageDir = getPageContext().getServletContext().getRealPath("images");
			iconName = ImageManager.ICON_XPU_STATUS_GOOD[2];
			break;
		case XPU_STATUS_OUTOFDATE:
		case XPU_STATUS_ERROR:
			imageDir = getPageContext().getServletContext().getRealPath("images");
			iconName = ImageManager.ICON_XPU_STATUS_OUTOFDATE[2];
			break;
		default:
			break;
		}

		// Only write the image if we found one for the state and could get the context
		if (iconName != null && imageDir != null) {
			// getRealPath may return null when the application is not expanded on disk. In that
			// case the save is skipped, but the icon name is still returned.
			String imageOutPath = imageDir + File.separator + iconName;

			// Write out the image to the physical disk
			ImageManager.getInstance().saveToFile(iconName, imageOutPath);
		}

		// Return the name of the icon.
		return iconName;
	}

    /**
     * Loads the localized XPU status strings from the resource bundle
     */
	private void loadXpuStatusStrings()
	{	// load from r.b.
		// The five feature strings are reassigned on every pass, although one assignment would
		// give the same values. The loop length comes from XPU_STATUS_KEYS, so the keys array and
		// the status code numbering must stay in the same order.
		for(int i = 0; i < XpuStatusTableCellDecorator.XPU_STATUS_KEYS.length; i++)
		{
			arrXpuStatusString[i] = getValueForKey(XPU_STATUS_KEYS[i]);

			XPU_STATUS_STRING_MAJOR_FEATURE		= getValueForKey(XPU_STATUS_KEY_MAJOR_FEATURE);
			XPU_SATUS_STRING_MINOR_FEATURE		= getValueForKey(XPU_SATUS_KEY_MINOR_FEATURE);
			XPU_STATUS_STRING_PRODUCT_CRITICAL	= getValueForKey(XPU_STATUS_KEY_PRODUCT_CRITICAL);
			XPU_STATUS_STRING_CONTENT			= getValueForKey(XPU_STATUS_KEY_CONTENT);
			XPU_STATUS_STRING_CONTENT_CRITICAL	= getValueForKey(XPU_STATUS_KEY_CONTENT_CRITICAL);
		}

		loadedXpuStatus = true;
		loadedXpuStatusLocale = browserLocal;
	}


	private static String escapeHtml(String text)
	{
		// The buffer is presized to the input length and grows when entities are added. A null
		// text is never passed here because the caller checks for it first.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	/**
	 * A missing bundle key returns the key itself. The cache and the feature strings therefore are
	 * never null, and callers can compare or concatenate them without checking.
	 */
	private String getValueForKey(String key)
	{
		String value;
		try
		{
			value = rb.getString(key);
		}
		catch(MissingResourceException mre)
		{
			value = key;
		}
		return value;
	}

    /**
     * Returns the localized text for a plain or bitwise encoded XPU status code
     *
     * @param bitwiseEncodedXpuStatus the status code
     * @return the status text
     */
    private String getXpuStatusString(int bitwiseEncodedXpuStatus)
    {
		// The flag and the string cache belong to this decorator and are reloaded whenever the
		// browser locale differs from the locale they were loaded in.
		if(!loadedXpuStatus || !browserLocal.equals(loadedXpuStatusLocale))
		{
			loadXpuStatusStrings();
		}

    	String s = null;
    	// Codes 0 to 10 index the localized string cache directly, and codes from 0x80 upward are
    	// read as bit flags. Codes 11 to 0x7F and all negative codes fall through to the
    	// invalid-status text with the raw number appended.
    	if(bitwiseEncodedXpuStatus >= 0 &&
    			(bitwiseEncodedXpuStatus < XpuStatusTableCellDecorator.XPU_STATUS_KEYS.length ||
				bitwiseEncodedXpuStatus >= XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_UPTODATE_PRODUCT) )
    	{
			if(bitwiseEncodedXpuStatus < XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_UPTODATE_PRODUCT)
			{	// a known status code, use these directly
				s = arrXpuStatusString[bitwiseEncodedXpuStatus];
			}
			else
			{
				boolean bAddComma = false;
				// This recursive call always resolves through the direct-index branch because 3 is
				// below 0x80. For example, 0x2400 gives the OutOfDate text followed by " (Content,
				// MajorFeature)" in the localized forms.
				StringBuffer sbOutOfDate = new StringBuffer(getXpuStatusString(XpuStatusTableCellDecorator.XPU_STATUS_OUTOFDATE));
				sbOutOfDate.append(" (");
				// The out-of-date flags take precedence over the up-to-date flags. A code such as
				// 0x480 with both kinds of bit set renders as out of date.
				if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL) != 0 ||
						(bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL) != 0 ||
						(bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT) != 0 ||
						(bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR)  != 0||
						(bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR)  != 0)

				{	// XPU is out of date, see flags
					// The labels are appended in a fixed order: product critical, content
					// critical, content, minor and then major. This order does not follow the
					// order of the bit values.
					if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_CRITICAL) != 0)
					{
						sbOutOfDate.append(XPU_STATUS_STRING_PRODUCT_CRITICAL);
						bAddComma = true;
					}

					if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT_CRITICAL) != 0)
					{
						// bAddComma becomes true once any label has been written, so each later
						// label is preceded by ", ". The major label comes last and so never needs
						// to set it.
						if(bAddComma)
						{
							sbOutOfDate.append(", ");
						}
						sbOutOfDate.append(XPU_STATUS_STRING_CONTENT_CRITICAL);
						if(!bAddComma)
						{
							bAddComma = true;
						}
					}

					if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_CONTENT) != 0)
					{
						if(bAddComma)
						{
							sbOutOfDate.append(", ");
						}
						sbOutOfDate.append(XPU_STATUS_STRING_CONTENT);
						if(!bAddComma)
						{
							bAddComma = true;
						}
					}

					if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MINOR)  != 0)
					{
						if(bAddComma)
						{
							sbOutOfDate.append(", ");
						}
						sbOutOfDate.append(XPU_SATUS_STRING_MINOR_FEATURE);
						if(!bAddComma)
						{
							bAddComma = true;
						}
					}

					if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_OUTOFDATE_PRODUCT_MAJOR)  != 0)
					{
						if(bAddComma)
						{
							sbOutOfDate.append(", ");
						}
						sbOutOfDate.append(XPU_STATUS_STRING_MAJOR_FEATURE);
					}
					sbOutOfDate.append(")");
					s = sbOutOfDate.toString();
				}
				else if((bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_UPTODATE_PRODUCT) != 0 ||
						(bitwiseEncodedXpuStatus & XpuStatusTableCellDecorator.XPU_STATUS_BITWISE_UPTODATE_CONTENT) != 0)
				{	// XPU is up to date
					s = getXpuStatusString(XPU_STATUS_UPTODATE);
				}
				else
				{	// XPU has unexpected status code
					s = getValueForKey("ComponentConstants.XpuStatus.InvalidStatusCode") + bitwiseEncodedXpuStatus;
				}
			}
    	}
    	else
    	{	// Error - return status code
    		s = getValueForKey("ComponentConstants.XpuStatus.InvalidStatusCode") + bitwiseEncodedXpuStatus;
    	}
    	return s;
    }
}
