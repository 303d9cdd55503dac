package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.DateHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

/** Reads a single date from the database and creates date health data around it. */
public class DateDBHealthDataReader extends HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public DateHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        // Only the date of the first row is used; further rows are ignored.
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() > 0) {
            return new DateHealthData(healthDBResults.get(0).getDate());
        }

        // No rows gives blank data without an error message.
        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public DateHealthData constructBlank(String errorMessage)
    {
        DateHealthData data = new DateHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
