package net.talvomex.rssp.failover;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;

import net.talvomex.logging.ExceptionLogger;
import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.rssp.utils.TimestampUtil;
import net.talvomex.util.Guid;
import net.talvomex.util.StringUtil;

public class FO_ExportJob extends FailoverJob {
    
    private Map parameterMap = new HashMap();
    
    protected final static String PARAMETER_START_DATE = "StartDate";
    protected final static String PARAMETER_END_DATE = "EndDate";
    
    /** prefix of data file names */
    public static final String EXPORT_FILE_PREFIX = "Failover_";   

    /** name of ExportFailoverData output text file */
    private static final String EXPORT_FAILOVER_DATA_OUT = "ExportFailOverData.out";

    /** list of failover export scripts */
    protected ArrayList <FailoverExportScript> EXPORT_SCRIPT_LIST = new ArrayList<FailoverExportScript>();
    
    // For sensors list
    private final String SENSORSLIST_UPDATE = "iss_Failover_ComponentSiteList_Update";
    private final CallableStatementOption storeManagedSensorsList = new CallableStatementOption(SENSORSLIST_UPDATE);
    
    /** list of files exported along with events, create the archive of these files*/
    private Vector exportFiles = new Vector();

    /** The user.dir in java properties. */
    private String userDir = System.getProperty("user.dir");
    /** arguments passed from console */
    private String arguments = "";

    /** flag for config data export */
    private int configStatus = 1;
    /** flag for event data export */
    private int eventStatus = 1;
    /** export data file location, argument passed from console */
    private String exportPath = userDir;
    /** start date for event export, argument passed from console */
    private String startDate;
    /** end date for event export, argument passed from console */
    private String endDate;
    
    /** map of data file name and export script for config data export */
    private Map configMap = new HashMap();
    
    /** map of data file name and export script for event data export */
    private Map eventMap = new HashMap();
    
    /** write text status to output file */
    private BufferedWriter expOut;
    /** database connection */
    private Connection conn = null;
    /** statement object */
    private Statement stmt = null;
    /** number of rows in the batch */
    private int fetchSize = 30000;
    /** total number of queries, configuring steps */
    private int totalQueries;
    /** Holds job status */
    private FailoverJobStatus jobStatus;
    /** contains units completed */
    private int unitsCompleted = 0;

    /**
     *  perform export job, loads config.properties to get the fetchsize, using
     *  fetchsize to limit the rows included in a batch instead of retriving all rows
     *  in the result set at one time.  Extracts all the arguments specified by user
     *  at the console, determine which site is executing the job, select config data,
     *  event data, version and site information from database and write all to data 
     *  files.  Then create an archive containing all the files.
     * 
     * @param job ActionJob object.
     * @return resultStatusMessage.
     */
    @Override
    public String execute(ActionJob job) {
        setActionJob(job);

        log.debug("Execute SecureSync Export job - started");

        // prepare the output file
        try {
            log.debug("Preparing output file " + userDir+"/failover/" + EXPORT_FAILOVER_DATA_OUT + " - started");
            expOut = new BufferedWriter(new FileWriter(userDir+"/failover/" + EXPORT_FAILOVER_DATA_OUT, true));
            log.debug("Preparing output file " + userDir+"/failover/" + EXPORT_FAILOVER_DATA_OUT + " - completed");
        } catch (Exception ex) {
            log.error("Error creating file " + EXPORT_FAILOVER_DATA_OUT, ex);
        }
            
        // continue to run the job
        if ((job != null) && (!StringUtil.isNullOrEmpty(job.getArguments()))){
            jobStatus = new FailoverJobStatus(job.getActionJobID());
            setArguments(job.getArguments());
    
            // during setArguments, the primary job status is determined, so checking
            // whether this job matches the site primary/secondary status is done here.
            String checkSiteError = checkIfJobMatchSite();
            if (!StringUtil.isNullOrEmpty(checkSiteError)) {
                return checkSiteError;
            }
            
            // check the file path 
            log.debug("Checking export output path - started");
            String checkPath = checkDirectory(exportPath);
            if (!StringUtil.isNullOrEmpty(checkPath)){
                log.error(checkPath);
                return checkPath;
            }
            log.debug("Checking export output path - completed");
    
            // load export scripts from database
            try {
                loadExPortScripts();
            } catch (Exception e) {
                log.error("Exception Loading export scripts from database", e);
                return e.getMessage();
            }
            
            // populate output maps
            log.debug("Populating output maps - started");
            populateOutputMaps();
            log.debug("Populating output maps - completed");
        }
                
        // load fetchsize from config.properties
        try {
            log.debug("Loading config.propertie file - started");
            File fileCurrentDir = new File(System.getProperty("user.dir"));
            File fileProperties = new File(fileCurrentDir.getParent() + File.separator + "config" + File.separator + "config.properties");
            Properties properties = new Properties();
            properties.load(new FileInputStream(fileProperties));
            Object obj = properties.getProperty("iss.failoverExport.fetchsize");
            if (obj != null) {
                // A non-numeric value throws and is caught, and fetchSize stays at its previous
                // value, 30000 by default. This load runs after the export setup, even when the
                // job had no arguments.
                fetchSize = (new Integer(obj.toString())).intValue();
            } else {
                fetchSize = 30000;
            }
            log.debug("fetchsize is set to " + fetchSize);
            log.debug("Loading config.propertie file - completed");
        } catch (Exception ex) {
            log.error("Error reading fetch size from config.properties.", ex);
        }

        // start exporting data
        String result = getEventAndConfigData();
        
        if (!StringUtil.isNullOrEmpty(result)){        	
            // jobStatus is only created when arguments were given. With a null or empty argument
            // string, this dereference fails.
            String status =  jobStatus.getProgress() + "%  completed." +  I18n.getInstance().getI18n("FO_ExportJob.JobFailed")+ " " + result;
            setActionJobResult(status);
            log.debug(status);
        } else {
            String status = I18n.getInstance().getI18n("FO_ExportJob.JobCompleted");
            setActionJobResult(status);
            log.debug(status);
        }
        
        // write EXPORT_FAILOVER_DATA_OUT file
        try {
            // A null result from getEventAndConfigData would make length() throw here. The
            // exception is caught and logged, and the output file is left unclosed.
            if (result.length() == 0){
                writeToExportOut("Export completed successfully on "+getCurrentDateAndTime(0)+".", true);
            } else {
                writeToExportOut("Export failed with errors on "+getCurrentDateAndTime(0)+". Please check SensorController log for more details.", true);
            }
            
            expOut.newLine();
            expOut.newLine();
            expOut.close();
        } catch (Exception ex) {
            log.error("Error closing file " + EXPORT_FAILOVER_DATA_OUT, ex);
        }

        return result;
    }

