package net.talvomex.rssp.server.health.readers;

import java.util.Date;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.data.RelativeDateHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

/**
 * Reads the sensor's last heartbeat as a date shown relative to now.
 */
public class LastHeartbeatDataReader extends HealthDataReader
{
     /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public RelativeDateHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        SensorInfo sensorInfo = (SensorInfo) results;
        // A missing sensor or one that has never sent a heartbeat gives blank data.
        if (sensorInfo != null && sensorInfo.getLastHeartbeat() != null) {
            Date lastHeartbeat = sensorInfo.getLastHeartbeat();
            return new RelativeDateHealthData(lastHeartbeat);
        }

        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public RelativeDateHealthData constructBlank(String errorMessage)
    {
        RelativeDateHealthData data = new RelativeDateHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
