/*
 * Read-only view of a license contact's address and communication details, with two numeric type
 * codes.
 */
package net.talvomex.rssp.entity;

public interface LicenseContactInfo 
{


	int TYPE_PER_LICENSE = 12;
	int TYPE_PER_PRODUCT = 33;

	public String getAddress();

	public String getCity();

	public String getPostalCode();

	public String getCountry();

	public String getEmail();

	public String getPhone();

	public String getFax();

	public String getWebUrl();

	public String getOCN();

}
