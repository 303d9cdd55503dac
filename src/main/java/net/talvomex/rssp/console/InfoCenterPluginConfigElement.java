package net.talvomex.rssp.console;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.config.ConfigElement;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This class represents the infocenter plugins in this SiteProtector installation.
 *
 */
public class InfoCenterPluginConfigElement implements ConfigElement {
	
	private static Logger log = Logger.getLogger(InfoCenterPluginConfigElement.class);
	
	private Map<String, InfocenterData> infocenterplugins;
	private static final String CONFIGKEY = "/iss/console/help/infocenter";
	private static final String PLUGIN = "plugin";
	private static final String CHMFILENAME = "chmfilename";
	private static final String INFOCENTERNAME = "infocenter";
	private static final String INFOCENTERNAMEHOMEPAGE = "homepage";
	
	
	
	/**
	 * Returns the key to the infocenterplugin configentry. 
	 * @return infocenterplugin key string. 
	 */
	public String getKey() {
		return CONFIGKEY;
	}

	/**
	 * Rebuilds the map on every load, replacing earlier contents. If an exception is thrown
	 * partway, the entries put so far are kept and the error is only logged.
	 */
	public ConfigElement load(Element element) {
		try {
			// getChildren is a JDOM call; a null element throws, which the catch only logs,
			// leaving the map null.
			List plugins = element.getChildren(PLUGIN);
			infocenterplugins = new HashMap<String, InfocenterData>();
			
			for (Object plugin : plugins) {
				Element current = (Element) plugin;
						
				String chmfilename = current.getAttributeValue(CHMFILENAME);
				String infocentername = current.getAttributeValue(INFOCENTERNAME);
				String infocenterHomepage = current.getAttributeValue(INFOCENTERNAMEHOMEPAGE);
				// Keyed by chm file name. A duplicate name keeps only the last plugin, and a
				// missing attribute becomes a null key.
				infocenterplugins.put(chmfilename, new InfocenterData(infocentername, infocenterHomepage));
			}					
						
		} catch (Exception e) {
			log.error("Unable to find infocenter plugins ", e);
		}
		return this;
	}

	/**
	 * Returns null, so this element is never written back to the configuration.
	 */
	public Element store() {
		return null;
	}	
	
	/**
	 * Returns a map from CHM file name to the Infocenter data for all installed CHM plugin files.
	 * @return Map of chm plugin files. 
	 */
	public Map<String, InfocenterData> getPlugins() {
		// Null until load() has run; the live map is returned, not a copy.
		return infocenterplugins;
	}
	
	/**
	 * Immutable pair of infocenter name and home page, either of which may be null.
	 */
	public static class InfocenterData{
		public final String infocenterName; 
		public final String infocenterHomepage;
		public InfocenterData(String infocenterName, String infocenterHomepage){
			this.infocenterName = infocenterName;
			this.infocenterHomepage = infocenterHomepage; 
		}
	}
	
	

}
