package net.talvomex.rssp.cas;

/**
 * A name and a value of a policy element, as the component rule strategies keep them; two are
 * equal when both parts are.
 */
public class ElementNameValue
{
	private String name;
	private String value;

	public ElementNameValue(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof ElementNameValue))
			return false;
		ElementNameValue other = (ElementNameValue) obj;
		return (name == null ? other.name == null : name.equals(other.name))
			&& (value == null ? other.value == null : value.equals(other.value));
	}

	public int hashCode()
	{
		return (name == null ? 0 : name.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}
}
