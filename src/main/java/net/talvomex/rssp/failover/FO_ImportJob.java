/*
 * Runs a failover site import: it reads the job's argument string to decide the site role and
 * which data to load, picks the newest matching archive in the import path, unpacks it there and
 * checks version attributes against the Version table. It then calls a stored procedure to load
 * the data and finally records the archive's config GUID. Control runs execute → extractArchive →
 * insertEventAndConfigData (which calls versionCheck and executeUpdate), with deleteTempFiles in a
 * finally block and updateConfigGuid last. All steps share the impOut writer, so execute must open
 * it before any writeToImportOut call. versionCheck fills the two GUID fields that later steps
 * compare and store.
 */
package net.talvomex.rssp.failover;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.SocketTimeoutException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import net.talvomex.logging.ExceptionLogger;
import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.db.CallableStatementArgument;
import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.FailoverJobStatus;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.util.StringUtil;

/**
 * This class is in charge of import job on both primary and secondary sites.
 * 
 */
public class FO_ImportJob extends FailoverJob
{
	/**
	 * Matched case-insensitively against the whole entry name; a hit marks that the archive
	 * carries policy (config) data.
	 */
	public static final String POLICY_IMPORT_CHECK_FILENAME = "Failover_BinaryData.iss";
	/**
	 * Used as a case-sensitive prefix, so any entry whose name begins with this marks that event
	 * data is present.
	 */
	public static final String EVENT_IMPORT_CHECK_FILENAME = "Failover_SensorData";

	/**
	 * Set during extraction and read by insertEventAndConfigData to refuse an import whose
	 * selected data type is absent from the archive.
	 */
	private boolean m_bPolicyFileFound = false;
	private boolean m_bEventFileFound = false;
	/**
	 * Name of the chosen archive, kept only for error messages.
	 */
	private String m_strImportJarFilename = "";

	private final String IMPORT_FAILOVER_DATA = "iss_Failover_Site_Import";
	private static final String IMPORT_FAILOVER_DATA_OUT = "ImportFailOverData.out";
	
	/**
	 * A single statement option per instance; insertEventAndConfigData fills its arguments and
	 * runs it while holding this object's lock.
	 */
	private final CallableStatementOption importEventConfigData = new CallableStatementOption(IMPORT_FAILOVER_DATA);
	private String userDir = System.getProperty("user.dir");
	private String arguments = "";
	/**
	 * 1 means the config part of the import is selected; setArguments overwrites the default from
	 * the job arguments.
	 */
	private int configStatus = 1;
	private int eventStatus = 1;
	/**
	 * Stays at user.dir unless the job arguments supply a path.
	 */
	private String importPath = userDir;
	private BufferedWriter impOut;
	private FailoverJobStatus jobStatus;
	/**
	 * Progress counter toward the four total units. On success it is bumped after extraction,
	 * after the pre-checks in insertEventAndConfigData, in extractArchive's finally block, and
	 * once more in execute, reaching 4 of 4.
	 */
	private int unitsCompleted = 0;
	/**
	 * Both GUIDs are filled by versionCheck, then compared in insertEventAndConfigData; the jar
	 * value is stored by updateConfigGuid.
	 */
	private String configGuidFromJarFile = "";
	private String configGuidInTable = "";
	

