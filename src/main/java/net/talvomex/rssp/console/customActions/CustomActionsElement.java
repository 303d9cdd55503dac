/*
 * Holds one tab's list of custom actions and converts it to and from a JDOM element. load reads
 * every "action" child's name, description and command attributes into CustomActionElement objects
 * tagged with the tab key. store writes the list back out, and getKey gives the config key under
 * which that tab's element is kept.
 */
package net.talvomex.rssp.console.customActions;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.console.config.ConfigElement;

import org.jdom.Element;

public class CustomActionsElement implements ConfigElement {

	public static final String CUSTOM_ACTIONS = "customActions";
	public static final String ACTION = "action";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String COMMAND = "command";
	public static final String ARGS = "arguments";

	List<CustomActionElement> actionsList = new ArrayList<CustomActionElement>();
	
	String tabkey;
	
	public CustomActionsElement(String tabkey) {
		this.tabkey = tabkey;
	}

	@SuppressWarnings("unchecked")
	public ConfigElement load(Element element) {
		
		// A null element leaves the list as it is and still returns this.
		if (element != null) {
		  List parameters = element.getChildren(ACTION);
		  for (Object o : parameters) {
			Element paramElement = (Element) o;
			String name = paramElement.getAttributeValue(NAME);
			String desc = paramElement.getAttributeValue(DESCRIPTION);
			String command = paramElement.getAttributeValue(COMMAND);
			CustomActionElement action = new CustomActionElement(name, desc, command, tabkey);
			// Entries are added after any already in the list.
			actionsList.add(action);
		  }
		}
		
		return this;
	}

	public Element store() {
		Element customActionsElement = new Element(CUSTOM_ACTIONS);
		
		for (CustomActionElement action : actionsList) {
		  Element actionElement = new Element(ACTION);
		  actionElement.setAttribute(NAME, action.getName());
		  // A null description is written as an empty attribute value.
		  actionElement.setAttribute(DESCRIPTION, action.getDescription() == null ? "" : action.getDescription());
		  actionElement.setAttribute(COMMAND, action.getCommand());
		  customActionsElement.addContent(actionElement);
		}
		
		return customActionsElement;
	}

	public String getKey() {
		//We use this key so that each custom action is saved
		//based on a per-tab basis
		String tabBasedConfigKey = MessageFormat.format("/iss/console/{0}/customActions", tabkey);
		return tabBasedConfigKey;
	}

	public List<CustomActionElement> getActionsList() {
		// Returns the field itself, so changes a caller makes to this list are what store writes
		// next.
		return actionsList;
	}

}
