package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.scheduler.ScheduleItem;

/**
 * Groups a command job, its action details and its schedule, along with a target that is either a
 * group or a single component.
 */
public class RawCommand implements Serializable {

    private CommandJob commandJob;
    private ActionDetails actionDetails;
    private ScheduleItem scheduleItem;
    private Role componentRole;
    /**
     * Tells whether targetGroup or targetComponent is the target that applies.
     */
    private boolean usingGroup;
    private Group targetGroup;
    private SensorInfo targetComponent;
    
    /** Construct a raw command.
     *
     * @param commandJob The command job.
     * @param actionDetails The action details.
     * @param scheduleItem The schedule item.
     */
    public RawCommand(CommandJob commandJob, ActionDetails actionDetails, ScheduleItem scheduleItem) {
        this.commandJob = commandJob;
        this.actionDetails = actionDetails;
        this.scheduleItem = scheduleItem;
    }

    /** Gives the command job.
     *
     * @return The command job.
     */
    public CommandJob getCommandJob() {
        return this.commandJob;
    }

    /** Gives the action details.
     *
     * @return The action details.
     */
    public ActionDetails getActionDetails() {
        return this.actionDetails;
    }

    /** Gives the schedule item.
     *
     * @return The schedule item.
     */
    public ScheduleItem getScheduleItem() {
        return this.scheduleItem;
    }

    public Role getComponentRole() {
        return this.componentRole;
    }

    public void setComponentRole(Role componentRole) {
        this.componentRole = componentRole;
    }

    public boolean isUsingGroup() {
        return this.usingGroup;
    }

    public void setUsingGroup(boolean usingGroup) {
        this.usingGroup = usingGroup;
    }

    public Group getTargetGroup() {
        return this.targetGroup;
    }

    public void setTargetGroup(Group targetGroup) {
        this.targetGroup = targetGroup;
    }

    public SensorInfo getTargetComponent() {
        return this.targetComponent;
    }

    public void setTargetComponent(SensorInfo targetComponent) {
        this.targetComponent = targetComponent;
    }

    public boolean isAnalysisExportJob() {
        // Command id 21 marks an analysis export job; a null command job throws here.
        return commandJob.getCommandId() == CommandConstants.ANALYSIS_DATA_EXPORT;
    }
}