	/**
	 * Parse the arguments and unpack the archive file, insert config and event
	 * data into database.
	 */
	public String execute(ActionJob job)
	{
		// Stored first so that every later setActionJobResult and progress update targets this
		// job.
		setActionJob(job);
		log.debug("Execute SecureSync Impport job - started");
		
		String result = "";
		
		// Create ImportFailOverData.out file.
		try
		{
			log.debug("Ccreating file " + IMPORT_FAILOVER_DATA_OUT + " - started");
			
			// Opened in append mode, so each run adds to the same file. If opening fails, impOut
			// stays null and each writeToImportOut call only logs its own error.
			impOut = new BufferedWriter(
					new FileWriter(userDir + "/" + "failover" + "/" + IMPORT_FAILOVER_DATA_OUT, true));
			
			log.debug("Ccreating file " + IMPORT_FAILOVER_DATA_OUT + " - completed");
		}
		catch(Exception ex)
		{
			log.error("Error creating file " + IMPORT_FAILOVER_DATA_OUT, ex);
		}

		// handle ActionJob if any
		if( job != null && !StringUtil.isNullOrEmpty(job.getArguments()) )
		{
			// jobStatus is created only here, from a job that has arguments.
			jobStatus = new FailoverJobStatus(job.getActionJobID());
			jobStatus.setActionType(CommandConstants.FO_IMPORT);			
			
			// Set the path and checkbox settings
			setArguments(job.getArguments());
			
			// stop if the job doesn't match the current site
			String checkSiteError = checkIfJobMatchSite();
			
			// A non-empty message from the site check ends the job before any archive work.
			if( !StringUtil.isNullOrEmpty(checkSiteError) )
			{
				return checkSiteError;
			}
		}
	
		// Set the total number of operations for this job
		jobStatus.setTotalUnits(4);
		
		// Flag a secondary config import in progress; cleared when the job ends.
		if (isSecondarySite() && isSecondaryJob() && configStatus == 1)
		{
			CCEngine.setIsProcessingSecondaryConfigImportJob(true);
		}
		
                try {
			result = extractArchive();

                        if (StringUtil.isNullOrEmpty(result)) {
                            // Runs only if extraction and the import succeeded; it stores the GUID
                            // that versionCheck read from the archive's version file.
                            result = updateConfigGuid(configGuidFromJarFile);
                        }


			if( !StringUtil.isNullOrEmpty(result) )
			{
				setActionJobResult(I18n.getInstance().getI18n("FO_ImportJob.JobFailed") + " " + result);
				log.error(I18n.getInstance().getI18n("FO_ImportJob.JobFailed") + " " + result);
			} else {
				setActionJobResult(I18n.getInstance().getI18n("FO_ImportJob.JobCompleted"));
				log.debug(I18n.getInstance().getI18n("FO_ImportJob.JobCompleted"));
				jobStatus.setJobCompleted(true);
				// Fourth and last unit, reached only on success.
				updateProgress(++unitsCompleted);
			}
			
			// Same test as the empty-result branch above, repeated to pick the closing line for
			// the output file.
			if(result.length() == 0)
			{
				writeToImportOut("Import completed successfully on " + getCurrentDateAndTime() + ".", true);
				
				if (isSecondaryJob())
				{
					// Only a secondary-site job refreshes the engine's component list after
					// import.
					CCEngine.getInstance().updateIssComponentVectorAfterFailoverImport();
				}
			}
			else
			{
				writeToImportOut("Import completed with errors on " + getCurrentDateAndTime() + ". Please check sensor controller log for more details.", true);
			}
			 
			// Two blank lines separate this run from the next one appended to the same file.
			impOut.newLine();
			impOut.newLine();
			impOut.close();
		} catch (Throwable ex) {
                log.error("Error closing file " + IMPORT_FAILOVER_DATA_OUT, ex);
		} finally {
			// Cleared whether or not it was set above, and even if an exception escaped.
			CCEngine.setIsProcessingSecondaryConfigImportJob(false);
		}

		return result;
	}

    /**
     * Writes the given GUID under the CONFIG_GUID attribute through iss_UpdateVersion. Returns the
     * SQL error message on failure or an empty string on success; the statement and connection are
     * closed in finally either way.
     */
    private String updateConfigGuid(String guid) {
        String result = "";
        Connection conn = null;
        CallableStatement cstmt = null;
        try {
            String strStoredProcedure = "{ call iss_UpdateVersion (?,?) }";
            conn = DBSManager.getConnection();
            cstmt = conn.prepareCall(strStoredProcedure);
            cstmt.setString(1, CONFIG_GUID);
            cstmt.setString(2, guid);
            cstmt.executeUpdate();
        } catch (SQLException e) {
            result = e.getMessage();
        } finally {
            DAOCommon.close(cstmt, conn);
        }
        return result;
    }
    
