/*
 * Builds an OK/Cancel/Help dialog for editing one command. The constructor copies the command's
 * schedule, id and sensor role, and initialize() stores the renderer strategy before it assembles
 * the panels. A recurrence panel exists only when the command has a schedule, so getSchedule()
 * returns null for commands without one. The dialog's input verifier calls validateEntries(),
 * which gives the recurrence panel a chance to build its schedule item before the entries are
 * accepted.
 */
package net.talvomex.rssp.console.command;

import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JComponent;

import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.help.HelpStandardDialog;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.GenericCommand;
import net.talvomex.rssp.entity.Role;

public class GenericCommandEditDialog
{

    protected CommandDetailsPanel commandDetailsPanel;
    protected RecurrencePanel recurrencePanel;
    protected ActionPanelRendererStrategy actionPanelRendererStrategy;
    protected CommandSchedule commandSchedule;
    protected int commandId;
    protected Role role;
    private TabContext context;
    private String helpTopic;

    public GenericCommandEditDialog(TabContext context, GenericCommand genericCommand, String helpTopic)
    {
        this.context = context;
        commandSchedule = genericCommand.getSchedule();
        commandId = genericCommand.getCommandId();
        role = genericCommand.getSensorRole();
        this.helpTopic = helpTopic;
    }

    /**
     * The schedule comes from the recurrence panel, not from the commandSchedule field, so it
     * reflects the user's edits; it is null before createDialog() has run or when the command had
     * no schedule.
     */
    public CommandSchedule getSchedule()
    {
        if (recurrencePanel != null)
        {
            return recurrencePanel.getSchedule();
        }
        return null;
    }

    /**
     * The id comes from the details panel, so initialize() must have run first; before that
     * commandDetailsPanel is null.
     */
    public int getCommandId()
    {
        return commandDetailsPanel.getCommandId();
    }

    public Role getSensorRole()
    {
        return role;
    }

    public StandardDialog initialize(ActionPanelRendererStrategy strategy)
    {
        actionPanelRendererStrategy = strategy;
        return createDialog();
    }

    /**
     * Every call builds new panels and replaces recurrencePanel and commandDetailsPanel, so the
     * getters read whichever dialog was created last.
     */
    protected StandardDialog createDialog()
    {
        if (commandSchedule != null)
        {
            recurrencePanel = new RecurrencePanel(commandSchedule, context.getCurrentTimeZone(), context.getCurrentDateFormat());
        }
        commandDetailsPanel = new CommandDetailsPanel(commandId, actionPanelRendererStrategy, false);
        HelpStandardDialog helpAction = new HelpStandardDialog(getClass().getName(), context, helpTopic);
        Box intermediatePanel = Box.createVerticalBox();
        intermediatePanel.add(commandDetailsPanel);
        if (recurrencePanel!=null)
        {
            intermediatePanel.add(recurrencePanel);
        }
        // The verifier delegates to validateEntries() so that subclasses can add their own checks
        // by overriding that one method.
        InputVerifier verifier = new InputVerifier()
        {

            public boolean verify(JComponent input)
            {
                return validateEntries();
            }
        };
        return StandardDialog.createOkCancelHelp(context.getMainWindow(), intermediatePanel, verifier, helpAction);
    }

    /**
     * Optionally overridden.
     */
    protected boolean validateEntries()
    {
        if (recurrencePanel != null)
        {
            // The boolean from buildScheduleItem decides whether the entries pass; it also
            // receives the main window, presumably as the parent for its messages.
            return recurrencePanel.buildScheduleItem(context.getMainWindow());
        }
        return true;
    }
}
