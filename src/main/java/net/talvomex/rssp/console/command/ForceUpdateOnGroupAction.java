/*
 * Offers a force update for the group selected in the tree. It builds a `ForceGroupUpdateCommand`
 * scheduled in the console's current time zone and hands it to that command's operator for
 * editing.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.util.Collection;

import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.ForceGroupUpdateCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class ForceUpdateOnGroupAction extends BlockableTabAppAction {
    /**
     * Provides the currently selected tree node.
     */
    TreeController controller;

    /**
     * The action's label and description come from I18n keys built from `name`, the description
     * key adding a ".description" suffix.
     */
    public ForceUpdateOnGroupAction(String name, TabContext context, TreeController controller) {
        super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SEND_PHONE_HOME), context);
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        addActionEnabler(new GroupActionEnabler(controller));
    }

    /**
     * A selection that is not a group node does nothing, and no message is shown.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            ManagedObject mo = controller.getCurrentManagedObject();
            if (mo instanceof GroupNode) {
                GroupNode node = (GroupNode) mo;
                Collection sensorTypes = context.getRolesForGroupAction("iss.menu.action.forceUpdate");
                forceUpdate(sensorTypes, node.getGroup());
            }
        }
        catch (ServiceException se) {
            context.showError(se);
        }
    }

    public void forceUpdate(Collection sensorTypes, Group group) throws ServiceException {
        ForceGroupUpdateCommand command = new ForceGroupUpdateCommand(group, null, new CommandSchedule(context.getCurrentTimeZone()));
        BaseCommandOperator operator = command.getCommandOperator();
        // The operator receives the tab context along with the command, and performs any further
        // scheduling or sending.
        operator.editCommand(context, command);
    }

}