	/**
	 * Return the argumnets of the import job.
	 */
	public String getArguments()
	{
		return arguments;
	}
	   
	/**
	 * Set the arguments of the import job.
	 */
	private void setArguments(String args)
	{
		arguments = args;
	
		// Get the path and checkbox settings information.
		FO_ImportArguments impArgs = new FO_ImportArguments(args);
		
		this.configStatus = impArgs.getConfigCBStatus();
		this.eventStatus = impArgs.getEventCBStatus();
		this.importPath = impArgs.getPath();
		setIsPrimaryJob(impArgs.getSiteInfo() == 0);		
	}


   /**
     * This method is used to uncompress the jar file.
     */
	private String extractArchive()
	{
		log.debug("extractArchive - started");
		String strErrorMessage = "";
		
		try
		{
			int BUFFER = 2048;
			FileInputStream fInStream;
			JarInputStream zInStream; 
			JarEntry entry;
			BufferedOutputStream bOutStream = null;
	
			File f = new File(importPath);
			String latestJar = "";
			long lastModified = 0;
	
			// File.list returns null when the path is not a directory or cannot be read, which the
			// check below treats like an empty folder.
			String[] files = f.list();
			
			log.debug("Extracting files from archiver ... " + importPath);
			setActionJobResult("Extracting files from archive...");
                        if (files == null || files.length == 0)
                        {
                            strErrorMessage = "No file found under the import path '" + importPath + "'. Please check if the import path is correct.";
                            log.error(strErrorMessage);
                            log.debug("extractArchive - completed");
                            return strErrorMessage;
                        }
	
			String site;
			
			// Each site imports the other site's archive. For a primary job,
			// "FailoverArchive_Secondary_x.jar" lowercases to a name containing
			// "failoverarchive_secondary" and so matches.
			if( isPrimaryJob() )
			{
				site = "secondary";
				writeToImportOut("Executing Primary Site Import on "+ getCurrentDateAndTime() + ".", false);
			}
			else
			{
				site = "primary";
				writeToImportOut("Executing Secondary Site Import on "+ getCurrentDateAndTime() + ".", false);
			}

			// Select the latest archive file to perform import.
			for(int i = 0; i < files.length; i++)
			{
				// Substring match on the lowercased name. The newest lastModified wins, and on a
				// tie the strict > keeps the file listed first.
				if( files[i].toLowerCase().indexOf("failoverarchive_" + site) != -1 )
				{
					File file = new File(importPath + "/" + files[i]);
					if(file.lastModified() > lastModified)
					{
						lastModified = file.lastModified();
						latestJar = files[i];
					}				
				}		
			}
	
			// Failover archive can not be found.
			if( StringUtil.isNullOrEmpty(latestJar) )
			{
				strErrorMessage += "Failover archive not found";
                log.error("Failover archive not found");
                writeToImportOut("Failover archive not found", false);
				return strErrorMessage;
			}
			
			writeToImportOut("The latest failover archive is " + latestJar + ".", true);
			log.debug("The latest failover archive is " + latestJar + ".");

			m_strImportJarFilename = latestJar;
			fInStream = new FileInputStream(importPath + "/" + latestJar);
			// The Adler32 checksum covers the archive bytes as they are read; it is only reported
			// in the debug log.
			CheckedInputStream checksum = new CheckedInputStream(fInStream, new Adler32());
			zInStream = new JarInputStream(new BufferedInputStream(checksum));
			
			// The canonical path plus a trailing separator keeps a sibling such as /data/imp2 from
			// passing a prefix test meant for /data/imp.
			String importDir = new File(importPath).getCanonicalPath() + File.separator;
			
			theJob.setJobProcessingStarted();
			while( (entry = zInStream.getNextJarEntry()) != null)
			{
				if (log.isDebugEnabled()) { log.debug("Extracting " + entry); }
				
				writeToImportOut("Extracting " + entry, false);

				if (!m_bPolicyFileFound && POLICY_IMPORT_CHECK_FILENAME.equalsIgnoreCase(entry.getName()))
				{
					m_bPolicyFileFound = true;
				}

				if (!m_bEventFileFound && entry.getName().startsWith(EVENT_IMPORT_CHECK_FILENAME))
				{
					m_bEventFileFound = true;
				}

				// Never write an entry outside the import path.
				if (!new File(importPath + "/" + entry.getName()).getCanonicalPath().startsWith(importDir))
				{
					log.error("Skipping archive entry outside the import path: " + entry.getName());
					continue;
				}

				int count;
				byte[] data = new byte[BUFFER];

				// Entries are written under importPath using their archive name, overwriting any
				// existing file of that name.
				FileOutputStream fos = new FileOutputStream(importPath + "/" + entry.getName());
				bOutStream = new BufferedOutputStream(fos, BUFFER);

				// Reading stops at -1, which JarInputStream returns at the end of the current
				// entry, not of the whole archive.
				while( (count = zInStream.read(data, 0, BUFFER)) != -1)
				{
					bOutStream.write(data, 0, count);
				}

				bOutStream.flush();
				bOutStream.close();
				// Marks activity again after each entry so that long extractions still show
				// progress on the job.
				theJob.setJobProcessingStarted();
			}
		
			zInStream.close();
			if (log.isDebugEnabled()) { log.debug("Checksum:" +checksum.getChecksum().getValue()); }

			// First progress unit, counted once extraction has finished.
			updateProgress(++unitsCompleted);
			strErrorMessage = insertEventAndConfigData();
			
			log.debug("extractArchive - completed");
		}
		catch(Throwable e)
		{
			// Catches any Throwable from extraction or from the import step, and returns the
			// exception text as the job error.
			strErrorMessage = "Error extracting from the failover archive." + e.getMessage();
			log.error("Error extracting from the failover archive.", e);
			writeToImportOut("Error extracting from the failover archive", true);
		}
		finally
		{
			// Runs on every exit path, so the unpacked files are removed even after an error.
			deleteTempFiles();
			updateProgress(++unitsCompleted);
		}

		return strErrorMessage;
	}

	
	/**
	  * Returns true if the site needs the sync check
	  */
	private boolean needCheckConfigGuid()
	{

		return isPrimaryJob() && 
			    configStatus == 1 && 
			   !StringUtil.isNullOrEmpty(configGuidInTable);
	}
	

	
	/**
	 * This method is to insert event data into the database.
	 */
	private String insertEventAndConfigData()
	{
		String strErrorMessage = "";
		
		// Check site versions, if they don't match, then quit the import job.
		writeToImportOut("Checking site versions...", true);
		if(!versionCheck())
		{
			strErrorMessage = I18n.getInstance().getI18n("FO_ImportJob.ErrorMessage.VersionNotMatch");
			log.error(strErrorMessage);
			writeToImportOut(strErrorMessage, false);
			writeToImportOut("Version check failed.", false);
			return strErrorMessage;
		}
		writeToImportOut("Version check successful!", false);

		// If it's primary archive and it's import config job,
		// and the config guid in the current jar file equals the config guid in table version,
		// then return error otherwise continue the import process
		if( needCheckConfigGuid() && configGuidInTable.equalsIgnoreCase(configGuidFromJarFile))
		{
			strErrorMessage = 
				I18n.getInstance().getI18n("FO_ImportJob.ErrorMessage.ConfigImportHasBeenRunWithSameJarFile");
			return strErrorMessage;
		}

		// Second progress unit, after the version and GUID checks pass.
		updateProgress(++unitsCompleted);

		// Each selected data type must have been seen in the archive, for example config selected
		// (1) with no policy entry present.
		if (configStatus == 1 && !m_bPolicyFileFound)
		{
			strErrorMessage = "No policy file found for policy import in " + m_strImportJarFilename;
			log.error(strErrorMessage);
			writeToImportOut(strErrorMessage, false);
			return strErrorMessage;
		}
		if (eventStatus == 1 && !m_bEventFileFound)
		{
			strErrorMessage = "No event data file found for event import in " + m_strImportJarFilename;
			log.error(strErrorMessage);
			writeToImportOut(strErrorMessage, false);
			return strErrorMessage;
		}
		
		// Serialize use of the import stored procedure statement.
		synchronized(importEventConfigData)
		{
			try
			{	
				// Populate the arguments for the stored procedure.
				ArrayList<CallableStatementArgument> args = new ArrayList<CallableStatementArgument>(4);
				// Positional arguments, so this order (primary flag, config flag, event flag,
				// path) must match the procedure's parameter order.
				args.add(new CallableStatementArgument(java.sql.Types.INTEGER, new Integer(isPrimaryJob() ? 1 : 0)));
				args.add(new CallableStatementArgument(java.sql.Types.INTEGER, new Integer(configStatus)));
				args.add(new CallableStatementArgument(java.sql.Types.INTEGER, new Integer(eventStatus)));
				args.add(new CallableStatementArgument(java.sql.Types.VARCHAR, importPath));
				importEventConfigData.setArgs(args);
				
				if (log.isDebugEnabled()) { log.debug("Executing StoredProcedure " + IMPORT_FAILOVER_DATA); }
				
				writeToImportOut("Executing StoredProcedure " + IMPORT_FAILOVER_DATA, true);
				setActionJobResult("Executing StoredProcedure " + IMPORT_FAILOVER_DATA);
				
				theJob.setJobProcessingStarted();
		
				writeToImportOut("Calling stored procedure - " + IMPORT_FAILOVER_DATA + " - started",false);
				
				executeUpdate(importEventConfigData);
				
				writeToImportOut("Calling stored procedure - " + IMPORT_FAILOVER_DATA + " completed",false);
			}
			catch (java.net.SocketTimeoutException ste)
			{
				// A timeout is logged but leaves the message empty, so the status queries below
				// still run.
				log.error("SocketTimeoutException caught while processing import job.", ste);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				strErrorMessage = "Exception executing the import stored procedure " + IMPORT_FAILOVER_DATA + " .";
				// Prefers the message of a nested SQLException over the wrapper's own message.
				strErrorMessage += (ex.getCause() != null && ex.getCause() instanceof SQLException ?
						ex.getCause().getMessage() : ex.getMessage());
				log.error(" Error executing the import stored procedure " + IMPORT_FAILOVER_DATA, ex);
				writeToImportOut(" Error executing the import stored procedure " + IMPORT_FAILOVER_DATA,false);
			}
			
			try
			{
				// The T-SQL IF EXISTS guard returns no rows when the status table is absent,
				// instead of failing the query.
				String query = "IF EXISTS(SELECT 1 FROM SysObjects WHERE Name = 'SMTFailoverStatus') BEGIN SELECT StatusValue FROM  SMTFailoverStatus END";
				String policyQuery = "SELECT Name, Description, Version FROM Policy";
				ResultSet rs = null;
				
 				setActionJobResult("Logging status information to " + IMPORT_FAILOVER_DATA_OUT);
 				
				log.debug("Executing query :" + query + " - started");
				Connection conn = DBSManager.getConnection();
				Statement stmt = conn.createStatement();
	
				rs = stmt.executeQuery(query);
			
				while (rs.next())
				{
					if (rs.getObject(1) != null)
					{
						writeToImportOut(rs.getObject(1).toString(),false);
					}
				}
				
				log.debug("Executing query :" + query + " - completed");
				DAOCommon.close(rs);
				
				// The imported policy list is written only for a config import on a secondary job.
				if (configStatus == 1 && !isPrimaryJob())
				{
					log.debug("Executing query :" + policyQuery + " - started");
					rs = stmt.executeQuery(policyQuery);
					writeToImportOut("The following policies have been imported:",true);
					while (rs.next())
					{
						writeToImportOut(rs.getObject(1) + "-" + rs.getObject(2) + "-Version " + rs.getObject(3),false);
					}
					log.debug("Executing query :" + policyQuery + " - completed");
				}
			}
			catch (SQLException e)
			{
				// Appended rather than assigned, so it can follow an earlier stored-procedure
				// error message.
				strErrorMessage += "Error getting status info from database";
				writeToImportOut("Error getting status info from database.",false);
				log.error(" Error getting status info from database.", e);
			}
	
		}
		
		return strErrorMessage;
	}