    public String getArguments(){
    	return arguments;
    }
    
    /**
     * extract all the export arguments from console and set appropriate values
     * to the flags and parameters.
     * 
     * @param args export arguments passed from console
     */
    private void setArguments(String args) {

        log.debug("Extracting export arguments - started");
        arguments = args;
        FO_ExportArguments expArgs = new FO_ExportArguments(args);
        configStatus = expArgs.getConfigCBStatus();
        eventStatus = expArgs.getEventCBStatus();
        exportPath = expArgs.getPath();
        // site info 0 means primary site
        setIsPrimaryJob((expArgs.getSiteInfo() == 0));
        startDate = expArgs.getStartDate();
        endDate = expArgs.getEndDate();
        parameterMap.put(PARAMETER_START_DATE, startDate);
        parameterMap.put(PARAMETER_END_DATE, endDate);
        log.debug("Export from " + (isPrimaryJob()?"Primary":"Secondary") + " site ");
        if (configStatus == 1) {
            log.debug("Config export");
        }
        if (eventStatus == 1) {
            log.debug("Event export,startDate:"+startDate+", endDate:"+endDate);
        }
        log.debug("Extracting export arguments - completed");
    }

    /**
     * select config data and event data.  For each select, create data file and write
     * the result set to the data file.
     * 
     * @return resultStatusMessage
     */
    private String getEventAndConfigData() {

        log.debug("Loading data - started");
        String strErrorMessage = "";
        if (configStatus == 1) {
            totalQueries = configFiles.size();
        }
        if (eventStatus == 1) {
            totalQueries += eventFiles.size();
        }
        log.debug("Total number of queries is " + totalQueries);
        
        //Check whether the job is Primary/Secondary and set the total units for the job.
        if (isPrimaryJob()) {
        	// Total units are the queries plus 5 fixed steps. On the primary site these are the
        	// sensor list, the version file, the site info, and two increments made around
        	// archiving.
        	jobStatus.setTotalUnits(totalQueries + 5);
        	writeToExportOut("Executing Primary Site Export on "+getCurrentDateAndTime(0)+".", false);

            log.debug("Executing primary export - started");
            //We use stored procedure, set job processing started against the job id
            theJob.setJobProcessingStarted();
            // On the primary site, a failure of the sensor list procedure aborts the export before
            // any data file is written.
            String error = storeSensorsList();
            
			if ( !StringUtil.isNullOrEmpty(error)) {
				strErrorMessage +=  error;
				abortExport();
				setActionJobResult("Error executing stored procedure "+SENSORSLIST_UPDATE+". Export aborted !");								
				return strErrorMessage;
			}			
			setActionJobResult("Successfully executed stored procedure "+SENSORSLIST_UPDATE+".");
			updateProgress(++unitsCompleted);
        } else {
            jobStatus.setTotalUnits(totalQueries + 5);
            writeToExportOut("Executing Secondary Site Export on "+getCurrentDateAndTime(0)+".", false);

            log.debug("Executing secondar export - started");
          //We use stored procedure, set job processing started against the job id
            theJob.setJobProcessingStarted();
        }
                        
        // time to set to the job, so it doesn't get flagged as timed out
        theJob.setJobProcessingStarted();
        
		// for primary site, need to create a version file in which there
        // is a new guid for config data
        String error = createVersionProps();
        strErrorMessage +=  error;
        updateProgress(++unitsCompleted);
        
        // create site info file
        error = createSiteInfo();
        strErrorMessage +=  error;
        updateProgress(++unitsCompleted);
		
        // Execute queries and create data files.
        // The data files are saved to the failover folder.
        int counter = 0;
        // export all configuration data
        if (configStatus == 1) {
            if (isPrimaryJob()) {
                writeToExportOut("Exporting configuration data...", true);
            } else {
                writeToExportOut("Exporting policies...", true);
            }
            log.debug("configFiles length = "+configFiles.size()+" and configMap length = "+configMap.size());
            for (int i = 0; i < configFiles.size(); i++) {
                counter++;
                String fileName = configFiles.get(i).toString();
             // get query string for the same file/table
                if(configMap.get(fileName)!=null){
                    // A config file with no matching script in configMap is skipped silently, but
                    // it is still counted in counter and totalQueries.
                    error = "";
                	Object object = configMap.get(fileName);                      
                	try                	
                	{                		
                		if ( object instanceof FailoverExportScript ) {                    	                    			
                			FailoverExportScript script = (FailoverExportScript)object;                    		
                			error = createDataFile(fileName, executeExportScript(script)); // Execute export stored procedure
                		} else {
                			String query = object.toString();
                			error = createDataFile(fileName, executeQuery(query));
                		}
                	}
                	catch(Exception e)
                	{
                		log.error("Exception execute export query",e);
                		error =  e.getMessage();
                	}	
                    // The first failing step deletes all prefixed data files and returns, so no
                    // partial archive is produced.
                    if (!StringUtil.isNullOrEmpty(error)) {
                        strErrorMessage +=  error;
                        abortExport();
                        setActionJobResult(" Step "+counter+" of "+totalQueries+" failed. Export aborted !");                        
                        updateProgress(++unitsCompleted);
                        return strErrorMessage;
                    } else {
                        setActionJobResult(" Step "+counter+" of "+totalQueries+" completed.");
                        updateProgress(++unitsCompleted);
                        //Set job processing started
                        theJob.setJobProcessingStarted(); 
                    }
                
                }
            }
        }
        
        // export all event data
        if (eventStatus == 1) {
            writeToExportOut("Exporting event data...", true);
            for (int j = 0; j < eventFiles.size(); j++) {
                counter++;
                String fileName = eventFiles.get(j).toString();
                // get query string for the same file/table
            	
            	Object object = eventMap.get(fileName);              
            	error = "";
                try
            	{
                	if ( object instanceof FailoverExportScript ) {
            			FailoverExportScript script = (FailoverExportScript)object;                   		
                   		error = createDataFile(fileName, executeExportScript(script)); // Execute export stored procedure
            		} else {
            			String query = object.toString();
            			 error = createDataFile(fileName, executeQuery(query));
            		}
            	}
            	catch(Exception e)
            	{
            		log.error("Exception execute export query",e);
            		error =  e.getMessage();
            	}	
                if (StringUtil.isNullOrEmpty(error)) {
                    setActionJobResult(" Step "+counter+" of "+totalQueries+" completed.");
                    updateProgress(++unitsCompleted);
                    //Set job processing started
                    theJob.setJobProcessingStarted(); 
                } else {
                    strErrorMessage +=  error;
                    abortExport();
                    setActionJobResult(" Step "+counter+" of "+totalQueries+" failed. Export aborted !");
                    updateProgress(++unitsCompleted);
                    return strErrorMessage;
                }
            }
        }
        
        // prepare for archiving
        File f = new File(userDir+"/failover");
        String[] files;

        if (log.isDebugEnabled()) {
            log.debug("Searching for failover files...");
            writeToExportOut("Searching for failover files...", true);
        }
        // Archiving picks up every .iss, .fmt, .properties and .txt file in the failover folder,
        // not only the ones created by this run. f.list() returns null if the folder is missing.
        files = f.list();
        
        for (int i=0; i<files.length; i++) {
            if (files[i].endsWith(".iss") || files[i].endsWith(".fmt") || files[i].endsWith(".properties") || files[i].endsWith(".txt")){
            		 if (log.isDebugEnabled()) {
                         log.debug("Found file " + files[i]);
                         writeToExportOut("Found file " + files[i], false);
    	             }
            	exportFiles.add(files[i]);
            }
        }

        // compress all the data files into one archive
        error = createJar(exportFiles);
        
        strErrorMessage +=  error;
        updateProgress(++unitsCompleted);
		return strErrorMessage;
    }    

