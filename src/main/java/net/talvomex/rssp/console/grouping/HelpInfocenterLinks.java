/*
 * Looks up, by help file name, the infocenter name and homepage used for help links. The site
 * constructor prefers the XML file in the site's repository and falls back to the console's
 * internal configuration when the repository or the file is missing or cannot be read. Lookups
 * return null for names with no entry.
 */
package net.talvomex.rssp.console.grouping;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.InfoCenterPluginConfigElement;
import net.talvomex.rssp.console.SiteProtectorRepository;
import net.talvomex.rssp.console.config.ConfigXMLBundle;

import org.apache.log4j.Logger;

/**
 * Reads infocenterPlugin entries from:
 *   cmlDir/cml/SiteProtector/Help/HelpServerLinks.xml of the site's repository
 *    or the console's internal configuration (default configuration)
 */
public class HelpInfocenterLinks  {
	/**
	 * Appended directly to the repository directory string, with backslash separators.
	 */
	private static final String helpServerLinksRelativePath = "\\cml\\SiteProtector\\Help\\HelpServerLinks.xml";
	
	private static final Logger log = Logger.getLogger(HelpInfocenterLinks.class);	
	private Map<String,InfoCenterPluginConfigElement.InfocenterData> infocenterMap= null;
	
	public HelpInfocenterLinks(AppContext appContext) {
		infocenterMap = loadInfocenterPluginsFromConsoleMap(appContext);
	}
	
	public HelpInfocenterLinks(Site site, AppContext appContext) {

		infocenterMap = loadInfocenterPluginsFromServerSchemas(site);
		// Any null result triggers the fallback: no repository, no file, a read error, or a parser
		// that returns null.
		if (infocenterMap == null) {
			infocenterMap = loadInfocenterPluginsFromConsoleMap(appContext); 
		}
	}
	
    private Map<String,InfoCenterPluginConfigElement.InfocenterData> loadInfocenterPluginsFromServerSchemas(Site site) {
    	SiteProtectorRepository repo = site.getSiteProtectorRepository();
    	if (repo==null) return null;
    	
    	String cmlDir = repo.getCmlRepositoryDir();
    	try {
	    	File helpServerLinksFile = new File(cmlDir + helpServerLinksRelativePath);
	    	if (! helpServerLinksFile.exists()) return null; //no file
	
	    	InfoCenterPluginConfigElement parser = new InfoCenterPluginConfigElement();
	        ConfigXMLBundle bundle = new ConfigXMLBundle();
	        bundle.load(new FileInputStream(helpServerLinksFile));
	        bundle.loadConfigElement(parser);
			return parser.getPlugins();
    	} catch (Exception e) {
    		log.error("Problem reading " + helpServerLinksRelativePath + " from "+site.getSite() );
    		return null;
    	}
    }

    private Map<String,InfoCenterPluginConfigElement.InfocenterData> loadInfocenterPluginsFromConsoleMap(AppContext appContext) {
        InfoCenterPluginConfigElement infocenter = (InfoCenterPluginConfigElement)appContext.loadInternalConfigElement( new InfoCenterPluginConfigElement() );   
        return infocenter.getPlugins();    	
    }
	
	public String getInfocenterName(String chmFile) {
		// Returns null when the name has no entry.
		InfoCenterPluginConfigElement.InfocenterData value = infocenterMap.get(chmFile);
		return value != null ? value.infocenterName : null;
	}
	public String getInfocenterHomepage(String chmFile) {
		InfoCenterPluginConfigElement.InfocenterData value = infocenterMap.get(chmFile);
		return value != null ? value.infocenterHomepage : null;
	}
}
