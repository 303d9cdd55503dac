/*
 * Supplies the desktop console's steps for editing agent properties. It fetches the binary files
 * the common policy editor needs for a sensor's role, opens that editor on a local property file,
 * and sends the edited file back through the CommandBroker. The three methods override hooks of
 * PropertiesEditStrategy and use its inherited context and binaryDataObject fields, so
 * binaryDataObject must be set before uploadPropertiesFile runs.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.CommonPolicyEditorLaunchingStrategy;
import net.talvomex.rssp.console.repository.EditPrerequisites;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class DesktopPropertiesEditStrategy extends PropertiesEditStrategy {

	
	public DesktopPropertiesEditStrategy(TabContext context,
			ApplyPropertyCommand command) {
		super(context, command);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#downloadPrerequisites(net.talvomex.rssp.entity.SensorInfo)
	 */
	public void downloadPrerequisites(SensorInfo sensorInfo) throws FileOperationException, BinaryDataStoreException, ServiceException {
		// Prerequisites are looked up by editor name, a "Properties" edit kind and the sensor's
		// role, so sensors with different roles can pull different file sets; the context then
		// downloads the whole list.
		List downloads = EditPrerequisites.get( "CommonPolicyEditor", "Properties", sensorInfo.getRole());
		context.downloadBinaryDataFiles(downloads);
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#launchPropertyEditor(net.talvomex.rssp.entity.SensorInfo, java.io.File, java.awt.Component)
	 */
	protected boolean launchPropertyEditor(SensorInfo sensor, File propertyFile, Component parent) throws ServiceException {
		
		CommonPolicyEditorLaunchingStrategy launchingStrat 
				= new CommonPolicyEditorLaunchingStrategy(context);
		
		// The launching strategy's boolean result goes back to the caller unchanged.
		return launchingStrat.launchEditor(parent, propertyFile, true);
	}

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#uploadPropertiesFile(java.io.File)
	 */
	public void uploadPropertiesFile(File propertyFile) throws ServiceException,
			IOException {
		// The whole file is read into memory and becomes the content of the inherited binary data
		// object; an IOException while reading stops the upload before any remote call.
		binaryDataObject.setContent(FileUtil.readFile(propertyFile));
		
		// The broker is fetched from the context on every upload rather than cached.
		CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
		commandBroker.updateBinaryData(binaryDataObject);		
	}

}