    /**
	 * Does not create anything; always returns an empty string.
	 * 
	 * @return empty string
	 */
	private String createDataFile(String fileName, FailoverExportScript script ) {
		// This overload matches only arguments typed as FailoverExportScript. Every call in this
		// class passes a ResultSet and so resolves to the other overload.
		return "";
	}

    /**
     * load version information from database and write to version properties
     * file.
     * 
     * @return resultStatusMessage
     *
     */
    private String createVersionProps() {

        log.debug("Load version from database - started");
        writeToExportOut(" Creating " + VERSION, false);
        setActionJobResult(" Creating " + VERSION);

        String query = "SELECT AttributeName,AttributeValue FROM Version";
        String strErrorMessage = "";    
        
        ResultSet rs = null;
        try {
            rs = executeQuery(query);

            BufferedWriter bufWri = new BufferedWriter(new FileWriter(userDir+"/failover/" + VERSION));
            while (rs.next()) {
                String name = rs.getString(1);
                String value = rs.getString(2);
                // On a primary config export, the stored config GUID is dropped and a freshly
                // generated one is written at the end. This gives each primary config export a new
                // version identity.
                if (isPrimaryJob() && configStatus == 1 && name.equalsIgnoreCase(CONFIG_GUID)){
                	// a new config guid is written below instead
                    continue;
                }
                bufWri.write(name + "=" + value);
                bufWri.newLine();
            }
            if (configStatus == 1 && isPrimaryJob()){
                String configGuid = (new Guid()).toString();
                bufWri.write(CONFIG_GUID + "=" + configGuid);
                bufWri.newLine();
            }
            bufWri.close();
            log.debug("Load version from database - completed");

        } catch (Exception ex) {
        	ex.printStackTrace();
            log.error("Error creating " + VERSION, ex);
            strErrorMessage += "Error creating " + VERSION + " " + ex.getMessage();
            writeToExportOut("Error creating " + VERSION, false);
            return strErrorMessage;
        } finally {
			// This closes the shared connection fields opened by executeQuery.
			DAOCommon.close(rs, stmt, conn);
		}
        return strErrorMessage;
    }


