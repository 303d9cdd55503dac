/*
 * Wraps a task-services Task as a console command job, exposing its times, counts and progress and
 * translating its status codes into command-job codes. The constructor reads the action element's
 * Name, commandId and commandCategory attributes and resolves a help topic. Status notifications
 * arrive through jmsUpdate, which applies only a TaskStatus whose identifier equals this command's
 * taskId/instanceId key. Each such notification updates the task fields first and then the subtask
 * map keyed by ordinal. getStatus drives isPausable and isCancelable, and getProgress derives a
 * percentage from the task's unit counts.
 */
package net.talvomex.rssp.entity;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import net.talvomex.ms.task_services.ejb.memento.Subtask;
import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.CommandJobObject;
import net.talvomex.rssp.console.commandjob.ProgressableCommand;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.commandjob.operators.TaskCommandOperator;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.server.CommandProcessor;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.util.Utf8Utils;

import org.jdom.Element;

public class TaskCommand extends AbstractCommand implements ProgressableCommand {

    /**
     * Backing task memento; nearly every getter delegates to it, and notifications change it in
     * place.
     */
    private Task task;
    // Keyed by ordinal
    private Map subtasks;

    private Sensor sensorType;

    /**
     * XML action definition; may be null, in which case name and helpTopic stay null and the
     * command id and category stay as the superclass set them.
     */
    private Element action;
    // Action name, not localized
    private String name;
    // Help topic of the command
    private String helpTopic;

    /**
     * Joins task ID and instance ID; TaskStatus builds its identifier with the same "/", so the
     * two must match for jmsUpdate to apply a notification.
     */
    private static final String SEPARATOR = "/";
    public static final String NAME = "Name";
    public static final String COMMAND_ID = "commandId";
    public static final String COMMAND_CATEGORY = "commandCategory";

    /**
     * Scale factor that turns a completion fraction into a percentage, and the value reported for
     * a complete zero-unit task.
     */
    private static final int PERCENT_COMPLETE = 100;

    public static final String TASK_SERVICES = "task_services";

    public static final String AGENT_ID = "agent-id";

    public static final String SELECTION_DELIMITER = "|";

    public static final String ORDINAL_1 = "1";

    public TaskCommand(Task task, Sensor sensorType, Element action) {
        super(103, "CommandJobObjectRenderer.taskServices");
        this.task = task;
        this.subtasks = new TreeMap();
        this.sensorType = sensorType;
        this.action = action;
        if (action != null) {
            name = action.getAttributeValue("Name");
            // Help topic lookup falls back from the sensor type's bundle to the global I18n table,
            // then to "default"; sensorType must be non-null whenever action is.
            helpTopic = sensorType.getI18nBundle().getProperty(name + ".helpTopic");
            if (helpTopic == null)
                helpTopic = I18n.getInstance().getHelpTopic(name + ".helpTopic");
            if (helpTopic == null)
                helpTopic = "default";

            // Throws NumberFormatException if the commandId attribute is absent or not an integer.
            setCommandId(Integer.parseInt(action.getAttributeValue(COMMAND_ID)));
            setCategory("CommandJobObjectRenderer." + action.getAttributeValue(COMMAND_CATEGORY));
        }
    }

    public Task getTask() {
        return task;
    }

    public Map getSubtasks() {
        return subtasks;
    }

    /**
     * Replaces the subtask map rather than merging into it. Each element must be a Properties; its
     * ordinal string is the key, so a later duplicate ordinal overwrites an earlier one, and the
     * TreeMap orders keys as strings ("10" sorts before "2").
     */
    public void setSubtasks(List listSubtasks) {
        this.subtasks = new TreeMap();
        for (Object o : listSubtasks) {
            Properties subtask = (Properties) o;
            String ordinal = subtask.getProperty("ordinal");
            subtasks.put(ordinal, subtask);
        }
    }

    public Sensor getSensorType() {
        return sensorType;
    }

    public void setSensorType(Sensor sensorType) {
        this.sensorType = sensorType;
    }

    @Override
    public Date getStartTime() {

        // Returns a new Timestamp rather than the task's own Date, falling back to the creation
        // time when no start date is set.
        Date startTime = task.getStartDate();
        if (startTime == null) {
            // fall back to the creation time, as a timestamp
            return new Timestamp(task.getCreatedAt().getTime());
        }
        else {
            return new Timestamp(startTime.getTime());
        }
    }

