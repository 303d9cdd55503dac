/*
 * Holds a series of time-stamped values and reports the value of the last hourly point in sorted
 * order as its current value. It falls back to 0 when there is no such point.
 */
package net.talvomex.rssp.entity.health.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ValueTimeTrendHealthData extends HealthData
{
    protected List<ValueTimeHealthData> trendPoints;
    
    public ValueTimeTrendHealthData()
    {
        trendPoints = new ArrayList<ValueTimeHealthData>();
    }
    
    public ValueTimeTrendHealthData(List<ValueTimeHealthData> values)
    {
        // The list is kept by reference, and getCurrentValue sorts it in place, so the caller's
        // list order changes on every read.
        trendPoints = values;
        isEmpty = false;
    }

    @Override
    public Object getCurrentValue()
    {
        // For a sorted list [A hourly, B, C], the loop skips C and B and returns A's value.
        if (trendPoints.size() > 0)
        {
            // sort them
            Collections.sort(trendPoints);
            
            // and go backwards until we find the last hourly point
            for (int i = trendPoints.size() - 1; i >= 0; i--)
            {
                ValueTimeHealthData valueTimeHealthData = trendPoints.get(i);
                if (valueTimeHealthData.isHourly())
                {
                    return valueTimeHealthData.getCurrentValue();
                }
            }
        }
        // An empty list, or one with no hourly point, yields the Integer 0 rather than null.
        return new Integer(0);
        
    }
    
    public List<ValueTimeHealthData> getTrendPoints()
    {
        return this.trendPoints;
    }

}