    /**
     * execute different query strings and write the results as name=value lines
     * to the site info file, starting with the ApplicationServer IP address.
     * 
     * @return resultSetMessage
     */
    private String createSiteInfo() {

        String strErrorMessage = "";

        writeToExportOut(" Creating " + SITEINFO, false);
        setActionJobResult(" Creating " + SITEINFO);
        ResultSet rs = null;
        try {
            BufferedWriter bufWri = new BufferedWriter(new FileWriter(userDir+"/failover/" + SITEINFO, false));
            bufWri.write("ApplicationServer IP=" + getFailoverAgent().getIPAddress());
            bufWri.newLine();

            ArrayList queryList = new ArrayList();
            queryList.add("Select r.rolename, n.ipv4address from networkinterface n, component c, role r where "
                        + "c.networkinterfaceid = n.networkinterfaceid and c.roleid = r.roleid "
                        + "and r.roleid in (9,13)");
            // The '+' string concatenation in these queries is SQL Server syntax.
            queryList.add("Select 'ApplicationServer Name=' + name from sites where siteid = 1");
            queryList.add("Select 'Site Name=' + AttributeValue from version where AttributeName = 'SiteName'");
            queryList.add("select 'DatabaseServer Name=' + srvname from master.dbo.sysservers");
            for (int i=0; i<queryList.size(); i++) {
                String query = queryList.get(i).toString();
                rs = executeQuery(query);
                int colCount = rs.getMetaData().getColumnCount();

                while (rs.next()) {
                    // Two-column rows are written as name=value. Single-column queries already
                    // build their own "Name=value" text.
                    if (colCount == 2) {
                        bufWri.write(rs.getObject(1) + "=" + rs.getObject(2));
                    } else {
                        bufWri.write(rs.getObject(1).toString());
                    }
                    bufWri.newLine();
                }
                // Only the result set is closed per query. The stmt and conn fields are
                // overwritten by each executeQuery, so only the last pair is closed in the finally
                // block.
                DAOCommon.close(rs);
            }
            bufWri.close();
        } catch (Exception ex) {
            log.error("Error creating " + SITEINFO, ex);
            strErrorMessage += "Error creating " + SITEINFO + " " + ex.getMessage();
            writeToExportOut("Error creating " + SITEINFO, false);
            return strErrorMessage;
        } finally {
        	DAOCommon.close(stmt, conn);
        }
        
        return strErrorMessage;
    }

    /**
	 * Constructs a string in the format "(?,?...)" with the specified number of '?'
	 * 
	 * @param num
	 *            Number of '?'
	 * @return String
	 */
	private String constructParameterList(int num) {
		if (num <= 0) {
			return "";
		}
		StringBuffer sb = new StringBuffer("(");
		// Commas go only between markers. For example, num 3 gives "(?,?,?)", and num 0 or less
		// gives an empty string with no parentheses.
		while (num > 0) {
			sb.append("?"); //$NON-NLS-1$
			if (--num > 0) {
				sb.append(","); //$NON-NLS-1$
			}
		}
		sb.append(")"); //$NON-NLS-1$
		return sb.toString();
	}


	/**
	 * Sets appropriate values to parameters
	 * 
	 * @param cstmt CallableStatement instance
	 * @param script Export script to be executed
	 * @throws SQLException
	 */
	private void setParameterValue(CallableStatement cstmt, FailoverExportScript script) throws SQLException {
		StringTokenizer st = new StringTokenizer(script.getParameters(), ",");		
		int index = 1;
		while (st.hasMoreTokens()) {
			String param = st.nextToken();
			// A token that is a known key (StartDate or EndDate) is replaced by the console date.
			// Any other token is bound literally as the parameter value. Token order must match
			// the procedure's parameter order.
			cstmt.setString(index, (parameterMap.containsKey(param)?(String)parameterMap.get(param):param));
			index++;
		}
	}

    
    /**
	 * Executes an export stored procedure.<p/> Returns ResultSet object
	 * 
	 * @param script Export script to be executed
	 * @return ResultSet
	 * @throws EntityNotFoundException
	 * @throws DataAccessException
	 */
	private ResultSet executeExportScript(FailoverExportScript script) throws DataAccessException, EntityNotFoundException {
		log.debug("Executing stored procedure:"+script.getProcedureName() + " - started");
		ResultSet rs = null;
		String parameters = script.getParameters();
		int numberOfParameters = 0;
		if (!StringUtil.isNullOrEmpty(parameters)) {
			StringTokenizer st = new StringTokenizer(parameters, ",");
			numberOfParameters = st.countTokens();
		}
		try {
			conn = DBSManager.getConnection();
			// The call escape gets one "?" for each comma-separated parameter token. For example,
			// "StartDate,EndDate" gives "{ call proc(?,?) }".
			String procedure = "{ call " + script.getProcedureName() + constructParameterList(numberOfParameters) + " }";
			stmt = conn.prepareCall(procedure);
			if (numberOfParameters > 0) {
				setParameterValue((CallableStatement)stmt, script);
			}
			// Each field may be at most 50 MiB, and fetchSize controls how many rows come back per
			// round trip instead of the whole result at once.
			stmt.setMaxFieldSize(50 * 1024 * 1024);
			stmt.setFetchSize(fetchSize);
			rs = ((CallableStatement)stmt).executeQuery();
			log.debug("Executing stored procedure:"+script.getProcedureName() + " - completed");

			return rs;
		} catch (SQLException sqle) {
			// Error code 13000 is turned into EntityNotFoundException. Every other SQL error is
			// wrapped as a DataAccessException.
			if(sqle.getErrorCode() == 13000) {
				throw new EntityNotFoundException(script.getProcedureName(), Collections.EMPTY_LIST);
			}							
			DAOCommon.handleSQLException(sqle);
			throw new DataAccessException(new LocalizedMessage("sqlException", new Integer(sqle.getErrorCode()), sqle.getMessage()), sqle);
		} catch (Exception e) {
			DAOCommon.handleUnknownException(e);
			ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
			throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
		} 
	}
    
