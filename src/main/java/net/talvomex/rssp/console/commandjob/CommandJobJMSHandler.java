package net.talvomex.rssp.console.commandjob;

import java.awt.Component;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.jms.IssMessage;
import net.talvomex.jms.TaskCommandAdd;
import net.talvomex.jms.TaskCommandUpdate;
import net.talvomex.rssp.console.commandjob.operators.AbstractCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.TaskCommandOperator;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.AgentDeleted;
import net.talvomex.rssp.entity.CommandJobJMSUpdate;
import net.talvomex.rssp.entity.CommandJobStatus;
import net.talvomex.rssp.entity.CommandJobStatusChanged;
import net.talvomex.rssp.entity.CommandProgressUpdate;
import net.talvomex.rssp.entity.JobIssued;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.TaskStatus;

public class CommandJobJMSHandler {

    //The parent object interested in receiving actions.
    protected CommandJobPanel jobPanel;

    /**
     * Creates a new instance of CommandJobJMSHandler
     *
     * @param aCommandJobPanel The panel interested in receiving the action
     *                         callbacks of this handler.
     */
    public CommandJobJMSHandler(CommandJobPanel aCommandJobPanel) {
        super();
        jobPanel = aCommandJobPanel;
    }

    /**
     * Parse the message and determine if something special needs
     * to happen (like the UI changes state in some way).
     *
     * @param forSite       The site the message came from.
     * @param jmsIssMessage The message in question.
     */
    public void onMessage(SiteMemento forSite, IssMessage jmsIssMessage) {
        // Only these message types change the panel here; any other type falls through to the
        // payload check below.
        if (jmsIssMessage instanceof TaskCommandAdd) {
            jobPanel.refresh();
        } else if (jmsIssMessage instanceof TaskCommandUpdate) {
            // status update -handled below
        } else if (jmsIssMessage instanceof CommandJobStatusChanged) {
            handleCommandJobStatusChanged((CommandJobStatusChanged) jmsIssMessage);
        } else if (jmsIssMessage instanceof JobIssued) {
            jobPanel.refresh();
        } else if (jmsIssMessage instanceof AgentDeleted) {
            jobPanel.refreshCommandJobs();
        } else if (jmsIssMessage instanceof CommandProgressUpdate) {
            handleCommandProgressUpdate((CommandProgressUpdate) jmsIssMessage);
        }
        // Now handle updates needing specific processing
        Object payload = jmsIssMessage.getPayload();
        if (payload instanceof CommandJobJMSUpdate) {
            handleCommandJobJMSUpdate(payload, forSite, jmsIssMessage);
        }
    }

    /**
     * Ignores progress for jobs not in the table model and for commands that cannot report
     * progress.
     */
    private void handleCommandProgressUpdate(CommandProgressUpdate aProgressMessage) {
        Integer id = aProgressMessage.getIdentifier();
        if (jobPanel.commandJobTableModel.contains(id)) {
            AbstractCommand command = jobPanel.commandJobTableModel.getAbstractCommandForActionJobId(id);
            if (command instanceof ProgressableCommand) {
                ((ProgressableCommand) command).setProgress(aProgressMessage.getProgress());
                insertToModelAndRepaint(id, command);
            }
        }
    }

    /**
     * The payload is cast to CommandJobStatus with no type check, so any other payload on this
     * message type throws ClassCastException.
     */
    private void handleCommandJobStatusChanged(CommandJobStatusChanged jobStatusMessage) {
        CommandJobStatus jobStatus = (CommandJobStatus) jobStatusMessage.getPayload();
        Object jobId = jobStatus.getIdentifier();
        if (jobPanel.commandJobTableModel.contains(jobId)) {
            // updateStatusFor returns null when the id has no command, so the repaint and detail
            // refresh are skipped for it.
            AbstractCommand commandToUpdate = jobPanel.commandJobTableModel.updateStatusFor(jobId, jobStatus.getJobStatus());
            if (commandToUpdate != null) {
                jobPanel.filterTable.repaint();
                justUpdateDetailPanel(commandToUpdate);
            }
        }
    }

