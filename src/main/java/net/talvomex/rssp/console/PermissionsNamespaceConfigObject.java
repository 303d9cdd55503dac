package net.talvomex.rssp.console;

import net.talvomex.rssp.console.config.ConfigElement;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * This is the configuration object to be used by the config api to load the permissions namespace RegEx.
 * 
 *
 */
public class PermissionsNamespaceConfigObject implements ConfigElement {
	
	private static final Logger log = Logger.getLogger(PermissionsNamespaceConfigObject.class);
	

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.config.ConfigElement#getKey()
	 */
	public String getKey() {
		return "/iss/console/permissions";
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.config.ConfigElement#load(org.jdom.Element)
	 */
	public ConfigElement load(Element element) {
		// The child name is matched exactly as spelled; a missing child or attribute makes this
		// throw or pass null on.
		Element regex = element.getChild("permissionsnamepsaceregex");
		String value = regex.getAttributeValue("value");
		PermissionUtil.setRegex(value);
		return this;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.config.ConfigElement#store()
	 */
	public Element store() {
		// Read-only element: nothing is written back.
		return null;
	}
}