    /**
     * create data file from the result set.
     * 
     * @param fileName required for determine the filesize limit
     * @param rs ResultSet
     * @return resultSetMessage
     */
    private String createDataFile(String fileName, ResultSet rs) {

        String strErrorMessage = "";
                
        log.debug("Create data file " + fileName + FILE_EXTENSION + " - started");
        writeToExportOut("Creating data file " + fileName + FILE_EXTENSION, false);
        
        // handling very large file size by spliting into smaller size file
        long fileSize = 0;
        long checkSize = 0;
        long maxSize = 2147483648L;
        // The headroom comes from a substring match on the lowercased file name, so any table
        // whose name contains "binarydata" or "sensordata" gets it. Every other table gets no
        // headroom.
        if (fileName.toLowerCase().indexOf("binarydata") != -1) {
            checkSize = 1024 * 1024 * 50;
        } else if (fileName.toLowerCase().indexOf("sensordata") != -1) {
            checkSize = 1024 * 1024;
        }
        int nextName = 1;
        String fullName = userDir+"/failover/" + fileName + FILE_EXTENSION;
        try {
            // create file
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(fullName));
            int rows = 0;
            ResultSetMetaData metaData = rs.getMetaData();
            int numColumns = metaData.getColumnCount(); 

            while (rs.next()) {
                for (int j = 1; j <= numColumns; j++) {
                     Object obj = rs.getObject(j);
                     // A null column writes nothing, but its separator still follows, so column
                     // positions are kept.
                     if (obj != null) {
                         if (obj instanceof java.lang.Boolean) {
                             bufferedWriter.write(((Boolean)obj).booleanValue()?"1":"0");
                             ++fileSize;
                         } else if (obj instanceof java.sql.Blob) {
                             Blob blob = (Blob)obj;
                             // The blob length is cast to int and read in one call, so the whole
                             // value is held in memory. A length above Integer.MAX_VALUE would
                             // overflow the cast.
                             int blobLength = (int)blob.length();
                             byte[] array = blob.getBytes(1, blobLength);
                             for (int x = 0; x < array.length; x++) {
                                 // Each byte is written as two uppercase hex digits, so the byte
                                 // 0x0A becomes "0A". The data file therefore grows by two
                                 // characters per byte.
                                 String hex = Integer.toHexString(0xFF & array[x]);
                                 if (hex.length() == 1) {
                                     hex = "0" + hex;
                                 }
                                 bufferedWriter.write(hex.toUpperCase());
                                 fileSize += hex.length();
                             }
                         } else if (obj instanceof byte[]) {
                             byte[] array = (byte[])obj;
                             for (int x = 0; x < array.length; x++) {
                                 String hex = Integer.toHexString(0xFF & array[x]);
                                 if (hex.length() == 1) {
                                     hex = "0" + hex;
                                 }
                                 bufferedWriter.write(hex.toUpperCase());
                                 fileSize += hex.length();
                             }
                         } else if (obj instanceof java.sql.Timestamp) {
                        	 // use GMT formatter for consistence                        	 
                        	 Timestamp timestamp = TimestampUtil.getTimestamp(rs, j);

                        	 // Timestamps are re-read through TimestampUtil and formatted in GMT.
                        	 // This keeps exported times independent of the server's default zone.
                        	 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        	 dateFormat.setTimeZone(DateTime.GMT);
                        	 Calendar cal = new GregorianCalendar();
                        	 cal.setTimeInMillis(timestamp.getTime());
                        	 String timeString = dateFormat.format(cal.getTime());
                        	 bufferedWriter.write(timeString);
                        	 fileSize += timeString.length();
                         } else if (obj instanceof Clob) {
                             Clob clob = (Clob)obj;
                             long length = clob.length();

                             if(length == 0){  
                            	 String str = "";
                            	 bufferedWriter.write(str);
                            	 fileSize += str.length();
                             }else{
                            	 int BUFFER_SIZE = 65536;
                            	 String str;
                            	 // The CLOB is read in chunks of at most 64K characters.
                            	 // getSubString is 1-based, so startIndex 0 reads from position 1.
                            	 // For a length of 150000, the chunks are 65536, 65536 and 18928.
                            	 for(long startIndex = 0; (length - startIndex) > 0; startIndex += str.length()){
                            		 long available = length - startIndex;
                            		 int chunkSize = (BUFFER_SIZE <= available)?BUFFER_SIZE:(int)available;

                            		 str = clob.getSubString(startIndex + 1, chunkSize);

                            		 bufferedWriter.write(str);
                            		 fileSize += str.length();
                            	 }
                             }
                         } else {
                             String str = obj.toString();
                             bufferedWriter.write(str);
                             fileSize += str.length();
                         }
                     }
                     // column delimiter
                     if (j < numColumns) {
                        // These tables use the longer column separator, counted as 3 characters,
                        // where other tables use COLUMN_SEPARATOR, counted as 2. The counts added
                        // to fileSize must stay in step with the separator constants.
                        if (fileName.equalsIgnoreCase(ACTION_DETAILS)
                        	|| fileName.startsWith(SENSOR_DATA_AVP)
                        	|| fileName.equalsIgnoreCase(REPORT_PARAMETER)
                        	|| fileName.equalsIgnoreCase("Failover_AnalysisDataExportSchedule"))
                        {
                           bufferedWriter.write(ACTION_DETAILS_COLUMN_SEPARATOR);
                           fileSize += 3;
                        }
                        else
                        {
                            bufferedWriter.write(COLUMN_SEPARATOR);
                            fileSize += 2;
                        } 
                     }
                 }
                 bufferedWriter.write(ROW_SEPARATOR);// row delimiter
                 bufferedWriter.newLine(); // line delimiter
                 // The 6 counted here stands for the row separator together with the line break.
                 // It only approximates the bytes written, so the 2 GiB limit is a character
                 // estimate.
                 fileSize += 6;
                 rows++;
                 
                 // A new part file starts once the running size plus the per-table headroom
                 // reaches 2 GiB (2147483648). With checkSize of 50 MiB for binary data, a part
                 // rolls over near 2048 - 50 = 1998 MiB; other tables, with checkSize 0, roll over
                 // at the full 2 GiB. The check runs only after a whole row, so one row is never
                 // split across two parts.
                 if (fileSize+checkSize >= maxSize){
                    if (bufferedWriter != null) bufferedWriter.close();
                    // Part names append a counter to the base name, so Failover_X.iss is followed
                    // by Failover_X1.iss, Failover_X2.iss and so on. Because nextName is not reset
                    // within one call, numbering stays monotonic.
                    fullName = userDir+"/failover/"  + fileName + nextName + FILE_EXTENSION;
                    bufferedWriter = new BufferedWriter(new FileWriter(fullName));
                    fileSize = 0;
                    nextName++;
                 }
                 
                 //Set job processing started for every processed row.
                 theJob.setJobProcessingStarted();
            }
            if (bufferedWriter != null) bufferedWriter.close();
            writeToExportOut("Number of rows exported: " + rows, false);
            log.debug("Number of rows exported: " + rows);
            log.debug("Create data file " + fullName + " - completed");
        } catch (Exception ex) {
            log.error("Error creating data file " + fullName, ex);
            strErrorMessage += "Error creating data file " + fullName + "." + ex.getMessage();
            writeToExportOut("Error creating data file " + fullName + ".", false);
            return strErrorMessage;
        } finally{
				// The connection and statement closed here are the instance fields set by the most
				// recent executeQuery or executeExportScript call. They must therefore still refer
				// to the statement that produced rs.
				DAOCommon.close(rs, stmt, conn);
		}
   
