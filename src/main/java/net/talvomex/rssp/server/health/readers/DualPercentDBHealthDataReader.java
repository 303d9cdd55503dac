package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.DualPercentHealthData;
import net.talvomex.rssp.entity.health.data.PercentHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

/**
 * Builds two percentages that share one total. Exactly three rows are required; any other count
 * gives a blank without an error message.
 */
public class DualPercentDBHealthDataReader extends HealthDataReader
{
    /**
     * Reads health data from a results object of a particular type and returns it.
     */
    public DualPercentHealthData read(Object results, HealthDocumentAttachment attachment)
    {
        List<HealthDBResult> healthDBResults = (List<HealthDBResult>) results;
        if (healthDBResults != null && healthDBResults.size() == 3) {
            // healthDBResults.get(0) is used for the total on secondary percent health data, because 
            // one query is done for total which is used for both primary and secondary percent health
            // data elements.
            try {
                // Row 0 gives the total, row 1 getInt1 gives the primary amount, and row 2 getInt2
                // gives the secondary amount. For example, rows (100), (40), (_, 25) give 40/100
                // and 25/100.
                long primaryMax = healthDBResults.get(0).getInt1();
                long primaryAbsolute = healthDBResults.get(1).getInt1();
                long secondaryMax = healthDBResults.get(0).getInt1();
                long secondaryAbsolute = healthDBResults.get(2).getInt2();
                PercentHealthData primary = new PercentHealthData(primaryMax, primaryAbsolute);
                PercentHealthData secondary = new PercentHealthData(secondaryMax, secondaryAbsolute);
                return new DualPercentHealthData(primary, secondary);
            } catch (IllegalArgumentException caught) {
                return constructBlank("Failed to construct a DualPercentHealthData from results; constructing a blank DualPercentHealthData [" + caught.toString() + "]");
            }
        } else {
            return constructBlank(null);
        }

    }


    /**
     * Constructs a blank HealthData object, optionally setting the error message argument to
     * the contained HealthData.  If the reader is unsure of what to return, or if it has failed
     * to read the data correctly, this method may be called.
     */
    public DualPercentHealthData constructBlank(String errorMessage)
    {
        DualPercentHealthData data = new DualPercentHealthData();
        data.setErrorMessage(errorMessage);
        return data;
    }

}
