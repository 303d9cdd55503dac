/*
 * Editor for a group force-update command. getUI builds a detail panel with a role-group chooser
 * for the command's group and its current sensor role, keeping the chooser in the inherited
 * strategy field. commitUI reads the chosen sensor type back from that field onto the command, so
 * the two calls must run on the same instance in that order. promptForceUpdateWarning shows a
 * reminder dialog unless a config flag says to skip it, and stores that flag when the user asks
 * not to be reminded again.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;
import javax.swing.UIManager;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RemindAgainPrompt;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseRoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ForceGroupUpdateCommand;

public class ForceUpdateCommandOperator extends GenericCommandOperator {

	public ForceUpdateCommandOperator(String helpTopic, String actionName) {
		super(helpTopic, actionName);
	}

	protected JComponent getUI(TabContext context, BaseCommand command) {
		ForceGroupUpdateCommand forceCommand = (ForceGroupUpdateCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();

		// The chooser starts from the command's group name and current sensor role and is scoped
		// to this operator's action name.
		strategy = new ChooseRoleGroupActionStrategyImpl(forceCommand
				.getGroup().getName(), null,
				true,
				getActionName(), context, forceCommand.getSensorRole());
		cmdPanel.addCommandDetailPanel(forceCommand.getCommandId(), strategy);
		return cmdPanel;
	}

	/**
	 * strategy is set only by getUI, so calling this first dereferences whatever the field last
	 * held, or null.
	 */
	protected void commitUI(TabContext context, JComponent ui,
			BaseCommand command) {
		ForceGroupUpdateCommand fc = (ForceGroupUpdateCommand) command;
		fc.setSensorRole(strategy.getSelectedSensorType());
	}

	protected void promptForceUpdateWarning(TabContext context) {
		// Boolean.valueOf is true only for "true" in any case. A missing setting defaults to
		// "false", so the warning is shown.
		Boolean isIgnore = Boolean.valueOf(context.getConfig(
				"/iss/console/agent/forceUpdate/@ignoreUpdateWarning", "false"));

		if (!isIgnore) {
			String message = I18n.getInstance().getI18n(
					"ForceUpdateFrmSensorAction.ReminderMessage");

			RemindAgainPrompt prompt = new RemindAgainPrompt(message);
			prompt
					.setIcon(UIManager
							.getIcon("OptionPane.informationIcon"));
			prompt.showRemind(context.getMainWindow(), false, null);
			// Writing "true" makes every later call skip the dialog until that config value is
			// changed.
			if (prompt.isDoNotRemindAgain()) {
				context.setConfig(
						"/iss/console/agent/forceUpdate/@ignoreUpdateWarning",
						"true");
			}
		}
	}
}
