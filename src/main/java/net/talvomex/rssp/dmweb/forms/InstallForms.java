/*
 * Holds the fields of one sensor installation request as a Struts form, keeping every value as a
 * string in a single map keyed by the constants below. Struts fills the map through the setters,
 * and validateInput checks each present key against Validator. The persist methods then write that
 * same map out as an install config file, an appended site policy file and per-component response
 * files built from templates. readFromConfigFile rebuilds a form from a config file, and
 * setDbDefaults seeds the database settings from the database response template. Several getters
 * derive their values: the install id is allocated on first read, database paths are rewritten for
 * the local Program Files folder, and the site name and site protector name are stored together.
 */
package net.talvomex.rssp.dmweb.forms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.dmweb.Utilities;
import net.talvomex.rssp.dmweb.Validator;
import net.talvomex.rssp.dmweb.beans.PackageInfo;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * All form state lives in the info map rather than in fields, so each property is a key constant
 * plus a getter and setter pair, with optional branches in validateInput and readFromConfigFile.
 */
@SuppressWarnings("unchecked")
public class InstallForms extends ActionForm {
	/**
	 * Folder under the document root that holds the response file templates read by
	 * persistToResponseFiles and setDbDefaults.
	 */
	final static String ResponseSourceDir = "response files";
    /**
     * Folder under the document root that receives the filled response files, each named after its
     * template plus "_" and the install id.
     */
    public static final String ResponseDestDir        	 					 = "registration";

    /**
     * Folder resolved through ServletContext.getRealPath that holds the install_<id>.config files
     * and the Reg_ policy files.
     */
    public static final String InstallConfigDir 		 					 = "registration";
    
    /**
     * Template names; persistToResponseFiles reads each one from ResponseSourceDir and writes a
     * copy to ResponseDestDir, and setDbDefaults also reads the database template.
     */
    public static final String ApplicationServerResponseFileName             = "Application_Server_response_file";
    public static final String DatabaseResponseFileName                      = "Site_Database_response_file";
    public static final String DesktopControllerResponseFileName             = "Desktop_Controller_response_file";
    public static final String EventCollectorResponseFileName                = "Event_Collector_response_file";
    public static final String ConsoleResponseFileName                       = "Console_response_file";
    public static final String EventViewerResponseFileName                   = "Event_Viewer_response_file";
    
    
    public static final String FusionResponseFileName						 = "SecurityFusion_Module_response_file";

    
    /**
     * Keys of the info map; they appear as key names in the config file and, with the first letter
     * upper-cased, in the policy file.
     */
    private static final String ApplicationServer            = "applicationServer";
    public static final String ControllerId                 = "controllerId";
    private static final String CustomerName                 = "customerName";
    private static final String CustomerEmail                = "customerEmail";
    private static final String DbFilePath                   = "dbFilePath";
    private static final String DbFileSpaceAllocated         = "dbFileSpaceAllocated";
    private static final String DbFileGrowth                 = "dbFileGrowth";
    private static final String DbFileMaxSize                = "dbFileMaxSize";
    private static final String DbLogPath                    = "dbLogPath";
    private static final String DbLogSpaceAllocated          = "dbLogSpaceAllocated";
    private static final String DbLogGrowth                  = "dbLogGrowth";
    private static final String DbLogMaxSize                 = "dbLogMaxSize";
    private static final String InfoFile                     = "infoFile";
    private static final String InstallId                    = "installId";
    private static final String Message                      = "message";
    private static final String PackageDir                   = "packageDir";
    private static final String SensorName                   = "sensorName";
    private static final String SensorIp                     = "sensorIP";
    private static final String SensorType                   = "sensorType";
    private static final String SensorUuid                   = "sensorUUID";
    private static final String SetupFile                    = "setupFile";
    /**
     * Second key for the setup file; setSetupFile writes both keys, and getSetupFile falls back to
     * this one.
     */
    private static final String SensorSetupFile                    = "sensorSetupFile";
    private static final String SiteName                     = "siteName";
    private static final String SiteProtectorIp              = "siteProtectorIP";
    
    /**
     * Holds the raw site protector choice; a numeric value is an index into the session list and
     * is expanded by loadChooseSiteProtector.
     */
    private static final String ChooseSPValue				 = "ChooseSPValue";
    private static final String SiteProtectorName            = "siteProtectorName";
    private static final String SqlServer                    = "sqlServer";
    private static final String Status                       = "status";
    private static final String StatusNumber                 = "statusNumber";
    private static final String Type                         = "type";
    /**
     * Backing store for every property, replaced by a fresh NoNullHashMap on each reset, so
     * reading an unset key gives "" rather than null; it is package-private so the static
     * parseLine can fill it.
     */
    HashMap info;

