/*
 * Runs an operating-system-specific command taken from configuration and saves its standard output
 * in a log file in the AppServer folder under the given directory. The configuration key is built
 * from os.name. When the lookup or the command fails, the file receives an error message instead
 * of the output. The per-instance logger takes its name from the runtime class.
 */
package net.talvomex.rssp.server;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

import org.apache.log4j.Logger;

public class AppServerWindowsEventLogs {
	
	/** Logging Mechanism */
	protected Logger trace = null;
	
	/** The name of the event log file */	 
	 public static final String APPSERVER_EVENT_LOG  = "WindowsEventLog.log";
	 
	 public static final String ROOT_APPSERVER = "AppServer";
	 
	 
	 public AppServerWindowsEventLogs(){
		 trace = Logger.getLogger(getClass().getName());
	 }
	 
	/**
	 * This method is used to generate a windows event log file, & save it in the directory 
	 * where passed path
	 * @param strInstallTempDir: Path of temporary directory
	 */
	public  void getAppServerWindowsEventLog(String strInstallTempDir) {
				
		 StringBuffer resultBuf = new StringBuffer();
		
		 try { 
			 String newLine = System.getProperty("line.separator");		 	 
		 	 String osName = System.getProperty("os.name");
		 	 String[] osNameSplit = osName.split(" ");
		 	 // Spaces are removed from os.name, so "Windows 10" produces the key
		 	 // iss.server.os.Windows10.
		 	 String commandKey = "iss.server.os."; 
		 	 for (String osSubStr : osNameSplit)
		 		 commandKey += osSubStr;
		  	 
		 	 String command = ConfigFinderFactory.getConfigFinder().find(PropertyBundleConstants.getConfigPropertiesFileName()).getConfigProperty(commandKey);
		 	 // If this OS has no entry, nothing is run and the file receives a failure message.
		 	 if (command != null) {					 
				 Runtime rt = Runtime.getRuntime();								
				 Process process = rt.exec(command);			
				 BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
				 String lineStr;
				
				 // Only standard output is read, line by line, until the process closes it; each
				 // line is followed by the platform line separator.
				 while ((lineStr = in.readLine()) != null) {					
					 resultBuf.append(lineStr);
					 resultBuf.append(newLine);
				 }	
		 	 } else {
		 		 resultBuf.append("Operation Failed : " + "Command not found in config.properties for the OS: " + osName);
		 		 trace.debug("Operation Failed : " + "Command not found in config.properties for the OS: " + osName);
		 	 }
		 } catch(IOException e) {
			resultBuf.append("IO Operation Failed while pulling Windows Application Logs: " + e );   
			trace.debug("IO Operation Failed while pulling Windows Application Logs: " + e );  
		 } catch (ConfigBundleException cfe) {
			 resultBuf.append("getAppServerWindowsEventLog: ConfigBundleException: " + cfe);
			 trace.debug("getAppServerWindowsEventLog: ConfigBundleException: " + cfe);
		 } finally {
			 // Runs after a failure as well, so the file gets either the output or the error text;
			 // the AppServer subfolder must already exist, otherwise the write fails and is only
			 // logged.
			 try {			
				//Constructs the complete path for saving the file.
		 		String completeFilePath = strInstallTempDir + "\\" + ROOT_APPSERVER + "\\"
				+ APPSERVER_EVENT_LOG;
				
				BufferedOutputStream buffOut = null;			
				buffOut = new BufferedOutputStream(new FileOutputStream(completeFilePath));
				// getBytes encodes with the platform default charset.
				buffOut.write(resultBuf.toString().getBytes());
				buffOut.close();
			} catch (IOException ioe) {					
				Logger.getLogger(AppServerWindowsEventLogs.class.getName()).error(ioe);
			}			
		 }
	}
}
