package net.talvomex.rssp.console.commandjob;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;

/**
 * A tablemodel for mapping BaseCommand types to
 * a table.
 */
public class CommandJobTableModel extends AbstractTableModel implements SelectionTrackable {

    private static final I18n i18n = I18n.getInstance();
    /**
     * Maps a row key to its index in abstractCommandList; the row count comes from this map, so
     * every list entry needs its own key.
     */
    private HashMap abstractCommandMap;
    private List abstractCommandList;
    private TabContext context;

    public CommandJobTableModel(TabContext tabContext) {
        super();
        setModelList(Collections.EMPTY_LIST);
        context = tabContext;
    }

    public void setModelList(List theCommandList) {
        transferListToHashMap(theCommandList);
        this.fireTableDataChanged();
    }

    /**
     * A method to check to see if we have a command in
     * our model for a given action job ID.  Usefull for when
     * caller gets some UID for a action job and they want to
     * know directly if is somewhere in the model.
     *
     * @param idValue The action job id to check for.
     * @return true if the action job id is in the set of job ids
     * we have been given.
     */
    public boolean contains(Object idValue) {
        return abstractCommandMap.containsKey(idValue);
    }

    /**
     * A method to retreive the index in the model where a given
     * action job id exists.
     *
     * @param aActionId The action job id.
     * @return If the ID exists in the model, it's index is
     * returned.  Otherwise, -1 is returned.
     */
    public int getModelIndexForActionJobId(Object aActionId) {
        Integer aValueIndex = (Integer) abstractCommandMap.get(aActionId);
        if (aValueIndex != null) {
            return aValueIndex.intValue();
        }
        return -1;
    }

    /**
     * Returns the action job for a given action job id.
     *
     * @param aJobId The job id to get the action job for.
     */
    public AbstractCommand getAbstractCommandForActionJobId(Object aJobId) {
        if (contains(aJobId)) {
            return (AbstractCommand) abstractCommandList.get(((Integer) abstractCommandMap.get(aJobId)).intValue());
        }
        return null;
    }

    /**
     * Given the action jobs returned from a query, transfer
     * them to a hashMap.
     *
     * @param theCommandJobs A List of abstractCommands retrieved from
     *                       a query somewhere.
     */
    private void transferListToHashMap(List theCommandJobs) {
        // The caller's list is kept, not copied, so set and remove change that list directly.
        abstractCommandList = theCommandJobs;

        abstractCommandMap = new HashMap(abstractCommandList.size());
        for (int i = 0; i < abstractCommandList.size(); i++) {
            if (abstractCommandList.get(i) instanceof AbstractCommand) {
                AbstractCommand abstractCommand = (AbstractCommand) abstractCommandList.get(i);
                // A duplicate unique identifier overwrites the earlier index, leaving the map with
                // fewer entries than the list.
                abstractCommandMap.put(abstractCommand.getUniqueIdentifier(), i);

            }
            if (abstractCommandList.get(i) instanceof QuartzTriggerFiredRecord) {
                QuartzTriggerFiredRecord rec = (QuartzTriggerFiredRecord) abstractCommandList.get(i);
                QuartzBaseCommand cmd = rec.getJob().getCommand();

                // Trigger records are keyed by a composite string of record id and command id, for
                // example "12/7".
                abstractCommandMap.put(rec.getId() + "/" + cmd.getId(), i);

            }
        }
    }

    public Object get(int aModelIndex) {
        return abstractCommandList.get(aModelIndex);
    }

    /**
     * Set a command into the given model row.
     *
     * @param aModelIndex The index of the model to shim into.
     * @param aCommand    The command to set into the model.
     */
    public void set(int aModelIndex, AbstractCommand aCommand) {
        // Only replaces the element; neither the key map nor table listeners are told.
        abstractCommandList.set(aModelIndex, aCommand);
    }

    public int getRowCount() {
        if (abstractCommandMap == null) return 0;
        // Counts map entries rather than list entries; the two differ when entries are of neither
        // handled type or keys are duplicated.
        return abstractCommandMap.size();
    }

