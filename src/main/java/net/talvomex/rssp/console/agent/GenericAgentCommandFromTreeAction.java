/*
 * Tree-side variant of the generic agent command. It works on the group node currently chosen in a
 * TreeController rather than on selected agents. A role-choosing strategy for that group decides
 * the targets, and the panel, schedule and OK/Cancel/Help dialog are built the same way as in the
 * tab variant. Enablement is delegated to a GroupActionEnabler over the controller, and no name or
 * icon is passed to the superclass.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseRoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Group;

public class GenericAgentCommandFromTreeAction extends BlockableTabAppAction {

	TreeController controller;
	private int genericCommand;
	private String helpTopic;
	/**
	 * actionName is kept unlocalized because it is handed to the role strategy as a key rather
	 * than displayed.
	 */
	private String actionName;
	private String dialogTitle;
	
	public GenericAgentCommandFromTreeAction( TabContext context, TreeController aController, 
			int cmdID, String actionName, String dialogTitle, String helpTopic ) {
		super(context);
		this.controller = aController;
		this.genericCommand = cmdID;		
		this.actionName = actionName;
		this.dialogTitle = dialogTitle;
		this.helpTopic = helpTopic;
		
		addActionEnabler( new GroupActionEnabler(controller) );
	}

	public void actionPerformed(ActionEvent e) {

		ManagedObject mo = controller.getCurrentManagedObject();
		
		// Any other kind of managed object, or null, since instanceof is false for null, makes the
		// action do nothing.
		if ( mo instanceof GroupNode ) {

			Group group = ((GroupNode)mo).getGroup();
						
			CommandEditPanel cmdPanel = new CommandEditPanel();
			
			// The strategy receives the group's name, the action key, the context, a true flag and
			// two null arguments.
			ChooseRoleGroupActionStrategyImpl strategy 
				= new ChooseRoleGroupActionStrategyImpl( group.getName(), null, true, actionName, context, null);
			
			// Unlike the tab variant, the detail panel receives a strategy instead of a list of
			// sensors, so the targets are chosen by group and role.
			cmdPanel.addCommandDetailPanel( genericCommand, strategy );
			cmdPanel.addSchedule( context.getCurrentTimeZone(), context.getCurrentDateFormat() );
			
			Action action = context.getHelpAction( getClass(), helpTopic );
			StandardDialog editDialog = StandardDialog.createOkCancelHelp( context.getMainWindow(), 
				cmdPanel, cmdPanel.getInputVerifier(), action );
			editDialog.setTitle(I18n.getInstance().getI18n( dialogTitle ));
			
		}
	}
}
