package net.talvomex.rssp.cml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Namespace;

/**
 * CML Schema uses several discrete namespaces. There are two levels of cascade.
 * All namespaces are below the root namespace URI. The next level is specific
 * to a scanner module such as InternetScanner.
 * 
 * Inside of InternetScanner there will be discrete namespaces for the discrete
 * data plugins.
 * 
 *  
 */
public class CmlConstants
{
    public static final String ROOT_NS_URI = "http://www.talvomex.net";

    public static final String COMMON_NS_URI = ROOT_NS_URI + "/cml";

    public static final String INTERNET_SCANNER_NS_URI = COMMON_NS_URI
        + "/InternetScanner";

    public static final String INTERNET_SCANNER_KNOWN_ACCOUNTS_NS_URI = INTERNET_SCANNER_NS_URI
        + "/KnownAccounts";

    public static final String VERSION = "2.2.0";

    public static final Namespace COMMON_NAMESPACE = Namespace.getNamespace (COMMON_NS_URI);

    public static final Namespace SCHEMA_W3C_NAMESPACE = Namespace
        .getNamespace ("http://www.w3.org/2001/XMLSchema");

    public static final String REQUEST_ID_ATTRIBUTE_NAME = "request-id";

    public static final String SCHEMA_VERSION_ATTRIBUTE_NAME = "schema-version";

    public static final String GET_SCHEMA_REQUEST = "get-schema-request";

    public static final String GET_SCHEMA_RESPONSE = "get-schema-response";

    /**
     * These are ints written in hex. Values with the top bit set are negative, which matches the
     * int values produced by BasicResponse.hexToInt.
     */
    public static final int LICENSING_NO_LM = 0xC7510001;
    public static final int LICENSING_OUT_OF_MAINTENANCE = 0xC7510002;
    public static final int LICENSING_OUT_OF_LIMIT = 0xC7510003;
    public static final int LICENSING_LICENSE_LIMIT_CHANGED = 0xC7510008;
    public static final int SCHEMA_VERSION_IS_CURRENT = 0X47210096;
    
  
    
    /**
     * SimpleDateFormat is not thread safe, so every static date helper locks this single shared
     * instance while using it.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat (
    "yyyy-MM-dd");

    public static boolean asBoolean (Attribute attribute, boolean defaultValue)
    {
        try
        {
            // A missing attribute or an unparsable value both yield the default.
            return attribute == null ? defaultValue : attribute.getBooleanValue ( );
        }
        catch (DataConversionException e)
        {
            return defaultValue;
        }
    }

    public static boolean asBoolean (Attribute attribute)
    {
        return asBoolean (attribute, false);
    }

    public static Date asDate (Attribute attribute) throws ParseException
    {
        // Throws NullPointerException when the attribute is null, unlike asBoolean.
        return asDate (attribute.getValue ( ));
    }

    public static Date asDate (String dateString) throws ParseException
    {
        synchronized (formatter)
        {
            return formatter.parse (dateString);
        }
    }

    public static String asDateString (Date date)
    {
        synchronized (formatter)
        {
            return formatter.format (date);
        }
    }

}
