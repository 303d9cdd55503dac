/*
 * Holds a data string and its checksum, both set once in the constructor and exposed only through
 * getters.
 */
package net.talvomex.rssp.licensing;

public class LicenseRequesterResult
{
	private String m_data;
	private String m_checksum;
	
	public LicenseRequesterResult(String data, String checksum)
	{
		m_data = data;
		m_checksum = checksum;
	}

	public String getData()
	{
		return m_data;
	}

	public String getChecksum()
	{
		return m_checksum;
	}
}