    public Date getEndTime() {

        // When no end date is set, the last update time stands in; jmsUpdateTask sets that to the
        // local time each notification is applied.
        Date endTime = task.getEndDate();
        if (endTime == null) {
            // fall back to the last update time, as a timestamp
            return new Timestamp(task.getUpdatedAt().getTime());
        }
        else {
            return new Timestamp(endTime.getTime());
        }
    }

    /** Returns the time when the command was created */
    public Date getCreatedAt() {
        return task.getCreatedAt();
    }

    /** Gets the timestamp for the last Task status change time. */
    public Date getUpdatedAt() {
        return task.getUpdatedAt();
    }

    public String getTaskId() {
        return task.getTaskId();
    }

    public String getInstanceId() {
        return task.getInstanceId();
    }

    public String getLabel() {
        return task.getLabel();
    }

    public String getWorkUri() {
        String workUri = task.getWorkUri();
        return workUri;
    }

    /** Gets the source ID. */
    public String getSourceId() {
        return task.getSourceId();
    }

    public String getSourceName() {
        return task.getSourceName();
    }

    public Integer getGroupId() {
        return task.getGroupId();
    }

    public Integer getPriority() {
        return task.getPriority();
    }

    public Integer getCountSubtask() {
        return task.getSubtasks();
    }

    public Integer getCountActive() {
        return task.getActive();
    }

    public Integer getCountFinished() {
        return task.getFinished();
    }

    public Integer getTotalUnits() {
        return task.getTotalUnits();
    }

    public Integer getCompletedUnits() {
        return task.getCompletedUnits();
    }

    public Integer getMillisToComplete() {
        return task.getMillisToComplete();
    }

    @Override
    public void jmsUpdate(CommandJobJMSUpdate update) {
        // Filters on both type and identifier; for each matching notification the task part runs
        // before the subtask part.
        if (update instanceof TaskStatus && ((TaskStatus) update).getIdentifier().equals(getUniqueIdentifier())) {
            TaskStatus taskStatus = (TaskStatus) update;
            Properties notification = taskStatus.getNotification();
            jmsUpdateTask(notification);
            jmsUpdateSubtask(notification);
        }
    }

    /** Task status change notification. */
    private void jmsUpdateTask(Properties notification) {
        if (task == null)
            return;
        // Stamped with the local receipt time, not a time carried in the notification.
        task.setUpdatedAt(new Date());
        task.set("label", notification.getProperty("label"));
        task.set("status", notification.getProperty("status"));
        task.set("total-units", notification.getProperty("total-units"));
        task.set("completed-units", notification.getProperty("completed-units"));
        task.set("millis-to-complete", notification.getProperty("millis-to-complete"));
    }

    /** Subtask status change notification. */
    private void jmsUpdateSubtask(Properties notification) {
        // Notifications without an ordinal carry task-level data only.
        String ordinal = notification.getProperty("ordinal");
        if (ordinal == null)
            return;
        Subtask subtask = (Subtask) subtasks.get(ordinal);
        // The first notice of an ordinal creates its subtask entry, so the map can grow beyond
        // what setSubtasks supplied.
        if (subtask == null) {
            subtask = new Subtask();
            subtask.setProperty("ordinal", ordinal);
            subtasks.put(ordinal, subtask);
        }
        subtask.set("label", notification.getProperty("label"));
        // Subtask fields come from the subtask-prefixed keys, except label and assigned-id, which
        // use unprefixed key names; label is the same key also written to the task.
        subtask.set("total-units", notification.getProperty("subtask-total-units"));
        subtask.set("completed-units", notification.getProperty("subtask-completed-units"));
        subtask.set("assigned-id", notification.getProperty("assigned-id"));
        subtask.set("assigned-namespace", notification.getProperty("subtask-owner-namespace"));
        subtask.set("subject", notification.getProperty("subtask-subject"));
        subtask.set("object", notification.getProperty("subtask-object"));
    }

    @Override
    public Object getUniqueIdentifier() {
        // For example, task ID "A7" and instance ID "3" give "A7/3", the same form TaskStatus
        // builds from task-id and instance-id.
        return buildIdentifier(getTaskId(), getInstanceId());
    }

