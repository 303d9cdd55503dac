package net.talvomex.scheduler;

/**
 * The type of schedule: enabled or disabled.
 */

public interface ScheduleType
{
     /** Default schedule type is disabled */
     int defaultScheduleType = 0;
     /** Never run by the scheduler */
     final  static public int DISABLED = 0;
     /** Can be run by the scheduler */
     final  static public int ENABLED  = 1;
}
