package net.talvomex.rssp.entity.dash;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
 * Reads and writes the XML form of {@link UserPreferences}:
 * <pre>
 * &lt;UserPreferences&gt;
 *   &lt;EnabledAgents&gt;&lt;Agent roleId="3"/&gt;...&lt;/EnabledAgents&gt;
 *   &lt;DisabledAgents&gt;&lt;Agent roleId="5"/&gt;...&lt;/DisabledAgents&gt;
 * &lt;/UserPreferences&gt;
 * </pre>
 */
public class UserPreferencesUtil {

	private static final String ROOT = "UserPreferences";
	private static final String ENABLED_AGENTS = "EnabledAgents";
	private static final String DISABLED_AGENTS = "DisabledAgents";
	private static final String AGENT = "Agent";
	private static final String ROLE_ID = "roleId";

	/**
	 * Writes the enabled and disabled agent lists of the preferences into their XML.
	 *
	 * @return the preferences, holding the new XML
	 */
	public static UserPreferences updateUserPreferencesXml(UserPreferences preferences) throws JDOMException,
			IOException, SAXException {
		Element root = new Element(ROOT);
		root.addContent(toElement(ENABLED_AGENTS, preferences.getEnabledAgents()));
		root.addContent(toElement(DISABLED_AGENTS, preferences.getDisabledAgents()));
		preferences.setUserPreferencesXml(new XMLOutputter(Format.getCompactFormat()).outputString(new Document(root)));
		return preferences;
	}

	static void parseUserPreferencesXml(UserPreferences preferences, String xml) throws JDOMException, IOException {
		if (xml == null || xml.trim().length() == 0) {
			return;
		}
		Element root = new SAXBuilder().build(new StringReader(xml)).getRootElement();
		preferences.setEnabledAgents(toRoleIds(root.getChild(ENABLED_AGENTS)));
		preferences.setDisabledAgents(toRoleIds(root.getChild(DISABLED_AGENTS)));
	}

	private static Element toElement(String name, List roleIds) {
		Element element = new Element(name);
		if (roleIds != null) {
			for (Iterator it = roleIds.iterator(); it.hasNext();) {
				element.addContent(new Element(AGENT).setAttribute(ROLE_ID, String.valueOf(it.next())));
			}
		}
		return element;
	}

	private static List toRoleIds(Element element) {
		List roleIds = new ArrayList();
		if (element != null) {
			for (Iterator it = element.getChildren(AGENT).iterator(); it.hasNext();) {
				roleIds.add(Integer.valueOf(((Element) it.next()).getAttributeValue(ROLE_ID)));
			}
		}
		return roleIds;
	}
}
