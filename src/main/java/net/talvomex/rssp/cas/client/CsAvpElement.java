package net.talvomex.rssp.cas.client;

import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * This class represents an AVP element.
 * 
 */
public class CsAvpElement {

	/**
	 * Holds one attribute name and the set of values that satisfy a rule for it.
	 */
	protected String m_attributeName = ""; // the attribute name.

	/**
	 * A TreeSet drops duplicate values and makes matching an exact, case-sensitive string lookup.
	 */
	protected Set m_attributeValue = new TreeSet(); // the rule value.

	protected transient Logger trace;

	/**
	 * Default Constructor. 
	 * 
	 * @param attributeName
	 *            the attribute name.
	 * @param attributeValue
	 *            the rule value for the attribute. Multiple values are
	 *            delimited by a comma.
	 */
	public CsAvpElement(String attributeName, String attributeValue) {
		m_attributeName = attributeName;
		setAttributeValue(attributeValue);
		trace = Logger.getLogger("net.talvomex.rssp.cas");
	}

	/**
	 * Sets a rule value for the AVP.
	 * 
	 * @param m_value
	 *            the rule value. Multiple values are delimited by a comma.
	 */
	public void setAttributeValue(String m_value) {
		// A null value throws here. Trailing empty pieces are dropped by split, and values are not
		// trimmed, so "a, b" stores " b" with its leading space.
		String[] stringArray = m_value.split(",");
		for (int i = 0; i < stringArray.length; i++) {
			// Values are only ever added, so a second call widens the set instead of replacing it.
			m_attributeValue.add(stringArray[i]);
		}
	}

	/**
	 * Returns the attribute name.
	 * 
	 * @return The name of the attribute.
	 */
	public String getAttributeName() {
		return m_attributeName;
	}

	/**
	 * Returns the Set.
	 * 
	 * @return the Set that is of interested.
	 */
	public Set getM_attributeValue() {
		return m_attributeValue;
	}

	/**
	 * Check if the value is contained in the Set.
	 * 
	 * @return the TRUE is contained, otherwise FALSE
	 */
	boolean isAvpMatched(String value) {
		String msg = "Checking to see if [" + value + "] is in the set " + m_attributeValue + "?";
		trace.debug(msg);
		// The value is passed unchanged to a TreeSet lookup, which compares with compareTo and so
		// throws on null.
		return m_attributeValue.contains(value);
	}
}
