package net.talvomex.rssp.console.commandjob;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;

/**
 * An action to let the user edit a command Job that is both
 * editable and has not yet been run.
 * <p/>
 */
public class EditCommandJobAction extends CommandJobActionType {

    /**
     * Constructor.  Maps the view icon to the action.
     *
     * @param name           the name of the action
     * @param context        the context of the action
     * @param aCommandJobPanel The panel to report changes to
     */
    public EditCommandJobAction(String name, TabContext context, CommandJobPanel aCommandJobPanel) {
        super(name, context, new EditCommandJobActionEnabler(aCommandJobPanel), aCommandJobPanel);
        /*
         * Default to the open icon.
         */
        this.putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN));
    }

    public void actionPerformed(ActionEvent ae) {
        BaseCommand command = commandJobPanel.getSelectedCommand();
        // Of the scheduled commands, only analysis data exports can be edited; the rest are
        // silently ignored.
        if (command instanceof QuartzBaseCommand) {
            if (command instanceof AnalysisDataExportSchedule) {
                permissionCheck((QuartzBaseCommand) command);
            }
        } else {
            // Any command that is not scheduled is assumed to be an AbstractCommand before the
            // permission check.
            permissionCheck((AbstractCommand) command);
        }
    }

    protected void performAction(BaseCommand theCommandObject) {
        BaseCommandOperator operator = theCommandObject.getCommandOperator();
        operator.editCommand(context, theCommandObject);
    }


}
