package net.talvomex.rssp.console.commandjob.operators;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.ChooseRoleGroupActionStrategyImpl;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.ReadOnlyActionStrategyImpl;
import net.talvomex.rssp.console.command.RepositoryItemChooserPanel;
import net.talvomex.rssp.console.commandjob.GenericCommandOperator;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * An operator for managing the data in a repository item command (e.g. policy, rule set).
 */
public abstract class RepositoryItemCommandOperator extends GenericCommandOperator {

    /**
     * The strategy describing the repository items handled by this operator.
     * 
     * @param context
     *            the context
     * @param command
     *            the command
     */
    public abstract RepositoryItemStrategy getRepositoryItemStrategy(final TabContext context, final ApplyRepositoryItemCommand command);

    /**
     * Create a new operator for the specified action.
     * 
     * @param actionName
     *            the action name
     */
    public RepositoryItemCommandOperator(final String actionName) {
        // Every subclass shares the "applyRepositoryItem" command type and differs only by action
        // name.
        super("applyRepositoryItem", actionName);
    }

    /**
     * Builds the editor. A group command gets a selectable sensor role, and changing it refilters
     * the item list. A single-sensor command only shows the sensor, read-only.
     */
    protected JComponent getUI(final TabContext context, final BaseCommand command) throws ServiceException {
        // get the command for access to the concrete types
        final ApplyRepositoryItemCommand repositoryCommand = (ApplyRepositoryItemCommand) command;

        final CommandEditPanel cmdPanel = new CommandEditPanel();

        final RepositoryItemChooserPanel repositoryItemPanel = createRepositoryItemChooserPanel(context, repositoryCommand);

        // If we are applying to a group, set up the UI to display the chosen group
        if (repositoryCommand.isUsingGroup() == true) {
            final Group group = context.getAppBusinessModel().getGroup(context.getCurrentSite(), repositoryCommand.getSensorGroup());

            final ChooseRoleGroupActionStrategyImpl strategy = new ChooseRoleGroupActionStrategyImpl(group.getName(), null, true, getActionName(), context, repositoryCommand.getSensorRole());

            strategy.addSelectionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateRepositoryItemTable(context, strategy, repositoryItemPanel, repositoryCommand);
                }
            });

            // Called once up front so that the list is filtered by the stored role before the
            // stored item is selected below.
            updateRepositoryItemTable(context, strategy, repositoryItemPanel, repositoryCommand);
            cmdPanel.addCommandDetailPanel(repositoryCommand.getCommandId(), strategy);

        } else {
            // get the host by looking at the only sensor in the command
            final SensorInfo info = (SensorInfo) repositoryCommand.getSensorList().get(0);

            cmdPanel.addCommandDetailPanel(repositoryCommand.getCommandId(), new ReadOnlyActionStrategyImpl(info.getBestHostName(), info.getSensorName(), true));
        }

        // set the selected repository item
        repositoryItemPanel.setSelectedRepositoryItem(repositoryCommand.getRepositoryItem());

        // The tab title comes from the item strategy. getRepositoryItemChooser later finds the
        // screen by this same title, so the two must stay equal.
        final RepositoryItemStrategy strategy = getRepositoryItemStrategy(context, repositoryCommand);

        // add the tab
        cmdPanel.addScreen(strategy.getTitle(), strategy.getLargeIcon(), repositoryItemPanel);

        // add the schedule
        cmdPanel.addSchedule(repositoryCommand.getSchedule(), context.getCurrentTimeZone(), context.getCurrentDateFormat());

        return cmdPanel;
    }

    /**
     * Only the schedule is copied back here. The selected item and the sensor role are not written
     * by this method. The role is already written into the command by updateRepositoryItemTable.
     */
    protected void commitUI(final TabContext context, final JComponent ui, final BaseCommand command) {
        final ApplyRepositoryItemCommand repositoryCommand = (ApplyRepositoryItemCommand) command;
        final CommandEditPanel cmdPanel = (CommandEditPanel) ui;

        // get the command schedule
        repositoryCommand.setSchedule(cmdPanel.getSchedule());
    }

    /**
     * Create the panel used for selecting repository items, e.g. Policies, Rule Sets, and so on.
     * 
     * @param context
     * @param command
     * @return RepositoryItemChooserPanel
     */
    protected RepositoryItemChooserPanel createRepositoryItemChooserPanel(final TabContext context, final ApplyRepositoryItemCommand command) {
        return new RepositoryItemChooserPanel(context, getRepositoryItemStrategy(context, command));

    }

    /**
     * Update the table of repository items, based on the selected sensor type.
     * 
     * @param context
     * @param chooser
     * @param panel
     * @param command
     */
    private void updateRepositoryItemTable(final TabContext context, final ChooseRoleGroupActionStrategyImpl chooser, final RepositoryItemChooserPanel panel, final ApplyRepositoryItemCommand command) {

        final RepositoryItemStrategy repositoryItemStrategy = getRepositoryItemStrategy(context, command);
        repositoryItemStrategy.setSensorType(chooser.getSelectedSensorType());
        command.setSensorRole(chooser.getSelectedSensorType());

        panel.updateModel();
    }

    /**
     * Get the repository item panel for this operator based on the info in the command.
     * 
     * @param context
     *            the context
     * @param cmdPanel
     *            the command edit panel
     * @param command
     *            the command
     * @return RepositoryItemChooserPanel
     */
    protected RepositoryItemChooserPanel getRepositoryItemChooser(final TabContext context, final CommandEditPanel cmdPanel, final ApplyRepositoryItemCommand command) {
        final RepositoryItemStrategy strategy = getRepositoryItemStrategy(context, command);

        return (RepositoryItemChooserPanel) cmdPanel.getScreen(strategy.getTitle());
    }

}
