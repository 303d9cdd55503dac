package net.talvomex.rssp.server;

import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.IssLicense;
import net.talvomex.rssp.entity.exceptions.LicenseDataStoreException;
import net.talvomex.rssp.entity.exceptions.SensorDataStoreException;

/**
 * LicenseDataStore is the base class for interaction between the server and
 * the backend database.
 *
 */
public abstract class LicenseDataStore
{

	/**
	 * This value is the only type createInstance recognises.
	 */
	public static final String DATABASE = "C_DATABASE";

	/**
	 * Creates an instance of the implementation for the given data store type.
	 * @param dataStoreType the data store type, e.g. DATABASE
	 * @return instance of the implementation, or null for an unknown type
	 * @throws SensorDataStoreException if the instance could not be created
	 */

	public static LicenseDataStore createInstance(String dataStoreType)
		throws SensorDataStoreException
	{

		// A null type throws NullPointerException, and any other unknown type returns null instead
		// of throwing.
		if (dataStoreType.equals(DATABASE))
		{
			return new LicenseDataStoreDbImpl();
		}
		else return null;

	}

	/**
	 * Add the license to the data store
	 *
	 * @param licenseName name of the license
	 * @param licenseContents license contents
	 * @param productNameId product name ID
	 * @param userName name of user adding license
	 * @exception LicenseDataStoreException if there is a problem
	 */
	public abstract IssLicense addLicense(
		String licenseName,
		ByteArray licenseContents,
		int productNameId,
		String userName)
		throws LicenseDataStoreException;

	/**
	 * Get all the licenses in the data store
	 *
	 * @exception LicenseDataStoreException thrown upon error
	 * @return List of licenses
	 */
	public abstract List getAllLicenses() throws LicenseDataStoreException;


	/**
	 * Deletes licenses from DB.
	 * @param licenses - array of licenses to delete
	 * @param userName
	 */
	public abstract void deleteLicense(IssLicense licenses[], String userName)
		throws LicenseDataStoreException;

	/**
	 * Gets statistics on the use of licensed resources
	 * @return a list of ArrayList with 3 elements.
	 *             1st element is Integer Product ID
	 *             2nd element is Integer Allowed Licenses
	 *             3rd element is Integer Used Licenses
	 * @exception LicenseDataStoreException
	 */
	public abstract List getLicenseStats() throws LicenseDataStoreException;

	/**
	 * List of licenses for a product
	 *
	 * @param prodNameId - Id of the product for which to retrieve licenses
	 * @exception LicenseDataStoreException thrown upon error
	 * @return a list of IssLicense
	 */
	public abstract List getAllLicensesByProdNameId(int prodNameId)
			throws LicenseDataStoreException;

	/**
	 * Retrieve contact information for license warning
	 * @param productID id of the product for this license type
	 * @param contactTypeId id of the contact property associated with this license type
	 * @return a List of CONTACT_INFO_VALUE strings
	 * @throws LicenseDataStoreException on error
	 */
	public abstract List getLicenseContactInfo(int productID, int contactTypeId)
		throws LicenseDataStoreException;

	/**
	 * Retrieve system wide desktop license information
	 * @return a Vector of data
	 */
	public abstract Vector getAllDesktopLicenses() throws LicenseDataStoreException;

	/**
	 * Update an individual desktop license property value
	 * @param productId
	 * @param propertyId
	 * @param propertyValue
	 */
	public abstract void updateDesktopLicenseProperty(
		int productId,
		int propertyId,
		String propertyValue)
		throws LicenseDataStoreException;

	/**
	 * Get the License Warning Messages
	 * @return a list of IssLicenseWarnings
	 */
	public abstract List getLicenseWarningMessages() throws LicenseDataStoreException;

	/**
	 * Get the license contents
	 * @param licenseId id of the desired license
	 * @throws LicenseDataStoreException if there's a problem
	 * @return the contents of the license
	 */
	public abstract ByteArray getLicenseContents(int licenseId)
		throws LicenseDataStoreException;



}