    public Integer getProgress() {
        Integer total = task.getTotalUnits();
        Integer completed = task.getCompletedUnits();
        // Returns 0 whenever either unit count is unknown.
        if (total == null || completed == null)
            return new Integer(0);

        // If Total is zero and proper number of subtasks are complete
        // report 100% progress.
        if (total.intValue() == 0) {
            // With zero total units, progress is all or nothing: 100 when the subtask count equals
            // the finished count (for example 4 and 4), otherwise 0, including when either count
            // is null.
            Integer subtasks = task.getSubtasks();
            Integer finished = task.getFinished();
            boolean isComplete = false;
            if (subtasks != null && finished != null)
                if (subtasks.equals(finished))
                    isComplete = true;
            return (isComplete ? new Integer(PERCENT_COMPLETE) : new Integer(0));
        }

        // Truncates toward zero: 3 of 8 units gives 0.375, then 37.5, reported as 37.
        double progress = completed.doubleValue() / total.doubleValue();
        progress *= PERCENT_COMPLETE;
        return new Double(progress).intValue();
    }

    public void setProgress(Integer progress) {
    }

    @Override
    public void setStatus(int status) {
        task.setStatus(status);
    }

    @Override
    public int getStatus() {
        // Map the task status code to the command job status code
        Integer status = task.getStatus();
        // A null task status is treated like an unmatched code and maps to 7.
        if (status == null)
            status = 7;
        // Translates task-service status codes to command-job codes; any code not listed also
        // yields 7.
        switch (status) {
            case 1193345097:
                return 2;
            case 1193345099:
                return 11;
            case 1193345118:
                return 13;
            case 1193345120:
                return 6;
            case 1193345123:
                return 5;
            case 1193345124:
                return 3;
            case 1193345125:
                return 14;
            case 1193345126:
                return 4;
            default:
                return 7;
        }
    }

    @Override
    public CommandProcessor getCommandProcessor(ServiceFacade facade) {

        return null;
    }

    public Element getActionElement() {
        return action;
    }

    @Override
    public String getActionName() {
        return name;
    }

    public String getHelpTopic() {
        return helpTopic;
    }

    public BaseCommandOperator getCommandOperator() {
        return new TaskCommandOperator(getHelpTopic(), getActionName());
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public boolean isRerunnable() {
        return true;
    }

    public boolean isPausable() {

        // Pausable only for command-job statuses 2, 6, 7 and 13 as mapped by getStatus.
        int status = getStatus();
        switch (status) {
            case 2:
            case 6:
            case 7:
            case 13:
                return true;
            default:
                return false;
        }
    }

    public boolean isCancelable() {

        // The same statuses as isPausable, plus 11.
        int status = getStatus();
        switch (status) {
            case 2:
            case 6:
            case 7:
            case 11:
            case 13:
                return true;
            default:
                return false;
        }
    }

    /** Get representation of the command on the object pane */
    @Override
    public CommandJobObject getCommandObject(TabContext context) {
        // Built once on the first call, using the label at that time, and reused afterward.
        if (commandObject == null)
            commandObject =
                    new CommandJobObject(getLabel(), ImageManager.getInstance().getSmallIcon(
                            ImageManager.ICON_FILE));
        return commandObject;
    }

    public static String buildIdentifier(String taskId, String instanceId) {
        // Plain concatenation; a null part becomes the text "null" in the key.
        return taskId + SEPARATOR + instanceId;
    }

    @Override
    public AclPermission getPermission() {
        // Looks up the permission for the sensor type's Action element whose Name is this
        // command's action name, substituted for {0} in the XPath.
        return getSensorType().getPermission(
                "/st:SensorType/st:Actions/st:Object/st:Group/st:Action[@Name=''{0}'']",
                getActionName());
    }

    public BinaryData loadDocument(DocumentTypeMemento docTypeMemento) {
        // Document text is stored as a task property keyed by the document type's string form; a
        // missing property yields null rather than an empty document.
        String documentContents = task.getProperty(docTypeMemento.toString());

        if (documentContents != null)
            return new BinaryData(new Integer(0), 0, "", Utf8Utils
                    .toBytes(documentContents), 0);
        else
            return null;
    }
}
