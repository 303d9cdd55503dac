/*
 * Generic command that removes the last applied update from sensors, run through the
 * database-backed generic command processor and shown with a read-only operator. Both constructors
 * share the same command constant and renderer category, one targeting a group with a sensor role
 * and the other a list of sensors.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.rssp.console.commandjob.ReadOnlyGenericCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.GenericCommandProcessorDbImpl;
import net.talvomex.rssp.server.ServiceFacade;

public class UninstallXPUCommand extends GenericCommand {

    public UninstallXPUCommand(Group group, Sensor aSensorRole, CommandSchedule schedule)
            throws UnsupportedCommandException {
        super(CommandConstants.UNINSTALL_XPRESSUPDATE, "CommandJobObjectRenderer.xpu", group, aSensorRole, schedule);
    }

    public UninstallXPUCommand(List sensorList, CommandSchedule schedule) throws UnsupportedCommandException {
        super(CommandConstants.UNINSTALL_XPRESSUPDATE, "CommandJobObjectRenderer.xpu", sensorList, schedule);
    }

    @Override
    public String getActionName() {
        // Fixed resource key for the menu action, independent of the target.
        return "iss.menu.action.removeLastXpu";
    }

    @Override
    public CommandProcessor getCommandProcessor(ServiceFacade facade) {
        // Returns a new processor on every call, bound to this command.
        return new GenericCommandProcessorDbImpl(this);
    }

    public BaseCommandOperator getCommandOperator() {
        // Read-only operator, so the command's settings cannot be edited through it.
        return new ReadOnlyGenericCommandOperator("RemoveUpdate",getActionName());
    }
}