    /**
     * Sets up the map so the getters and setters also work on a form built outside Struts, as
     * readFromConfigFile does.
     */
    public InstallForms() {
    	reset();
    }
    
    public String getChooseSiteProtector()
    {
    	return (String)info.get(ChooseSPValue);
    }
    
    public void setChooseSiteProtector(String sp)
    {
    	info.put(ChooseSPValue,sp);
    }
    
    /**
     * Expands a numeric site protector choice into the site fields. The session attribute
     * "siteprotectors" maps index strings to entries of the form name@host|file. For example,
     * choice "2" mapping to "Alpha@host1|alpha.info" sets the site name and site protector name to
     * "Alpha", the site protector IP to "host1" and the info file to "alpha.info". A non-numeric
     * choice, including the "" an unset key reads as, leaves the entered values as they are.
     */
    private void loadChooseSiteProtector(HttpServletRequest request)
    {
    	String val = getChooseSiteProtector();
    	if(val == null)
    		return;
    	try
    	{
    		// The result is discarded; the parse only decides whether the choice is an index, by
    		// throwing or not.
    		Integer.parseInt(val.trim());
	    	HashMap siteProtectors = (HashMap)request.getSession().getAttribute("siteprotectors");
	    	String sp = (String)siteProtectors.get(val.trim());
	    	// j is searched from i, so the '|' must follow the '@'; an entry lacking either mark
	    	// makes substring throw, and that exception is not caught here.
	    	int i = sp.indexOf("@");
	    	setSiteName(sp.substring(0,i));
	    	setSiteProtectorName(sp.substring(0,i));
	    	int j = sp.indexOf("|",i);
	    	setSiteProtectorIp(sp.substring(i+1,j));
	    	setInfoFile(sp.substring(j+1));
    	}
    	catch(NumberFormatException nfe)
    	{
    		//not an index into the site protector list; keep the site info as entered
    	}
    }
    
    public String getApplicationServer() {
        return (String)info.get(ApplicationServer);
    }
    public void setApplicationServer(String s) {
        info.put(ApplicationServer,s);
    }
    
    public String getControllerId() {
        return (String)info.get(ControllerId);
    }
    public void setControllerId(String s) {
        info.put(ControllerId,s);
    }
    
    public String getCustomerName() {
        return (String)info.get(CustomerName);
    }
    public void setCustomerName(String s) {
        info.put(CustomerName,s);
    }
    
    public String getCustomerEmail() {
        return (String)info.get(CustomerEmail);
    }
    public void setCustomerEmail(String s) {
        info.put(CustomerEmail,s);
    }
    
    /**
     * Returns the stored path rewritten by localizePath, so both callers and the response file see
     * it under this machine's Program Files folder name.
     */
    public String getDbFilePath() {
    	String dbPath = localizePath((String)info.get(DbFilePath));
        return dbPath;
    }
    
    /**
     * Rewrites a path that starts with a drive letter followed by ":\program files" (in any case).
     * The folder name comes from getProgramFiles with " (x86)" removed, while the path's own drive
     * letter and remainder are kept. For example, "C:\Program Files\DB\data", with %programfiles%
     * echoing "D:\Program Files (x86)", gives 'C' + ":\Program Files" + "\DB\data". Null or empty
     * paths, other paths, and a null or one-character lookup result return the input unchanged.
     */
    public String localizePath(String path)
    {
    	if(path!=null && path.length()>0)
    	{
    		char drive = path.charAt(0);
	    	int i = path.toLowerCase().indexOf(":\\program files");
	    	//if we got the drive letter and program files is at the expected place
	    	if(i == 1)
	    	{
	    		String programFilesPath = getProgramFiles();
	    		if(programFilesPath!=null && programFilesPath.length()>=2)
	    		{
	    			//c:\Program Files (x86)
	    			if(programFilesPath.contains("x86") || programFilesPath.contains("X86"))
	    			{
	    				// Dropping the first character removes the echoed drive letter, so the
	    				// drive of the input path is the one kept.
	    				programFilesPath = programFilesPath.substring(1);
	    				path = drive+programFilesPath.replace(" (x86)", "")+path.substring(i+15); //:\program files is 15 chars long
	    			}
	    			else
	    			{
	    				path = drive+programFilesPath.substring(1)+path.substring(i+15); //:\program files is 15 chars long
	    			}
	    		}
	    	}
    	}
    	return path;
    	
    }
    
