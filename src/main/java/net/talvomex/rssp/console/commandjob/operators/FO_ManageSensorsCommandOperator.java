/*
 * Editor for a manage-sensors command. getUI builds a CommandEditPanel with the command id, sensor
 * list and schedule editor, and adds a parameters screen backed by a cached
 * ManageSensorsParamsPanel. commitUI writes both the schedule and the parameter panel's arguments
 * back onto the command, so getUI must run on this instance before commitUI.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.FO_ManageSensorsCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.failover.ManageSensorsParamsPanel;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class FO_ManageSensorsCommandOperator extends GenericCommandOperator {


	private String userDir = System.getProperty("user.dir");
	/**
	 * Shared by getUI and commitUI. It is null until the first getUI call, and commitUI reads
	 * arguments from it.
	 */
	private ManageSensorsParamsPanel msPanel;

	public FO_ManageSensorsCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {

		FO_ManageSensorsCommand cmd = (FO_ManageSensorsCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel(cmd.getCommandId(), cmd.getSensorList());
		cmdPanel.addSchedule(new CommandSchedule(context
				.getCurrentTimeZone()), context.getCurrentTimeZone(),
				context.getCurrentDateFormat());

		// Widgets are built once. Later calls reuse the panel and overwrite it with the new
		// command's arguments.
		if (msPanel == null) {
			msPanel = new ManageSensorsParamsPanel();
			msPanel.createPanel();
		}

		msPanel.setArguments(cmd.getArguments());

		JPanel screen = msPanel.getPanel();
		cmdPanel.addScreen(I18nCommon.PARAMETERS.getString(), ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_USER), screen);

		return cmdPanel;
	}

	/**
	 * Relies on getUI having run first. Otherwise msPanel is still null and reading its arguments
	 * throws NullPointerException.
	 */
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {

		FO_ManageSensorsCommand cmd = (FO_ManageSensorsCommand) command;
		CommandEditPanel cmdPanel = (CommandEditPanel) ui;

		cmd.setSchedule(cmdPanel.getSchedule());
		// The arguments come from the cached panel, so they reflect whatever the user entered
		// since the last getUI loaded it.
		cmd.setArguments(msPanel.getArguments());

	}

}
