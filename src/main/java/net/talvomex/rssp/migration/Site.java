/*
 * Holds the settings that describe one end of a migration: server addresses and DNS names,
 * database files and logins, component lists, release strings, install date and licenses. Almost
 * every member is a plain getter or setter with no checks; string fields start as empty strings,
 * while the collection fields, the DBInfo, the single component and both drive fields start null
 * until their setter runs. Only two methods derive anything: isDbLocal compares the two IP
 * addresses, and equals compares the three release strings.
 */
package net.talvomex.rssp.migration;

import java.util.Vector;

/**
 * A common class for From and To Site, which contains all the information for a migration runtime,
 * such as the migration database file names, the IP address etc.
 */
public class Site {

    /**
     * The appserver address
     */
    private String strAppServerIpAddress = "";

    /**
     * The database address
     */
    private String strDatabaseIpAddress = "";

    /**
     * The DNS name for Application Server.
     */
    private String strAppServerDnsName = "";

    /**
     * The DNS name for Database Server.
     */
    private String strDatabaseDnsName = "";


    /**
     * Null until setDBInfo runs, so getDBInfo returns null before then.
     */
    private DBInfo dbinfo = null;

    /**
     * database file path
     */
    private String strDatabaseFilePath = "";

    /**
     * The model description.
     */
    private String strModelDesc = "";

    public void setModelDescription(String modelDesc) {
        strModelDesc = modelDesc;
    }

    public String getModelDescription() {
        return strModelDesc;
    }

    /**
     * setDatabaseFiles keeps the caller's Vector itself and the getter hands back that same
     * reference, so a change made through either side is seen by both.
     */
    private Vector<DBFile> vecDatabaseFiles = null;

    
    /**
     * Like vecAMs and vecUSs, this list is held by reference and stays null until its setter runs;
     * cmpFW is a single component rather than a list.
     */
    private Vector<DBComponent> vecECs = null;
    
    private Vector<DBComponent> vecAMs = null;
    
    private DBComponent cmpFW = null;
    
    private Vector<DBComponent> vecUSs = null;
    
    /**
     * These three release strings are the only fields equals reads.
     */
    private String version = "";
    
    private String service_release = "";
    
    private String core_service_release = "";
    
    public void setDatabaseFiles(Vector<DBFile> vecNames) {
        vecDatabaseFiles = vecNames;
    }

    public Vector<DBFile> getDatabaseFiles() {
        return vecDatabaseFiles;
    }

    public void setDBInfo(DBInfo dbinfo) {
    	this.dbinfo = dbinfo;
    }
    
    public DBInfo getDBInfo() {
    	return dbinfo;
    }
    
    public String getAppServerIpAddress() {
        return strAppServerIpAddress;
    }

    public String getDatabaseIpAddress() {
        return strDatabaseIpAddress;
    }

    public String getDatabaseFilePath() {
        return strDatabaseFilePath;
    }

    public String getAppServerDnsName() {
        return strAppServerDnsName;
    }

    public String getDatabaseDnsName() {
        return strDatabaseDnsName;
    }

    public void setAppServerIpAddress(String ip) {
        strAppServerIpAddress = ip;
    }

    public void setDatabaseIpAddress(String ip) {
        strDatabaseIpAddress = ip;
    }

    public boolean isDbLocal() {
        return strAppServerIpAddress.equalsIgnoreCase(strDatabaseIpAddress);
    }

    /**
     * Stores the given Vector as the list returned by getDbLogins; the field starts null.
     */
    public void DbLogins(Vector<DBLogin> databaseLogins) {
        vecDbLogins = databaseLogins;
    }

    public Vector<DBLogin> getDbLogins() {
        return vecDbLogins;
    }

    Vector<DBLogin> vecDbLogins;

    private String strSchemaLocation = "";


    public void setSchemaLocation(String dir) {
        strSchemaLocation = dir;
    }

    public String getSchemaLocation() {
        return strSchemaLocation;
    }


    /**
     * Both drive fields start null, unlike the string fields above, which start empty.
     */
    protected String dbMapDrive;

    protected String appServerMapDrives;

    public void setDbMapDrive(String drive) {
        dbMapDrive = drive;
    }

    public String getDbMapDrive() {
        return dbMapDrive;
    }

    public void setAppServerIssMapDrive(String drive) {
        appServerMapDrives = drive;
    }

    public String getAppServerIssMapDrive() {
        return appServerMapDrives;
    }

	public Vector<DBComponent> getVecECs() {
		return vecECs;
	}

	public void setVecECs(Vector<DBComponent> vecECs) {
		this.vecECs = vecECs;
	}

	public Vector<DBComponent> getVecAMs() {
		return vecAMs;
	}

	public void setVecAMs(Vector<DBComponent> vecAMs) {
		this.vecAMs = vecAMs;
	}

	public DBComponent getCmpFW() {
		return cmpFW;
	}

	public void setCmpFW(DBComponent cmpFW) {
		this.cmpFW = cmpFW;
	}

	public Vector<DBComponent> getVecUSs() {
		return vecUSs;
	}

	public void setVecUSs(Vector<DBComponent> vecUSs) {
		this.vecUSs = vecUSs;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getServiceRelease() {
		return service_release;
	}
	
	public String getCoreServiceRelease() {
		return core_service_release;
	}
	
	public void setServiceRelease(String release) {
		this.service_release = release;
	}
	
	public void setCoreServiceRelease(String release) {
		this.core_service_release=release;
	}

	/**
	 * True when version, service release and core service release each match, ignoring case;
	 * addresses, files and licenses are not compared. A null release string on this object throws
	 * NullPointerException, while a null on the argument only yields false.
	 */
	public boolean equals(Site test) {
        return getVersion().equalsIgnoreCase(test.getVersion()) &&
                getServiceRelease().equalsIgnoreCase(test.getServiceRelease()) &&
                getCoreServiceRelease().equalsIgnoreCase(test.getCoreServiceRelease());
    }

    public void setInstallDate(String s) {
        m_strInstallDate = s;
    }

    public String getInstallDate() {
        return m_strInstallDate;
    }

    private String m_strInstallDate = "";
    private Vector<License> vecLicenses = null;

    public void setLicenses(Vector<License> vecLic) {
        vecLicenses = vecLic;
    }

    public Vector<License> getLicenses() {
        return vecLicenses;
    }
}
