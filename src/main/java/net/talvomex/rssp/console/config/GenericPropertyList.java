package net.talvomex.rssp.console.config;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

/**
 * A list of values read from the child elements of an XML element, convertible
 * to and from a comma separated string.
 */
public class GenericPropertyList {
	/**
	 * KEY is the attribute name used by this list; an override changes it for this list only.
	 */
	private String KEY = "value"; // set key to default of value
	
	private Vector v;
	
	private Element element;

	/**
	 * Sets up a list to receive value based comma seperated value elements.
	 *
	 * @param e the element holding the list entries
	 */
	public GenericPropertyList(Element e) {
		parseElement(e);
		element = e;
	}
	
	/**
	 * Sets up a list to receive custom defined key based comma seperated value elements.
	 *
	 * @param e the element holding the list entries
	 * @param overideKey the override key
	 */
	public GenericPropertyList(Element e, String overideKey) {
		// The override is applied before the children are parsed.
		KEY = overideKey;
		parseElement(e);
		element = e;
	}
	
	private List unparrentAttributes(List attributes) {
		Iterator i = attributes.iterator();
		List outList = new ArrayList();
		while (i.hasNext()) {
			Attribute attrib = (Attribute) i.next();
			// Attributes are copied because a JDOM attribute can belong to only one element.
			outList.add(new Attribute(attrib.getName(), attrib.getValue()));
		}
		return outList;
	}
	
	/**
	 * takes in a comma seperated string and constructs an xml element.
	 * The method also stores in a private field to maintain internal representation of the
	 * original element object but returns the newly constructed element.  The method also
	 * will add a return carriage and line feed on the line above and bellow a specific set of elements.
	 *
	 * @param commaSeperated the comma seperated
	 * @return the element
	 */
	public Element populate(String commaSeperated) {
		String elementName = determineElementName();
		Element outElement = new Element (element.getName());
		outElement.setAttributes(unparrentAttributes(element.getAttributes()));
		StringTokenizer t = new StringTokenizer(commaSeperated,",");
		while (t.hasMoreElements()) {
			String value = (String) t.nextElement();
			Element inner = new Element(elementName);
			inner.setAttribute(KEY,value);
			// The template's first and third content nodes are reused as whitespace between
			// entries, keeping the file's indentation.
			outElement.addContent(getFirstFormatterFromTemplate(this.element));
			outElement.addContent(inner);
			// A closing formatter is added only after the last entry; an empty string produces an
			// element with no children.
			if (! t.hasMoreElements()) {
				outElement.addContent(getSecondFormatterFromTemplate(this.element));
			}
		}
		// The new element replaces the template, so later calls format from it.
		this.element = outElement;
		parseElement(this.element);
		return this.element;
	}
	
	private Text getTemplateFormatter(Object content) {
		if (content instanceof Text) {
			return new Text(((Text)content).getValue());
		} else {
			return new Text("\n");
		}
	}
	
	/**
	 * Specific helper methods to retrieve first and second blank text elements that contain a line
	 * feed and carriage return formatter field.
	 *
	 * @param template the template
	 * @return the first formatter from template
	 */
	private Text getFirstFormatterFromTemplate(Element template) {
		if (template.getContent().size() >= 3) {
			return getTemplateFormatter(template.getContent().get(0));
		} else {
			return new Text("\n");
		}
	}
	
	private Text getSecondFormatterFromTemplate(Element template) {
		if (template.getContent().size() >= 3) {
			return getTemplateFormatter(template.getContent().get(2));
		} else {
			return new Text("\n");
		}
	}
	
	private String determineElementName() {
		//uses the first element other wise just defaults to 'default'
		Iterator i = element.getChildren().iterator();
		String attributeName = "default";
		if (i.hasNext()) {
			attributeName = ((Element) i.next()).getName();
		}
		return attributeName;
	} 
	
	private void parseElement(Element e) {
		v = new Vector();
		Iterator i = e.getChildren().iterator();
		while (i.hasNext()) {
			Element elem = (Element) i.next();
			// Every child needs the KEY attribute, or this throws NullPointerException.
			v.add(elem.getAttribute(KEY).getValue());
		}
	}
	
	/**
	 * Retrieve an enumeration of element objects.
	 *
	 * @return the list
	 */
	public Enumeration getList() {
		return v.elements(); 
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String out = "";
		Iterator i = v.iterator();
		while(i.hasNext()) {
			out += i.next().toString();
			if (i.hasNext()) {
				out += ",";
			}
		}
		return out;
	}
}
