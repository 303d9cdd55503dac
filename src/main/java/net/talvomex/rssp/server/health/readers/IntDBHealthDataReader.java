package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.IntHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class IntDBHealthDataReader extends HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public IntHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        // Uses getInt1 of the first row only; no rows gives a blank.
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() > 0) {
            return new IntHealthData(healthDBResults.get(0).getInt1());
        } else {
            return constructBlank(null);
        }
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public IntHealthData constructBlank(String errorMessage)
    {
        IntHealthData data = new IntHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
