/*
 * Collects agent health data into files under an "Agent Health & Module Status" folder below a
 * directory the caller supplies. The properties path runs a stored procedure and writes each
 * returned document as a per-sensor .log file. It then zips those files into one archive and
 * deletes the loose logs. The component path asks the agent and command brokers about each
 * component ID and writes a CSV of sensor name, IP address and health status. Both public entry
 * points set the shared directory fields before the private helpers read them, and write the
 * exception text to an error log when they fail.
 */
package net.talvomex.rssp.db;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import net.talvomex.logging.ExceptionLogger;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.utils.JarFileUtil;

import org.apache.log4j.Logger;

public class DBSIAgentHealthLogs {

	/**
	 * Stored procedure whose rows supply the property documents: column 1 is the document blob, 2
	 * the IP address and 3 the sensor name.
	 */
	private static final String DBSI_AGENT_PROPERTIES_GET = "iss_DBSI_GetAgentProperties_ModuleStatus";
	/**
	 * Subfolder that holds every generated file, error log and the archive;
	 * deleteAllHealthLogFiles removes it whole.
	 */
	public static final String ROOT_AGENTHEALTH = "Agent Health & Module Status";
	public static final String DBSI_AGENT_PROPERTIES = "AgentPropertiesModuleStatus.zip";
	public static final String DBSI_COMPONENT_HEALTH_DOC = "AgentHealthStatus.csv";
	public static final String DBSI_AGENTPROPERTIES_ERRORLOG = "DBSIAgentPropertiesError.log";
	public static final String DBSI_AGENT_HEALTH_ERRORLOG = "DBSIAgentHealthStatusError.log";
	private static Logger logger = Logger.getLogger(DBSIAgentHealthLogs.class);
	/**
	 * Archive target, set before the query runs so the normal path and the error path zip to the
	 * same file.
	 */
	private File AgentPropDestFile;
	/**
	 * Base directory set by each public entry point; every helper builds its paths from it.
	 */
	private File currentSourceDir;
	