    /**
     * Runs cmd to echo %programfiles% and returns the first output line, waiting for the process
     * to exit after reading. Any exception while starting the process or reading is swallowed and
     * leaves the result null, as does empty output.
     */
    public String getProgramFiles() {
        Runtime rt = Runtime.getRuntime();
        String programfiles=null;
        try {
        	
            Process proc = rt.exec("cmd  /c echo %programfiles%"); 
            InputStream stream = proc.getInputStream();
            BufferedReader reader = new BufferedReader (new InputStreamReader(stream));    
            programfiles= reader.readLine();
            try {
                proc.waitFor();
            } catch (InterruptedException ie) {
             }
             reader.close();
        } catch (Exception e) {
        }
		return programfiles;
    }
    
    /**
     * Stores the path with every " (x86)" removed; s must not be null because contains is called
     * on it. A path containing "x86" but not " (x86)" is stored unchanged.
     */
    public void setDbFilePath(String s) {
    	if(s.contains("x86"))
    	{
    		s = s.replace(" (x86)", "");
    		info.put(DbFilePath,s);
    	}
    	else
    	{
    		info.put(DbFilePath,s);
    	}
    }
    
    public String getDbFileSpaceAllocated() {
        return (String)info.get(DbFileSpaceAllocated);
    }
    public void setDbFileSpaceAllocated(String s) {
        info.put(DbFileSpaceAllocated,s);
    }
    
    public String getDbFileGrowth() {
        return (String)info.get(DbFileGrowth);
    }
    public void setDbFileGrowth(String s) {
        info.put(DbFileGrowth,s);
    }
    
    public String getDbFileMaxSize() {
        return (String)info.get(DbFileMaxSize);
    }
    public void setDbFileMaxSize(String s) {
        info.put(DbFileMaxSize,s);
    }
    
    public String getDbLogPath() {
    	String dbLogPath = localizePath((String)info.get(DbLogPath));
        return dbLogPath;
    }
    /**
     * Same rule as setDbFilePath: every " (x86)" is removed before storing, and s must not be
     * null.
     */
    public void setDbLogPath(String s) {
    	if(s.contains("x86"))
    	{
    		s = s.replace(" (x86)", "");
    		info.put(DbLogPath,s);
    	}
    	else
    	{
    		info.put(DbLogPath,s);
    	}
    }
    
    public String getDbLogSpaceAllocated() {
        return (String)info.get(DbLogSpaceAllocated);
    }
    public void setDbLogSpaceAllocated(String s) {
        info.put(DbLogSpaceAllocated,s);
    }
    
    public String getDbLogGrowth() {
        return (String)info.get(DbLogGrowth);
    }
    public void setDbLogGrowth(String s) {
        info.put(DbLogGrowth,s);
    }
    
    public String getDbLogMaxSize() {
        return (String)info.get(DbLogMaxSize);
    }
    public void setDbLogMaxSize(String s) {
        info.put(DbLogMaxSize,s);
    }
    
    public String getInfoFile() {
        return (String)info.get(InfoFile);
    }
    public void setInfoFile(String s) {
        info.put(InfoFile,s);
    }
    
    /**
     * When no id is stored, allocates one through Utilities.getNewInstallId and saves it. Later
     * calls therefore return the same id, and the config file name, policy section header and
     * response file suffixes all share it.
     */
    public String getInstallId() {
    	String installId = (String)info.get(InstallId);
    	if (installId == null || installId.length() == 0)
    	{
    		installId = Integer.toString(Utilities.getNewInstallId());
    		setInstallId(installId);
    	}
        return installId;
    }
    
    /**
     * Accepts only strings that Integer.parseInt takes; anything else, null included, ends in a
     * RuntimeException wrapping the NumberFormatException, and the stored value stays as it was.
     */
    public void setInstallId(String installId) {
    	try 
    	{
    		Integer.parseInt(installId);
    	} 
    	catch (NumberFormatException e) 
    	{
    		throw new RuntimeException(e);
    	}
        info.put(InstallId, installId);
    }
    
    public String getMessage() {
        return (String)info.get(Message);
    }
    
    public void setMessage(String message) {
        info.put(Message, message);
    }

    public String getPackageDir() {
        return (String)info.get(PackageDir);
    }
    
    public void setPackageDir(String value) {
        info.put(PackageDir, value);
    }
    
    public String getSensorIp() {
        return (String)info.get(SensorIp);
    }
    
    public void setSensorIp(String sensorIp) {
        info.put(SensorIp,sensorIp);
    }
    
    public String getSensorName() {
        return (String)info.get(SensorName);
    }
    
    public void setSensorName(String sensorName) {
        info.put(SensorName,sensorName);
    }
    
