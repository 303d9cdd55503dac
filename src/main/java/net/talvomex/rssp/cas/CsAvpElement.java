/*
 * Holds an attribute name and the set of values it accepts, split from a comma-separated string,
 * and tests whether one value is in that set.
 */
package net.talvomex.rssp.cas;

import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class CsAvpElement {
	protected transient Logger trace;

	public CsAvpElement(String attributeName, String attributeValue) {
		m_attributeName = attributeName;
		setAttributeValue(attributeValue);
		trace = Logger.getLogger("net.talvomex.rssp.cas");
	}

	/**
	 * Adds to the existing set instead of replacing it; parts are not trimmed, so "a, b" stores
	 * "a" and " b", and duplicates collapse in the TreeSet.
	 */
	public void setAttributeValue(String m_value) {
		String[] stringArray = m_value.split(",");

		for (int i = 0; i < stringArray.length; i++)
			m_attributeValue.add(stringArray[i]);
	}

	public String getAttributeName() {
		return m_attributeName;
	}

	public Set getM_attributeValue() {
		return m_attributeValue;
	}

	protected String m_attributeName;
	protected Set m_attributeValue;

	{
		{
			// The instance initializer runs before the constructor body, so the set already exists
			// when the constructor calls setAttributeValue.
			m_attributeName = "";
			m_attributeValue = new TreeSet();
		}
	}

	/**
	 * Exact, case-sensitive membership test.
	 */
	boolean isAvpMatched(String value) {
		String msg = "Checking to see if [" + value + "] is in the set "
				+ m_attributeValue + "?";
		trace.debug(msg);
		return m_attributeValue.contains(value);
	}

}
