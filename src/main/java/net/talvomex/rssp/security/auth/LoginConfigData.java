/*
 * Holds the parsed authentication configuration: an array of login configurations and an optional
 * list of known plugin class names. It is built from an XML file or JDOM document, written back
 * through toXML and saveConfigData, and combined with an edited copy through merge. Each
 * configuration read from XML gets its position as its ID. The details flag chooses
 * LoginConfigurationDetails over LoginConfiguration for every entry.
 */
package net.talvomex.rssp.security.auth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

/**
 * Represents the top-level XML element in authentication.xml
 * 
 */
public class LoginConfigData implements Serializable {
	private static final long serialVersionUID = -3128033658387009654L;
	public final LoginConfiguration[] configs;
	public final String[] knownPlugins;
	public static final String xmlKeyRoot = "SiteProtectorAuthentication";
	private static final String xmlKeyKnownPlugins = "KnownPlugins";

	public LoginConfigData(LoginConfiguration[] configs) {
		this.configs = configs;
		this.knownPlugins = null;
	}
	
	public LoginConfigData(LoginConfiguration[] configs, String[] knownPlugins) {
		this.configs = configs;
		this.knownPlugins = knownPlugins;
	}

	public LoginConfigData(Document doc, boolean details) {
		Element root = doc.getRootElement();
		// Only direct AuthenticationConfiguration children are read; their document order fixes
		// the IDs as 0, 1, 2 and so on.
		List xmlConfigs = root.getChildren(LoginConfiguration.xmlKeyConfiguration);
		configs = new LoginConfiguration[xmlConfigs.size()];
		
		Element knownPluginsElement = root.getChild(xmlKeyKnownPlugins);
		if (knownPluginsElement != null) {
			String knownPluginsElementValue = knownPluginsElement.getValue();
			if (knownPluginsElementValue != null) {
				// A comma-separated value such as a.B,c.D becomes two names; no whitespace is
				// trimmed.
				knownPlugins = knownPluginsElementValue.split(",");
			} else {
				knownPlugins = null;
			}
		} else {
			knownPlugins = null;
		}
		
		for (int i = 0; i < xmlConfigs.size(); i++) {
			if (details) {
				configs[i] = new LoginConfigurationDetails((Element) xmlConfigs.get(i), i);
			} else {
				configs[i] = new LoginConfiguration((Element) xmlConfigs.get(i), i);
			}
		}
	}
	
	public LoginConfigData(String path, boolean details) throws IOException, JDOMException {
		// Parses the file with XmlUtil and delegates to the Document constructor. Read or parse
		// failures propagate to the caller.
		this(XmlUtil.parse(new FileInputStream(new File(path))), details);
	}
	
	public LoginConfigData(Document doc) {
		this(doc, false);
	}
	
	public LoginConfigData(String path) throws IOException, JDOMException {
		this(path, false);
	}
	
	public void saveConfigData(String path) throws IOException {
		File file = new File(path);
		// createNewFile makes the file if it is absent; the output stream then overwrites it.
		file.createNewFile();
		(new XMLOutputter()).output(this.toXML(), new FileOutputStream(file));
	}
	
	public Document toXML() {
		Element rootElement = new Element(LoginConfigData.xmlKeyRoot);
		
		for (LoginConfiguration config : this.configs) {
			rootElement.addContent(config.toXML());
		}
		
		Element knownPluginsElement = new Element(xmlKeyKnownPlugins);
		// The names are written as one comma-joined string, the form the Document constructor
		// splits. A null list is written as an empty element.
		knownPluginsElement.addContent(knownPlugins == null ? "" : StringUtil.join(knownPlugins, ","));
		
		rootElement.addContent(knownPluginsElement);
		
		return new Document(rootElement);
	}

	/**
	 * Merge this set of login configurations with <code>mergeData</code>.
	 * Values from this class must have the same ID key as their corresponding
	 * values in <code>mergeData</code> - otherwise data from this class will
	 * be discarded. The known plug-ins will be the union of the names in
	 * <code>knownPlugins</code> from each class. 
	 * Values in <code>mergeData</code> with a negative ID key are added with
	 * new IDs following the highest merged ID.
	 */
	public LoginConfigData merge(LoginConfigData mergeData) {
		ArrayList<String> mergedKnownPlugins = new ArrayList<String>();
		// Both knownPlugins arrays must be non-null, or these loops throw NullPointerException.
		// This object's order comes first, and names already present are skipped.
		for (String knownPlugin : this.knownPlugins) {
			mergedKnownPlugins.add(knownPlugin);
		}
		for (String knownPlugin : mergeData.knownPlugins) {
			boolean alreadyKnown = false;
			for (String alreadyKnownPlugin : mergedKnownPlugins) {
				if (alreadyKnownPlugin.equals(knownPlugin)) {
					alreadyKnown = true;
					break;
				}
			}
			if (!alreadyKnown) {
				mergedKnownPlugins.add(knownPlugin);
			}
		}
		
		ArrayList<LoginConfiguration> mergedConfigs = new ArrayList<LoginConfiguration>();
		int maxID = -1;
		// An existing entry survives only if mergeData has one with the same ID. Pairs that are
		// both LoginConfigurationDetails go through mergeDetails instead of merge.
		for (LoginConfiguration config : this.configs) {
			LoginConfiguration mergeConfig = null;
			for (LoginConfiguration possibleMergeConfig : mergeData.configs) {
				if (config.id == possibleMergeConfig.id) {
					mergeConfig = possibleMergeConfig;
					break;
				}	
			}
			if (mergeConfig != null) {
				if (config instanceof LoginConfigurationDetails && mergeConfig instanceof LoginConfigurationDetails) {
					mergedConfigs.add(((LoginConfigurationDetails) config).mergeDetails((LoginConfigurationDetails) mergeConfig));
				} else {
					mergedConfigs.add(config.merge(mergeConfig));
				}
				// maxID tracks the highest matched ID and stays -1 when nothing matches.
				if (mergeConfig.id > maxID) maxID = mergeConfig.id;
			}
		}
		
		for (LoginConfiguration possibleNewConfig : mergeData.configs) {
			// Example: this has IDs 0, 1, 2 and mergeData has 0, 2, -1, -1. The result keeps 0 and
			// 2, drops 1, and numbers the new entries 3 and 4.
			if (possibleNewConfig.id < 0) {
				maxID++;
				mergedConfigs.add(possibleNewConfig.setID(maxID));
			}
		}
		
		String[] knownPluginArray = new String[mergedKnownPlugins.size()];
		mergedKnownPlugins.toArray(knownPluginArray);
		
		LoginConfiguration[] configArray = new LoginConfiguration[mergedConfigs.size()];
		mergedConfigs.toArray(configArray);
		
		return new LoginConfigData(configArray, knownPluginArray);
	}
}
