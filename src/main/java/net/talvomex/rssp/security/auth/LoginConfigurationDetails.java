package net.talvomex.rssp.security.auth;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.config.SecurePropertyConfigBundleFinder;
import net.talvomex.rssp.constants.PropertyBundleConstants;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Holds one login configuration plus the per-module details, permissions and password flag read
 * from XML or built directly. Instances built by mergeDetails share the permissions and fields of
 * the config they were merged from.
 */
public class LoginConfigurationDetails extends LoginConfiguration 
{
    private static final long serialVersionUID = 2799630364212622461L;

    /**
     * Details pertaining to the login that can be used by individual modules.
     * Each detail name maps to its value.
     */
    HashMap<String, String> details; 
    /** The permissions for this login */
    public LoginPermissions permissions;
    /** Whether this authentication module checks the password */
    private boolean checkPassword;
    
    /** Logger */
    private static Logger log = 
        Logger.getLogger(LoginConfigurationDetails.class);
    
    /** Key for the permissions tag */
    public static final String xmlKeyPermissions = "permissions"; 
    
    /** Key for the detail tag's attribute name */
    private static final String xmlKeyAttribute = "attribute";          
    /** Key for the detail tag's value */
    private static final String xmlKeyValue = "value";
    
    /** Key for the name of the encrypted file */
    private static final String xmlKeyEncryptedFile = "encrypted-file";
    
    /** The key for the key name */
    private static final String xmlKeyEncryptedKeyName = "keyname";     
    
    /**
     * Constructor which can read the XML representation of this object
     * @param loginConfigElement The element representing this object
     * @param id The id of this login configuration
     */
    public LoginConfigurationDetails(
            Element loginConfigElement, int id)
    {
        // The superclass reads the common attributes first; everything below reads only the
        // detail, permissions and doNotCheckPassword children.
        super(loginConfigElement, id);
        
        details = new HashMap<String, String>();
        Iterator i = 
            loginConfigElement.getChildren("detail").iterator();
        while (i.hasNext())
        {
            Element detail = (Element) i.next();
            // Each detail gives its name and value as attributes; an encrypted source, when
            // present, replaces the plain value.
            String attribute = detail.getAttributeValue(xmlKeyAttribute);
            String value = detail.getAttributeValue(xmlKeyValue);
            String encryptedFileName =
                getAttributeOrChildValue(detail, 
                        xmlKeyEncryptedFile);
            // An encrypted detail is stored even with no attribute name, which puts a null key
            // into the map.
            if (encryptedFileName != null)
            {
                // Check for a key name.  
                String encryptedFileKeyName =
                    getAttributeOrChildValue(detail, 
                            xmlKeyEncryptedKeyName);
                
                if (encryptedFileKeyName == null)
                {
                    log.debug("No Encrypted file attribute key name.  "+
                    "Cannot load the config detail");
                    // Without a key name there is nothing to look up in the encrypted file, so the
                    // whole detail is dropped.
                    continue;
                }
                // A failed lookup returns null, so the detail is still stored, with a null value.
                value = getEncryptedEntry(
                        encryptedFileKeyName,
                        encryptedFileName); 
            }
            else if (attribute == null)
            {
                log.debug("Found detail without attribute name.  " +
                        "Not going to load it.");
                continue;
            }
            
            // A later detail with the same attribute name overwrites the earlier one.
            details.put(attribute, value);
        }
        
        // A login element without a permissions child passes null here.
        permissions = new LoginPermissions(
                 loginConfigElement.getChild(xmlKeyPermissions));
        
        // Only checking if this element (doNotCheckPassword) exists.  
        // Presence of the element means it will not check the password
        Element checkPasswordCheck = loginConfigElement
            .getChild("doNotCheckPassword");
        // Only the presence of the element counts; its content is ignored, so an empty
        // doNotCheckPassword still disables the check.
        checkPassword = checkPasswordCheck == null;
    }
    /**
     * Gets the value of the element or it's attribute, whichever
     * contains the data.
     * <P>
     * Example.  Given for the XML "Test" under element "<root>"  
     * The "root" would be the element passed to this method and 
     * the "key" we're looking for in this example is "AttrKey"
     * <UL>
     * <li> In this input it would return the value "AttrVal"
     * <root>
     *   <Test AttrKey="AttrVal"/>
     * </root>
     * </li>
     * <li> In this input it would return the value "ElementContents"
     * <root>
     *   <Test key="AttrKey">
     *     <AttrKey>ElementContents</AttrKey>
     *   </Test>     
     * </root>
     * </li>
     * <li> In this input it would return <code>null</code>
     * <root>
     *   <Test key="AttrKey">
     *   </Test>     
     * </root>
     * </li>
     * </UL>
     * @param rootElement The element to search
     * @param key The attribute or child element name
     * @return The value found, or null if there is none
     */
    private String getAttributeOrChildValue(Element rootElement, String key)
    {
        // Get the attribute specification
        String response = rootElement.getAttributeValue(key);
        // The attribute wins when both an attribute and a child element of the same name exist.
        if (response == null)
        {
            // Get the element specification
            Element fileElement = rootElement.getChild(key);
            if (fileElement != null)
            {
                // getValue concatenates all nested text, so the child's whole text content is
                // returned.
                response = fileElement.getValue();
            }
        }
        return response;
    }
    
    
    /**
     * Gets a detail entry from an encrypted file
     */
    public String getEncryptedEntry(String key, String filename)
    {
        // Every failure, including a missing config directory or key file, is logged and turned
        // into a null result, so callers only ever see a value or null.
        try
        {
            ConfigBundleFinder configFinder =
                ConfigFinderFactory.getConfigFinder();
            ConfigBundle configBundle = configFinder
               .find(PropertyBundleConstants.getConfigPropertiesFileName());  
            String configDir = 
                configBundle.getConfigProperty("iss.config.dir");
            
            // The key file is always config.key directly inside the configured directory; if
            // iss.config.dir is missing the path begins with "null".
            String pathToKeyFile = configDir + "/config.key";
            
            // The stream opened here is never closed in this method.
            SecurePropertyConfigBundleFinder finder =
                new SecurePropertyConfigBundleFinder(
                        new FileInputStream(new File(pathToKeyFile)));
            
            ConfigBundle secureBundle = finder.find(filename);        
            // Returns null if the key is absent from the decrypted bundle.
            return secureBundle.getConfigProperty(key);        

        }
        catch(Exception e)
        {
            // Only the key and file name are logged, never the exception or the decrypted value.
            log.error("Failed finding encrypted property: " + key + 
                    " in file " + filename);
        }      
        return null;
    }
    