        return strErrorMessage;
    }

    /**
     * Executes the stored procedure to store connected and loaded sensors list in the database.
     * 
     */
	private String storeSensorsList() {
		log.debug("StoreSensorList - started");
		String strErrorMessage ="";
		writeToExportOut("Executing stored procdeure " + SENSORSLIST_UPDATE + ".", true);
		synchronized (storeManagedSensorsList) {
			try {
				//Execute the stored procedure
				try {
					log.debug("Executing Stored Procedure " + SENSORSLIST_UPDATE);
					DBAccessManager.executeUpdate(storeManagedSensorsList);
					log.debug("Executing Stored Procedure " + SENSORSLIST_UPDATE + " - completed");
					writeToExportOut("Stored procedure " + SENSORSLIST_UPDATE + " executed successfully.", true);					
					log.debug("StoreSensorList - completed");
				} catch (Exception ex) {
					strErrorMessage = "Exception executing the stored procedure " + SENSORSLIST_UPDATE +"."+ ex.getMessage();
					log.error(" Error executing the stored procedure " + SENSORSLIST_UPDATE +".",ex);
					writeToExportOut("Error executing stored procdeure " + SENSORSLIST_UPDATE + " !", true);
				}
			} finally {
				// Returning from finally means any exception thrown in this block is discarded,
				// and the caller sees only the message string.
				return strErrorMessage;
			}
		}
	}


    /**
     * create compress archive from the data files using the vector list.
     * data files will be deleted after they are compressed, no duplicate file is
     * kept on disk.
     * 
     * @param evtAndConfigFiles vector containing all data files
     * @return resultStatusMessage
     */
    private String createJar(Vector evtAndConfigFiles) {

        log.debug("Creating archieve - started");

        String strErrorMessage = "";
        writeToExportOut("Creating archive...", true);
        setActionJobResult("Creating archive...");
        try {
            final int BUFFER = 2048;
            byte data[] = new byte[BUFFER];
            int size = evtAndConfigFiles.size();
            BufferedInputStream inStream = null;
            String dateAndTime = getCurrentDateAndTime(1);
            String site;
            if (isPrimaryJob()) {
                site = "Primary";
            } else {
                site = "Secondary";
            }
            // The archive name includes the site and a minute-resolution timestamp, as in
            // FailoverArchive_Primary_20240101_1200.jar. Two exports from the same site within one
            // minute target the same name.
            FileOutputStream foStream = new FileOutputStream(exportPath +"\\FailoverArchive_" + site + "_" + dateAndTime + ".jar");
            writeToExportOut("Adding files to archive " + exportPath +"\\FailoverArchive_" + site + "_" + dateAndTime + ".jar", true);
            log.debug("Adding files to archive " + exportPath +"\\FailoverArchive_" + site + "_" + dateAndTime + ".jar");
            
            CheckedOutputStream checksum = new CheckedOutputStream(foStream, new Adler32());
            JarOutputStream jarStream = new JarOutputStream(new BufferedOutputStream(checksum));

          //Set job processing started
            theJob.setJobProcessingStarted();
            // loop through files vector
            for (int i = 0; i < size; i++) {
                String fileName = evtAndConfigFiles.get(i).toString();
                FileInputStream fiStream = new FileInputStream(userDir+"/failover/" + fileName);
                inStream = new BufferedInputStream(fiStream, BUFFER);
                JarEntry entry = new JarEntry(fileName);
                log.debug("Adding file " + fileName);
                writeToExportOut("Adding file " + fileName + " to failover archive", false);
                jarStream.putNextEntry(entry);
                int count;
                while ((count = inStream.read(data, 0, BUFFER)) != -1) {
                    jarStream.write(data, 0, count);
                }
                inStream.close();
              //Set job processing started
                theJob.setJobProcessingStarted();
            }
            
            jarStream.close();
            
            if (log.isDebugEnabled()) {
                log.debug("Checksum: " + checksum.getChecksum().getValue());
            }
            
            if (log.isDebugEnabled()) {
                log.debug("Creating archieve - completed");
            }

        } catch (IOException e) {
            log.error("Error creating archive.", e);

            strErrorMessage += "IOException creating archive." + e.getMessage();
            writeToExportOut("Error creating failover archive!", true);
        } finally{
            // Data files are deleted whether or not archiving succeeded. The finally return also
            // replaces any exception that was not an IOException with the message collected so
            // far.
            deleteDataFiles();
            updateProgress(++unitsCompleted);
            return strErrorMessage;
        }
    }
    
    /**
     * delete all the data files under the failover folder of user.dir.
     */
    private void deleteDataFiles() {
        File f = new File(userDir+"/failover");
        if (log.isDebugEnabled()) {
            log.debug("Deleting data files from failover folder - started");
            writeToExportOut("Deleting temp data files from the failover folder", true);
        }
        File[] files = f.listFiles();
        for (int i=0; i<files.length; i++) {
            // Only files with the Failover_ prefix are deleted. The version, site info and other
            // archived files stay on disk.
            if (files[i].getName().startsWith(EXPORT_FILE_PREFIX)) {
                if (log.isDebugEnabled()) {
                    log.debug("Deleting file " + files[i].getName());
                    writeToExportOut("Deleting file " + files[i].getName(), false);
                }
                files[i].delete();
            }
        }
        log.debug("Deleting data files from failover folder - completed");
    }
    
    /**
     * write text to output text file.
     * 
     * @param msg text to be written to file
     * @param nextLine
     */
    private void writeToExportOut(String msg, boolean nextLine) {
        try {
            // Every message begins on a fresh line, plus a blank line when nextLine is true.
            // expOut must already be open: if opening it failed, each call is logged as an error
            // and skipped.
            expOut.newLine();
            if (nextLine) {
                expOut.newLine();
            }
            expOut.write(msg);
        } catch (Exception ex){
            log.error("Error writing to " + EXPORT_FAILOVER_DATA_OUT, ex);
        }
    }
    
    /**
     * format and return current date and time.
     * 
     * fmt=0: short date and time format of the default locale
     * any other value: "yyyyMMdd_HHmm"
     * 
     * @param fmt format selector.
     * @return dateAndTime
     */
    private String getCurrentDateAndTime(int fmt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm");
        if (fmt == 0) {
            // Format 0 uses the locale's short date-time, used for log text. Any other value gives
            // "yyyyMMdd_HHmm", which is safe to use in file names.
            sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        }
        String dateAndTime = sdf.format(new Date());
        return dateAndTime;
    }
    
    /**
     * executes SQL and returns a ResultSet object.
     * 
     * @param query a SQL statement to be sent to the database, typically a static SQL
     *  SELECT statement.
     * @return ResultSet a table of data generated by this Statement object.
     */
    public ResultSet executeQuery(String query) throws EntityNotFoundException, DataAccessException {
        log.debug("Executing query:" + query + " - started");
        ResultSet rs = null;

        try {
            conn = DBSManager.getConnection();
            stmt = conn.createStatement();
            stmt.setMaxFieldSize(50 * 1024 * 1024);
            stmt.setFetchSize(fetchSize);
            rs = stmt.executeQuery(query);
            log.debug("Executing query:" + query + " - completed");

            return rs;
        
        } catch (SQLException sqle) {
            if(sqle.getErrorCode() == 13000) {
                throw new EntityNotFoundException(query, Collections.EMPTY_LIST);
            }                           
            DAOCommon.handleSQLException(sqle);
            throw new DataAccessException(new LocalizedMessage("sqlException", new Integer(sqle.getErrorCode()), sqle.getMessage()), sqle);
        } catch (Exception e) {
            DAOCommon.handleUnknownException(e);
            ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
            throw new DataAccessException(new LocalizedMessage("unrecognizedException", e.getMessage()), e);
        } 
    }
    
    /**
     * clean up files created during the aborted export job.
     */
    private void abortExport() {
        deleteDataFiles();
        writeToExportOut("Export aborted on "+getCurrentDateAndTime(0)+".", true);
        log.error("Export job aborted");
    }
    
    /**
     * update progress of the job.
     * 
     * @param completedUnits units of job completed.
     */
    private void updateProgress(int completedUnits){
        jobStatus.updateCompletedUnits(completedUnits);
        setActionJobProgress(jobStatus);
    }
    
    /**
     * Checking if the given export path is valid.
     * 
     * @param strPath export path.
     * @return error message if not a valid path.
     */
    public static String checkDirectory(String strPath){
        // An empty path, a regular file, or a read-only directory each return a localized message.
        // A usable directory returns an empty string.
        File f = new File(strPath);
        if (!f.exists()) {
            return I18n.getInstance().getI18n("FailoverJob.checkPath.notExist");
        }
        if (f.isFile()) {
            return I18n.getInstance().getI18n("FailoverJob.checkPath.notDirectory");
        }
        if (!f.canWrite()) {
            return I18n.getInstance().getI18n("FailoverJob.checkPath.cannotWrite");
        }
        return "";
    }
    
    public static final String QUERY_LOAD_EXPORT_SCRIPTS = 
    	"{ call iss_Failover_Export_FailoverExportConfig_Get(?,?) }";
    
    /**
     * Load failover export scripts from database and save to <code> ArrayList </code>
     * 
     * @exception SQLException 
     */
    private void loadExPortScripts() throws SQLException {
	   	 log.debug("Loading failover export scripts from database - started");
		 Connection conn = null;
		 CallableStatement stmt = null;
		 ResultSet rs = null;
		 
		 try {
		  	conn = DBSManager.getConnection();
		  	stmt = conn.prepareCall(QUERY_LOAD_EXPORT_SCRIPTS);
		  	
		  	// site mode: 1 = primary, 2 = secondary
		  	int siteMode = isPrimaryJob() ? 1 : 2;
		  	// config type: 0 = all scripts, 1 = config only, 2 = event only
		  	int configType = 0;
		  	
		  	// When config export is off, only event scripts are requested. When event export is
		  	// off, only config scripts are requested. When both are on, a NULL type requests all
		  	// scripts.
		  	if (configStatus != 1) {
		   	  configType = 2;
		  	} else if (eventStatus != 1) {
		  		configType = 1;
		  	}
		  	        
          stmt.setInt( 1, siteMode );
       
          if (configType == 0)
          {
              stmt.setNull( 2, Types.INTEGER);
          }
          else
          {
              stmt.setInt( 2, configType );
          }

          rs = stmt.executeQuery();
          
          // Clearing the list keeps a rerun on the same instance from adding the scripts a second
          // time.
          if ( !EXPORT_SCRIPT_LIST.isEmpty() ) EXPORT_SCRIPT_LIST.clear();
          
          while (rs.next()) {
          	int type = rs.getInt(1);
          	String tableName = rs.getString(2);
          	String procedureName = rs.getString(3);
          	String parameters = rs.getString(4);
          	int site = rs.getInt(5);
          	
          	EXPORT_SCRIPT_LIST.add(new FailoverExportScript(type, tableName, procedureName, parameters, site));
          }
          
          log.debug("Loading failover export scripts from database - completed");
          
		 } finally {
		 	  DAOCommon.close(rs,stmt,conn);
		 }
    }
    
    /**
     * Adds elements to the output lists 
     */
    private void populateOutputMaps() {
    	
    	if ((EXPORT_SCRIPT_LIST == null) || EXPORT_SCRIPT_LIST.isEmpty())
    	return;
    	
    	for (int i=0; i < EXPORT_SCRIPT_LIST.size(); i++) {
    		FailoverExportScript script = EXPORT_SCRIPT_LIST.get(i);
    		// The file key is the Failover_ prefix plus the table name. That prefix is what
    		// deleteDataFiles later matches on, so data files without it survive cleanup.
    		String key = EXPORT_FILE_PREFIX + script.getTableName();
    			
    		// A script may be both a config and an event script, in which case it lands in both
    		// lists and is exported twice.
    		if (script.isConfigScript()) {
    			configFiles.add(key);
    			configMap.put(key, script);
    		}
    		
    		if (script.isEventScript()) {
    			eventFiles.add(key);
    			eventMap.put(key, script);
    		}
    	}
    }    
}
