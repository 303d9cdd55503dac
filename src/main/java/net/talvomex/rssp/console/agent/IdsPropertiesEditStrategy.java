/*
 * Supplies the IDS-specific steps of a properties edit: fetching the files the editor needs for
 * the sensor's role, launching the IDS properties editor on the local file, and sending the edited
 * file back. The context and command fields come from PropertiesEditStrategy.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.EditPrerequisites;
import net.talvomex.rssp.console.repository.IdsPropertiesEditorLaunchingStrategy;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class IdsPropertiesEditStrategy extends PropertiesEditStrategy {
   public IdsPropertiesEditStrategy(TabContext context, ApplyPropertyCommand command) {
      super(context, command);
   }

   @Override
   public void downloadPrerequisites(SensorInfo sensor) throws FileOperationException,
         BinaryDataStoreException, ServiceException {
      // The file list is looked up by editor name, kind and the sensor's role, and then downloaded
      // through the tab context.
      List downloads = EditPrerequisites.get("IdsPropertiesEditor", 
         "Properties", sensor.getRole());
      context.downloadBinaryDataFiles(downloads);
   }

   @Override
   protected boolean launchPropertyEditor(SensorInfo sensor,
         File propertyFile, Component parent) throws ServiceException {
      IdsPropertiesEditorLaunchingStrategy launchingStrat =
         new IdsPropertiesEditorLaunchingStrategy(context);
      // Passes on whatever the launching strategy reports from launchEditor.
      return launchingStrat.launchEditor(sensor, propertyFile, parent);      
   }

   @Override
   public void uploadPropertiesFile(File propertyFile)
         throws ServiceException, IOException {
      // The whole file is read into the command before it is issued, so a read failure throws
      // IOException and no command goes out.
      command.setData(FileUtil.readFile(propertyFile));
      issueCommand();      
   }
}