    public int getColumnCount() {
        return 7;
    }

    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return i18n.getI18n("iss.properties.commandJob.column.category");
            case 1:
                return i18n.getI18n("iss.properties.commandJob.column.status");
            case 2:
                return i18n.getI18n("iss.properties.commandJob.column.command");
            case 3:
                return i18n.getI18n("iss.properties.commandJob.column.object");
            case 4:
                return i18n.getI18n("iss.properties.commandJob.column.startTime");
            case 5:
                return i18n.getI18n("iss.properties.commandJob.column.scheduledBy");
            case 6:
                return i18n.getI18n("iss.properties.commandJob.column.progress");
        }
        return "";
    }

    public int getCategoryModelIndex() {
        return 0;
    }

    public int getStatusModelIndex() {
        return 1;
    }

    public int getCommandModelIndex() {
        return 2;
    }

    public int getObjectModelIndex() {
        return 3;
    }

    public int getStartTimeModelIndex() {
        return 4;
    }

    public int getScheduledByIndex() {
        return 5;
    }

    public int getProgressModelIndex() {
        return 6;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        // Fired trigger records return the status as a string and the fire time as the start time,
        // unlike AbstractCommand rows.
        if (abstractCommandList.get(rowIndex) instanceof AbstractCommand) {
            AbstractCommand commandJob = (AbstractCommand) abstractCommandList.get(rowIndex);

            switch (columnIndex) {
                case 0: //category
                    return I18n.getInstance().getI18n(commandJob.getCategory());
                case 1: //status
                    return commandJob.getStatus();
                case 2: //command
                    return CommandConstants.getName(commandJob.getCommandId());
                case 3: //Object
                    return commandJob.getCommandObject(context);
                case 4: //startTime
                    return commandJob.getStartTime();
                case 5: //scheduled by
                    return evaluateUserName(commandJob);
                case 6: //progress
                    return getProgress(commandJob);
            }
        } else if (abstractCommandList.get(rowIndex) instanceof QuartzTriggerFiredRecord) {
            QuartzTriggerFiredRecord commandRec = (QuartzTriggerFiredRecord) abstractCommandList.get(rowIndex);
            QuartzBaseCommand commandJob = commandRec.getJob().getCommand();
            switch (columnIndex) {
                case 0: //category
                    return I18n.getInstance().getI18n(commandJob.getCategory());
                case 1: //status
                    return commandRec.getStatus().toString();
                case 2: //command
                    return CommandConstants.getName(commandJob.getCommandId());
                case 3: //Object
                    if (commandJob instanceof ReportSchedule) {
                        ReportTemplate template = (ReportTemplate) commandJob.getCommandObject();
                        final File repDir = context.getSiteProtectorRepository().getReportTemplatesDirectory();
                        final String name = template.getI18n(template.getTemplateName(), repDir);
                        return new CommandJobObject(name, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_REPORT_TEMPLATES));
                    } else if (commandJob instanceof AnalysisDataExportSchedule) {
                        String target = ((AnalysisDataExportSchedule) commandJob).getAnalysisExportParameters(context).getOutFilePathName();
                        return new CommandJobObject(target, null);
                    } else return commandJob.getCommandObject();

                case 4: //startTime
                    return commandRec.getFireTime();
                case 5: //scheduled by
                    return evaluateUserName(commandJob);
                case 6: //progress
                    return getProgress(commandJob);

            }
        }
        // Unknown row types and column indexes outside 0 to 6 show as an empty string.
        return "";
    }

    private Integer getProgress(BaseCommand commandJob) {
        if (commandJob instanceof ProgressableCommand)
            return ((ProgressableCommand) commandJob).getProgress();
        return null;
    }


    private String evaluateUserName(BaseCommand commandJob) {

        if (commandJob instanceof TaskCommand) {
            TaskCommand taskCmd = (TaskCommand) commandJob;
            return taskCmd.getSourceName();
        } else if (commandJob instanceof QuartzBaseCommand) {
            QuartzBaseCommand job = (QuartzBaseCommand) commandJob;
            return job.getScheduledBy().toString();

        } else if (((AbstractCommand) commandJob).getActionDetails() != null) {
            return ((AbstractCommand) commandJob).getActionDetails().getScheduledBy();

        } else return "";
    }

    public boolean isSelectionTrackingSupported() {
        return true;
    }

    public Object getPrimaryKey(int theModelRow) {
        return abstractCommandList.get(theModelRow);
    }

    /**
     * Given an action job id and a new status value, change the
     * action job's status than insert it back into the model.
     *
     * @param aJobId       The job ID of the job to update.
     * @param aStatusValue The new status value for the job.
     * @return Returns the Command that was updated, or null
     * if no command exists for the job ID.
     */
    public AbstractCommand updateStatusFor(Object aJobId, int aStatusValue) {
        AbstractCommand jobUpdated = getAbstractCommandForActionJobId(aJobId);
        if (jobUpdated != null) {
            jobUpdated.setStatus(aStatusValue);
            int insertLocation = getModelIndexForActionJobId(aJobId);
            // The command is changed in place, so writing it back to the same index does not move
            // it to another row.
            abstractCommandList.set(insertLocation, jobUpdated);
        }
        return jobUpdated;
    }

    /**
     * Removes the job with the given id from the model and
     * notifies the table of the deleted row.
     *
     * @param aJobId The job ID of the job to remove.
     */
    public synchronized void remove(Object aJobId) {
        if (abstractCommandMap.containsKey(aJobId)) {

            // The index is read before the entry is removed from the map.
            int listLoc = ((Integer) abstractCommandMap.get(aJobId)).intValue();
            abstractCommandMap.remove(aJobId);
            // Removing from the list shifts later rows up one place, so their indexes in the map
            // are lowered by one.
            abstractCommandList.remove(listLoc);
            for (Iterator it = abstractCommandMap.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                int idx = ((Integer) entry.getValue()).intValue();
                if (idx > listLoc) {
                    entry.setValue(Integer.valueOf(idx - 1));
                }
            }
            this.fireTableRowsDeleted(listLoc, listLoc);
        }
    }
}
