package net.talvomex.rssp.entity.health.data;

import java.util.Date;

/**
 *  A version of the DateHealthData that has an additional 
 *  date and shows the current value as number of minutes 
 *  from the first date in 'value' to the second date 
 *  in 'second'.
 */
public class RelativeDateHealthData extends DateHealthData
{
    protected Date second;
    
    /**
     * Milliseconds per minute, used to turn a date difference into minutes.
     */
    private static int TO_MINUTES = 60*1000;
    
    public RelativeDateHealthData()
    {
    
    }

    public RelativeDateHealthData(Date first)
    {
        super(first);
        
        // The second date defaults to now, and only when the first date is set.
        if (!isEmpty())
        {
            this.second = new Date();
        }
    }
    
    public RelativeDateHealthData(Date first, Date second)
    {
        super(first);
        
        // A null second date also empties the instance, clearing the first date.
        if (!isEmpty() && second != null)
            this.second = second;
        else
            clear();
    }
    
    public Date getRelativeTime()
    {
        return this.second;
    }
    
    @Override
    public Object getCurrentValue()
    {
        if (isEmpty())
            return null;
        else
        {
            // Integer division truncates, e.g. 150 seconds gives 2; a second date earlier than the
            // first gives a negative count.
            return (int) ((second.getTime() - value.getTime()) / TO_MINUTES);
        }
    }
    
    protected void clear()
    {
        value = null;
        second = null;
        isEmpty = true;
    }


}
