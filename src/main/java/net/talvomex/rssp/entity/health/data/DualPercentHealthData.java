/*
 * Combines a primary and a secondary percentage reading; only the primary's percent is reported as
 * the current value, while the secondary is reachable only through its getter.
 */
package net.talvomex.rssp.entity.health.data;

public class DualPercentHealthData extends HealthData
{
    protected PercentHealthData primary; 
    protected PercentHealthData secondary;
    
    public DualPercentHealthData()
    {
        
    }
    
    public DualPercentHealthData(PercentHealthData p, PercentHealthData s)
    {
        this.primary = p;
        this.secondary = s;
        isEmpty = false;
    }
    
    @Override
    public Object getCurrentValue()
    {
        // Needs primary to be set, which the no-argument constructor leaves unset.
        return primary.getCurrentValue();
    }

    public PercentHealthData getPrimary()
    {
        return this.primary;
    }
    
    public PercentHealthData getSecondary()
    {
        return this.secondary;
    }
}
