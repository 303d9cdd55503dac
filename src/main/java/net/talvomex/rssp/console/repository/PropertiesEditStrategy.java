/*
 * Edits a sensor's properties file through a download, edit and upload cycle. editProperty fixes
 * the order: the properties are fetched from the CommandBroker and written to a file in the
 * repository temp directory, then subclass hooks fetch prerequisites and run the editor. The file
 * is uploaded only if the editor reports a change, and the local copy is then deleted. The fetched
 * BinaryData is kept in a protected field for subclasses.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.ByteArray;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

/**
 * 获取当前Agent的属性文件，并保存到临时目录中。调用launchPropertyEditor()方法，
 * 编辑属性文件。
 *
 */
public abstract class PropertiesEditStrategy {
	
	/**
	 * Set by downloadPropertiesFile and null before it runs; it holds the last properties fetched,
	 * so the hooks that editProperty calls afterwards see this sensor's data.
	 */
	protected BinaryData		binaryDataObject;
	protected TabContext 		context;
	
	public PropertiesEditStrategy( TabContext context ) {
		this.context = context;
	}
	
	/**
	 * @throws LocalizedException 
	 * @throws RemoteSiteException 
	 */
	public void editProperty( SensorInfo sensor, 
								Component parent ) 
		throws RemoteSiteException, LocalizedException
	{
		File propertyFile = downloadPropertiesFile( sensor );
		
		downloadPrerequisites( sensor );
		
		// The editor's return value decides whether anything is sent back; false skips the upload.
		boolean fileModified = launchPropertyEditor( sensor, propertyFile, parent );
		
		if ( fileModified ) {
			uploadPropertiesFile( propertyFile, sensor );
		}

		// The temp copy is removed whether or not it was uploaded.
		propertyFile.delete();
	}
	
	protected abstract void downloadPrerequisites( SensorInfo sensor ) 
		throws FileOperationException, BinaryDataStoreException, ServiceException;
	
	protected abstract boolean launchPropertyEditor( SensorInfo sensor, 
														File propertyFile,
														Component parent ) 
		throws ServiceException;
	
	protected abstract void uploadPropertiesFile( File propertyFile, SensorInfo sensor ) 
		throws RemoteSiteException, LocalizedException;
	
	public File downloadPropertiesFile( SensorInfo sensor ) 
		throws RemoteSiteException, LocalizedException {

		CommandBroker broker = getCommandBroker();

		ByteArray propFileContents = new ByteArray(null);
		
		binaryDataObject = broker.getProperties(sensor);
		// The fetched content is wrapped in a ByteArray, and its getContents bytes are what get
		// written below.
		propFileContents = new ByteArray(binaryDataObject.getContent());
				
		//get the properties file for the sensor and write it to a file
		String propertyFileName = sensor.getSensorName().concat(
					context.getConfig("/iss/console/agent/info/extension/@value") );
		File parentDir = context.getSiteProtectorRepository().getTempDirectory();
		// The temp directory is created on demand, including any missing parents.
		if ( !parentDir.exists() ) {
			parentDir.mkdirs();
		}
		
		// The name is the sensor name followed by the configured extension, so a sensor s1 with a
		// configured extension of .cfg is written to s1.cfg in the temp directory.
		File propertyFile = new File(parentDir, propertyFileName);
		
		try {
			FileUtil.writeFile(propertyFile, propFileContents.getContents());
		} catch (IOException ioe) {
			// Write failures are rethrown as FileOperationException, carrying the absolute path in
			// a localized message and the IOException as the cause.
			LocalizedMessage msg = new LocalizedMessage("FileException.ErrorWritingFile", propertyFile.getAbsolutePath());
			throw new FileOperationException(msg, ioe);
		}
		
		return propertyFile;
	}
	
	/**
	 * @throws RemoteSiteException
	 */
	protected CommandBroker getCommandBroker() throws RemoteSiteException {
		// Looks the broker up through the context on each call.
		CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class); 
	
		return commandBroker;
	}
}