    /**
     * Constructor for all information including the permissions
     * @param type
     * @param id
     * @param name
     * @param message
     * @param primary
     * @param challenge
     * @param fields
     * @param details
     * @param permissions
     * @param checkPassword
     */
    public LoginConfigurationDetails(String type, int id, String name, String  message,
            boolean primary, String challenge, FieldTuple fields[], 
            HashMap<String, String> details, LoginPermissions permissions,
            boolean checkPassword)
    {
        super( type, id, name, message, primary, challenge, fields);
        // The map is kept by reference, so later changes by the caller show through getDetail and
        // toXML.
        this.details = details;
        this.permissions = permissions;
        this.checkPassword = checkPassword;
    }

    /**
     * Gets the value of a detail
     * @param detail The detail name (as in "iss.rma.NTLMDomain")
     * @return The value of the detail
     */
    public String getDetail(String detail)
    {
        return details.get(detail);
    }
    
    /**
     * Gets a map of all the details
     * @return A map with string keys and values of all values
     */
    public Map<String, String> getDetails()
    {
        // Returns the live internal map; changes made through it alter this configuration.
        return details;
    }
    
    public boolean shouldCheckPassword()
    {
        return checkPassword;
    }
    
    /**
     * Gets the XML enclosed representation of this object
     */
    @Override
    public Element toXML()
    {
        // The superclass element is used only for its children, which are cloned under the new
        // AuthenticationConfiguration root.
        Element element = new Element("AuthenticationConfiguration");
        
        Element superElement = super.toXML();
        element.addContent(superElement.cloneContent());
       
        Iterator i = details.entrySet().iterator();
        while (i.hasNext())
        {
            Element detailElement = new Element("detail");
            Map.Entry<String, String> prop = 
                (Map.Entry<String, String>) i.next();
            
            detailElement.setAttribute(xmlKeyAttribute, prop.getKey());
            // Encrypted details are written back as plain value attributes, so a saved
            // configuration no longer refers to the encrypted file.
            detailElement.setAttribute(xmlKeyValue, prop.getValue());
            
            element.addContent(detailElement);
        }
        // Fails with a null permissions object, which the constructors allow.
        element.addContent(permissions.toXML());
        if (!checkPassword)
        {
            // Written only when the check is off, mirroring how the constructor reads the flag
            // from the element's presence.
            element.addContent(new Element("doNotCheckPassword"));
        }
        return element;
    }
    
    /**
     * Changes the details of this based on the authentication configuration. 
     * detail that exist there override the details in the configuration
     * @param mergeConfig
     */
    LoginConfigurationDetails mergeDetails(LoginConfigurationDetails mergeConfig)
    {
        // mergeConfig's entries are added second, so for a shared key its value wins; keys only in
        // this object survive.
        HashMap<String, String> mergedDetails = new HashMap<String, String>(details.size());
        mergedDetails.putAll(details);
        mergedDetails.putAll(mergeConfig.details);
        
        // Strings fall back to this object's values when mergeConfig's are null, but primary,
        // fields, permissions and checkPassword are always taken from mergeConfig, and the id
        // always stays this object's.
        LoginConfigurationDetails newConfig = new LoginConfigurationDetails(
                mergeConfig.type == null ? type : mergeConfig.type, 
                id,
                mergeConfig.name == null ? name : mergeConfig.name, 
                mergeConfig.message == null ? message : mergeConfig.message,
                mergeConfig.primary, 
                mergeConfig.challenge == null ? challenge : mergeConfig.challenge, 
                mergeConfig.fields,
                mergedDetails,
                mergeConfig.permissions,
                mergeConfig.checkPassword);
        return newConfig;
    }
}
