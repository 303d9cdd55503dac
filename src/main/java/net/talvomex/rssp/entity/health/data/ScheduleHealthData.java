/*
 * Wraps a schedule threshold parsed from a string by HealthCheckScheduleThreshold.valueOf, and
 * getCurrentValue narrows its return type to that threshold type.
 */
package net.talvomex.rssp.entity.health.data;

import net.talvomex.rssp.entity.health.HealthCheckScheduleThreshold;

public class ScheduleHealthData extends HealthData
{
    HealthCheckScheduleThreshold schedule;
    
    public ScheduleHealthData()
    {
        
    }
    
    public ScheduleHealthData(String scheduleString)
    {
        this.schedule = HealthCheckScheduleThreshold.valueOf(scheduleString);
        
        // The object is marked non-empty only after valueOf returns, so a string that fails to
        // parse never yields a half-built instance.
        isEmpty = false;
    }
    
    @Override
    public HealthCheckScheduleThreshold getCurrentValue()
    {
        return schedule;
    }
}