    public String getSensorType() {
        return (String)info.get(SensorType);
    }
    
    public void setSensorType(String s) {
        info.put(SensorType, s);
    }
    
    public String getSensorUuid() {
        return (String)info.get(SensorUuid);
    }
    
    public void setSensorUuid(String sensorUuid) {
        info.put(SensorUuid, sensorUuid);
    }
    
    /**
     * Prefers setupFile and falls back to sensorSetupFile when setupFile is empty, so a form
     * holding only the sensor key still yields a setup file.
     */
    public String getSetupFile() {
    	String result = (String)info.get(SetupFile);
    	if (result == null || result.length() == 0)
    	{
    		result = (String)info.get(SensorSetupFile);
    	}
        return result;
    }
    
    public void setSetupFile(String setupFile) {
        info.put(SetupFile, setupFile);
        info.put(SensorSetupFile, setupFile);
    }
    
    /**
     * Never returns an empty value: "(NoName)" stands in when no name is set, and that text then
     * also lands in the policy file name and the lock key.
     */
    public String getSiteName() {
    	String result = (String)info.get(SiteName);
    	if (result == null || result.length() == 0)
    	{
    		return "(NoName)";
    	}
        return result;
    }
    /**
     * The site name and site protector name are one value under two keys; each setter writes both,
     * so the last call wins.
     */
    public void setSiteName(String s) {
        info.put(SiteName, s);
        info.put(SiteProtectorName, s);
    }
    
    public String getSiteProtectorIp() {
        return (String)info.get(SiteProtectorIp);
    }
    public void setSiteProtectorIp(String s) {
        info.put(SiteProtectorIp,s);
    }
    
    public String getSiteProtectorName() {
        return (String)info.get(SiteProtectorName);
    }
    public void setSiteProtectorName(String s) {
        info.put(SiteProtectorName, s);
        info.put(SiteName, s);
    }
    
    public String getSqlServer() {
        return (String)info.get(SqlServer);
    }
    
    public void setSqlServer(String s) {
        info.put(SqlServer,s);
    }
    
    public String getStatus() {
        return (String)info.get(Status);
    }
    
    public void setStatus(String status) {
        info.put(Status, status);
    }
    
    /**
     * Defaults to "1" when unset; this value goes into the policy section header after the install
     * id.
     */
    public String getStatusNumber() {
    	String statusNumber = (String)info.get(StatusNumber);
    	if (statusNumber == null || statusNumber.length() == 0)
    	{
    		statusNumber = "1";
    	}
        return statusNumber;
    }
    
    public void setStatusNumber(String s) {
        info.put(StatusNumber, s);
    }
    
    public String getType() {
        return (String)info.get(Type);
    }
    
    public void setType(String value) {
        info.put(Type, value);
    }

    /**
     * Stores the text after the prefix plus one separator character, trimmed, under the prefix
     * key; for example, the line "siteName=Alpha" with prefix "siteName" stores "Alpha". Matching
     * uses startsWith only, with no check on the separator character.
     */
    private static void parseLine(String line, String prefix, InstallForms result) {
        if (line.startsWith(prefix)) {
        	result.info.put(prefix, line.substring(prefix.length() + 1).trim());
        	
        }
    }
    
    /**
     * Rebuilds a form from registration/install_<id>.config line by line, offering each line to
     * every key listed below. The "[\id\]" header written by persistToConfigFile matches none of
     * them and is skipped. Keys not listed, such as applicationServer, sqlServer and the database
     * settings, are not restored. Throws IOException when the file is missing.
     */
    public static InstallForms readFromConfigFile(String installId, ServletContext servletContext) throws IOException {
        File infoFile = new File(servletContext.getRealPath(InstallConfigDir), "install_" + installId + ".config");
        if (!infoFile.exists()) {
            throw new IOException("File does not exist: " + infoFile.getAbsolutePath());
        }
        
        InstallForms result = new InstallForms();
        BufferedReader reader = new BufferedReader(new FileReader(infoFile));
        
        // The loop ends as soon as ready() reports no buffered or available input.
        while (reader.ready()) {
            String line = reader.readLine();
            parseLine(line, ControllerId, result);
            parseLine(line, CustomerName, result);
            parseLine(line, CustomerEmail, result);
            parseLine(line, InfoFile, result);
            parseLine(line, InstallId, result);
            parseLine(line, Message, result);
            parseLine(line, PackageDir, result);
            parseLine(line, SensorName, result);
            parseLine(line, SensorIp, result);
            parseLine(line, SensorType, result);
            parseLine(line, SensorUuid, result);
            parseLine(line, SetupFile, result);
            parseLine(line, SensorSetupFile, result);
            parseLine(line, SiteName, result);
            parseLine(line, SiteProtectorName, result);
            parseLine(line, SiteProtectorIp, result);
            parseLine(line, Status, result);
            parseLine(line, StatusNumber, result);
            parseLine(line, Type, result);
        }
        return result;
    }
    
