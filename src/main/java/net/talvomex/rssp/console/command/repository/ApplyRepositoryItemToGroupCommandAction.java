/*
 * Provides the shared flow for actions that apply a repository item to a group chosen in the
 * grouping tree. The constructor attaches a GroupActionEnabler for the controller. On activation,
 * actionPerformed takes the tree's current managed object, rejects anything that is not a group,
 * unwraps the Group and passes it to the subclass's createCommand. The resulting command is then
 * opened in its own operator's editor.
 */
package net.talvomex.rssp.console.command.repository;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public abstract class ApplyRepositoryItemToGroupCommandAction extends BlockableTabAppAction {

    TreeController controller;

    public ApplyRepositoryItemToGroupCommandAction(String name, TabContext context, TreeController controller) {
        super(name, context);
        this.controller = controller;
        addActionEnabler(new GroupActionEnabler(controller));
    }


    public void actionPerformed(ActionEvent e) {
        try {
            ManagedObject managedObject = controller.getCurrentManagedObject();
            // A non-group selection throws here so that the catch below reports it like any other
            // failure.
            if (!managedObject.isGroup()) {
                throw new IllegalArgumentException("Can only perform this action on groups.");
            }
            Group group = (Group)managedObject.getUserObject();
            ApplyRepositoryItemCommand command = createCommand(group);
            BaseCommandOperator operator = command.getCommandOperator();
            operator.editCommand(context, command);
        } catch (Exception e1) {
            context.showError(e1);
        }
    }

    /**
     * Subclasses return their menu resource key, for example "iss.menu.action.applyPolicy".
     */
    protected abstract String getActionName();

    protected abstract ApplyRepositoryItemCommand createCommand(Group group) throws UnsupportedRoleException,
                                                                                    UnsupportedCommandException;

}
