/*
 * Editor for a release-sensors command. getUI builds a CommandEditPanel with the command id,
 * sensor list and schedule editor, and adds a parameters screen backed by a cached
 * ReleaseSensorsParamsPanel. commitUI writes the schedule and the parameter panel's arguments back
 * onto the command, which needs getUI to have run on this instance first.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.FO_ReleaseSensorsCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.failover.ReleaseSensorsParamsPanel;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class FO_ReleaseSensorsCommandOperator extends GenericCommandOperator {


	private String userDir = System.getProperty("user.dir");
	/**
	 * Holds state between getUI and commitUI. It is null until getUI first runs.
	 */
	private ReleaseSensorsParamsPanel rsPanel;

	public FO_ReleaseSensorsCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {

		FO_ReleaseSensorsCommand cmd = (FO_ReleaseSensorsCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel(cmd.getCommandId(), cmd.getSensorList());
		cmdPanel.addSchedule(new CommandSchedule(context
				.getCurrentTimeZone()), context.getCurrentTimeZone(),
				context.getCurrentDateFormat());

		// Built only on first use. Each later getUI reloads it with the current command's
		// arguments, replacing the earlier values.
		if (rsPanel == null) {
			rsPanel = new ReleaseSensorsParamsPanel();
			rsPanel.createPanel();
		}

		rsPanel.setArguments(cmd.getArguments());

		JPanel screen = rsPanel.getPanel();
		cmdPanel.addScreen(I18nCommon.PARAMETERS.getString(), ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_USER), screen);

		return cmdPanel;
	}

	/**
	 * Calling this before getUI leaves rsPanel null, and reading its arguments then throws
	 * NullPointerException.
	 */
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {

		FO_ReleaseSensorsCommand cmd = (FO_ReleaseSensorsCommand) command;
		CommandEditPanel cmdPanel = (CommandEditPanel) ui;

		cmd.setSchedule(cmdPanel.getSchedule());
		// The arguments are taken from the shared panel, not from ui, so they are what the user
		// last edited there.
		cmd.setArguments(rsPanel.getArguments());

	}

}
