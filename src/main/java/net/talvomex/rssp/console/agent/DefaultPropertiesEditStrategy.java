/*
 * Edits agent properties with no preparatory download step. The property file is opened in the
 * common policy editor launched through CommonPolicyEditorLaunchingStrategy. Uploading reads the
 * whole file into the inherited command's data and issues that command.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.repository.CommonPolicyEditorLaunchingStrategy;
import net.talvomex.rssp.entity.ApplyPropertyCommand;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.FileUtil;

public class DefaultPropertiesEditStrategy extends PropertiesEditStrategy {
	public DefaultPropertiesEditStrategy(TabContext context,
			ApplyPropertyCommand command) {
		super(context, command);
	}
	/**
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#downloadPrerequisites(net.talvomex.rssp.entity.SensorInfo)
	 */
	public void downloadPrerequisites(SensorInfo sensor) {
	}


	/**
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#launchPropertyEditor(net.talvomex.rssp.entity.SensorInfo, java.io.File, java.awt.Component)
	 */
	protected boolean launchPropertyEditor(SensorInfo sensor, File propertyFile, Component parent)
			throws ServiceException {

		CommonPolicyEditorLaunchingStrategy launchingStrat = new CommonPolicyEditorLaunchingStrategy(context);
		// The launcher's boolean result is returned unchanged as this method's result.
		return launchingStrat.launchEditor(parent, propertyFile, true);
	}

	/**
	 * @see net.talvomex.rssp.console.agent.PropertiesEditStrategy#uploadPropertiesFile(java.io.File)
	 */
	public void uploadPropertiesFile(File propertyFile) throws ServiceException, IOException {
        
        // The data is set before issueCommand so the issued command carries the file's content; an
        // IOException while reading stops before anything is issued.
        command.setData(FileUtil.readFile(propertyFile));
        issueCommand();
	}

}
