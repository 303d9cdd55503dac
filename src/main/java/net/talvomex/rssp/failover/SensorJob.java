/*
 * Reconfigures the sensor components listed in the database so that they point at a new database
 * host, event-collector data source name and site server. setServersForSensors reads one row per
 * component from a stored procedure and passes each row to setConfigOnSensor, which picks one of
 * three per-role routines. The Agent Manager and Fusion Module routines open an Issdk control
 * channel, download property files, rewrite them into local .update copies, take master status,
 * stop a running sensor, send the copies back and start a stopped sensor. The Event Collector
 * routine instead edits its store properties file locally and applies it. Each routine returns an
 * error string that is empty on success, and other helpers fill the protected site fields or call
 * stored procedures through DBSManager connections.
 */
package net.talvomex.rssp.failover;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.rmi.Naming;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.IssComponent;
import net.talvomex.rssp.ccengine.remote.SPCoreVersionBroker;
import net.talvomex.rssp.ccengine.remote.SensorControllerServer;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.issdk.EngineType;
import net.talvomex.rssp.issdk.IssdkComponent;
import net.talvomex.rssp.issdk.IssdkEngine;
import net.talvomex.rssp.issdk.IssdkEventManager;
import net.talvomex.rssp.issdk.IssdkException;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Abstract base for the sensor-side failover steps; it relies on FailoverJob for log, theJob,
 * getActionJob, setActionJobResult and the primary-job flag.
 */
public abstract class SensorJob extends FailoverJob
{
	protected static final String DEFAULT_EC_DSN_NAME = "RSNTEventCollector";
	
	/**
	 * JDBC call escape with one parameter, bound to the option value in setOptionFlag.
	 */
	protected static final String UPDATE_COMPONENT_OPTION_FLAGS_PROCEDURE = "{ call iss_Failover_ComponentOptionFlags_Update (?) }";
	
    /**
     * Returns at most one row whose six columns fill the primary site and database fields and the
     * primary-job flag in getPrimarySiteHostInfo.
     */
    protected static final String GET_PRIMIARY_SITE_IP_PROCEDURE = "{ call iss_Failover_ExportSiteIP_Get }";
    /**
     * Returns one row per component to reconfigure: role ID, sensor name, host IP and daemon port,
     * in that column order.
     */
    protected static final String GET_FAILOVER_COMPONENT_PROCEDURE = "{ call iss_Failover_FailoverComponent_Get }";
    
    /**
     * Takes an action type; deletePendingImportJobs binds the failover import type.
     */
    protected static final String DELETE_PENDING_ACTION_JOBS = "{ call iss_ActionJobs_ByActionType_Delete (?) }";
	/**
	 * Appended to the local name of each rewritten file; the .update copy is sent back under the
	 * original remote name.
	 */
	protected final String UPDATE_SUFFIX = ".update";
	/**
	 * Prefix of the Event Collector property line that modifyECPropertiesFile replaces.
	 */
	protected final String EC_DATASOURCE = "DataSource";
	/**
	 * Attribute names used to find the section whose name is common, and the siteServer parameter
	 * inside it, in the Agent Manager XML file.
	 */
	protected final String AM_NAME = "name";
	protected final String AM_VALUE = "value";
	protected final String AM_COMMON = "common";
	/**
	 * Prefix of the ini line rewritten as dbSource=<database host>.
	 */
	protected final String AM_DBSOURCE = "dbSource";
	protected final String AM_SITESERVER = "siteServer";
    /**
     * Element path and attribute names of the database entry in the Fusion Module property file.
     */
    protected final String FM_DATABASES = "databases";
    protected final String FM_REALSECUREDB = "RealSecureDB";
    protected final String FM_HOSTNAME = "HostName";
    protected final String FM_DBINSTANCE = "DbInstance";
    /**
     * Subfolder of the Issdk temp directory that holds downloaded and rewritten files.
     */
    protected final String FAILOVER_DIR = "failover";
    protected final String AM_INI_FILENAME = "rsspdc.ini";
    protected final String AM_XML_FILENAME = "rsspdc.xml";
    protected final String FM_PROPERTYFILE = "FusionProperties.fpf";
	
	/**
	 * Filled by getPrimarySiteHostInfo; they keep their empty defaults when the procedure returns
	 * no row.
	 */
	protected String m_strPrimarySiteIP = "";
	protected String m_strPrimarySiteHostName = "";
	protected String m_strPrimaryDBIP = "";
	protected String m_strPrimaryDBHostName = "";
	protected String m_strPrimaryDBServerName = "";
	/**
	 * Filled by getCurrentSiteHostInfo; empty until it runs or when no host row matches.
	 */
	protected String m_strCurrentSiteIP = "";
	protected String m_strCurrentSiteHostName = "";

	/**
	 * Only the first row is read and any further rows are ignored. A non-zero sixth column marks
	 * this job as running on the primary site, which runningOnSecondarySite inverts. The
	 * SQLException propagates, and the finally block closes the result set, statement and
	 * connection in every case.
	 */
	protected void getPrimarySiteHostInfo() throws SQLException
	{
        CallableStatement stmt = null;
    	Connection conn = null;
        ResultSet rs = null;

        try {
            log.debug("Getting the primary site's host IP address - started");
            String msg =
					I18n.getInstance().getI18n("FailoverJob.CallingStoredProcedure") + GET_PRIMIARY_SITE_IP_PROCEDURE; 
            if ( log.isDebugEnabled() ) log.debug( msg );
            // The message goes to setActionJobResult before connecting, so it is issued even when
            // the call then fails.
            setActionJobResult(msg);

			conn = DBSManager.getConnection();
            stmt = conn.prepareCall(GET_PRIMIARY_SITE_IP_PROCEDURE);
            rs = stmt.executeQuery();
           
			if (rs.next()) {
				m_strPrimarySiteIP = rs.getString(1);
				m_strPrimarySiteHostName = rs.getString(2);
				m_strPrimaryDBIP = rs.getString(3);
				m_strPrimaryDBHostName = rs.getString(4);
				m_strPrimaryDBServerName = rs.getString(5);
                setIsPrimaryJob(rs.getInt(6) != 0 ? true : false);
			}
            log.debug("Getting the primary site's host IP address - completed");
        }
        finally {
        	DAOCommon.close(rs, stmt, conn);
        }
	}

