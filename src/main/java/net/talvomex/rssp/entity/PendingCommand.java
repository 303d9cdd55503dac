/*
 * Serializable record of one scheduled action for a sensor: the action detail and command ids, the
 * sensor, when it runs and whether it recurs. Every field is assigned only in the constructor, and
 * there are no setters.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains information about a pending action.
 *
 */
public class PendingCommand implements Serializable {
    private int actionDetailId;
    private SensorInfo sensor;
    private int commandId;
    private Date runTime;
    private boolean recurring;

    public PendingCommand(int actionDetailId,
                          SensorInfo sensor,
                          int commandId,
                          Date runTime,
                          boolean recurring){
        this.actionDetailId = actionDetailId;
        this.sensor = sensor;
        this.commandId = commandId;
        // Stores the caller's Date object itself, not a copy.
        this.runTime = runTime;
        this.recurring = recurring;
    }

    public int getActionDetailId() {
        return actionDetailId;
    }

    public SensorInfo getSensor() {
        return sensor;
    }

    public int getCommandId() {
        return commandId;
    }

    public Date getRunTime() {
        return runTime;
    }

    public boolean isRecurring() {
        return recurring;
    }
}
