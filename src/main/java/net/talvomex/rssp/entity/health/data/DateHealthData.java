/*
 * Wraps one Date as health data; it becomes non-empty only for a non-null date, and
 * getCurrentValue and getTime return the same Date.
 */
package net.talvomex.rssp.entity.health.data;

import java.util.Date;

public class DateHealthData extends HealthData
{
    protected Date value;
    
    public DateHealthData()
    {
        
    }
    
    public DateHealthData(Date value)
    {
        this.value = value;
        
        if (value != null)
            isEmpty = false;
    }
    
    @Override
    public Object getCurrentValue()
    {
        return this.value;
    }
    
    public Date getTime()
    {
        return this.value;
    }
}
