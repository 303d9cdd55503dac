package net.talvomex.rssp.server.health.readers;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.ValueTimeHealthData;
import net.talvomex.rssp.entity.health.data.ValueTimeTrendHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

/**
 * Turns every database row into a datapoint of a trend, using getInt1 as the value, then the date
 * and the string.
 */
public class DatabaseTrendHealthDataReader extends HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public ValueTimeTrendHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        // A null or empty result gives a blank trend with no error message.
        if (healthDBResults != null && healthDBResults.size() > 0) {
            List<ValueTimeHealthData> list = new ArrayList<ValueTimeHealthData>();
            for (HealthDBResult result:healthDBResults) {
                list.add(new ValueTimeHealthData(result.getInt1(), result.getDate(), result.getString()));
            }

            return new ValueTimeTrendHealthData(list);
        }

        return constructBlank(null);
    }

    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public ValueTimeTrendHealthData constructBlank(String errorMessage)
    {
        ValueTimeTrendHealthData data = new ValueTimeTrendHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }
}
