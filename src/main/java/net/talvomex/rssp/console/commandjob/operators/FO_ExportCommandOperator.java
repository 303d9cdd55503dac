/*
 * Editor for an export command. getUI builds a CommandEditPanel with the command id, sensor list
 * and schedule editor, then adds a parameters screen from an ExportParamsPanel that is loaded with
 * the command's arguments. commitUI copies the schedule from the same panel back onto the command.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.FO_ExportCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.failover.ExportParamsPanel;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class FO_ExportCommandOperator extends GenericCommandOperator {

	private String userDir = System.getProperty("user.dir");
	/**
	 * Created once on the first getUI call and kept for the life of this operator, so later calls
	 * reuse it.
	 */
	private ExportParamsPanel expPanel;

	public FO_ExportCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected JComponent getUI(TabContext context, BaseCommand command)
			throws ServiceException {

		FO_ExportCommand cmd = (FO_ExportCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel(cmd.getCommandId(), cmd.getSensorList());
		cmdPanel.addSchedule(new CommandSchedule(context
				.getCurrentTimeZone()), context.getCurrentTimeZone(),
				context.getCurrentDateFormat());

		// The panel's widgets are built only on first use. Each call after that just reloads the
		// arguments below, so values from the previous command are replaced.
		if (expPanel == null) {
			expPanel = new ExportParamsPanel();
			expPanel.createPanel();
		}

		expPanel.setArguments(cmd.getArguments());

		JPanel screen = expPanel.getPanel();
		// The parameters screen is shown under the shared localized Parameters title with the
		// small user icon.
		cmdPanel.addScreen(I18nCommon.PARAMETERS.getString(), ImageManager
				.getInstance().getSmallIcon(ImageManager.ICON_USER), screen);

		return cmdPanel;
	}

	/**
	 * ui must be the CommandEditPanel from getUI. Only the schedule is read from it here.
	 */
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {

		CommandEditPanel cmdPanel = (CommandEditPanel) ui;
		FO_ExportCommand export = (FO_ExportCommand) command;
		export.setSchedule(cmdPanel.getSchedule());

	}
}
