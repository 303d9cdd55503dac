/*
 * Wraps a single JDOM license element, reading and writing its attributes, so the element itself
 * is the only state. Every setter changes it in place and every getter reads it back. The public
 * constructors build a new element in the CML namespace and fill identity and allocation, plus
 * either a content date and three override flags or a serial number. The protected constructor
 * wraps an existing element instead. asElement hands out that same element, not a copy, so edits
 * made through either view are seen by both.
 */
package net.talvomex.rssp.cml;

import java.util.Date;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class LicenseSpecifier 
{

    /**
     * Attribute names used on the license element; a getter and its setter must use the same name
     * for a value to round-trip.
     */
    public static final String ELEMENT_LICENSE = "license";
    public static final String ATTRIBUTE_IDENTITY = "identity";
    public static final String ATTRIBUTE_CONTENT_DATE = "content-date";
    public static final String ATTRIBUTE_ALLOCATION = "allocation";
    public static final String ATTRIBUTE_OVERRIDE_NO_LM = "override-no-lm";
    public static final String ATTRIBUTE_OVERRIDE_OUT_OF_MAINT = "override-out-of-maintenance";
    public static final String ATTRIBUTE_OVERRIDE_OUT_OF_LIMIT = "override-out-of-limit";
    public static final String ATTRIBUTE_TEXT = "text";
    public static final String ATTRIBUTE_CODE = "code";
    public static final String ATTRIBUTE_SERIAL = "serial-number";
	
    private Element specifier;

    public LicenseSpecifier()
    {
	    // Every new specifier starts as an empty license element in the CML namespace URI given
	    // here.
	    this.specifier = new Element(ELEMENT_LICENSE, "http://www.talvomex.net/cml");	
    }
  
    /**
     * Creates a license element carrying identity, content date and allocation, with the three
     * override flags written as "true" or "false".
     */
    public LicenseSpecifier(String identity, Date contentDate, int allocation, boolean overrideNoLm, boolean overrideOutOfMaint, boolean overrideOutOfLimit)
    {
	    this();
	    this.setIdentity(identity);
	    this.setContentDate(contentDate);
	    this.setAllocation(allocation);
	    this.setOverrideNoLm(overrideNoLm);
	    this.setOverrideOutOfMaintenance(overrideOutOfMaint);
	    this.setOverrideOutOfLimit(overrideOutOfLimit);
    }
	
    /**
     * Names a serial number instead of a content date and leaves the override attributes unset, so
     * their getters see no attribute.
     */
    public LicenseSpecifier(String identity, String serial, int allocation)
    {
	    this();
	    this.setIdentity(identity);
	    this.setSerial(serial);
	    this.setAllocation(allocation);
    }
    
    /**
     * Wraps the given element without copying it, so the setters change the caller's element.
     */
    protected LicenseSpecifier(Element element)
    {
	    this.specifier = element;
    }
    
    /**
     * Returns an attribute's value, or the empty string when the attribute is absent, so the
     * string getters built on it never return null.
     */
    private String getGuardedAttribute(String attributeName)
    {
        String ret="";
        
        Attribute attrib = specifier.getAttribute(attributeName);
        if(attrib != null)
        {
            ret= attrib.getValue();
        }
        
        return ret;
    }
    
    public String getSerial()
    {
	    return getGuardedAttribute(ATTRIBUTE_SERIAL);	    
    }
    
    public void setSerial(String serial)
    {
	     this.specifier.setAttribute(ATTRIBUTE_SERIAL, serial);	 
    }
    
    public String getIdentity()
    {
	    return getGuardedAttribute(ATTRIBUTE_IDENTITY);	    
    }
    
    public void setIdentity(String identity)
    {
	    specifier.setAttribute(ATTRIBUTE_IDENTITY, identity);	    
    }
    
    public String getContentDate()
    {
	    return getGuardedAttribute(ATTRIBUTE_CONTENT_DATE);	 	    
    }
    
    public void setContentDate(Date contentDate)
    {
	    // The date is stored as text formatted by CmlConstants.asDateString, while getContentDate
	    // returns that stored text unchanged rather than a Date.
	    specifier.setAttribute(ATTRIBUTE_CONTENT_DATE, CmlConstants.asDateString(contentDate));	    
    }
    
    public int getAllocation() throws DataConversionException
    {
	    // Unlike the string getters, this reads the attribute directly; JDOM's getIntValue throws
	    // DataConversionException when the text is not an integer.
	    return specifier.getAttribute(ATTRIBUTE_ALLOCATION).getIntValue();	   
    }
    
    public void setAllocation(int allocation)
    {
	    specifier.setAttribute(ATTRIBUTE_ALLOCATION, String.valueOf(allocation));	    
    }
    
//  Convert from hex to dec
    public int getCode()
    {
	    return BasicResponse.hexToInt(specifier.getAttributeValue(ATTRIBUTE_CODE));
    }

    public void setCode(int code)
    {
	    // Writes the code as lower-case hex with a 0x prefix, e.g. 255 becomes "0xff" and 0
	    // becomes "0x0"; getCode parses it back through BasicResponse.hexToInt.
	    specifier.setAttribute(ATTRIBUTE_CODE, "0x" + Integer.toHexString(code));
    }

    public String getText()
    {
	    return getGuardedAttribute(ATTRIBUTE_TEXT);	   
    }
    
    public void setText(String text)
    {
	    specifier.setAttribute(ATTRIBUTE_TEXT, text);
    }

    public boolean getOverrideNoLm()
    {
	    // The flag is read through CmlConstants.asBoolean, which receives the Attribute object
	    // itself; that object is null when the attribute is absent.
	    return CmlConstants.asBoolean(specifier.getAttribute(ATTRIBUTE_OVERRIDE_NO_LM));
    }
    
    public void setOverrideNoLm(boolean override)
    {
	    // Boolean.toString here and String.valueOf in the other flag setters both write "true" or
	    // "false".
	    specifier.setAttribute(ATTRIBUTE_OVERRIDE_NO_LM, Boolean.toString(override));    
    }
    
    public boolean getOverrideOutOfMaintenance()
    {
	    return CmlConstants.asBoolean(specifier.getAttribute(ATTRIBUTE_OVERRIDE_OUT_OF_MAINT));	    
    }
    
    public void setOverrideOutOfMaintenance(boolean override)
    {
	    specifier.setAttribute(ATTRIBUTE_OVERRIDE_OUT_OF_MAINT, String.valueOf(override));	    
    }
    
    public boolean getOverrideOutOfLimit()
    {
	    return CmlConstants.asBoolean(specifier.getAttribute(ATTRIBUTE_OVERRIDE_OUT_OF_LIMIT));
    }
    
    public void setOverrideOutOfLimit(boolean override)
    {
	    specifier.setAttribute(ATTRIBUTE_OVERRIDE_OUT_OF_LIMIT, String.valueOf(override));	    
    }

    public Element asElement()
    {
	    // Returns the live element, not a copy, so it reflects all later setter calls.
	    return specifier;
    }
    
    /**
     * Convenience method that checks to see if this license allocation request was successful by checking to see if
     * there's a zero code and a non-empty serial set.
     * @return boolean - true if the allocation was successful, false otherwise
     */
    public boolean isSuccess()
    {
	    // The serial check relies on getSerial returning an empty string rather than null when the
	    // attribute is missing, so a reply with code 0 but no serial counts as a failure.
	    return (this.getCode() == 0) && (this.getSerial().length() > 0); 
    }    
}