    /**
     * A convenience method to update a Job with a new state -and
     * to cause the details panel to be repainted if need be.
     *
     * @param jobToUpdate The new job to insert into the model.
     * @param jobId       The ID of the job we are updating.
     */
    private void insertToModelAndRepaint(Object jobId, AbstractCommand jobToUpdate) {
        // The old status is read before the row is replaced, so the comparison below sees the
        // prior value rather than the new one.
        int aModelIndex = jobPanel.commandJobTableModel.getModelIndexForActionJobId(jobId);
        // The status column is assumed to hold an Integer; a row of another kind would fail this
        // cast.
        int oldStatus = ((Integer) jobPanel.commandJobTableModel.getValueAt(aModelIndex, jobPanel.commandJobTableModel.getStatusModelIndex())).intValue();
        jobPanel.commandJobTableModel.set(jobPanel.commandJobTableModel.getModelIndexForActionJobId(jobId), jobToUpdate);
        jobPanel.filterTable.repaint();
        // The detail panel is rebuilt only when the status changed; progress-only changes just
        // repaint the table.
        if (oldStatus != jobToUpdate.getStatus()) {
            justUpdateDetailPanel(jobToUpdate);
        }
    }

    private void handleCommandJobJMSUpdate(Object payload, SiteMemento forSite, IssMessage jmsIssMessage) {
        CommandJobJMSUpdate jobUpdate = (CommandJobJMSUpdate) payload;
        Object jobId = jobUpdate.getIdentifier();
        if (jobPanel.commandJobTableModel.contains(jobId)) {
            AbstractCommand cmdToUpdate = jobPanel.commandJobTableModel.getAbstractCommandForActionJobId(jobId);
            // A TaskStatus payload is assumed to belong to a TaskCommand whose operator is a
            // TaskCommandOperator; otherwise these casts throw.
            if (payload instanceof TaskStatus) {
                TaskStatus status = (TaskStatus) payload;
                TaskCommand cmd = (TaskCommand) cmdToUpdate;
                TaskCommandOperator operator = (TaskCommandOperator) cmd.getCommandOperator();
                operator.applyTransformsNotification(jobPanel.context, status.getNotification());
            }
            // An open activity panel for this job also receives the raw message before the command
            // itself is updated.
            if (jobPanel.activityPanelMap.containsKey(jobId)) {
                Object candidate = jobPanel.activityPanelMap.get(jobId);
                if (candidate instanceof CommandActivityPanel) {
                    CommandActivityPanel statusDialog = (CommandActivityPanel) candidate;
                    statusDialog.onMessage(forSite, jmsIssMessage);
                }
            }
            // The command is updated in place and then written back to its own row, which also
            // repaints the table and may refresh the details.
            cmdToUpdate.jmsUpdate(jobUpdate);
            insertToModelAndRepaint(jobId, cmdToUpdate);
        }
    }

    /**
     * Given a Command that has been updated, check to see if we are the
     * currently shown Command in the details panel.  If so, than refresh
     * our panel with the new UI -which in turn will probably update values.
     *
     * @param jmsCommand The Command to check.
     */
    protected void justUpdateDetailPanel(AbstractCommand jmsCommand) {
        int selectedRow = jobPanel.filterTable.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected, so the detail panel is left alone.
        if (selectedRow > -1 && updatedRowSameAsSelection(jmsCommand, selectedRow)) {
            jobPanel.cachedCommandOperator = (AbstractCommandOperator) jmsCommand.getCommandOperator();
            Component commandDetailPanel = jobPanel.cachedCommandOperator.getDetailUI(jobPanel.context, jmsCommand);
            jobPanel.detailPanel.setComponentAt(0, new BorderlessScrollPane(commandDetailPanel));
            jobPanel.repaintDetails();
        }
    }

    /**
     * Tell if the row we just updated is the same as that that was selected.
     *
     * @param jmsCommand  The command we are updating.
     * @param selectedRow The selected row in the view.
     */
    private boolean updatedRowSameAsSelection(AbstractCommand jmsCommand, int selectedRow) {
        // The view row must be translated to a model row because filtering or sorting can reorder
        // rows.
        int modelRow = jobPanel.filterTable.translateVisualRow(selectedRow);
        if (modelRow > -1 && jobPanel.filterTable.getSelectedRows().length > 0) {
            AbstractCommand selectedCommand = (AbstractCommand) jobPanel.commandJobTableModel.get(modelRow);
            // Commands are matched by unique identifier rather than by reference, since the row
            // may hold a different instance.
            return selectedCommand.getUniqueIdentifier().equals(jmsCommand.getUniqueIdentifier());
        }
        return false;
    }

}
