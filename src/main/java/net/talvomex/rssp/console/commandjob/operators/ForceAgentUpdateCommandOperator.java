/*
 * Force-update editor for agent commands. It shows only the command id and sensor list, with no
 * sensor-role chooser and no schedule, and commits nothing.
 */
package net.talvomex.rssp.console.commandjob.operators;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.GenericCommand;

public class ForceAgentUpdateCommandOperator extends ForceUpdateCommandOperator {
	
	public ForceAgentUpdateCommandOperator(String helpTopic, String actionName)	{
		super(helpTopic, actionName);
	}
	
	
	/**
	 * Overrides the parent's role-chooser UI, so the inherited strategy field is never assigned
	 * here.
	 */
	protected JComponent getUI(TabContext context, BaseCommand command) {
		GenericCommand generic = (GenericCommand) command;
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel(generic.getCommandId(),generic. getSensorList());
		return cmdPanel;
	}
	
	/**
	 * Left empty because the parent's commitUI reads strategy, which this class's getUI never
	 * sets.
	 */
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {}
	
}
