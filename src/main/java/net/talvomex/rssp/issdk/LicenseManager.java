/*
 * Keeps license statistics in a secure property file and brings license, contact and statistics
 * records in the database in line with new lists. Each file method builds the file path the same
 * way: the iss.config.dir property of the main config bundle, then the separator, then the secure
 * file name. The secure bundle comes from the same config finder. resyncLicense first writes the
 * full statistics list to that file. It then applies contact, license and statistics changes
 * through LicenseDAO, deleting old contact and statistics rows that are absent from the new lists.
 * Static helpers copy entity or DAO license records into issdk License objects.
 */
package net.talvomex.rssp.issdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.LicenseDAO;
import net.talvomex.rssp.entity.ContactInfo;
import net.talvomex.rssp.entity.LicenseStats;
import net.talvomex.util.StringUtil;

/**
 * Manager to Load and Update the information of License.
 */
public class LicenseManager {
/**
 * Lazily created singleton; getInstance is synchronized so concurrent first calls build only one
 * instance.
 */
static private LicenseManager instance = null;

static private final String LICENSE_STATS_KEY = "LicenseStatusKey";

protected LicenseManager() {}

static public synchronized LicenseManager getInstance() {
	if (instance == null) {
		instance = new LicenseManager();
	}
	return instance;
}

static public String getLicenseStatsKey() {
	return LICENSE_STATS_KEY;
}


/**
 * Joins each stat's toString with newlines and no trailing separator, so stats A, B and C are
 * stored as "A\nB\nC" under the single LicenseStatusKey key; an empty vector stores an empty
 * string. getAllLicenseStats splits on the same character, so a stat whose text holds a newline
 * would read back as two entries.
 */
public void saveAllLicenseStatsToPropertyFile(Vector vecLicenseStats) 
throws ConfigBundleException, IOException {
	FileOutputStream fout = null;
	try {
		String secureFileName = PropertyBundleConstants.getSecureSCPropertiesFileName();
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(secureFileName);
		StringBuffer sbValue = new StringBuffer();
		int iSize = vecLicenseStats.size();
		for (int i = 0; i < iSize; i ++){
			LicenseStats ls = (LicenseStats)vecLicenseStats.elementAt(i);
			sbValue.append(ls.toString());
			if (i < (iSize - 1)){
				sbValue.append("\n");
			}
		}
		// The value is set on the in-memory bundle, and the whole bundle, with any other keys it
		// holds, is then written out, replacing the file content because FileOutputStream
		// truncates the file.
		bundle.setConfigProperty(getLicenseStatsKey(), sbValue.toString());
		ConfigBundle cb = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String path = cb.getConfigProperty("iss.config.dir") + 
		File.separator + secureFileName;
		
		fout = new FileOutputStream(new File(path));
		bundle.store(fout);
		
	}finally{
		if (fout != null) {
			fout.close();
	   } 
	}
	
}


/**
 * Reads the secure file afresh and parses each newline-separated entry with
 * LicenseStats.parseValueFromProperty; when the key is absent the result is an empty vector.
 */
public Vector getAllLicenseStats() throws ConfigBundleException, IOException{
	Vector vecAllStats = new Vector();
	
	FileInputStream fin = null;
	try {	
		Properties propts = null;

		String secureFileName = PropertyBundleConstants.getSecureSCPropertiesFileName();
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle cb = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String path = cb.getConfigProperty("iss.config.dir") + 
		File.separator + secureFileName;
		File configFile = new File(path);
		// A missing file is created empty first so the open below does not fail, which yields an
		// empty vector.
		if (!configFile.exists()) {
			// re-create the secure file if it is missing
			configFile.createNewFile();
		}
		try {
			fin = new FileInputStream(configFile);
			ConfigBundle bundle = finder.find(secureFileName); 
			bundle.load(fin); 
			propts = bundle.getProperties();
			String value 
				 = propts.getProperty(getLicenseStatsKey());
			if (value != null) {
				// StringTokenizer drops empty tokens, so blank lines or an empty stored value add
				// no entries.
				StringTokenizer st = new StringTokenizer(value, "\n");
				while (st.hasMoreTokens()) {
					String entry = st.nextToken();
					LicenseStats stats = LicenseStats.parseValueFromProperty(entry);
					vecAllStats.add(stats);
				}
			}
		}
		catch (Throwable e) {
			// the file could not be read; keep it as a backup and recreate it
			CCEngine.error("Exception while loading LicStats from file " + 
			               secureFileName + "." + 
				  	           e.getClass().getName() + ":" + e.getMessage());
			// Any failure while loading or parsing is logged, the unreadable file is renamed to
			// its path plus "_bak" and an empty file is created in its place; entries parsed
			// before the failure are still returned.
			File backup = new File(path + "_bak");
			configFile.renameTo(backup);
			new File(path).createNewFile();
		}
		return vecAllStats;
	}finally{
		if (fin != null) {
			fin.close(); 
		} 
	}
}

/**
 * Unlike saveAllLicenseStatsToPropertyFile, stores one stat under its own name as the key rather
 * than under LicenseStatusKey; every exception is printed and swallowed, so the caller gets no
 * sign of failure.
 */
public void saveLicenseStats(LicenseStats aPooledView){
	FileOutputStream fout = null;
	try {
		String secureFileName = PropertyBundleConstants.getSecureSCPropertiesFileName();
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(secureFileName);
		String productName = aPooledView.getName();
		String value = aPooledView.toString();
		bundle.setConfigProperty(productName, value);
		ConfigBundle cb = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String path = cb.getConfigProperty("iss.config.dir") + 
		File.separator + secureFileName; 

		fout = new FileOutputStream(new File(path));
		bundle.store(fout);	
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (fout != null) {
			try {
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}

/**
 * Returns null when the file could not be read, because propts stays null after any exception;
 * otherwise the value under key is parsed, even when getProperty returned null for an absent key.
 */
public LicenseStats getPreviousLicenseStats(String key){
	FileInputStream fin = null;
	Properties propts = null;
	try {
		String secureFileName = PropertyBundleConstants.getSecureSCPropertiesFileName();
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle bundle = finder.find(secureFileName);
		ConfigBundle cb = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
		String path = cb.getConfigProperty("iss.config.dir") + 
		File.separator + secureFileName;
		fin = new FileInputStream(new File(path));
		bundle.load(fin); 
		propts = bundle.getProperties();
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (fin != null) {
			try {
				fin.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	if (propts != null)
	{
		String value = propts.getProperty(key);
		LicenseStats stats = LicenseStats.parseValueFromProperty(value);	
		return stats;
	}else{
		return null;
	}	
	
}

/**
 * Saves the LicenseStats to the secure property file and resyncs the
 * ContactInfo, License and LicenseStats data with the database.
 * @param vecLicenseStats
 * @param vecContactInfos
 * @param vecLicenses
 * @throws DBSException
 */
public void resyncLicense(Vector vecLicenseStats, Vector vecContactInfos, Vector vecLicenses,
						  Vector vecOldLicenseStats, Vector vecOldContactInfos, Vector vecOldLicenses) 
throws DBSException, ConfigBundleException, IOException
{
	// The property file is written before any database call, so if a later step throws
	// DBSException the file already holds the new statistics while the database may be only partly
	// updated.
	saveAllLicenseStatsToPropertyFile(vecLicenseStats);
	
	resyncContactInfos(vecContactInfos, vecOldContactInfos);
	resyncLicenseTable(vecLicenses, vecOldLicenses);
	resyncLicenseStats(vecLicenseStats, vecOldLicenseStats);
}

private void resyncLicenseStats(Vector vecNewLicenseStats, Vector vecOldLicenseStats) 
throws DBSException 
{
	for (int i = 0; i < vecNewLicenseStats.size(); i ++)
	{
		LicenseStats newLS = (LicenseStats) vecNewLicenseStats.get(i);
		// Only stats whose setStatNameId() call returns a positive id are written; the rest are
		// skipped, and those with a non-empty LM name are logged.
		if (newLS.setStatNameId() > 0)
		    //added only if know the name_id
		{
			LicenseDAO.addUpdateLicStats(newLS);
		}
		else if (!StringUtil.isNullOrEmpty(newLS.getLMName())) {
			// unknown LM names are only logged at debug level
			CCEngine.debug("Unknown LMName:"+newLS.getLMName()); 
		}
		
	}
	
	for (int j = 0; j < vecOldLicenseStats.size(); j ++)
	{
		LicenseStats oldLS = (LicenseStats)vecOldLicenseStats.get(j);
		// Membership uses LicenseStats.equals, so what counts as the same stat depends on that
		// method.
		if (!vecNewLicenseStats.contains(oldLS))
		{
			// stats no longer present in the new set are removed
			LicenseDAO.deleteLicStats(oldLS);
		}
	}
	
}

/**
 * Every new contact is added or updated; afterwards each old contact not found in the new vector
 * by ContactInfo.equals is deleted.
 */
private void resyncContactInfos(Vector vecNewContactInfos, Vector vecOldContactInfos) 
throws DBSException 
{
	for (int i = 0; i < vecNewContactInfos.size(); i ++)
	{
		ContactInfo newCI = (ContactInfo) vecNewContactInfos.get(i);
		LicenseDAO.addUpdateContactInfo(newCI);
	}
	
	for (int j = 0; j < vecOldContactInfos.size(); j ++)
	{
		ContactInfo oldCI = (ContactInfo)vecOldContactInfos.get(j);
		if (!vecNewContactInfos.contains(oldCI))
		{
			LicenseDAO.deleteContactInfo(oldCI);
		}
	}
	
}

/**
 * Unlike the other two resync steps this issues no deletes: all new licenses go to
 * LicenseDAO.updateLicense in a single call.
 */
private void resyncLicenseTable(Vector vecNewLicense,
								Vector vecOldLicenses) 
throws DBSException{
	//resync licenses
	Vector vecUpdated = new Vector();
	for (int i = 0; i < vecNewLicense.size(); i ++)
	{
		// resolve the stat name id from the feature description when it is unknown
		License newLicense = (License) vecNewLicense.get(i);
		// A license with no positive stat name id but a non-empty feature description gets its id
		// from getStatNameIDByLMName(description), e.g. id 0 is replaced by the looked-up id; the
		// object in the caller's vector is changed in place.
		if (newLicense.getStatNameID() <= 0 
			&& !StringUtil.isNullOrEmpty(newLicense.GetFeaturesLongDesc())){
			newLicense.setStatNameID(LicenseStats.getStatNameIDByLMName(newLicense.GetFeaturesLongDesc()));		
		} 
		vecUpdated.add(newLicense);
	}
	
	LicenseDAO.updateLicense(vecUpdated); 
}

/**
 * Matches on both license GUID and feature description; null arguments or a license missing either
 * field give false, and list entries missing either field are skipped.
 */
private boolean contains(Vector vecLicenses, License license){
	if (license == null
		|| vecLicenses == null){
		return false;
	}
	
	if (license.GetLicGUID() == null
		|| license.GetFeaturesLongDesc() == null ){
		return false;
	}
	
	for (int i = 0; i < vecLicenses.size(); i ++){
		License l = (License)vecLicenses.elementAt(i);
		if (l.GetLicGUID() == null
			|| l.GetFeaturesLongDesc() == null){
			continue;
		}
		if (l.GetLicGUID().equals(license.GetLicGUID())
		    && l.GetFeaturesLongDesc().equals(license.GetFeaturesLongDesc())){
			return true;
		}
	}
	
	return false;
}

/**
 * Returns null for null input. Elements must be net.talvomex.rssp.entity.License or the cast throws.
 */
public static Vector convertAllFromEntity(List listEntityLicense){
	if (listEntityLicense == null) {
		return null; 
	}
	Vector licenses = new Vector();
	// Input order is kept in the returned vector.
	for (int i = 0; i < listEntityLicense.size(); i ++) {
		net.talvomex.rssp.issdk.License lic = translateLicenseFromEntity((net.talvomex.rssp.entity.License)listEntityLicense.get(i)); 
		if (lic != null) {
			licenses.add(lic); 
		} 
	}
	return licenses; 
}

/**
 * Copies fields one by one; the status string is derived from the numeric state through
 * LicenseConstants, and a null license GUID becomes "" so the result always carries a non-null
 * GUID.
 */
public static net.talvomex.rssp.issdk.License translateLicenseFromEntity(
	net.talvomex.rssp.entity.License entityLicense){
	net.talvomex.rssp.issdk.License issdkLicense = new net.talvomex.rssp.issdk.License();
			
	issdkLicense.SetDeviceCount(entityLicense.getDeviceCount());
	issdkLicense.SetExpDate(entityLicense.getExpiration()); 
	issdkLicense.SetDetailedLicStatus(entityLicense.getStateDesc()); 
	issdkLicense.SetKeyID(entityLicense.getId()); 
	issdkLicense.SetKeyName(entityLicense.getName());  
	issdkLicense.setLicenseStatus(entityLicense.getState()); 
	issdkLicense.SetLicenseStatusString(LicenseConstants.getLicenserStatusString(entityLicense.getState()));
	issdkLicense.SetMaintDate(entityLicense.getMaintExpiration()); 
	issdkLicense.SetFeaturesLongDesc(entityLicense.getFeatureDesc()); 
	issdkLicense.SetContactGUID(entityLicense.getLicContactInfoGUID()); 
	issdkLicense.setStatNameID(entityLicense.getStatNameID());
	issdkLicense.setBinaryDataID(entityLicense.getBinaryDataID()); 
	
	if (entityLicense.getLicenseGUID() == null) {
		issdkLicense.SetLicGUID(""); 
	}else {
		issdkLicense.SetLicGUID(entityLicense.getLicenseGUID()); 
	}
	
	return issdkLicense; 
}

/**
 * Same as convertAllFromEntity but each element must be a LicenseDAO; null input gives null, not
 * an empty vector.
 */
public static Vector convertAllFromDAO(List listLicenseDAO){
	if (listLicenseDAO == null) {
		return null; 
	}
	Vector licenses = new Vector();
	for (int i = 0; i < listLicenseDAO.size(); i ++) {
		net.talvomex.rssp.issdk.License lic = translateLicenseFromDAO((LicenseDAO)listLicenseDAO.get(i)); 
		if (lic != null) {
			licenses.add(lic); 
		} 
	}
	return licenses; 
}

/**
 * Same field mapping as translateLicenseFromEntity, reading expiry and maintenance dates as the
 * DAO's date strings and likewise turning a null GUID into "".
 */
public static net.talvomex.rssp.issdk.License translateLicenseFromDAO(
	LicenseDAO dao){
	net.talvomex.rssp.issdk.License issdkLicense = new net.talvomex.rssp.issdk.License();
			
	issdkLicense.SetDeviceCount(dao.getDeviceCount());
	issdkLicense.SetExpDate(dao.getExpireDateString()); 
	issdkLicense.SetDetailedLicStatus(dao.getStateDescription()); 
	issdkLicense.SetKeyID(dao.getLicenseID()); 
	issdkLicense.SetKeyName(dao.getName());  
	issdkLicense.setLicenseStatus(dao.getState()); 
	issdkLicense.SetLicenseStatusString(LicenseConstants.getLicenserStatusString(dao.getState()));
	issdkLicense.SetMaintDate(dao.getMaintenanceDateString()); 
	issdkLicense.SetFeaturesLongDesc(dao.getFeatureDescription()); 
	issdkLicense.SetContactGUID(dao.getLicContactInfoGUID()); 
	issdkLicense.setStatNameID(dao.getStatNameID());
	issdkLicense.setBinaryDataID(dao.getBinaryDataID());
	
	if (dao.getLicenseGUID() == null) {
		issdkLicense.SetLicGUID(""); 
	}else {
		issdkLicense.SetLicGUID(dao.getLicenseGUID()); 
	}
	
	return issdkLicense; 
}
}
