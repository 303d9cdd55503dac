package net.talvomex.rssp.cas;

/**
 * A name/value pair belonging to a PolicyElement; it keeps its name in its own field instead of
 * the one inherited from PolicyItem.
 */
public class PolicyElementAttribute extends PolicyItem
{
	protected String m_keyName = null;
	protected String m_valueName = null;
	protected PolicyElement m_parent = null;

	public PolicyElementAttribute(String parameterName, String value, PolicyElement parent)
	{
		setName(parameterName);
		setValue(value);
		setParent(parent);
	}

	public void reset()
	{
		m_keyName = null;
		m_valueName = null;
		m_parent = null;
	}

	/**
	 * Extracts the boolean value for the value of a pair of key-value.
	 *
	 * @param parentSection - PolicyElement - from which we'll extract the boolean value specified by the parameterKey.
	 * @param parameterKey - String - the name of the parameter that you are going to extract
	 */
	protected static boolean getBooleanValue(PolicyElement parentSection, String parameterKey)
	{
		PolicyElementAttribute attribute = parentSection.getAttribute(parameterKey);
		String value = getValue(attribute);
		// Any value other than "true", ignoring case, including a missing attribute, gives false.
		if (value != null && value.equalsIgnoreCase("true"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns -1 for a null element and 0 for a missing or empty value; a value that is not a
	 * number throws NumberFormatException.
	 */
	protected static int getIntValue(PolicyElement policyElement, String parameterKey)
	{
		if (policyElement == null)
		{
			return -1;
		}
		PolicyElementAttribute parameterValue = policyElement.getAttribute(parameterKey);
		String value = getValue(parameterValue);
		int valueAsInt = 0;
		if (value != null && value.length() > 0)
		{
			valueAsInt = new Integer(value).intValue();
		}
		return valueAsInt;
	}

	/**
	 * Overridden together with setName so the name lives in m_keyName, which reset clears.
	 */
	@Override
	public String getName()
	{
		return m_keyName;
	}

	protected static String getValue(PolicyElement policyElement, String parameterKey)
	{
		PolicyElementAttribute parameterValue = policyElement.getAttribute(parameterKey);
		if (parameterValue == null)
		{
			return null;
		}
		return getValue(parameterValue);
	}

	private static String getValue(PolicyElementAttribute attribute)
	{
		if (attribute == null)
			return null;
		return attribute.getValue();
	}

	@Override
	public void setName(String newKeyName)
	{
		m_keyName = newKeyName;
	}

	private void setValue(String newValueName)
	{
		m_valueName = newValueName;
	}

	public String getValue()
	{
		return m_valueName;
	}
}
