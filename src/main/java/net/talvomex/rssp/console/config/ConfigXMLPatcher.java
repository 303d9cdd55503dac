package net.talvomex.rssp.console.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * After the base configuration bundle has been loaded, a patch file contain
 * known property key entries to change specific values from a given old value to
 * a new predetermined value.<p>
 *
 * Each key within a XML file is a String representation of its pathway within
 * the XML structure of the property file. For example to change username
 * properties for all of the site configurations in the login screen, the
 * xpath would be /iss/console/login/site/@username.  The format of the real
 * xml path may look like /iss/console.config/session.login/site[@username]
 */
public class ConfigXMLPatcher {


	/**
	 * The resource name of the patch file applied to the console properties.
	 */
	public static final String CONSOLE_PROPERTIES_PATCH = "console-patch.xml";
	
	// Final for element attribute key values
	public static final String KEY = "key";
	public static final String OLD_VALUE = "oldValue";
	public static final String NEW_VALUE = "newValue";
	public static final String FORCE_UPDATE = "forceUpdate";
	
	
	private static Logger trace = Logger.getLogger(ConfigXMLPatcher.class); 
	
	/**    
	 *   Patch the given resource name from within a single patch file.
     *  @param config the config bundle to patch 
	 *   @param patchSegmentName the resource to use for patching 
     *  @throws IOException any i/o related errors
     *   
     */
    public void patch(ConfigBundle config,String patchSegmentName) throws IOException, JDOMException
    {
        // The patch file is read from the classpath root, unlike the skeleton which is
        // package-relative.
        InputStream is = getClass().getResourceAsStream("/" + CONSOLE_PROPERTIES_PATCH);
        patch(config,patchSegmentName,is);
    }
	
	/**    
	 * Patch the given resource name from within a single patch file.
	 * @param config the bundle to patch
	 * @param patchSegmentName the resource to use for patching 
	 */
	public void patch(ConfigBundle config, String patchSegmentName, InputStream patchStream) 
		throws IOException, JDOMException 
	{
		Document doc = readPatchFile(patchStream);
		if (doc != null) 
	    {
            Element root = doc.getRootElement();
            Element consolePatchElement = XmlUtil.getByPath(root,patchSegmentName); 
            // Throws NullPointerException if the patch file has no element at patchSegmentName.
            processChanges(config, consolePatchElement.getChildren());
	    }
	} 

	protected Document readPatchFile(InputStream is) throws IOException, JDOMException {
		if (is == null) {
			trace.warn("ConfigXMLPatcher.readPatchFile received null inputstream, no patch will occur"); 
			return null;
		}
		Document patchRootDoc = XmlUtil.parseWithDefaultEncoding(is);
		// The stream is closed only after a successful parse; a parse failure leaves it open.
		is.close();
		return patchRootDoc;
	}

	protected void processChanges(ConfigBundle config, List changes)
	{		
		for (int i =0; i< changes.size(); i++ ) {
			Object o = changes.get(i);
			// Only child elements are applied; text and comments between them are skipped.
			if (o instanceof Element) {
				change(config,(Element)o);
			}	
		}
	} 
	
	protected void change(ConfigBundle config, Element changeElement)
	{
		boolean forceChange = false;
		// Every change element must carry key, oldValue, newValue and forceUpdate attributes, or
		// this throws NullPointerException.
		String key = changeElement.getAttribute(KEY).getValue();
		String oldValue = changeElement.getAttribute(OLD_VALUE).getValue();
		String newValue = changeElement.getAttribute(NEW_VALUE).getValue();
		forceChange = Boolean.valueOf(changeElement.getAttribute(FORCE_UPDATE).getValue()).booleanValue();
		// Reading the current value may itself insert a skeleton value into the config.
		String currentConfigValue = config.getConfigProperty(key);
		// A forced change overwrites whatever is present; otherwise the value changes only when it
		// currently equals oldValue exactly.
		if (forceChange && key != null) {
			config.setConfigProperty(key,newValue);
		} else if (newValue != null && key != null && oldValue != null && oldValue.equals(currentConfigValue)) {
			config.setConfigProperty(key,newValue);
		}
	}


}
