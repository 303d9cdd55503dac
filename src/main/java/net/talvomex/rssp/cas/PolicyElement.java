/*
 * Represents one node of a policy tree built from XML DOM elements, keeping its attributes and
 * child nodes in hash maps keyed by name. A builder fills a node through addChild, addAttributes
 * or addAttribute, and the lookup methods then select children by map key, by original name or by
 * an attribute value. getPath walks the parent links up to the root and caches the joined result.
 * The XML methods write the node back out as start and end tags, using the original name when one
 * is set; reset empties the whole subtree.
 */
package net.talvomex.rssp.cas;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import net.talvomex.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class PolicyElement extends PolicyItem
{
	public static final String PATH_SEPERATOR = "\\";
	/**
	 * Attribute name to PolicyElementAttribute; iteration order is the HashMap's, so any output
	 * built from it has no fixed attribute order.
	 */
	protected HashMap attributeContainer = new HashMap(10, (float) 0.5);
	/**
	 * Child name to PolicyElement; a second child with the same name replaces the first.
	 */
	protected HashMap childElementContainer = new HashMap(10, (float) 0.5);
	/**
	 * Cached result of getPath; null until the first call.
	 */
	protected String m_path;

	/**
	 * Empty means no original name, so the XML methods fall back to getName.
	 */
	protected String m_originalName = new String("");

	public PolicyElement(String sectionName, PolicyElement parent)
	{
		setName(sectionName);
		setParent(parent);
	}

	public String getPath()
	{
		// Computed once; a later change of name or parent does not change the cached path.
		if (m_path != null)
		{
			return m_path;
		}
		// build the path for the section if m_path is null
		LinkedList pathNames = new LinkedList();
		pathNames.addFirst(getName());
		PolicyItem parent = getParent();
		while (parent != null)
		{
			pathNames.addFirst(parent.getName());
			parent = parent.getParent();
		}
		StringBuffer path = new StringBuffer();
		for (int i = 0; i < pathNames.size(); i++)
		{
			path.append((String) pathNames.get(i));
			path.append(PATH_SEPERATOR);
		}
		// Example: root "a" and child "b" give "a\b\"; deleting the last separator leaves "a\b".
		int index = path.lastIndexOf(PATH_SEPERATOR);
		path.delete(index, index + 1);
		m_path = path.toString().trim();
		return m_path;
	}

	/**
	 * Clears up resources; referencing to all children within an element
	 * will be broken after this reset call.
	 */
	public void reset()
	{
		// Each attribute and child is reset before its map is cleared, so the reset runs down the
		// whole subtree.
		Iterator iterator = attributeContainer.values().iterator();
		while (iterator.hasNext())
		{
			((PolicyElementAttribute) iterator.next()).reset();
		}
		attributeContainer.clear();
		iterator = childElementContainer.values().iterator();
		while (iterator.hasNext())
		{
			((PolicyElement) iterator.next()).reset();
		}
		childElementContainer.clear();
	}

	public void addChild(PolicyElement childElement)
	{
		childElementContainer.put(childElement.getName(), childElement);
	}

	public void addAttributes(Element element)
	{
		NamedNodeMap attributes = null;
		attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			String strName = attributes.item(i).getNodeName();
			String strValue = attributes.item(i).getNodeValue();
			PolicyElementAttribute attribute = new PolicyElementAttribute(strName, strValue, this);
			// An attribute already stored under the same name is replaced.
			attributeContainer.put(strName, attribute);
		}
	}

	public void addAttribute(String name, PolicyElementAttribute value)
	{
		attributeContainer.put(name, value);
	}

	public Collection getChildren()
	{
		// The map's live values view, not a copy.
		Collection allChildren = childElementContainer.values();
		return allChildren;
	}

	public Collection getChildrenFromOriginalName(String originalChildElementName)
	{
		return getChildrenWithSpecifiedAttributeFromOriginalName(null, null, originalChildElementName);
	}

	public Collection getChildrenWithSpecifiedAttributeFromOriginalName(
		String attributeName,
		String attributeValue,
		String originalChildElementName)
	{
		Vector matchingChildren = new Vector();
		Collection collection = getChildren();
		// With no children an empty Vector is returned, never null.
		if (collection.size() <= 0)
		{
			return matchingChildren;
		}

		Iterator iterator = collection.iterator();
		PolicyElement child = null;
		PolicyElementAttribute attr = null;

		while (iterator.hasNext())
		{
			child = (PolicyElement) iterator.next();
			// A null attributeName means the match is on the original name alone; otherwise the
			// attribute value and the original name must both match.
			if (attributeName != null)
			{
				attr = child.getAttribute(attributeName);
				if (attr != null
					&& attr.getValue().equals(attributeValue)
					&& child.getOriginalName().equals(originalChildElementName))
				{
					matchingChildren.add(child);
				}
			}
			else
			{
				if (child.getOriginalName().equals(originalChildElementName))
				{
					matchingChildren.add(child);
				}
			}
		}
		return matchingChildren;
	}

	public String[] getChildrenName()
	{
		Collection keys = childElementContainer.keySet();
		// Returns null rather than an empty array when there are no children.
		if (keys.size() > 0)
		{
			return (String[]) keys.toArray(new String[keys.size()]);
		}
		return null;
	}

	public String getChildrenNameWithCommaSeparated()
	{
		String[] childrenNames = getChildrenName();
		if (childrenNames == null)
			return null;
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < childrenNames.length; i++)
		{
			sb.append(childrenNames[i]);
			sb.append(", ");
		}
		// Example: "a, b, " has its last ", " at 4; deleting one char removes the comma, and trim
		// drops the trailing space, giving "a, b".
		int index = sb.lastIndexOf(", ");
		sb.delete(index, index + 1);
		return sb.toString().trim();
	}

	public String getSpecifiedAttributeChildrenNameWithCommaSeperated(String attributeName, String attributeValue)
	{
		Vector childrenNames = getSpecifiedAttributeChildrenNames(attributeName, attributeValue);
		// Returns null, not an empty string, when no child matches.
		if (childrenNames.size() <= 0)
			return null;
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < childrenNames.size(); i++)
		{
			sb.append(childrenNames.elementAt(i));
			sb.append(", ");
		}
		int index = sb.lastIndexOf(", ");
		if (index > -1)
			sb.delete(index, index + 1);
		return sb.toString().trim();
	}

	public Vector getSpecifiedAttributeChildrenNames(String attributeName, String attributeValue)
	{
		Vector childrenNames = new Vector();
		Collection collection = getChildren();
		if (collection.size() <= 0)
			return childrenNames;
		Iterator iterator = collection.iterator();
		PolicyElement child = null;
		PolicyElementAttribute attr = null;
		while (iterator.hasNext())
		{
			child = (PolicyElement) iterator.next();
			// A child without the attribute is skipped.
			attr = child.getAttribute(attributeName);
			if (attr != null && attr.getValue().equals(attributeValue))
			{
				childrenNames.add(child.getName());
			}
		}
		return childrenNames;
	}

	public PolicyElement getChild(String childElementName)
	{
		return getChild(childElementName, null);
	}

	public PolicyElement getAChildFromOriginalName(String originalChildElementName)
	{
		Iterator iter = getChildren().iterator();
		while (iter.hasNext())
		{
			PolicyElement aChild = (PolicyElement) iter.next();
			// Returns the first match in HashMap order when several children share an original
			// name.
			if (aChild.getOriginalName().equals(originalChildElementName))
			{
				return aChild;
			}
		}
		return null;
	}

	public PolicyElement getChild(String childElementName, String originalName)
	{
		PolicyElement policyElement = null;
		// Looks up the map key, that is the child's name; null when absent.
		policyElement = (PolicyElement) childElementContainer.get(childElementName);
		return policyElement;
	}

	public PolicyElement getAChild()
	{
		Iterator iter = getChildren().iterator();
		if (iter.hasNext())
		{
			// Which child comes first depends on HashMap order.
			return (PolicyElement) iter.next();
		}
		return null;
	}

	public Collection getAttributes()
	{
		Collection allChildren = attributeContainer.values();
		return allChildren;
	}

	public PolicyElementAttribute getAttribute(String attributeName)
	{
		return (PolicyElementAttribute) attributeContainer.get(attributeName);
	}

	public String[] getAttributesNames()
	{
		Collection keys = attributeContainer.keySet();
		if (keys != null)
		{
			// Returns an empty array when there are no attributes, unlike getChildrenName, which
			// returns null.
			return (String[]) keys.toArray(new String[keys.size()]);
		}
		return null;
	}

	public String getAttributeValue(String attributeName)
	{
		PolicyElementAttribute attribute = getAttribute(attributeName);
		if (attribute != null)
			return attribute.getValue();
		else
			return null;
	}

	public void setOriginalName(String originalName)
	{
		m_originalName = originalName;
	}

	public String getOriginalName()
	{
		return m_originalName;
	}

	public String getBeginningXMLString()
	{
		// Writes every attribute, empty values included, and closes the tag.
		return getBeginningXMLString(null, true, false);
	}

	public String getBeginningXMLStringClosedPossibleEmptyValue(String[] attributes)
	{
		return getBeginningXMLString(attributes, true, false);
	}

	public String getBeginningXMLStringWithSpecifiedAttributesNoEmptyValue(
		String[] attributes,
		boolean isToClose)
	{
		return getBeginningXMLString(attributes, isToClose, true);
	}

	public String getBeginningXMLString(
		String[] attributes,
		boolean isToClose,
		boolean isToExcludeEmptyValue)
	{
		// A one-slot array that the worker method fills, since it returns the attribute count.
		String[] beginningXMLString = new String[1];
		beginningXMLString[0] = new String();

		getNumOfAttributesInBeginningXMLString(
			attributes,
			isToClose,
			isToExcludeEmptyValue,
			beginningXMLString);
		return beginningXMLString[0];
	}

	/**
	 * Builds the start tag into beginningXMLString[0] and returns how many attributes it wrote.
	 * Example: name "x", attribute a="1", closed, gives "<x a ='1' >\n" and returns 1. When
	 * isToClose is false the tag is left open, so the caller can append more attributes before
	 * ">".
	 */
	public int getNumOfAttributesInBeginningXMLString(
		String[] attributes,
		boolean isToClose,
		boolean isToExcludeEmptyValue,
		String[] beginningXMLString)
	{
		int numOfAttributes = 0;
		StringBuffer sb = new StringBuffer("<");
		// The original name is preferred; when it is unset or empty the element name is used.
		if (m_originalName != null && m_originalName.length() > 0)
			sb.append(m_originalName);
		else
			sb.append(this.getName());
		sb.append(" ");

		// Without an explicit list, all stored attributes are written and values are not trimmed;
		// with a list, only the listed names are written, in list order, with values trimmed.
		if (attributes == null)
		{
			String[] attributeNames = getAttributesNames();
			if (attributeNames != null)
			{
				String attributeValue = null;
				for (int i = 0; i < attributeNames.length; i++)
				{
					attributeValue = getAttributeValue(attributeNames[i]);
					// With exclusion on, null and empty values are skipped and are not counted.
					if ((!isToExcludeEmptyValue)
						|| ((attributeValue != null) && (!attributeValue.equals(""))))
					{
						sb.append(attributeNames[i] + " ='");
						// XmlUtil.convertToXml prepares the value for use inside the quotes.
						sb.append(XmlUtil.convertToXml(attributeValue));
						sb.append("' ");
						numOfAttributes++;
					}
				}
			}
		}
		else
		{
			String attributeValue = null;
			for (int i = 0; i < attributes.length; i++)
			{
				attributeValue = getAttributeValue(attributes[i]);
				if (attributeValue != null)
					attributeValue = attributeValue.trim();
				if ((!isToExcludeEmptyValue)
					|| ((attributeValue != null) && (!attributeValue.equals(""))))
				{
					sb.append(attributes[i] + " ='");
					sb.append(XmlUtil.convertToXml(attributeValue));
					sb.append("' ");
					numOfAttributes++;
				}
			}

		}
		if (isToClose)
		{
			sb.append(">\n");
		}
		beginningXMLString[0] = sb.toString();
		return numOfAttributes;
	}

	public String getEndingXMLString()
	{
		StringBuffer sb = new StringBuffer("</");
		// Uses the same name as the start tag, so the pair matches.
		if (m_originalName != null && m_originalName.length() > 0)
			sb.append(m_originalName);
		else
			sb.append(this.getName());
		sb.append(">\n");
		return sb.toString();
	}

	public String getAttributeValuePairXml(String attributeName, boolean excludeEmptyValues)
	{
		StringBuffer avPairString = new StringBuffer();
		String attributeValue = this.getAttributeValue(attributeName);
		// When empty values are not excluded, a missing attribute is written with an empty value.
		if (excludeEmptyValues && (attributeValue == null || attributeValue.equals("")))
		{
			return avPairString.toString();
		}
		avPairString.append(attributeName + " ='");
		avPairString.append(XmlUtil.convertToXml(attributeValue == null ? "" : attributeValue.trim()));
		avPairString.append("' ");
		return avPairString.toString();
	}
}
