/*
 * Copies a SensorInfo and orders sensors by comparing the text "sensorName@bestHostName" of each.
 */
package net.talvomex.rssp.entity.health;

import net.talvomex.rssp.entity.SensorInfo;

public class NotificationSensorInfo extends SensorInfo
{
    public NotificationSensorInfo(SensorInfo sensorInfo)
    {
        init(sensorInfo);
    }
    
    /**
     * Any argument that is not a SensorInfo, including null, raises ClassCastException, because
     * instanceof is false for null.
     */
    public int compareTo(Object o)
    {
        if (o instanceof SensorInfo)
        {
            String thisName = getSensorName()+"@"+getBestHostName();
            String thatName = ((SensorInfo) o).getSensorName()+"@"+((SensorInfo) o).getBestHostName();
        
            return thisName.compareTo(thatName);
        }
        else 
            throw new ClassCastException();
    }
}