	/**
	 * Check out the versions of this site and the jar site, if they don't match, then quit the import.
	 */
	private boolean versionCheck()
	{
		log.debug("Checking version - started");
		writeToImportOut("Checking version - started", false);
		
		boolean result = true;

		String query = "SELECT AttributeName,AttributeValue FROM Version";
		HashMap <String,String> thisVerMap = new HashMap<String,String>();
		HashMap <String,String> parVerMap = new HashMap<String,String>();
		
		try
		{
			DBResultSet rs = DBAccessManager.executeQuery(query);

			for(int i = 0; i < rs.numRows(); i++)
			{
				Vector<?> vec = (Vector<?>) rs.getRow(i);				
				String name = (String) vec.get(0);
				String value = (String) vec.get(1);

				if (name.equalsIgnoreCase(CONFIG_GUID))
				{
					configGuidInTable = value;
				}
				
				thisVerMap.put(name.toUpperCase(), value);
			}

			BufferedReader in = new BufferedReader(new FileReader(importPath + "/" + VERSION));
			String str;
			
			while ((str = in.readLine()) != null)
			{
                // Splits on every '='. "Version=5" gives key "VERSION" and value "5", "a=b=c"
                // keeps only "b", and a line with no '=' throws on strSplit[1], so the check
                // fails.
                String[] strSplit = str.split("=");
				String name = strSplit[0];
				String value = strSplit[1];

				if (name.equalsIgnoreCase(CONFIG_GUID))
				{
					configGuidFromJarFile = value;
				}
				parVerMap.put(name.toUpperCase(), value);
			}

			in.close();

			if(!thisVerMap.get("VERSION").equals(parVerMap.get("VERSION")) 
					|| !thisVerMap.get("SERVICERELEASE").equals(parVerMap.get("SERVICERELEASE")) 
					|| !thisVerMap.get("MICROUPDATE").equals(parVerMap.get("MICROUPDATE")))
			{
				log.error("Versions not match.");
				writeToImportOut("Versions not match", false);
				result = false;
			}
			
			log.debug("Checking version - completed");
			writeToImportOut("Checking version - completed", false);
		}
		catch(Throwable ex)
		{
			log.error(" Error executing version check ! ", ex);
			writeToImportOut(" Error executing version check ! " + ex.getMessage(), false);
			result = false;
		}

		return result;
	}

