package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.PercentHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class PercentDBHealthDataReader extends HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public PercentHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        // Uses getInt1 and getInt2 of the first row only; further rows are ignored.
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() > 0) {
            try {
                HealthDBResult healthDBResult = healthDBResults.get(0);
                return new PercentHealthData(healthDBResult.getInt1(), healthDBResult.getInt2());
            } catch (IllegalArgumentException caught) {
                return constructBlank("Failed to construct a PercentHealthData from results; constructing a blank PercentHealthData [" + caught.toString() + "]");
            }
        }

        // No rows gives a blank without an error message.
        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public PercentHealthData constructBlank(String errorMessage)
    {
        PercentHealthData data = new PercentHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
