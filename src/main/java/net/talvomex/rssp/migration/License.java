/*
 * Names a license and links it to a binary data id.
 */
package net.talvomex.rssp.migration;

public class License
{
	private String m_strName = "";
	private int m_iBinaryDataID = 0;
	
	public String getName()
	{
		return m_strName;
	}
	public void setName(String name)
	{
		m_strName = name;
	}
	public int getBinaryDataID()
	{
		return m_iBinaryDataID;
	}
	public void setBinaryDataID(int id)
	{
		m_iBinaryDataID = id;
	}
	
	public License(int id, String name)
	{
		m_iBinaryDataID = id;
		m_strName = name;
	}
	/**
	 * Equal when ids match and names match ignoring case; a null name on this object makes the
	 * call throw.
	 */
	public boolean equals(Object object)
	{
		if(object != null && object instanceof License)
		{
			License lic = (License)object;
			return m_iBinaryDataID == lic.getBinaryDataID()
				&& m_strName.equalsIgnoreCase(lic.getName());
		}
		else return false;
	}
}
