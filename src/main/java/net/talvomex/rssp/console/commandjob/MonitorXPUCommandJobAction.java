/*
 * Opens a job status monitor for the XPU command selected in the command job panel, after the
 * inherited permission check. performAction fetches the command broker and the current site and
 * takes the command's target sensor. It then builds a MonitorJobStatusController from these and
 * initializes its GUI.
 */
package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.xpu.MonitorJobStatusController;
import net.talvomex.rssp.console.grouping.Site;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyXpuCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

/**
 * Action that will monitor the status of an XPU job
 */
public class MonitorXPUCommandJobAction extends CommandJobActionType {
		
	public MonitorXPUCommandJobAction(String name, TabContext context, CommandJobPanel aJobPanel) {
		super(name, context, new MonitorXPUCommandJobActionEnabler(aJobPanel), aJobPanel);
		putValue(SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MONITOR));
	}

	public void actionPerformed(ActionEvent evt) {
        // The cast assumes the panel's selection is an ApplyXpuCommand, so any other command type
        // throws ClassCastException here.
        ApplyXpuCommand command = (ApplyXpuCommand)commandJobPanel.getSelectedCommand();
        permissionCheck(command);
	}

	@Override
    protected void performAction(BaseCommand command) {
		try {
			CommandBroker commandBroker = (CommandBroker)context.getRemoteObject(CommandBroker.class, true);
			SiteMemento siteMemento = context.getCurrentSite();
			// The site memento from the context is resolved to a full Site for the controller.
			Site site = context.getAppBusinessModel().getSite(siteMemento);

			SensorInfo sensorInfo =((AbstractCommand)command).getCommandTarget().getTargetComponent();
			MonitorJobStatusController monitorJobStatusController = new MonitorJobStatusController(sensorInfo.getComponentId(), site,
					context, (ApplyXpuCommand)command, commandBroker, true);
			monitorJobStatusController.initializeGui();			
		}
		catch (RemoteSiteException rse) {
    		// Only RemoteSiteException is caught and shown here. Other exceptions from the lookups
    		// or the controller pass to the caller.
    		context.showError(rse);
    	}
	}


}
