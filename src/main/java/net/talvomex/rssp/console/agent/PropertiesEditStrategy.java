/*
 * Edits a sensor's properties as a local file and pushes changes back to the server. editProperty
 * fixes the order of steps: download the properties into a temp file, let the subclass fetch
 * prerequisites, run the subclass editor through Worker.post, upload only if the editor reports a
 * change and the file still exists, then delete the temp file. Subclasses supply the three
 * abstract steps. binaryDataObject holds the downloaded properties object for them, and
 * issueCommand sends the command given at construction.
 */
package net.talvomex.rssp.console.agent;

import foxtrot.Task;
import foxtrot.Worker;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public abstract class PropertiesEditStrategy
{
  /**
   * Set by downloadPropertiesFile, so it is filled only after editProperty's first step.
   */
  protected BinaryData binaryDataObject;
  protected ApplyPropertyCommand command;
  protected TabContext context;

  public PropertiesEditStrategy(TabContext context, ApplyPropertyCommand command)
  {
    this.context  = context;
    this.command  = command;
  }


  public void editProperty(final SensorInfo sensor, final Component parent) throws Exception
  {
    File propertyFile       = downloadPropertiesFile(sensor);
    
    downloadPrerequisites(sensor);

    Boolean fileModified    = Boolean.FALSE;

    // Worker.post runs the task away from the event thread while the caller waits for its result.
    // The Boolean returned is the editor's "modified" flag.
    fileModified = (Boolean) Worker.post( new Task()
    {
      public Object run() throws Exception
      { return launchPropertyEditor(sensor, propertyFile, parent); }
    });

    // An unmodified file, or one that no longer exists, is not uploaded.
    if(fileModified && propertyFile.exists())
    { uploadPropertiesFile(propertyFile); }

    // The temp file is deleted whether or not it was uploaded, but not when an earlier step
    // throws.
    propertyFile.delete();
  }


  /**
   * Download any additional parameters necessary for the
   * property wizard.
   *
   * @param sensor
   */
  protected abstract void downloadPrerequisites(SensorInfo sensor)
    throws FileOperationException, BinaryDataStoreException, ServiceException;

  /**
   * Display the property wizard.
   *
   * @param propertyFile
   * @return whether the property file was modified
   */
  protected abstract boolean launchPropertyEditor(SensorInfo sensor, File propertyFile, Component parent) throws ServiceException;

  /**
   * Upload the properties to the server.
   * @param propertyFile
   */
  protected abstract void uploadPropertiesFile(File propertyFile) throws ServiceException, IOException;



  public File downloadPropertiesFile(SensorInfo sensor) throws ServiceException, IOException
  {
     CommandBroker broker = getCommandBroker();
     ByteArray propFileContents = new ByteArray(null);
     binaryDataObject           = broker.getProperties(sensor);
     propFileContents           = new ByteArray(binaryDataObject.getContent());

     // The file name is the sensor name plus the configured extension; for example, sensor "web01"
     // with extension ".ini" gives "web01.ini" in the repository temp directory.
     String propertyFileName    = sensor.getSensorName().concat(context.getConfig("/iss/console/agent/info/extension/@value"));
     File   parentDir           = context.getSiteProtectorRepository().getTempDirectory();
     if(!parentDir.exists())
     { parentDir.mkdirs(); }

     File propertyFile          = new File(parentDir, propertyFileName);
     FileUtil.writeFile(propertyFile, propFileContents.getContents());
     return propertyFile;
  }

  protected CommandBroker getCommandBroker() throws RemoteSiteException
  {
    // Looks the broker up from the context on every call rather than keeping it.
    CommandBroker commandBroker =
      (CommandBroker) context.getRemoteObject(CommandBroker.class);

    return commandBroker;
  }




  public void issueCommand() throws ServiceException
  { getCommandBroker().issueCommand(command); }





};
