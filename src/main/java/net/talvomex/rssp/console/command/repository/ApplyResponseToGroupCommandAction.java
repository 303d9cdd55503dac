/*
 * Defines the grouping-tree action that applies a response to the selected group. The base class
 * validates the selection and opens the editor, while this subclass adds the response icon, the
 * description and the ApplyResponseCommand for the group.
 */
package net.talvomex.rssp.console.command.repository;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;

public class ApplyResponseToGroupCommandAction extends ApplyRepositoryItemToGroupCommandAction {

    public ApplyResponseToGroupCommandAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), context, controller);
        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_RESPONSE));
        // Like the label, the long description comes from the resource key passed in, with
        // ".description" appended.
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
    }

    protected String getActionName() { return "iss.menu.action.applyResponse"; }

    protected ApplyRepositoryItemCommand createCommand(Group group) throws UnsupportedRoleException,
                                                                UnsupportedCommandException {
        // Only reached after the base class confirms that the current tree node is a group.
        return new ApplyResponseCommand(context, group);
    }



}