    /**
     * Overwrites registration/install_<id>.config with a "[\id\]" header and one key=value line
     * per map entry, in the map's iteration order. getInstallId may allocate the id at this point.
     * An entry set to null is written as empty, because NoNullHashMap.get gives "".
     */
    public void persistToConfigFile(ServletContext servletContext) throws IOException {
        File file = new File(servletContext.getRealPath(InstallConfigDir), "install_" + getInstallId() + ".config");
        PrintWriter writer = new PrintWriter(new FileWriter(file, false));
        writer.println("[\\" + getInstallId() + "\\]");
        Iterator i = info.keySet().iterator();
        while (i.hasNext()) {
        	String key = (String)i.next();
        	String value = (String)info.get(key);
        	writer.println(key + "=" + value);
        }
        writer.close();
    }
    
    /**
     * Appends one section per call to Reg_<site name>@<site protector IP>.policy and writes the
     * format header only when the file is new. Each entry becomes Key, tab, "=S", tab, value and
     * ";"; for example, sensorName "s1" gives "SensorName\t=S\ts1;". A UTC time line, a UTC date
     * line and a blank line follow.
     */
    public void persistToPolicyFile(ServletContext servletContext) throws IOException {
    	// The lock key is the site name alone, so writers for one site name are serialized even
    	// when their IPs differ; serialization holds only among threads within this class.
    	synchronized (getLock(getSiteName())) {
	        File file = new File(servletContext.getRealPath(InstallConfigDir), "Reg_" + getSiteName() + "@" + getSiteProtectorIp() + ".policy");
	        boolean exists = file.exists();
	        PrintWriter writer = new PrintWriter(new FileWriter(file, true));
	        if (!exists) {
	        	writer.println("--SensorRegisterPolicy 1.0--");
	        }
	        writer.println("[\\" + getInstallId() + "_" + getStatusNumber() + "\\];");
	        Iterator i = info.keySet().iterator();
	        while (i.hasNext()) {
	        	String key = (String)i.next();
	        	String value = (String)info.get(key);
	        	writer.println(Character.toUpperCase(key.charAt(0)) + key.substring(1) + "\t=S\t" + value + ";");
	        }
	        
	        // The calendar's zone does not change the instant returned by getTime; the formatters'
	        // UTC zone decides the written fields, e.g. "14:03:22 UTC".
	        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
            Date gmtDate = cal.getTime();
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss z");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            writer.println("GMTime\t=S\t" + timeFormat.format(gmtDate) + ";");
            writer.println("GMDate\t=S\t" + dateFormat.format(gmtDate) + ";");
            writer.println("");
	        
	        writer.close();
    	}
    }
    
    /**
     * Adds only non-null, non-empty values, so blank form fields are never passed to
     * updateResponseFile as substitutions.
     */
    private void addData(HashMap map, String key, String value) {
    	if (value != null && value.length() != 0)
    	{
    		map.put(key, value);
    	}
    }
    
