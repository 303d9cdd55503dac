package net.talvomex.rssp.entity;

import java.io.Serializable;

import net.talvomex.scheduler.ScheduleItem;

/**
 * This class represents a command that will be run according to a schedule.
 *  
 */
public final class ScheduledCommand implements Serializable {
    /**
     * The SiteProtector system schedule ID.
     */
    public int siteProtectorScheduleId;

    /**
     * The SiteProtector system group ID.
     */
    public int siteProtectorGroupId;

    /**
     * The dashboard schedule ID.
     */
    public int dashboardScheduleId;

    /**
     * Whether or not the schedule is suspended.
     */
    public boolean suspended;

    /**
     * The scheduled command type. Values are <code>SCAN</code>,
     * <code>APPLY_POLICY</code>, <code>UPDATE_LATEST_XPU</code> or
     * <code>ROLLBACK_XPU</code>.
     */
    public int type;

    /**
     * Allowed values for the type field.
     */
    public static final int SCAN = 0;
    public static final int APPLY_POLICY = 1;
    public static final int UPDATE_LATEST_XPU = 2;
    public static final int ROLLBACK_XPU = 3;

    /**
     * This object's schedule configuration.
     */
    public ScheduleItem schedule;

    /**
     * This is the application-specific payload that is to be run according to
     * schedule.
     */
    public Object payload;

    /**
     * Constructor. Associates a new default schedule with this object.
     */
    public ScheduledCommand() {
        // Each command made this way gets its own new schedule item.
        schedule = new ScheduleItem("ScheduleForSP");
    }

    public ScheduledCommand(ScheduleItem scheduleArg) {
        this.schedule = scheduleArg;
    }

	/**
	 * Compares only the dashboard id, SiteProtector schedule id and type; group id, suspension,
	 * schedule and payload are ignored, and hashCode is not overridden to match.
	 */
	public boolean equals(Object obj) {
		boolean isEqual = true;
		
		if ( !(obj instanceof ScheduledCommand) )
			return false;
		
		ScheduledCommand thatSchedule = (ScheduledCommand) obj;
		isEqual = this.dashboardScheduleId == thatSchedule.dashboardScheduleId &&
				  this.siteProtectorScheduleId == thatSchedule.siteProtectorScheduleId &&
				  this.type == thatSchedule.type;
		
		return isEqual;
	}

}
