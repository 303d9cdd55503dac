/*
 * Defines the grouping-tree action that applies a policy to the selected group. The base class
 * checks that a group is selected and opens the command's editor, while this subclass sets the
 * icon and description and builds the ApplyPolicyCommand.
 */
package net.talvomex.rssp.console.command.repository;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public class ApplyPolicyToGroupCommandAction extends ApplyRepositoryItemToGroupCommandAction {

    public ApplyPolicyToGroupCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), context, controller);
        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT));
        // The name argument is a resource key, used both for the label and, with ".description"
        // appended, for the long description.
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    }

    protected String getActionName() { return "iss.menu.action.applyPolicy"; }

    protected ApplyRepositoryItemCommand createCommand(Group group) throws UnsupportedRoleException,
                                                                UnsupportedCommandException {
        // Invoked by the base class only after the current tree node has been verified to be a
        // group.
        return new ApplyPolicyCommand(context, group);
    }
}
