/*
 * Represents an on/off reading as health data, mapping true to HealthCheckStateThreshold.On and
 * false to Off. The no-argument constructor leaves the data empty, yet it still reports On because
 * state defaults to true.
 */
package net.talvomex.rssp.entity.health.data;

import net.talvomex.rssp.entity.health.HealthCheckStateThreshold;

public class StateHealthData extends HealthData
{
    boolean state = true;
    
    public StateHealthData()
    {
        
    }
    
    public StateHealthData(boolean state)
    {
        this.state = state;
        
        isEmpty = false;
    }
    
    @Override
    public HealthCheckStateThreshold getCurrentValue()
    {
        if (state)
            return HealthCheckStateThreshold.On;
        else
            return HealthCheckStateThreshold.Off;
    }
}