	/**
	 * Joins Component to Hosts on the network interface ID to find the host name and IP of this
	 * engine's own core component. Only the first row is used.
	 */
	protected void getCurrentSiteHostInfo() throws SQLException
	{
		Connection conn = null;
		Statement stmt = null;
        ResultSet rs = null;
		String strDbServerName = "";
		
		try {
            if ( log.isDebugEnabled() ) 
            	log.debug("Getting the current site's host IP address - started");

			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			String strQuery = "SELECT HostNBName, HostIpAddress FROM Component C, " +
				"Hosts H WHERE C.componentID=" + CCEngine.getSPCoreComponentID() + 
				" AND H.hostid=C.networkinterfaceid";
            log.debug("Executing query : " + strQuery);
			rs = stmt.executeQuery(strQuery);
           
			if (rs.next()) {
				m_strCurrentSiteHostName = rs.getString(1);
				m_strCurrentSiteIP = rs.getString(2);
			}
				
            log.debug("Getting the current site's host IP address - completed");
        }
		catch(SQLException sqle) {
			throw sqle;
		}
        finally {
        	DAOCommon.close(rs, stmt, conn);
        }
	}
	 
	public static boolean hasSensorControllerRunning( String strServerHost )
	{
		int iRegistryPort;
		String url;
		String strVersion;
		boolean bServerRunning = false;
		SPCoreVersionBroker broker = null;
		
		try {
			iRegistryPort =	SensorControllerServer.getRegistryPort();
			url = "rmi://" +  strServerHost + ":" + iRegistryPort + "/SPVersionBroker";
			if ( log.isDebugEnabled() ) 
				log.debug("Checking if sensor controller service running on " + url);
			broker = (SPCoreVersionBroker)Naming.lookup(url);
            strVersion = broker.getSPCoreVersion();
            // Set only after the remote call returns, so a bound broker that fails to answer still
            // counts as not running.
            bServerRunning = true;
		    if ( log.isDebugEnabled() ) 
			    log.debug("SensorController service is running on "+ strServerHost + " with version :"+ strVersion);
		}
		catch(Exception e) {
            return bServerRunning;
		}
		catch(Throwable e) {
            return bServerRunning;
		}
        finally {
            broker = null;
        }
		return bServerRunning;
	}
	