	/**
	 * Delete data files under the import path.
	 */
	private void deleteTempFiles()
	{
		File f = new File(importPath);
	
		if (log.isDebugEnabled()) { log.debug("Deleting data files from the import path - started"); }
		setActionJobResult("Deleting temp data files");

		writeToImportOut("Deleting data files from the import path", false);

		File[] files = f.listFiles();
		
                if (files == null || files.length == 0)
                {
                    if (log.isDebugEnabled()) { log.debug("No file to be deleted under " + importPath + "."); }
                    return;
                }

		for(int i = 0; i < files.length; i++)
		{
			if( files[i].getName().startsWith("Failover_") || files[i].getName().endsWith(".fmt") )
			{
				if (log.isDebugEnabled()) { log.debug("Deleting file " + files[i].getName()); }
				writeToImportOut("Deleting file " + files[i].getName(), false);
				files[i].delete();
			}
		}

		if (log.isDebugEnabled()) { log.debug("Deleting data files from the import path - completed"); }
	}

	/**
	 * This method is used to write messages into the out file.
	 * 
	 * @param msg
	 */
    private void writeToImportOut(String msg, boolean nextLine)
    {
    	try
    	{
    		impOut.newLine();
    		if (nextLine) { impOut.newLine(); }
    		impOut.write(msg);

    	}
    	catch(Exception ex)
    	{
    		log.error("Error writing to " + IMPORT_FAILOVER_DATA_OUT);
    	}
    }
    
    
    /**
     * Return current date and time. 
     * @return 
     */
    private String getCurrentDateAndTime()
    {
		// Short date and time style in the JVM's default locale, built fresh on each call.
		SimpleDateFormat sdf = (SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String dateAndTime = sdf.format(new Date());
		return dateAndTime;
    }
    
    /**
     * Executes the given stored procedure; any SQL errors are also written to the output file.
     * 
     * @param cso a CallableStatementOption representing the statement to be executed
     * @throws EntityNotFoundException
     * @throws DataAccessException
     */
    public int executeUpdate(CallableStatementOption cso)
	throws EntityNotFoundException, DataAccessException, java.net.SocketTimeoutException
	{	
		Connection conn = null;
		CallableStatement cstmt = null;
		int updateCount = 0;

                try
		{
			try
			{
				String username = CCEngine.getDatabaseUsername();
				String password = CCEngine.getDatabasePassword();
				conn = DBSManager.getConnection(username, password);
				cstmt = cso.generateStatement(conn);
				updateCount = cstmt.executeUpdate();
				cso.getOutputVariables(cstmt, true);
			}
			finally
			{
				DAOCommon.close(cstmt, conn);
			}
		} 
			catch(SQLException e)
		{
			writeToImportOut(e.getMessage(), false);

			// Attempt to get nested exceptions if there are any and write to the out file.
			if (e.getNextException() != null)
			{
				writeToImportOut(e.getNextException().getMessage(), false);
			}
			
			// Get the stack trace elements, if any.
			StackTraceElement elements[] = e.getStackTrace();
			
			if (elements != null)
			{
				for (int i=0; i<elements.length; i++)
				{
					writeToImportOut(elements[i].toString(), false);
				}
			}
			
			writeToImportOut("", false);
			
			// Error code 13000 is reported as EntityNotFoundException.
			if (e.getErrorCode() == 13000)
			{
				throw new EntityNotFoundException(cso.getName(), cso.getArgs());
			}
		
			DAOCommon.handleSQLException(e);
			ExceptionLogger.getInstance().log(e, "DBAccessManager", e.getMessage());
			throw new DataAccessException(new LocalizedMessage("sqlException", 
				Integer.valueOf(e.getErrorCode()), e.getMessage()), e);
		}
		catch(Exception e)
		{
			DAOCommon.handleUnknownException(e);
			ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
			throw new DataAccessException(new LocalizedMessage("unrecognizedException", 
				e.getMessage()), e);
		}
                catch (Throwable t) {
                    writeToImportOut(t.getMessage(), false);
                    log.error("Exception running stored procedure", t);
		}
	
		return updateCount;
	}
    
    /**
     * Update the job progress with the number of completed units.
     * 
     * @param completedUnits
     */
    private void updateProgress(int completedUnits)
    {
		jobStatus.updateCompletedUnits(completedUnits);
		setActionJobProgress(jobStatus);
    }
    
    /**
     * Check if a directory is exist and readable for the given abstract path name.
     * 
     * @param strPath an absolute or relative abstract path name
     * @return an empty string if the path name is an existing directory
     *              and is readable; otherwise, an error message is returned.
     */
    public static String checkDirectory(String strPath)
    {
           File f = new File(strPath);

           if (!f.exists())
           {
              return I18n.getInstance().getI18n("FailoverJob.checkPath.notExist");
           }
           
           if (f.isFile())
           {
        	   return I18n.getInstance().getI18n("FailoverJob.checkPath.notDirectory");
           }
           
           if (!f.canRead())
           {
        	   return I18n.getInstance().getI18n("FailoverJob.checkPath.cannotRead");
           }
           
           return "";
    }    

}
