/*
 * Builds a ScheduleHealthData from the string of the first database result row. It returns a blank
 * instance when there are no rows or when the constructor rejects the string.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.ScheduleHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class ScheduleDBHealthDataReader extends HealthDataReader
{

  @Override
  public ScheduleHealthData read(Object results, HealthDocumentAttachment attachment)
  {
    List<HealthDBResult> defaultSchedule = (List<HealthDBResult>) results;
    if (defaultSchedule != null && defaultSchedule.size() > 0)
    {
      try
      {
        return new ScheduleHealthData(defaultSchedule.get(0).getString());
      }
      catch (IllegalArgumentException iae)
      {
        // An IllegalArgumentException from the constructor marks an unrecognised schedule string.
        // Unlike the empty-list case, which sets no message, this blank result carries that string
        // in its error message.
        return constructBlank(
            "Unknown schedule type specified (" + 
            defaultSchedule.get(0).getString() + "); constructing a blank ScheduleHealthData");
      }
    }
    
    //error handling
    return constructBlank(null);
  }

  @Override
  public ScheduleHealthData constructBlank(String errorMsg)
  {
    ScheduleHealthData shd = new ScheduleHealthData();
    shd.setErrorMessage(errorMsg);
    return shd;
  }
}