    /**
     * Writes seven response files, each from its template in "<root>/response files" to
     * "<root>/registration" as name_<installId>, through Utilities.updateResponseFile. Each call
     * gets the substitutions gathered for that template. One map is reused and cleared before each
     * template, and the Console and Event Viewer copies receive an empty map. The database paths
     * come through their getters and therefore through localizePath.
     */
    public void persistToResponseFiles(String dmdocrootPath) throws IOException {
    	String sourceDir = dmdocrootPath + "/" + ResponseSourceDir;
    	File source = new File(sourceDir, DatabaseResponseFileName);
    	String destDir = dmdocrootPath + "/" + ResponseDestDir;
    	File dest = new File(destDir, DatabaseResponseFileName + "_" + getInstallId());
    	
    	HashMap data = new HashMap();
        
        addData(data, "DataFileGrowthValue", getDbFileGrowth());
        addData(data, "DataFileMaxSize", getDbFileMaxSize());
        addData(data, "DataFilePath", getDbFilePath());
        addData(data, "DataFileInitialSize", getDbFileSpaceAllocated());
        addData(data, "LogFileGrowthValue", getDbLogGrowth());
        addData(data, "LogFileMaxSize", getDbLogMaxSize());
        addData(data, "LogFilePath", getDbLogPath());
        addData(data, "LogFileInitialSize", getDbLogSpaceAllocated());
        // Uses getSiteProtectorName rather than getSiteName, so an unset name gives "" and addData
        // drops it instead of passing "(NoName)".
        addData(data, "SiteName", getSiteProtectorName());
        
        Utilities.updateResponseFile(source, dest, data);
        
        source = new File(sourceDir, EventCollectorResponseFileName);
    	dest = new File(destDir, EventCollectorResponseFileName + "_" + getInstallId());
        
        data.clear();
        addData(data, "AppServerLocation", getApplicationServer());
        addData(data, "SQLServerName", getSqlServer());
        
        Utilities.updateResponseFile(source, dest, data);
        
        source = new File(sourceDir, DesktopControllerResponseFileName);
    	dest = new File(destDir, DesktopControllerResponseFileName + "_" + getInstallId());
        
        data.clear();
        addData(data, "AppServerLocation", getApplicationServer());
        addData(data, "SQLServerName", getSqlServer());
        
        Utilities.updateResponseFile(source, dest, data);
        
        source = new File(sourceDir, ApplicationServerResponseFileName);
    	dest = new File(destDir, ApplicationServerResponseFileName + "_" + getInstallId());
        
        data.clear();
        addData(data, "CustomerName", getCustomerName());
        addData(data, "CustomerEmail", getCustomerEmail());
        addData(data, "SQLServerName", getSqlServer());
        
        Utilities.updateResponseFile(source, dest, data);

        source = new File(sourceDir, ConsoleResponseFileName);
    	dest = new File(destDir, ConsoleResponseFileName + "_" + getInstallId());
        
        data.clear();
        Utilities.updateResponseFile(source, dest, data);
        
        source = new File(sourceDir, EventViewerResponseFileName);
    	dest = new File(destDir, EventViewerResponseFileName + "_" + getInstallId());
        
        data.clear();
        Utilities.updateResponseFile(source, dest, data);
        
        source = new File(sourceDir, FusionResponseFileName);
    	dest = new File(destDir, FusionResponseFileName + "_" + getInstallId());
        
        data.clear();
        addData(data, "SQLServerName", getSqlServer());
        Utilities.updateResponseFile(source, dest, data);
    }
    
    /**
     * Holds one lock object per site name for the life of the class; entries are never removed.
     */
    private static HashMap SiteLocks = new HashMap ();
    /**
     * Returns the stored object for the site name or a new one and stores it; the static
     * synchronized modifier makes the lookup and store atomic, so two callers with the same name
     * get the same object.
     */
    private synchronized static Object getLock(String siteName) {
    	Object lock = SiteLocks.get(siteName);
    	if (lock == null) {
    		lock = new Object();
    	}
    	SiteLocks.put(siteName, lock);
    	return lock;
    }

    /**
     * Struts calls this before populating the form from a request; replacing the map keeps values
     * from an earlier request from carrying over.
     */
    public void reset(ActionMapping mapping, ServletRequest servletRequest) {
    	reset();
    }

    private void reset() {
        info = new NoNullHashMap();
    }
    
    /**
     * Unlike parseLine, requires '=' directly after the prefix. An empty value throws IOException
     * naming the line, and a later duplicate line overwrites an earlier one.
     */
    private void parseDbConfigLine(String line, String prefix, HashMap defaultData) throws IOException {
        if (line.startsWith(prefix + "=")) {
        	String value = line.substring(prefix.length() + 1).trim();
        	if (value.length() == 0) {
        		throw new IOException("Empty parameter in file. file=" + DatabaseResponseFileName + ", line=" + line);
        	}
        	defaultData.put(prefix, value);
        }
    }
    
    /**
     * Loads eight default database settings from the database template in "<root>/response files"
     * and stores them through the setters. The whole file is read before any key is checked for
     * presence.
     */
    public void setDbDefaults(String dmdocrootpath) throws IOException {
    	HashMap defaultDbData = new HashMap();
    	File dbResponseFile = new File(dmdocrootpath + "/" + ResponseSourceDir, DatabaseResponseFileName);
    	BufferedReader reader = new BufferedReader(new FileReader(dbResponseFile));
        while (reader.ready()) {
            String line = reader.readLine();
            parseDbConfigLine(line, "DataFilePath", defaultDbData);
            parseDbConfigLine(line, "DataFileInitialSize", defaultDbData);
            parseDbConfigLine(line, "DataFileGrowthValue", defaultDbData);
            parseDbConfigLine(line, "DataFileMaxSize", defaultDbData);
            parseDbConfigLine(line, "LogFilePath", defaultDbData);
            parseDbConfigLine(line, "LogFileInitialSize", defaultDbData);
            parseDbConfigLine(line, "LogFileGrowthValue", defaultDbData);
            parseDbConfigLine(line, "LogFileMaxSize", defaultDbData);
        }
        setDbDefaults(defaultDbData);
    }
    
