/*
 * Applies a user-defined command to the group selected in the grouping tree. The constructor sets
 * the label and description from the given resource key and enables the action through a
 * GroupActionEnabler. On activation, actionPerformed rejects a non-group node, wraps the Group in
 * a new ApplyUserDefinedCommand with a schedule in the tab's current time zone, and opens it in
 * its operator's editor. Failures, including a non-group selection, are shown through the tab
 * context.
 */
package net.talvomex.rssp.console.command.repository;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ApplyUserDefinedCommand;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;

public class ApplyUserDefinedToGroupCommandAction extends BlockableTabAppAction {

    TreeController controller;

    public ApplyUserDefinedToGroupCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name),
              ImageManager.getInstance().getSmallIcon(ImageManager.ICON_USER_DEFINED),
              context);
        this.controller = controller;
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new GroupActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent e) {
        try {
            ManagedObject managedObject = controller.getCurrentManagedObject();
            // The same group-only rule as the repository-item group actions; the thrown exception
            // is shown by the catch below.
            if (!managedObject.isGroup()) {
                throw new IllegalArgumentException("Can only perform this action on groups.");
            }
            Group group = (Group)managedObject.getUserObject();
            ApplyUserDefinedCommand command =
                new ApplyUserDefinedCommand(group, null, null, new CommandSchedule(context.getCurrentTimeZone()));
            BaseCommandOperator operator = command.getCommandOperator();
            operator.editCommand(context, command);
        } catch (Exception e1) {
            context.showError(e1);
        }
    }
}
