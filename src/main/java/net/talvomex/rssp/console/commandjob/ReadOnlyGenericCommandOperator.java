/*
 * Shows generic commands with the inherited permission checks and commit, but uses a different
 * role strategy for group-based commands. Only getUI is overridden. The group branch builds a
 * RoleGroupActionStrategyImpl, which takes neither the action name nor the context, and stores it
 * in the inherited strategy field. commitUI therefore still reads the selected sensor type from
 * that field.
 */
package net.talvomex.rssp.console.commandjob;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.RoleGroupActionStrategyImpl;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class ReadOnlyGenericCommandOperator extends GenericCommandOperator {

    public ReadOnlyGenericCommandOperator(String helpTopic, String actionName) {
        super(helpTopic, actionName);
    }

    protected JComponent getUI(TabContext context, BaseCommand command) throws ServiceException {
        GenericCommand generic = (GenericCommand)command;
        //If it's using a group to define sensors, we provide a choice dialog
        if( generic.isUsingGroup() ) {
            Group group = context.getAppBusinessModel().getGroup(context.getCurrentSite(), generic.getSensorGroup());
            CommandEditPanel cmdPanel = new CommandEditPanel();
            // Assigning to the inherited field compiles only because RoleGroupActionStrategyImpl
            // is a ChooseRoleGroupActionStrategyImpl.
            strategy = new RoleGroupActionStrategyImpl(group.getName(), 
                    null, 
                    true, 
                    generic.getSensorRole());
            cmdPanel.addCommandDetailPanel(generic.getCommandId(), strategy);
            this.addCustomScreens(context, cmdPanel, generic);
            cmdPanel.addSchedule(generic.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
            return cmdPanel;
        }
        //If it's using individual sensors to define sensor list we just use the default dialog
        else {
            // The sensor-list branch matches the parent's and creates no strategy, so strategy
            // keeps whatever it held before.
            CommandEditPanel cmdPanel = new CommandEditPanel();
            cmdPanel.addCommandDetailPanel(generic.getCommandId(), generic.getSensorList());
            this.addCustomScreens(context, cmdPanel, generic);
            cmdPanel.addSchedule(generic.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());
            return cmdPanel;
        }
    } 

}