    /**
     * Points an Agent Manager at strDBHostName through the dbSource line of its ini file, and at
     * strAppSvrHostName through the siteServer parameter of its XML common section. The steps run
     * in a fixed order: open channel, download both files, rewrite them, acquire master status,
     * stop, send, start, release. A failing step sets the returned message and skips the steps
     * that depend on it. Returns an empty string on success.
     */
    protected String setAgentManagerServerName(String strSensorName, 
    			String strIP, int iDaemonPort, String strDBHostName, String strAppSvrHostName) 
    {
        String strErrorMsg = "";

        String nameWithIP = strSensorName + "@" + strIP;  

        IssdkComponent issdkComponent = null;  
        try {
        	// Created outside the main try, so a construction failure returns its message at once
        	// without reaching the cleanup block.
        	issdkComponent = new IssdkEngine(EngineType.DESKTOP_CONTROLLER.getEngineTypeName(), 0);  
        }
        catch(IssdkException issdke) {
            strErrorMsg = "Failed to create IssdkEngine for Agent Manager " + 
            	nameWithIP + ". " + issdke.getMessage(); 
            log.error(strErrorMsg, issdke);
            return strErrorMsg;
        }
 
        try {
			// Open a control channel to the Agent Manager
            if ( log.isDebugEnabled() ) 
            	log.debug("Opening control channel to " + nameWithIP +
					" - started");

			// Every Issdk call here returns 0 on success and otherwise an error code that
			// getErrorMessage turns into text. The channel is tagged with the current action job
			// ID.
			long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName,
									strIP, true, iDaemonPort, "Job_" + getActionJob().getActionJobID());
			if ( lOpenControlChannel != 0L ) {
				strErrorMsg = "Failed to open control channel to " + nameWithIP + " with error " + 
					issdkComponent.getErrorMessage(lOpenControlChannel);
		    	log.error(strErrorMsg);
			}
            else {
				if (log.isDebugEnabled() ) 
                	log.debug("Opening control channel to " + nameWithIP + " - completed");

                // Download the property files
				String iniFileName = AM_INI_FILENAME;
                String xmlFileName = AM_XML_FILENAME;
                // The remote path uses the separator the sensor reports, while the local path uses
                // this JVM's File.separator.
                String strPathSeparator = issdkComponent.getSensorPathSeperator();
                String remotePath = issdkComponent.getEnginePath() + strPathSeparator;
                String strLocalPath = issdkComponent.getTmpDirectoy() + FAILOVER_DIR
                	+ File.separator;
	
	            if (log.isDebugEnabled() ) 
	            	log.debug("Downloading properties " + iniFileName +" from " + nameWithIP +
						" - started");
                    
				// The XML file is fetched only if the ini download succeeded.
				long lDownloadFile = issdkComponent.getFile(remotePath, iniFileName, 
					strLocalPath, iniFileName, true);
				if (lDownloadFile != 0L ) {
					strErrorMsg = "Failed to download " + iniFileName + " from " +
						nameWithIP + " with error " + issdkComponent.getErrorMessage(lDownloadFile);
                    log.error(strErrorMsg);
                }
				else {
                    if (log.isDebugEnabled() ) 
                    	log.debug("Downloading properties " + iniFileName +" from " + nameWithIP +
							" - completed");
                   
	                if ( log.isDebugEnabled() ) 
	                	log.debug("Downloading properties " + xmlFileName + " from " +
		                	nameWithIP + " - started");
	     
					lDownloadFile = issdkComponent.getFile(remotePath, xmlFileName, 
						strLocalPath, xmlFileName, true);
					if (lDownloadFile != 0L ) {
						strErrorMsg = "Failed to download " + xmlFileName + " from " +
								nameWithIP + " with error " + issdkComponent.getErrorMessage(lDownloadFile);
	                    log.error(strErrorMsg);
	                }
                }
	            // lDownloadFile holds the ini result when that download failed, and otherwise the
	            // XML result. So the rewrite runs only when both downloads returned 0.
	            if ( lDownloadFile == 0L ) {
                    if ( log.isDebugEnabled() ) 
                        log.debug("Downloading properties " + xmlFileName + " from " +
                            nameWithIP + " - completed");
                        
                    // Point the property files at the given database host and site server
                    String strSecondarySiteDBHostName = strDBHostName;
                    
                    if ( log.isDebugEnabled() ) 
                        log.debug("Updating the properties files - started");
	                         
                    // Copies the ini line by line into the .update file and replaces each line
                    // that starts with dbSource, e.g. dbSource=OLDDB becomes dbSource=DBHOST2.
                    // Other lines are copied as read, and every line is ended with the platform
                    // line separator.
                    File theFile = new File(strLocalPath + iniFileName);
                    File iniUpdatedFile = new File(strLocalPath + iniFileName + UPDATE_SUFFIX);
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                                                                new FileOutputStream(iniUpdatedFile)));
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(theFile)));
                    String line;
                    while ((line = reader.readLine()) != null){
                        if ((line != null) && (line.startsWith(AM_DBSOURCE))) {
                            line = new String(AM_DBSOURCE + "=" +
                                    strSecondarySiteDBHostName);
                        }
                        writer.write(line);
                        writer.newLine();
                    }
                    writer.close();
                    reader.close();

                    // In the first child whose name attribute equals common, ignoring case, the
                    // value of the first siteServer parameter is set. A child without a name
                    // attribute makes getAttributeValue return null, so equalsIgnoreCase throws;
                    // the outer catch turns that into the returned message.
                    Document xmlDoc = XmlUtil.parseWithDefaultEncoding(
                            new FileInputStream(strLocalPath + xmlFileName));
                    Element root = xmlDoc.getRootElement();
                    List elementList = root.getChildren();
                    for (int i=0; i < elementList.size(); i++) {
                        Element ele = (Element) elementList.get(i);
                        if (ele.getAttributeValue(AM_NAME).equalsIgnoreCase(AM_COMMON)) {
                            List paraList = ele.getChildren();
                            for (int j=0; j < paraList.size(); j++) {
                                Element para = (Element) paraList.get(j);
                                if (para.getAttributeValue(AM_NAME).equalsIgnoreCase(AM_SITESERVER)) {
                                    para.getAttributeValue(AM_VALUE);
                                    para.setAttribute(AM_VALUE, strAppSvrHostName);
                                    break;
                                }
                            }
                            // Only the first "common" section is updated
                            break;
                        }
                    } 

                    // Keeps the outputter's default format except that the XML declaration is left
                    // out.
                    XMLOutputter outputter = new XMLOutputter();
                    Format format = outputter.getFormat();
                    format.setOmitDeclaration(true);
                    outputter.setFormat(format);
                    FileWriter xmlWriter = new FileWriter(strLocalPath + xmlFileName + UPDATE_SUFFIX);
                    outputter.output(xmlDoc, xmlWriter);
                    xmlWriter.close();
                    
                    if ( log.isDebugEnabled() ) 
                        log.debug("Updating the properties files - completed");
                    
					if ( log.isDebugEnabled() ) 
						log.debug("Acquiring master status - started");
					// Stop, send and start run only while master status is held. If it is not
					// acquired, none of them run and there is nothing to release.
					long lAcquireMaster = issdkComponent.acquireMasterStatus();
					if (lAcquireMaster == 0L) {
						if ( log.isDebugEnabled() ) 
							log.debug("Acquiring master status - completed");
						
						// sensor state 8 means the sensor is not running
						boolean bSensorRunning = ((int)issdkComponent.getSensorState() != ComponentConstants.STATUS_STOPPED);
						if ( log.isDebugEnabled() ) 
							log.debug("The sensor status is " + 
								ComponentConstants.getSensorStatusString((int)issdkComponent.getSensorState()));
						// Stays 0 when the sensor was already stopped, so sending goes ahead with
						// no stop request.
						long lStopSensor = 0L;
						if ( bSensorRunning ) {
                            if ( log.isDebugEnabled() ) 
                            	log.debug("Stopping the sensor " + nameWithIP + " - started");
							lStopSensor = issdkComponent.stopSensor();
							try {
								// Fixed one-minute wait after the stop request, whether the
								// request succeeded or not; an interrupt only shortens the wait.
								Thread.sleep(60000); 
							}
							catch(InterruptedException ie) {
							}
							if (lStopSensor == 0L ) {
								if ( log.isDebugEnabled() ) 
									log.debug("Stopping the sensor " + nameWithIP + 
										" - completed");
							}
						}
		
						// The send and restart run only if no stop was needed or the stop returned
						// 0; otherwise the stop error becomes the result.
						if (lStopSensor == 0L ) {
							if ( log.isDebugEnabled() ) 
								log.debug("Sending properties files to the sensor " + nameWithIP +
									" - started");
			                // Both sends are attempted even if the first fails. When both fail,
			                // the ini error code is the one reported.
			                long lSendIniFile = issdkComponent.sendFile(strLocalPath, iniFileName + UPDATE_SUFFIX, remotePath, iniFileName, true);
			                long lSendXmlFile = issdkComponent.sendFile(strLocalPath, xmlFileName + UPDATE_SUFFIX, remotePath, xmlFileName, true);
			                if (lSendIniFile == 0L && lSendXmlFile == 0L ) {
			                    if ( log.isDebugEnabled() ) 
			                        log.debug("Sending properties files to the sensor " + nameWithIP +
									" - completed");
			                }
							else {
			                    long lSendFileErrorCode = (lSendIniFile != 0L) ? lSendIniFile : lSendXmlFile;
								strErrorMsg = "Sending properties files to the sensor " + nameWithIP +
									" failed with error " + issdkComponent.getErrorMessage(lSendFileErrorCode);
		                        log.error(strErrorMsg);
			                }
			    
				            // The state is read again after sending, so a failed send still leads
				            // to a restart attempt when the sensor is stopped.
				            int iSensorState = (int)issdkComponent.getSensorState();
							if ( log.isDebugEnabled() ) 
								log.debug("Sensor state of " + nameWithIP + " is: " + iSensorState +
									" - " + ComponentConstants.getSensorStatusString(iSensorState));

				            if (iSensorState == 8 ) {
                                // start the sensor
                                long lStartSensor = startSensor(issdkComponent,nameWithIP);
                                // retry once after a minute when the start fails with this error code
                                if(lStartSensor == -953417716L){
                                    iSensorState = (int)issdkComponent.getSensorState();
                                    if ( log.isDebugEnabled() ) 
                                        log.debug("Sensor state is " + iSensorState + " - " +
                                                ComponentConstants.getSensorStatusString(iSensorState)+
                                                ", it failed to start, try again after 60 seconds");
                                    
                                    try{
                                        Thread.sleep(60000);
									}
									catch(InterruptedException ie) {
									}
                                    lStartSensor = startSensor(issdkComponent,nameWithIP);
                                }
                                // After a retry only the second result counts. A start failure
                                // replaces any earlier send error in the returned message.
                                if(lStartSensor != 0L ){
                                    strErrorMsg ="Starting sensor " + nameWithIP + " failed with error " +
                                     issdkComponent.getErrorMessage(lStartSensor);
                                    log.error(strErrorMsg);
                                }
				            }
						}
						else {
							strErrorMsg = "Stopping sensor " + nameWithIP + " failed with error " + 
									issdkComponent.getErrorMessage(lStopSensor);
							log.error(strErrorMsg);
						}
		
			            // Reached whenever master status was acquired, including after stop, send
			            // or start failures.
			            releaseMasterStatus(issdkComponent,nameWithIP);
                    }
                	else {
						strErrorMsg = "Acuqire master status on " + nameWithIP + " failed with error " + 
							issdkComponent.getErrorMessage(lAcquireMaster);
                        log.error(strErrorMsg);
                    }
                }
			}
        }
        catch(Throwable e) {
        	// Any throwable from file I/O, XML handling or the Issdk calls replaces the message
        	// with its own text, which may be null, and is reported for theJob.
        	strErrorMsg = e.getMessage();
            CCEngine.error(theJob, strErrorMsg, e);
        }
        finally {
            // Closes the channel and frees the native instance on every exit once construction has
            // succeeded.
            cleanupIssdkComponent(issdkComponent,nameWithIP);
        }
        return strErrorMsg;
    }
	
    /**
     * Same sequence as setAgentManagerServerName for a Fusion Module, but with a single XML file
     * whose database entry gets a host and an instance. A null strDbHostName throws before any
     * Issdk work. Inside the try, only Exception is caught and returned as text.
     */
    protected String setFusionDbServerName(String strSensorName, String strIP, 
    		int iDaemonPort, String strDbHostName) 
		throws IssdkException, IOException, JDOMException
    {
        String nameWithIP = strSensorName + "@" + strIP;  
        String strErrorMsg = "";
        String strHostName = strDbHostName;
        String strDbInstance = "";

        // A backslash after at least one character separates host from named instance, e.g.
        // DBHOST\SQL2 gives host DBHOST and instance SQL2. With no backslash, or one at position
        // 0, the whole string is the host and the instance stays empty.
        int index = strDbHostName.indexOf("\\"); 
        if ( index > 0 ) { // This is a named instance
            strHostName = strDbHostName.substring(0, index); 
            strDbInstance = strDbHostName.substring(index + 1);
        }        
        
        IssdkComponent issdkComponent = null;  
        try {
        	issdkComponent = new IssdkEngine(EngineType.FUSION_MODULE.getEngineTypeName(), 0);  
        }
        catch(IssdkException issdke) {
            strErrorMsg = "Failed to create IssdkEngine for Fusion Module " +
           		 nameWithIP + ". " + issdke.getMessage();
            log.error(strErrorMsg, issdke);
            return strErrorMsg;
        }
        
        try {
			// Open a control channel to the Fusion Module
            if ( log.isDebugEnabled() ) log.debug("Opening control channel to " +
            	nameWithIP + " - started");
				
            long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName,
				strIP, true, iDaemonPort, "Job_" + getActionJob().getActionJobID());
			if ( lOpenControlChannel != 0L ) {
				strErrorMsg = "Failed to open control channel to " + nameWithIP + ". " +
					issdkComponent.getErrorMessage(lOpenControlChannel);
                log.error(strErrorMsg);
            }
			else {
                if ( log.isDebugEnabled() ) 
                	log.debug("Opening control channel to " + nameWithIP + " - completed");

                // Download the property files
                String xmlFileName = FM_PROPERTYFILE;
                String strPathSeparator = issdkComponent.getSensorPathSeperator();
                String remotePath = issdkComponent.getEnginePath() + strPathSeparator;
                String strLocalPath = issdkComponent.getTmpDirectoy() + 
                	FAILOVER_DIR + File.separator;

                if ( log.isDebugEnabled() ) 
                	log.debug("Downloading properties " + xmlFileName + " from " + 
                	nameWithIP + " - started");
                	
				long lDownloadFile = issdkComponent.getFile(remotePath, xmlFileName, 
					strLocalPath, xmlFileName, true);
				if (lDownloadFile != 0L ) {
					strErrorMsg = "Failed to download " + xmlFileName + " from " +
							nameWithIP + ". " + issdkComponent.getErrorMessage(lDownloadFile);
                    log.error(strErrorMsg);
                }
				else {
                    if ( log.isDebugEnabled() ) 
						log.debug("Updating the properties files - started");
                        
                    Document xmlDoc = XmlUtil.parse(new FileInputStream(strLocalPath + xmlFileName));
                    Element root = xmlDoc.getRootElement();
                    // If either element is missing, getChild returns null and the next call
                    // throws, which is caught below.
                    Element dbElement = root.getChild(FM_DATABASES).getChild(FM_REALSECUREDB);  
	
                    dbElement.getAttributeValue(FM_HOSTNAME);
                    dbElement.setAttribute(FM_HOSTNAME, strHostName);
                    // Written even when empty, so a named instance already in the file is cleared.
                    dbElement.setAttribute(FM_DBINSTANCE, strDbInstance);

	                String strUpdateFilename = xmlFileName + UPDATE_SUFFIX;
	                FileWriter xmlWriter = new FileWriter(strLocalPath + strUpdateFilename);
	                // The .update copy written here is the file sent to the sensor later; the
	                // downloaded original is left unchanged.
	                XmlUtil.output(xmlDoc, xmlWriter);
	                xmlWriter.close();
	                
					if ( log.isDebugEnabled()) {
						log.debug("Updating the properties files - completed");
						log.debug("Acquiring master status - started");
					}
	                // From here on the master-status, stop, send, restart and release steps match
	                // the Agent Manager routine, with one file instead of two.
	                long lAcquireMaster = issdkComponent.acquireMasterStatus();
					if (lAcquireMaster == 0L) {
						if ( log.isDebugEnabled() ) 
							log.debug("Acquiring master status - completed");
	                        
						// sensor state 8 means the sensor is not running
						boolean bSensorRunning = ((int)issdkComponent.getSensorState() != ComponentConstants.STATUS_STOPPED);
						if ( log.isDebugEnabled() ) 
							log.debug("The sensor status is " + 
								ComponentConstants.getSensorStatusString((int)issdkComponent.getSensorState()));
						long lStopSensor = 0L;
						if ( bSensorRunning ) {
							if ( log.isDebugEnabled() ) 
								log.debug("Stopping the sensor " + nameWithIP + " - started");
							lStopSensor = issdkComponent.stopSensor();
							try {
								Thread.sleep(60000); 
							}
							catch(InterruptedException ie) {
							}
							if (lStopSensor == 0L ) {
								if ( log.isDebugEnabled() ) 
									log.debug("Stopping the sensor " + nameWithIP + " - completed");
							}
						}
		
						if (lStopSensor == 0L ) {
							if ( log.isDebugEnabled() ) 
								log.debug("Sending properties files to the sensor " + nameWithIP + " - started");
							
                			// The single .update file is sent back under the original remote name.
                			long lSendFile = issdkComponent.sendFile(strLocalPath, strUpdateFilename, remotePath, xmlFileName, true);
                    		if (lSendFile == 0L) {
                        		if ( log.isDebugEnabled() ) 
                        			log.debug("Sending properties files to the sensor " + nameWithIP +" - completed");
                    		}
							else {
								strErrorMsg = "Sending properties files to the sensor " + nameWithIP +
									" failed with error " + issdkComponent.getErrorMessage(lSendFile);
		                        log.error(strErrorMsg);
                    		}
		
							int iSensorState = (int)issdkComponent.getSensorState();
							if ( log.isDebugEnabled() ) 
								log.debug("Sensor state of " + nameWithIP + " is: " + iSensorState + " - " + 
									ComponentConstants.getSensorStatusString(iSensorState));
			                
			                if (iSensorState == 8 ) {
                                // start the sensor
                                long lStartSensor = startSensor(issdkComponent,nameWithIP);
                                // retry once after a minute when the start fails with this error code
                                if(lStartSensor == -953417716L){
                                    iSensorState = (int)issdkComponent.getSensorState();
                                    if ( log.isDebugEnabled() ) 
                                        log.debug("Sensor state is " + iSensorState + " - " +
                                                ComponentConstants.getSensorStatusString(iSensorState)+
                                                ", it failed to start, try again after 60 seconds");
                                    
                                    try{
                                        Thread.sleep(60000);
									}
									catch(InterruptedException ie) {
									}
                                    lStartSensor = startSensor(issdkComponent,nameWithIP);
                                }
                                // As in the Agent Manager routine, only the last start result
                                // decides, and a failure overwrites any send error.
                                if(lStartSensor != 0L ){
                                    strErrorMsg ="Starting sensor " + nameWithIP + " failed with error " +
                                        issdkComponent.getErrorMessage(lStartSensor) + " ";
                                    log.error(strErrorMsg);
                                }
			                }
						}
						else {
	                        strErrorMsg = "Stopping sensor " + nameWithIP + " failed with error " + 
	                        	issdkComponent.getErrorMessage(lStopSensor);
							log.error(strErrorMsg);
						}
		
			            // Released whenever master status was acquired, whatever happened to the
			            // stop, send or start.
			            releaseMasterStatus(issdkComponent,nameWithIP);
					}
					else {
						strErrorMsg = "Acquiring master status on " + nameWithIP + " failed with error " + 
							issdkComponent.getErrorMessage(lAcquireMaster);
                        log.error(strErrorMsg);
                    }
				}
			}
		}
		catch(Exception e) {
        	// An Error is not caught here; it propagates after the finally cleanup has run.
        	strErrorMsg = e.getMessage();
            CCEngine.error(theJob, strErrorMsg, e);
        }
		finally {
			cleanupIssdkComponent(issdkComponent,nameWithIP); 
		}
		return strErrorMsg;
    }
	
    /**
     * Sends one start request and returns the Issdk code unchanged, so callers can decide whether
     * to retry; it logs only on success.
     */
    private long startSensor(IssdkComponent issdkComponent, String componentName) {
    	long lStartSensor = 0;
    	
    	if (log.isDebugEnabled() ) 
        	log.debug("Starting sensor " + componentName + " - started");
		lStartSensor = issdkComponent.startSensor();
		if (lStartSensor == 0L) {
			if ( log.isDebugEnabled() ) 
				log.debug("Starting sensor " + componentName + " - completed");
		}
        
        return lStartSensor;
    }
    
    /**
     * A failure is only logged, so it never changes the caller's returned message.
     */
    private void releaseMasterStatus(IssdkComponent issdkComponent, String componentName) {
    	long lReleaseMaster;
    	
    	if ( log.isDebugEnabled() ) 
    		log.debug("Releasing master status on " + componentName + " - started");	
    	lReleaseMaster = issdkComponent.releaseMasterStatus();
		if (lReleaseMaster == 0L) {
			if ( log.isDebugEnabled() ) 
				log.debug("Releasing master status on " + componentName + " - completed");	
		}
		else {
			log.error("Releasing master status on " + componentName + " failed - " +
				issdkComponent.getErrorMessage(lReleaseMaster));
		}        
    }
    
    /**
     * Accepts null, so callers can pass a component that was never constructed. The channel is
     * closed through the instance before the native instance is released.
     */
    private void cleanupIssdkComponent(IssdkComponent issdkComponent, String componentName) {
        if ( issdkComponent != null ) {
            if ( log.isDebugEnabled() ) 
            	log.debug("Closing control channel to " + componentName + " - started");
            	 
            issdkComponent.closeControlChannel();
            if ( log.isDebugEnabled() ) 
                log.debug("Closing control channel to " + componentName + " - completed");
            issdkComponent.cleanupNativeInstance();
        }
    }
        
    /**
     * Points an Event Collector at a new data source name. Unlike the other two routines it sends
     * no files and never stops the sensor. It edits the store properties file named by the Issdk
     * into the failover folder, applies the edited copy while holding master status, and starts
     * the sensor if its state is 8.
     */
    protected String setEcDsnName(String strSensorName, String strIP, int iDaemonPort,
    		String strDsnName)
    {
        IssdkComponent issdkComponent = null; 
        String nameWithIP = strSensorName + "@" + strIP;
        String strErrorMsg = "";

		try {
        	issdkComponent = new IssdkEventManager(0);  
		}
        catch(IssdkException issdke) {
            strErrorMsg = "Failed to create IssdkEventManager for " +
            	nameWithIP + ". " + issdke.getMessage();  
            log.error(strErrorMsg, issdke);
            return strErrorMsg;
        }
        
        try {
            if ( log.isDebugEnabled() ) 
				log.debug("Opening control channel to " + nameWithIP + " - started");
			long lOpenControlChannel = issdkComponent.openControlChannel(strSensorName,
				strIP, true, iDaemonPort, "Job_" + getActionJob().getActionJobID());
			if ( lOpenControlChannel != 0L ) {
	    		strErrorMsg = "Failed to open control channel to " +
			    nameWithIP + ". " + issdkComponent.getErrorMessage(lOpenControlChannel) + " ";
                log.error(strErrorMsg);
            }
            else {
                if ( log.isDebugEnabled() ) {
                	log.debug("Opening control channel to " + nameWithIP + " - completed");
                	log.debug("Downloading properties from " + nameWithIP + " - started");
                }
				// The returned path is read directly by modifyECPropertiesFile below; no getFile
				// transfer is made here.
				String strPropertyFilename = issdkComponent.getStorePropertiesFilename();
                if ( log.isDebugEnabled() ) 
                	log.debug("Downloading properties from " + nameWithIP + " - completed");
					
                String strFailoverPath = issdkComponent.getTmpDirectoy()+ FAILOVER_DIR; 
                File dirFile = new File (strFailoverPath);
                // Created when missing because the edited copy is written straight into this
                // folder.
                if (!dirFile.exists())
                    dirFile.mkdirs();
                String strUpdatedFilename = strFailoverPath + File.separator + strSensorName + "@" +
                	strIP + ".properties";
				modifyECPropertiesFile(strPropertyFilename, strUpdatedFilename, strDsnName);

				if ( log.isDebugEnabled() ) log.debug("Acquiring master status - started");
                long lAcquireMaster = issdkComponent.acquireMasterStatus();
				if (lAcquireMaster != 0L) {
					strErrorMsg = "Failed to acquire master status on " + 
							nameWithIP + ". " + issdkComponent.getErrorMessage(lAcquireMaster);
                    log.error(strErrorMsg);
                }
				else {
                	if ( log.isDebugEnabled() ) {
                    	log.debug("Acquiring master status - completed");
	                    log.debug("Applying the update properties file to " + nameWithIP + " - started");
                	}
					// A failed apply is recorded, but the start check and release below still run.
					long lApplyProperties = issdkComponent.applyPropertiesFile(strUpdatedFilename);
					if (lApplyProperties == 0L ) {
						if ( log.isDebugEnabled() ) 
							log.debug("Applying the update properties file to " + nameWithIP + " - completed");
                    }
					else {
						strErrorMsg = "Applying properties file to " + nameWithIP +
								" failed with error " + issdkComponent.getErrorMessage(lApplyProperties);
                        log.error(strErrorMsg);
                    }

					int iSensorState = (int)issdkComponent.getSensorState();
					if ( log.isDebugEnabled() ) 
						log.debug("Sensor state of " + nameWithIP  + " is: " + iSensorState + " - " +
							ComponentConstants.getSensorStatusString(iSensorState));
					// sensor state 8 means the sensor is not running
					if (iSensorState == 8 ) {
                        // start the sensor
                        long lStartSensor = startSensor(issdkComponent,nameWithIP);
                        // Unlike the other two routines, a failed start is not retried here.
                        if(lStartSensor != 0L ){
                                strErrorMsg ="Starting sensor " + nameWithIP + " failed with error " +
                                    issdkComponent.getErrorMessage(lStartSensor) + " ";
                                log.error(strErrorMsg);
                        }
					}
					releaseMasterStatus(issdkComponent,nameWithIP);
				}
			}
        }
        catch(Exception e) {
        	// The collector's label is added to the exception text so the reported error names the
        	// sensor.
        	strErrorMsg = "Exception processing datasource change for EventCollector " + 
				nameWithIP + " " + e.getMessage() + " ";
            CCEngine.error(theJob, strErrorMsg, e);
        }
        finally {
            cleanupIssdkComponent(issdkComponent,nameWithIP);
        }
        
        return strErrorMsg;
	}
	
  /**
   * Copies the properties line by line and replaces each line starting with DataSource by
   * DataSource, a tab, =S, a tab, the DSN and a semicolon. For example, DSN RSNTEventCollector
   * yields DataSource\t=S\tRSNTEventCollector;. Other lines are copied as read. IOException
   * propagates to the catch in setEcDsnName.
   */
  private void modifyECPropertiesFile(String strPropertyFilename,
      String strUpdatedFilename, String strDsnName) throws IOException {
    if ( log.isDebugEnabled() ) log.debug("Updating the EC properties files - started");
			        
    File thePropertyFile = new File(strPropertyFilename);
    File theUpdatedFile = new File(strUpdatedFilename);
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
        new FileOutputStream(theUpdatedFile)));
    BufferedReader reader = new BufferedReader(new InputStreamReader(
        new FileInputStream(thePropertyFile)));
    String line;
    while ((line = reader.readLine()) != null) {
      if ((line != null) && (line.startsWith(EC_DATASOURCE))) {
        line = new String(EC_DATASOURCE + "\t=S\t" + strDsnName + ";");
      }
      writer.write(line);
      writer.newLine();
    }
    writer.close();
    reader.close();

    if ( log.isDebugEnabled() ) log.debug("Updating the EC properties files - completed");

  }

    /**
     * Calls the option-flags update procedure with the given value. Returns an empty string on
     * success or the exception message on failure, and always closes the statement and connection.
     */
    protected String setOptionFlag(int option) {
    	String strErrorMsg = "";
        CallableStatement stmt = null;
    	Connection conn = null;
        
    	try {
            String msg = I18n.getInstance().getI18n("FailoverJob.CallingStoredProcedure") + 
            	UPDATE_COMPONENT_OPTION_FLAGS_PROCEDURE;
            if ( log.isDebugEnabled() ) 
            	log.debug(msg);
            setActionJobResult(msg);

            conn = DBSManager.getConnection();
            stmt = conn.prepareCall(UPDATE_COMPONENT_OPTION_FLAGS_PROCEDURE);
            stmt.setInt(1,option);
            stmt.executeUpdate();

            msg =
					I18n.getInstance().getI18n("FailoverJob.StoredProcedureCallCompleted") + UPDATE_COMPONENT_OPTION_FLAGS_PROCEDURE; 
			setActionJobResult(msg);
            if ( log.isDebugEnabled() ) 
            	log.debug(msg);
            setActionJobResult(msg);
        }
        catch(Exception e) {
            strErrorMsg = e.getMessage();
            log.error(strErrorMsg, e);
        }
        finally {
        	DAOCommon.close(stmt, conn);
        }
        return strErrorMsg;
    }

    /**
     * Reconfigures every component the failover-component procedure returns, choosing the routine
     * by role. Per-sensor messages are appended with no separator, so one sensor's failure does
     * not stop the rest. An exception from the database or setConfigOnSensor ends the loop, and
     * its message replaces everything gathered so far.
     */
    protected String setServersForSensors(String strDbHostName, String strEcDsnName,
    		String strAppSvrHostName) 
    {
    	String strErrorMsg = "";
    	Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;

        try {
            String msg = I18n.getInstance().getI18n("FailoverJob.CallingStoredProcedure") + " " +
            	GET_FAILOVER_COMPONENT_PROCEDURE;
            if ( log.isDebugEnabled() ) log.debug(msg);
            setActionJobResult(msg);

            conn = DBSManager.getConnection();
            stmt = conn.prepareCall(GET_FAILOVER_COMPONENT_PROCEDURE);
            rs = stmt.executeQuery();

            msg = I18n.getInstance().getI18n("FailoverJob.StoredProcedureCallCompleted") +
				" " + GET_FAILOVER_COMPONENT_PROCEDURE;
            setActionJobResult(msg);

            while ( rs.next() ) {
            	int iRoleID = rs.getInt(1);
            	String strSensorName = rs.getString(2);
            	String strHostIP = rs.getString(3);
                int iDaemonPort = rs.getInt(4);
                // Reported before each sensor is handled, so the job result shows which sensor is
                // being worked on.
                setActionJobResult("Setting config on sensor " + strSensorName + "@" + strHostIP);
            	strErrorMsg += setConfigOnSensor(iRoleID, strSensorName, strHostIP, iDaemonPort,
                		strDbHostName,strEcDsnName,strAppSvrHostName);                    
            }
        }
        catch(Exception e) {
            strErrorMsg = e.getMessage();
            log.error(strErrorMsg, e);
        }
        finally {
        	DAOCommon.close(rs, stmt, conn);
        }
        return strErrorMsg;
    }
	
    /**
     * Dispatches on role ID. An unknown role returns a message instead of throwing, so the
     * caller's loop goes on to the next component.
     */
    protected String setConfigOnSensor(int iRoleID, String strSensorName, 
			String strHostIP, int iDaemonPort, String strDbHostName,
			String strEcDsnName, String strAppSvrHostName) 
		throws IssdkException, IOException, JDOMException 
	{
		if ( iRoleID == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR ) { // Event Collector
			return setEcDsnName(strSensorName, strHostIP, iDaemonPort, strEcDsnName);
		}
		else if ( iRoleID == ComponentConstants.Roles.ROLE_FUSION_MODULE ) { // Fusion Module
			return setFusionDbServerName(strSensorName, strHostIP, iDaemonPort, strDbHostName);
		}
		else if ( iRoleID == ComponentConstants.Roles.ROLE_DESKTOP_CONTROLLER ) { // Agent Manager
			return setAgentManagerServerName(strSensorName, strHostIP, iDaemonPort, strDbHostName,
				strAppSvrHostName);
		}
		else
			return "Unsupported sesnor type, roleID = " + iRoleID;
	}
	
	/**
	 * Finds the first registered component that matches role, sensor name and IP, and returns at
	 * once if none matches. If its control channel is open, polls every five seconds until the
	 * component is not busy or the stuck-channel timeout is reached. With a 60000 ms timeout, the
	 * first poll shows 55 seconds left, and at most 12 polls occur.
	 */
	protected void checkIfSensorConnected(int iRoleID, String strSensorName, String strHostIP)
	{
		Vector vecComponent = CCEngine.getIssComponentVector();
		IssComponent comp = null;
		boolean bConnected = false;
		for ( int i = 0; i < vecComponent.size(); i++ ) {
			comp = (IssComponent)vecComponent.get(i);
			if ( comp.getRoleID() == iRoleID &&
					comp.getSensorName().equals(strSensorName) &&
					comp.getIPAddress().equals(strHostIP) ) {
				bConnected = comp.isControlChannelOpened();
				long lWaitTime = 0;
				while ( bConnected ) {
				    try {
                    	// poll every 5 seconds until the channel is free or the timeout is reached
                    	Thread.sleep(5000);
                    	lWaitTime += 5000;
                    }
                    catch(InterruptedException e)
                    {}
                    
                    // The remaining time is (timeout minus waited) / 1000 seconds, e.g. (60000 -
                    // 5000) / 1000 = 55.
                    setActionJobResult("Waiting for other thread to release the connection to the sensor " +
                    	strSensorName + "@" + strHostIP + " " + 
                    	ActionJob.timeFormat((int)(CCEngine.getControlChannelStuckTimeOut() - lWaitTime)/1000)
                        );
                    // Called on each poll while waiting, but only when a job is attached.
                    if ( theJob != null )
                    	theJob.setJobProcessingStarted();
                    
                    if ( !comp.isBusy() || lWaitTime >= CCEngine.getControlChannelStuckTimeOut())
                        break;
                }
				// Force the control channel closed
				if ( bConnected ) {
					comp.closeControlChannel(-1);
		            try {
		                Thread.sleep(5000);
		            }
		            catch(InterruptedException ie)
		            {}
				}
				
				return;
			}
		}
	}
	
    protected String getCurrentDBServerInstance() throws SQLException
    {
		Connection conn = null;
		Statement stmt = null;
        ResultSet rs = null;
		String strDbServerName = "";
		
		try {
	
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			String strQuery = "SELECT @@servername";
			rs = stmt.executeQuery(strQuery);
           
			if (rs.next())
				strDbServerName = rs.getString(1);
        }
		catch(SQLException sqle) {
			throw sqle;
		}
        finally {
        	DAOCommon.close(rs, stmt, conn);
        }
	
		return strDbServerName;
    }
    
	/**
	 * Depends on the primary-job flag, which getPrimarySiteHostInfo sets from the sixth column.
	 */
	public boolean runningOnSecondarySite()
	{
		return !isPrimaryJob();
	}

 	/**
 	 * Deletes queued action jobs of the failover import type through the delete procedure. Returns
 	 * an empty string on success or the exception message, and always closes the statement and
 	 * connection.
 	 */
 	protected String deletePendingImportJobs() 
  	{
    	String strErrorMsg = "";
    	CallableStatement stmt = null;
    	Connection conn = null;

    	try {
        	String msg = I18n.getInstance().getI18n("FailoverJob.CallingStoredProcedure") + 
				DELETE_PENDING_ACTION_JOBS;
        	if ( log.isDebugEnabled() ) log.debug(msg);
        
    		conn = DBSManager.getConnection();
    		stmt = conn.prepareCall(DELETE_PENDING_ACTION_JOBS);
        	// action type of the pending import jobs to delete
        	stmt.setInt(1, CommandConstants.FO_IMPORT);
        	stmt.executeUpdate();

        	msg = I18n.getInstance().getI18n("FailoverJob.StoredProcedureCallCompleted") + 
				DELETE_PENDING_ACTION_JOBS;
        	if ( log.isDebugEnabled() ) log.debug(msg);
		}
    	catch(Exception e) {
		    strErrorMsg = e.getMessage();
            log.error(strErrorMsg, e);
		}
      	finally {
        	DAOCommon.close(stmt, conn);
      	}
      	return strErrorMsg;
    }
}
