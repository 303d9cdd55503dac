/*
 * Turns the first database result row into a PercentHealthData, passing both integer columns cast
 * to long. A null or empty result list gives a blank value. An IllegalArgumentException from the
 * constructor gives a blank value whose error message carries the exception text. The blank values
 * come from the inherited constructBlank.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.PercentHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class DiskUsageDataReader extends PercentDBHealthDataReader
{



    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public PercentHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() > 0) {
            try {
                HealthDBResult healthDBResult = healthDBResults.get(0);
                return new PercentHealthData((long) healthDBResult.getInt1(), (long) healthDBResult.getInt2());
            } catch (IllegalArgumentException caught) {
                return constructBlank("Failed to construct a PercentHealthData from results; constructing a blank PercentHealthData [" + caught.toString() + "]");
            }
        } else {
            return constructBlank(null);
        }

    }

}
