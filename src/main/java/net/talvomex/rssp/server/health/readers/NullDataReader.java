package net.talvomex.rssp.server.health.readers;

import net.talvomex.rssp.entity.health.data.NullHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

/**
 * Reader for checks that produce no data: it ignores the results and always returns blank
 * NullHealthData.
 */
public class NullDataReader extends HealthDataReader
{
    public NullDataReader()
    {
    }


    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public NullHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public NullHealthData constructBlank(String errorMessage)
    {
        NullHealthData data = new NullHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