    /**
     * Sets the values in order; if a key is missing, the settings before it are already stored
     * when the IOException is thrown. The paths pass through setDbFilePath and setDbLogPath, which
     * drop " (x86)".
     */
    private void setDbDefaults(HashMap defaultDbData) throws IOException {
    	setDbFilePath(getValidatedValue(defaultDbData, "DataFilePath"));
    	setDbFileSpaceAllocated(getValidatedValue(defaultDbData, "DataFileInitialSize"));
    	setDbFileGrowth(getValidatedValue(defaultDbData, "DataFileGrowthValue"));
    	setDbFileMaxSize(getValidatedValue(defaultDbData, "DataFileMaxSize"));
    	setDbLogPath(getValidatedValue(defaultDbData, "LogFilePath"));
    	setDbLogSpaceAllocated(getValidatedValue(defaultDbData, "LogFileInitialSize"));
    	setDbLogGrowth(getValidatedValue(defaultDbData, "LogFileGrowthValue"));
    	setDbLogMaxSize(getValidatedValue(defaultDbData, "LogFileMaxSize"));
    }
    
    /**
     * Only absence is checked here; empty values were already rejected by parseDbConfigLine.
     */
    private String getValidatedValue(HashMap values, String key) throws IOException {
    	String value = (String)values.get(key);
    	if (value == null) {
    		throw new IOException("Parameter mising from file. file=" + DatabaseResponseFileName + ", key=" + key);
    	}
    	return value;
    }
    
    /**
     * Builds a hidden input tag for every map entry. The field name is the key with its first
     * character lower-cased, e.g. "ChooseSPValue" becomes "chooseSPValue". A key is skipped when
     * its name occurs anywhere in excludes as a substring, so excludes "statusNumber" also skips
     * "status". Values pass through Utilities.encodeLiterals before going into the value
     * attribute.
     */
    public String getFormFields(String excludes)
    {
    	String result = "";
    	Iterator iterator = info.keySet().iterator();
        while(iterator.hasNext())
        {
        	String key = (String)iterator.next();
        	String fieldName = key.substring(0,1).toLowerCase()+key.substring(1);
        	if(excludes.indexOf(fieldName)==-1)
        	{
        		result += "<input type=\"hidden\" name=\""+fieldName +"\" value=\"" + Utilities.encodeLiterals((String)info.get(key))+"\">\n";
        	}
        }
    	return result;
    }

    /**
     * Returns "" for absent keys and null values so getters and string building never see null;
     * keySet and size are unaffected, so validateInput and the persist methods still visit only
     * keys that were put.
     */
    private class NoNullHashMap extends HashMap {
        public Object get(Object key) {
            Object value = super.get(key);
            if (value == null) {
                value = "";
            }
            return value;
        }
    }

	/**
	 * Copies the controller id and package directory from the package bean into the form.
	 */
	public void loadPackageInfo(PackageInfo packageInfo) {
		this.setControllerId(packageInfo.getControllerId());
		this.setPackageDir(packageInfo.getPackageDir());
	}
	
