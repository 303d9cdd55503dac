/*
 * Edits a sensor's properties on the desktop. Before editing, it downloads the files that
 * EditPrerequisites lists for "CommonPolicyEditor", "Properties" and the sensor's role. The file
 * is edited with the common policy editor, with saving invalid content prohibited. The edited
 * bytes are then written into the inherited binaryDataObject and updated in place through the
 * CommandBroker, unlike derive, which creates a new object.
 */
package net.talvomex.rssp.console.repository;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.BinaryDataStoreException;
import net.talvomex.rssp.entity.exceptions.FileOperationException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class DesktopPropertiesEditStrategy extends PropertiesEditStrategy {

    public DesktopPropertiesEditStrategy(TabContext context) {
        super(context);
    }

    /**
     * Downloads the files the properties editor needs for the sensor's role.
     */
    public void downloadPrerequisites(SensorInfo sensor) throws FileOperationException, BinaryDataStoreException,
            ServiceException {
        // The sensor's role picks which prerequisite files are fetched.
        List downloads = EditPrerequisites
                .get("CommonPolicyEditor", "Properties", sensor.getRole());

    	context.downloadBinaryDataFiles(downloads);
    }

    protected boolean launchPropertyEditor(SensorInfo sensor, File propertyFile, Component parent)
            throws ServiceException {
        CommonPolicyEditorLaunchingStrategy launchingStrat = new CommonPolicyEditorLaunchingStrategy(context);
        // Returns the editor launch result to the caller; true prohibits saving invalid content.
        return launchingStrat.launchEditor(parent, propertyFile, true);
    }

    /**
     * Updates the content of the BinaryData object and stores it in the repository
     * @throws RemoteSiteException
     * @throws LocalizedException
     */
    public void uploadPropertiesFile(File propertyFile, SensorInfo sensor) throws RemoteSiteException,
            LocalizedException {
        try {
            // The whole file is read into memory and replaces the object's content before the
            // remote update.
            binaryDataObject.setContent(FileUtil.readFile(propertyFile));
            CommandBroker commandBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class);
            commandBroker.updateBinaryData(binaryDataObject);
        } catch (IOException ioe) {
            // Only a read failure is turned into a localized file error with the absolute path;
            // remote errors from the broker pass through unchanged.
            LocalizedMessage msg = new LocalizedMessage("FileException.ErrorReadingFile", propertyFile
                    .getAbsolutePath());
            throw new FileOperationException(msg, ioe);
        }
    }
}
