/*
 * Builds a command edit panel for a numeric command id applied to the agents currently selected in
 * the tab's controller. It adds schedule fields in the console's current time zone and date
 * format, then wraps the panel in an OK/Cancel/Help dialog with a help topic and a localized
 * title. Enablement follows whether the selected agents support the given action name.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;

public class GenericAgentCommandFromTabAction extends BlockableTabAppAction {
	
	AgentContentController controller; 
	/**
	 * This is the command id, used only to pick the detail panel in CommandEditPanel.
	 */
	private int genericCommand;
	private String helpTopic;
	/**
	 * dialogTitle holds an I18n key that is resolved when the action runs, not at construction.
	 */
	private String dialogTitle;
	
	public GenericAgentCommandFromTabAction( TabContext context, AgentContentController aController, 
			int cmdID, String actionName, Icon icon, String dialogTitle, String helpTopic ) {
		super(I18n.getInstance().getI18n(actionName), icon, context );
		this.controller = aController;
		this.genericCommand = cmdID;		
		this.dialogTitle = dialogTitle;
		this.helpTopic = helpTopic;
		
		addActionEnabler( new AgentSupportsActionEnabler(controller, actionName) );
	}

	public void actionPerformed(ActionEvent e) {

		// The selection is read at trigger time, so the panel reflects whatever agents are
		// selected when the action fires.
		List selection = controller.getSelectedSensorInfo();
		
		CommandEditPanel cmdPanel = new CommandEditPanel();
		cmdPanel.addCommandDetailPanel( genericCommand, selection );
		cmdPanel.addSchedule( context.getCurrentTimeZone(), context.getCurrentDateFormat() );
		
		Action action = context.getHelpAction( getClass(), helpTopic );
		StandardDialog editDialog = StandardDialog.createOkCancelHelp( context.getMainWindow(), 
			cmdPanel, cmdPanel.getInputVerifier(), action );
		editDialog.setTitle(I18n.getInstance().getI18n( dialogTitle ));
	
	}
	

}
