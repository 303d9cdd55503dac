/*
 * Holds a license server's contact details as plain strings and exposes them through the
 * LicenseContactInfo getters. The element constructor copies each value from an XML element's
 * attributes once, so later changes to that element do not reach this object. The no-argument
 * constructor starts every field it assigns at the empty string. No setters exist, so values stay
 * as they were built.
 */
package net.talvomex.rssp.cml;

import java.io.Serializable;

import net.talvomex.rssp.entity.LicenseContactInfo;

import org.jdom.Element;

/**
* This class is used the share license server contact information.
*/
public class LicenseServiceContactInfoImpl implements Serializable, LicenseContactInfo
{
    /**
     * All fields are set only by the constructors, and the mixed-case attribute names such as
     * Address1 and Weburl are read exactly as written.
     */
    private String serial;
    private String contactSerial;
    private String address;
    private String city;
    private String postalCode;
    private String country;

    private String email;
    private String phone;
    private String fax;
    private String webUrl;
    private String ocn;

    /**
    * Constructor for handling the response to a LicenseServiceContactInfo from the LicenseServer.
    */
    public LicenseServiceContactInfoImpl(Element element)
    {

        // Attribute lookups use the exact, case-sensitive name; JDOM returns null for an absent
        // attribute, and that null is stored as is.
        serial = element.getAttributeValue("serial");
        contactSerial = element.getAttributeValue("contact-serial");
        // The two address lines are joined into one value with a comma and a space, e.g. Address1
        // "1 Main St" and Address2 "Suite 4" give "1 Main St, Suite 4".
        address = element.getAttributeValue("Address1") + ", " + element.getAttributeValue("Address2");
        city = element.getAttributeValue("City");
        postalCode = element.getAttributeValue("PostCode");
        country = element.getAttributeValue("Country");
        email = element.getAttributeValue("Email");
        phone = element.getAttributeValue("Phone");
        fax = element.getAttributeValue("Fax");
        webUrl = element.getAttributeValue("Weburl");
        ocn = element.getAttributeValue("OCN");
    }

    /**
     * Builds a record with no data; the getters for the fields assigned below return empty strings
     * instead of null.
     */
    public LicenseServiceContactInfoImpl()
    {
        super();
        contactSerial = "";
        serial = "";
        country = "";
        postalCode = "";
        city = "";
        address = "";
        email = "";
        webUrl = "";
        fax = "";
        phone = "";
    }


    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getAddress()
    */
    public String getAddress()
    {
        return address;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getCity()
    */
    public String getCity()
    {
        return city;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getContactSerial()
    */
    public String getContactSerial()
    {
        return contactSerial;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getCountry()
    */
    public String getCountry()
    {
        return country;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getEmail()
    */
    public String getEmail()
    {
        return email;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getPostalCode()
    */
    public String getPostalCode()
    {
        return postalCode;
    }


    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getSerial()
    */
    public String getSerial()
    {
        return serial;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getPhone()
    */
    public String getPhone()
    {
        return phone;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getFax()
    */
    public String getFax()
    {
        return fax;
    }

    /**
    * @see net.talvomex.rssp.entity.LicenseContactInfo#getWebUrl()
    */
    public String getWebUrl()
    {
        return webUrl;
    }

    /**
     * @see net.talvomex.rssp.entity.LicenseContactInfo#getOCN()
     */
    public String getOCN()
    {
        return ocn;
    }

}
