package net.talvomex.rssp.entity;

import java.io.Serializable;

/**
 * String fields default to empty, so the getters return "" rather than null until they are set.
 */
public class IssLicense implements Serializable { 
	
	protected int id;
	protected String licenseNameString = "";
	protected String featureDesc = "";
	protected int deviceCount;
	protected String expirationDate = "";
	protected String maintenanceDate = "";
	protected String stateDesc = ""; 
	protected int state;
	/**
	 * This field is public and can also be changed directly, not only through setType.
	 */
	public int type;
	
	public IssLicense()
	{
		super(); 
	} 
	
	/**
	 * Gets the type.
	 * @return Returns a int
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Sets the type.
	 * @param theType The type to set
	 */
	public void setType( int theType )
	{
		this.type = theType;
	}

	/**
	 * Gets the id.
	 * @return Returns a int
	 */
	public int getId() {
		return this.id;
	}
	
	public String getName() {
		return licenseNameString;
	}
	
	public String getFeatureDesc() {
		return this.featureDesc;
	}
	
	public int getDeviceCount() {
		return deviceCount;
	}
	
	public String getExpiration() {
		return this.expirationDate;
	}
	
	public String getMaintExpiration() {
		return maintenanceDate;
	}
	
	public int getState() {
		return this.state;
	}

	public String getStateDesc() {
		return this.stateDesc;
	}
}
