/*
 * Editor for a distribute-keys command. getUI builds a CommandEditPanel with the command id, its
 * sensor list and a schedule editor. commitUI later receives that same component and copies the
 * chosen schedule back onto the command.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.FO_DistributeKeysCommand;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class FO_DistributeKeysCommandOperator extends GenericCommandOperator {

	public FO_DistributeKeysCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {

		FO_DistributeKeysCommand disKeys = (FO_DistributeKeysCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel(disKeys.getCommandId(), disKeys
				.getSensorList());
		// The schedule editor starts from a new CommandSchedule in the console's current time
		// zone, not from any schedule already on the command, and shows dates in the console's
		// current format.
		cmdPanel.addSchedule(new CommandSchedule(context
				.getCurrentTimeZone()), context.getCurrentTimeZone(),
				context.getCurrentDateFormat());
		return cmdPanel;
	}

	/**
	 * ui must be the panel getUI returned, because it is cast to CommandEditPanel.
	 */
	protected void commitUI(
			TabContext context, JComponent ui, BaseCommand command) {
		CommandEditPanel cmdPanel = (CommandEditPanel) ui;
		FO_DistributeKeysCommand disKeys = (FO_DistributeKeysCommand) command;
		disKeys.setSchedule(cmdPanel.getSchedule());
	}

}
