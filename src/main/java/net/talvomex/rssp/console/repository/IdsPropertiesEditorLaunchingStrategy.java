/*
 * Builds the command line for the external properties editor and starts it through the inherited
 * process launcher. launchEditor calls buildCommandLine, which appends the quoted property file,
 * an optional global response file and sensor arguments to a configured base command.
 * buildSensorArgs looks up the sensor's host through the remote GroupBroker to get its IP address.
 * If the host IP or sensor version is empty, an error dialog is shown and the empty string travels
 * back, so launchEditor returns false without starting a process.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.BinaryDataConstants;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class IdsPropertiesEditorLaunchingStrategy 
	extends EditorLaunchingStrategy
{
   public IdsPropertiesEditorLaunchingStrategy(TabContext context) {
      super(context);
   }
   
   /*
    * @see net.talvomex.rssp.console.repository.ItemEditorStrategy#getEditorKey()
    */
   public String getEditorKey()
   {
      return "IdsPropertiesEditor";
   } // getEditorKey()
      
	public boolean launchEditor(SensorInfo sensor, File file, Component parent) throws ServiceException
	{
		String cmdLine = buildCommandLine(sensor, file, parent);
		
		// The empty literal from buildCommandLine means the sensor arguments failed and the user
		// has already seen an error dialog.
		if (cmdLine == "")
			return false;
		
		return super.launchEditorProcess(cmdLine, file, parent);
	}
	
	/* Builds the command line that will be used to launch the editor */
	private String buildCommandLine(SensorInfo sensor, File propertyFile, Component parent) throws ServiceException
	{
		// -----------------------
		//  Build the command line
		String commandLine = context.getConfig("/iss/console/agent/info/commandline/@value");
		// Quoting keeps paths with spaces as one argument, e.g. base editor plus C:\a b\p.prop
		// gives editor "C:\a b\p.prop".
		commandLine += " \"" + propertyFile.getAbsolutePath() + "\"";

      //add the Global Response file, if it exists
      boolean globalResponse = ((Sensor)sensor.getRole()).getEditPrerequisites("IdsPropertiesEditor", "Properties").contains(new Integer(4));

      // The global response file is added only when the sensor's Properties edit prerequisites
      // contain the value tested above and the file exists on disk.
      if (globalResponse) {
         File globalResponseFileName = context.getSiteProtectorRepository().getBinaryDataTypeFile(BinaryDataConstants.GLOBAL_RESPONSE_FILE);
         
         if (globalResponseFileName.exists()) {         
            commandLine += " -g " + " \"" + globalResponseFileName.getAbsolutePath() + "\"";
         }
      }
      
		String strSensorArgs = buildSensorArgs(sensor, parent);
		// An empty result means no IP or version was found, so the whole command line is abandoned
		// as empty.
		if (strSensorArgs.compareTo("") == 0)
		{
			//Failure building sensor-specific arguments
			return "";
		}
		else
		{
			commandLine += buildSensorArgs(sensor, parent);	
		}

		//see if we need to use the -v option
		boolean readOnly = false;
		
		readOnly = false;
		
		if (readOnly)
		{
			commandLine = commandLine.concat(" -v");	
		}
        
		return commandLine;      
	}
		
	private String buildSensorArgs(SensorInfo sensor, Component parent) throws ServiceException
	{
		// -----------------------------------
		//  Build sensor-specific arguments from the host's IP address and the sensor version
      
		GroupBroker groupBroker = (GroupBroker)context.getRemoteObject(GroupBroker.class);
		
      // The broker looks hosts up by a list of ids, so the single host id is wrapped and the first
      // result taken; an empty result list makes get(0) throw IndexOutOfBoundsException.
      List hostList = Collections.singletonList(new Integer(sensor.getHostId().intValue()));
      Host host = (Host)groupBroker.getHosts(hostList).get(0);
      String strIP = host.getIpAddress();
      String strVer = sensor.getVersion();

		// Both values must be non-empty; a null IP or version throws NullPointerException at
		// compareTo.
		if ( (strIP.compareTo("") != 0) && (strVer.compareTo("") != 0) )
		{
			return  " -sa " + strIP + " -sv " + strVer;		
		}
		else
		{
			displayNoEditorAvailableMessage(parent);				
		}	
			
		return "";
	}

	protected void displayNoEditorAvailableMessage(Component parentComp) 
	{
	   // Error dialog shown when the sensor lacks the data needed for the editor arguments.
	   JOptionPaneMultiLine.showMessageDialog(parentComp,
	         I18n.getInstance().getI18n("RepositoryItem.FailedBuildingEditorCmdLine.message"),
	         I18n.getInstance().getI18n("RepositoryItem.FailedBuildingEditorCmdLine.title"),
	         JOptionPane.ERROR_MESSAGE);		
	}
}