	/**
	 * On any failure, writes the exception message to an error log and zips that log in place of
	 * the properties files, so the caller still gets an archive. If getMessage() is null, the
	 * exception's string form is written instead.
	 */
	public void downloadAgentPropertiesLog(String installTempDirPath) {
		
		try {
			currentSourceDir = new File(installTempDirPath);
			if (!currentSourceDir.exists() && !currentSourceDir.mkdirs()) // create the target directory if it doesn't already exist.
				throw new RuntimeException("Could not create target directory for file downloading, target: " + installTempDirPath);
			// Names are joined with a backslash, so paths take the Windows form; this must be set
			// before the next call, which zips to it.
			AgentPropDestFile = new File(currentSourceDir, ROOT_AGENTHEALTH + "\\" + DBSI_AGENT_PROPERTIES);
			executeAgentPropertiesLog();
		} catch (Exception e) {
			// The failure is reported before the error log is written, so it is recorded even if
			// that write fails.
			DBAccessManager.getConnectionManager().handleUnexpectedException(e);
			ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
			String completeFilePath = installTempDirPath + "\\" + ROOT_AGENTHEALTH + "\\" + DBSI_AGENTPROPERTIES_ERRORLOG;
			String relativepath = ROOT_AGENTHEALTH + "\\" + DBSI_AGENTPROPERTIES_ERRORLOG;
			String folderPath = currentSourceDir + "\\" + ROOT_AGENTHEALTH;
			ArrayList errorFileList = new ArrayList();
			try{
				if(!(new File(folderPath).exists())){
					new File(folderPath).mkdir();
				}
				BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(completeFilePath));
				buffOut.write((e.getMessage() != null ? e.getMessage() : e.toString()).getBytes());
				buffOut.close();
			}
			catch (IOException ioe) {
				logger.error(ioe);
			}
			// A relative path is listed because buildFileList and deleteFileList resolve each
			// entry against currentSourceDir.
			errorFileList.add(relativepath);
			// Zipping also deletes the error log once the archive is built.
			if(currentSourceDir.exists()) {
					zipAgentHealthLogs(currentSourceDir, AgentPropDestFile, errorFileList);
			}
		}
	}

	/**
	 * Unlike the properties download, the CSV and any error log stay as loose files and are never
	 * zipped.
	 */
	public void downloadComponentHealthLogs(String installTempDirPath, String componentIds) {
		try {
			currentSourceDir = new File(installTempDirPath);
			if (!currentSourceDir.exists() && !currentSourceDir.mkdirs()) // create the target directory if it doesn't already exist.
				throw new RuntimeException("Could not create target directory for file downloading, target: " + installTempDirPath);
			executeComponentHealthLog(componentIds);
		} catch (Exception e) {
			DBAccessManager.getConnectionManager().handleUnexpectedException(e);
			ExceptionLogger.getInstance().log(e, "DBAccessManager", e);
			logger.error(e);
			String completeFilePath = installTempDirPath + "\\" +  ROOT_AGENTHEALTH + "\\" +  DBSI_AGENT_HEALTH_ERRORLOG;
			String folderPath = currentSourceDir + "\\" + ROOT_AGENTHEALTH;
			try{
				if(!(new File(folderPath).exists())){
					new File(folderPath).mkdir();
				}
				BufferedOutputStream buffOut = new BufferedOutputStream(new FileOutputStream(completeFilePath));
				buffOut.write((e.getMessage() != null ? e.getMessage() : e.toString()).getBytes());
				buffOut.close();
			}
			catch (IOException ioe) {
				logger.error(ioe);
			}
		}
	}

	private void executeComponentHealthLog(String componentIds) throws IOException, ServiceException {
		StringBuffer resultBuf = new StringBuffer();
		// Example: "3,7" gives two rows, but "3, 7" makes parseInt fail on " 7"; the exception
		// leaves before the CSV is written, and the caller writes the error log instead.
		String[] componentIdList = componentIds.split(",");
		String folderPath = currentSourceDir + "\\" + ROOT_AGENTHEALTH;
		ArrayList agentHealthColumnList = new ArrayList();
		agentHealthColumnList.add(0, "Sensor Name");
		agentHealthColumnList.add(1, "IP Address");
		agentHealthColumnList.add(2, "Health Status");
		for (int col = 0; col < agentHealthColumnList.size(); ++col) {
			String columnHeader = (String) agentHealthColumnList.get(col);
			resultBuf.append('"').append(escapeDoubleQuote(columnHeader)).append('"');
			if (col < (agentHealthColumnList.size() - 1))
				resultBuf.append(',');
		}
		// Two newlines leave a blank line between the header and the first data row.
		resultBuf.append('\n');
		resultBuf.append('\n');
		for (int i=0; i < componentIdList.length; i++ ) {
			AgentBroker agentBroker = LocalServiceFacade.getServiceFacade().getAgentBroker();
			int componentId = Integer.parseInt(componentIdList[i]);
			HealthStatusState healthState = agentBroker.getHealthStatusState(componentId);
			String healthStatus = healthState.toString();
			SensorInfo sensorInfo = LocalServiceFacade.getServiceFacade().getCommandBroker().getSensorInfo(new Integer(componentId));
			Host host = sensorInfo.getHost();
			String ipAddress = host.getIpAddress();
			String sensorName = sensorInfo.getSensorName();
			// A null field is left empty but its comma is still written, and every row ends with a
			// comma, so sensor S1 with no IP reads "S1",,"<status>", followed by a newline.
			if (sensorName !=null) 
				resultBuf.append('"').append(escapeDoubleQuote(sensorName)).append('"');
			resultBuf.append(',');
			if(ipAddress !=null)
				resultBuf.append('"').append(escapeDoubleQuote(ipAddress)).append('"');
			resultBuf.append(',');
			if(healthStatus !=null)
				resultBuf.append('"').append(escapeDoubleQuote(healthStatus)).append('"');
			resultBuf.append(',');

			resultBuf.append('\n');
		}
		// Write failures here are only logged, so the caller returns normally and no error log is
		// made.
		try{
			if(resultBuf != null) {
				String completeFilePath = folderPath + "\\" + DBSI_COMPONENT_HEALTH_DOC;
				if(!(new File(folderPath).exists())){
					new File(folderPath).mkdir();
				}
				BufferedOutputStream buffOut = new BufferedOutputStream( new FileOutputStream(completeFilePath));
				buffOut.write(resultBuf.toString().getBytes());
				buffOut.close();
			}
		}
		catch(Exception e){
			logger.error(e);
		}

	}

	private void executeAgentPropertiesLog() throws EntityNotFoundException, DataAccessException, IOException{

		ArrayList filePaths = new ArrayList();
		CallableStatementOption cso = new CallableStatementOption(DBSI_AGENT_PROPERTIES_GET);
		DBResultSet dbrs = DBAccessManager.executeQuery(cso);
		String folderPath = currentSourceDir + "\\" + ROOT_AGENTHEALTH;	
		if(!(new File(folderPath).exists())){
			new File(folderPath).mkdir();
		}
		// The cursor is advanced at the end of each pass; with no rows, the archive call still
		// runs with an empty list.
		while (dbrs.hasNext()) {
			byte[] docBytes = dbrs.getBlob(1);
			// Blob bytes are decoded with the platform default charset.
			String docString = new String(docBytes); 
			String ipAddress = dbrs.getString(2);
			String sensorName = dbrs.getString(3);
			generateAgentHealthInfoFile(ipAddress, sensorName, docString, folderPath, "log");
			// The path is listed even when a null name skipped the write; buildFileList later
			// drops entries whose file does not exist.
			String relativepath = ROOT_AGENTHEALTH + "\\" + sensorName + "_" + ipAddress + ".log";
			filePaths.add(relativepath);
			dbrs.next();
		}
		zipAgentHealthLogs(currentSourceDir, AgentPropDestFile, filePaths);
	}

	/**
	 * Loose files are deleted only if buildJar returns normally; any exception is swallowed,
	 * leaving them in place.
	 */
	private void zipAgentHealthLogs(File currentSourceDir, File destinationFile, ArrayList filePaths) {

		List fileList;
		try {
			fileList = buildFileList(currentSourceDir, filePaths);
		} catch (IOException e) {
			return;
		}
		try {
			File destFile = destinationFile;
			JarFileUtil.buildJar(destFile, currentSourceDir, fileList, 1024 * 4,null,0);
			deleteFileList(currentSourceDir, filePaths);
		} catch (Exception e) {
		}
	}


	/**
	 * Keeps only entries that exist on disk, in their original order, as relative paths.
	 */
	private List buildFileList(File sourceDir, ArrayList filePaths) throws IOException {
		ArrayList files = new ArrayList();
		for (Iterator iterator = filePaths.iterator(); iterator.hasNext();) {
			String filePath = (String) iterator.next();
			File file = new File(sourceDir,filePath);
			if(file.exists()) {
				files.add(filePath);
			}
		}
		return files;
	}

	private void deleteFileList(File sourceDir, ArrayList filePaths) {
		for (Iterator iterator = filePaths.iterator(); iterator.hasNext();) {
			String filePath = (String) iterator.next();
			File file = new File(sourceDir,filePath);
			if(file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Write errors are logged and not rethrown.
	 */
	private void generateAgentHealthInfoFile(String ipAddress, String sensorName, String docString, String folderPath, String fileType) throws IOException {			
		try {
			if((sensorName!=null) && (ipAddress!=null)){
				// Example: sensor S1 with IP address A and type "log" gives folderPath\S1_A.log.
				String completeFilePath = folderPath + "\\" + sensorName + "_" + ipAddress + "." + fileType;
				BufferedOutputStream buffOut = new BufferedOutputStream( new FileOutputStream(completeFilePath));
				buffOut.write(docString.getBytes());
				buffOut.close();
			}
		}
		catch(Exception e){
			logger.error(e);
		}
	}

	/**
	 * Doubles each double quote for CSV. The tokenizer returns the quotes as separate tokens, so
	 * a"b splits into a, " and b and becomes a""b; null becomes an empty string.
	 */
	private String escapeDoubleQuote(String value) {		
		if (value == null)
			return "";
		StringTokenizer st = new StringTokenizer(value,"\"",true);
		StringBuffer returnVal = new StringBuffer();
		
		while(st.hasMoreTokens()) {
			String tmpStr=st.nextToken();
			if(tmpStr.equals("\"")) {
				returnVal.append("\"\"");
			}
			else {
				returnVal.append(tmpStr);
			}
		}
		return returnVal.toString(); 	
	}
	
	/**
	 * Removes the archive, the CSV and any error logs in one step.
	 */
	public void deleteAllHealthLogFiles(String installTempDirPath) {
		currentSourceDir = new File(installTempDirPath);
		String folderPath = currentSourceDir + "\\" + ROOT_AGENTHEALTH;	
		if((new File(folderPath).exists())) {
			deleteDir(new File(folderPath));
		}
	}

	/**
	 * Depth-first: children go before their directory. It returns false at the first child that
	 * cannot be deleted, leaving the rest; a plain file is simply deleted.
	 */
	private static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;			
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
}
