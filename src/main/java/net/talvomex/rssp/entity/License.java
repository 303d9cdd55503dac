/*
 * Holds one license record with its device count: the constructor fills the inherited IssLicense
 * fields and adds a GUID, a stat-name id, a contact-info GUID and a binary-data id.
 */
package net.talvomex.rssp.entity;

/**
 * Contains information for a single license which contains the device count.
 * 
 */
public class License extends IssLicense
{
	private String licenseGUID;
	/**
	 * Stays -1 until a value is set.
	 */
	private int m_iBinaryDataID = -1;

	public int getBinaryDataID()
	{
		return m_iBinaryDataID;
	}

	public void setBinaryDataID(int id)
	{
		m_iBinaryDataID = id;
	}

	public License(
		int id,
		String name,
		String featureDesc,
		int deviceCount,
		String expirationDate,
		String maintDate,
		String stateDesc,
		int state,
		String GUID,
		int statNameID,
		String licConactInfoGUID,
		int binaryDataID)
	{
		super.id = id;
		super.licenseNameString = name;
		super.featureDesc = featureDesc;
		super.deviceCount = deviceCount;
		super.expirationDate = expirationDate;
		super.stateDesc = stateDesc;
		super.maintenanceDate = maintDate;
		super.state = state;
		this.licenseGUID = GUID;
		// Field initializers run before this constructor body, so the values set here replace the
		// defaults 0 and "" declared below.
		this.m_iStatNameID = statNameID;
		this.m_strLicContactInfoGUID = licConactInfoGUID;
		this.setBinaryDataID(binaryDataID);
	}

	public String getLicenseGUID()
	{
		return licenseGUID;
	}
	
	int m_iStatNameID = 0;


	public int getStatNameID()
	{
		return m_iStatNameID;
	}
	
	
	
	public void setStatNameID(int id) 
	{
		m_iStatNameID = id;
	}

	String m_strLicContactInfoGUID = "";

	public String getLicContactInfoGUID()
	{
		return m_strLicContactInfoGUID;
	}

	public void setLicConactInfoGUID(String guid)
	{
		m_strLicContactInfoGUID = guid;
	}

}