	//validates each field present in the form and collects the error messages
	public ActionErrors validateInput(ActionMapping mappings, HttpServletRequest request)
	{
		request.getLocale();
    	ActionErrors errors = new ActionErrors();
		// A form with no entries yields no errors and skips the site protector lookup.
		if(info==null || info.size()==0) return errors;
		// Runs before the iteration, so the site fields it overwrites are the values that get
		// validated.
		loadChooseSiteProtector(request);
		// Each present key is checked by its matching Validator method, and a non-null message is
		// added under the same key; keys without a branch, such as status, statusNumber,
		// sensorUUID and ChooseSPValue, are not validated.
		Iterator iterator = info.keySet().iterator();
		while(iterator.hasNext())
		{
			String key = (String)iterator.next();
			String value = (String)info.get(key);
			if(key.equals(InstallId))
			{
				ActionMessage am = Validator.validateInstallId(value);
				if(am!=null) errors.add(InstallId, am);
			}
			else if(key.equals(ApplicationServer))
			{
				ActionMessage am = Validator.validateApplicationServer(value);
				if(am!=null) errors.add(ApplicationServer,am);
			}
			else if(key.equals(ControllerId))
			{
				ActionMessage am = Validator.validateControllerId(value);
				if(am!=null) errors.add(ControllerId,am);
			}
			else if(key.equals(CustomerName))
			{
				ActionMessage am = Validator.validateCustomerName(value);
				if(am!=null) errors.add(CustomerName,am);
			}
			else if(key.equals(CustomerEmail))
			{
				ActionMessage am = Validator.validateCustomerEmail(value);
				if(am!=null) errors.add(CustomerEmail,am);
			}
			else if(key.equals(DbFilePath))
			{
				ActionMessage am = Validator.validateDbFilePath(value);
				if(am!=null) errors.add(DbFilePath,am);
			}
			else if(key.equals(DbFileGrowth))
			{
				// Growth is checked against the allocated initial size, read directly from the
				// map, so the result does not depend on iteration order.
				ActionMessage am = Validator.validateDbFileGrowth(value,(String)info.get(DbFileSpaceAllocated));
				if(am!=null) errors.add(DbFileGrowth,am);
			}
			else if(key.equals(DbFileMaxSize))
			{
				ActionMessage am = Validator.validateDbFileMaxSize(value);
				if(am!=null) errors.add(DbFileMaxSize,am);
			}
			else if(key.equals(DbFileSpaceAllocated))
			{
				ActionMessage am = Validator.validateDbFileSpaceAllocated(value);
				if(am!=null) errors.add(DbFileSpaceAllocated,am);
			}
			else if(key.equals(DbLogGrowth))
			{
				// As for the data file, log growth is checked against the log's allocated initial
				// size read from the map.
				ActionMessage am = Validator.validateDbLogGrowth(value,(String)info.get(DbLogSpaceAllocated));
				if(am!=null) errors.add(DbLogGrowth,am);
			}
			else if(key.equals(DbLogMaxSize))
			{
				ActionMessage am = Validator.validateDbLogMaxSize(value);
				if(am!=null) errors.add(DbLogMaxSize,am);
			}
			else if(key.equals(DbLogPath))
			{
				ActionMessage am = Validator.validateDbLogPath(value);
				if(am!=null) errors.add(DbLogPath,am);
			}
			else if(key.equals(DbLogSpaceAllocated))
			{
				ActionMessage am = Validator.validateDbLogSpaceAllocated(value);
				if(am!=null) errors.add(DbLogSpaceAllocated,am);
			}
			else if(key.equals(InfoFile))
			{
				ActionMessage am = Validator.validateInfoFile(value);
				if(am!=null) errors.add(InfoFile,am);
			}
			else if(key.equals(Message))
			{
				ActionMessage am = Validator.validateMessage(value);
				if(am!=null) errors.add(Message,am);
			}
			else if(key.equals(PackageDir))
			{
				ActionMessage am = Validator.validatePackageDir(value);
				if(am!=null) errors.add(PackageDir,am);
			}
			else if(key.equals(SensorIp))
			{
				ActionMessage am = Validator.validateSensorIp(value);
				if(am!=null) errors.add(SensorIp,am);
			}
			else if(key.equals(SensorName))
			{
				ActionMessage am = Validator.validateSensorName(value);
				if(am!=null) errors.add(SensorName,am);
			}
			else if(key.equals(SensorType))
			{
				ActionMessage am = Validator.validateSensorType(value);
				if(am!=null) errors.add(SensorType,am);
			}
			else if(key.equals(SetupFile))
			{
				ActionMessage am = Validator.validateSetupFile(value);
				if(am!=null) errors.add(SetupFile,am);
			}
			else if(key.equals(SensorSetupFile))
			{
				ActionMessage am =Validator.validateSensorSetupFile(value);
				if(am!=null) errors.add(SensorSetupFile,am);
			}
			else if(key.equals(SiteName))
			{
				ActionMessage am = Validator.validateSiteName(value);
				if(am!=null) errors.add(SiteName,am);
			}
			else if(key.equals(SiteProtectorIp))
			{
				ActionMessage am = Validator.validateSiteProtectorIp(value);
				if(am!=null) errors.add(SiteProtectorIp,am);
			}
			else if(key.equals(SiteProtectorName))
			{
				ActionMessage am = Validator.validateSiteProtectorName(value);
				if(am!=null) errors.add(SiteProtectorName,am);
			}
			else if(key.equals(SqlServer))
			{
				ActionMessage  am= Validator.validateSqlServer(value);
				if(am!=null) errors.add(SqlServer,am);
			}
			else if(key.equals(Type))
			{
				ActionMessage am = Validator.validateType(value);
				if(am!=null) errors.add(Type,am);
			}
		}
		return errors;
	}
}
