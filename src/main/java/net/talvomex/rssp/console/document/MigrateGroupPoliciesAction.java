/*
 * Group menu action that opens the editor for a MigratePoliciesCommand built on the group selected
 * in the tree controller, with enabling left to a GroupActionEnabler.
 */
package net.talvomex.rssp.console.document;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.MigratePoliciesCommand;

public class MigrateGroupPoliciesAction extends BlockableTabAppAction
{
	TreeController controller;

	public MigrateGroupPoliciesAction(TabContext context, TreeController controller)
	{
		super( I18n.getInstance().getI18n( "iss.menu.action.group.migratePolicies" ), context );
		this.controller = controller;
		putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n( "iss.menu.action.group.migratePolicies.description" ) );
		addActionEnabler( new GroupActionEnabler( controller ) );
	}

	public void actionPerformed(ActionEvent e)
	{
		ManagedObject managedObject = controller.getCurrentManagedObject();
		// Throws if the current object is not a group; it relies on the enabler to prevent this.
		if( !managedObject.isGroup() )
		{
			throw new IllegalArgumentException( "Can only perform this action on groups." );
		}

		Group group = (Group) managedObject.getUserObject();
		// Only the group is set; the other three constructor arguments are passed as null to the
		// command that editCommand receives.
		MigratePoliciesCommand command = new MigratePoliciesCommand(group, null, null, null);
		BaseCommandOperator operator = command.getCommandOperator();
		operator.editCommand( context, command );
	}

}
