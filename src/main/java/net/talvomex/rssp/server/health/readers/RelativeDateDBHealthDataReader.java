/*
 * Turns a database result list into a RelativeDateHealthData built from the date of the first row.
 * When the list is null or empty it returns a blank instance with no error message.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.RelativeDateHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class RelativeDateDBHealthDataReader extends HealthDataReader
{

  /**
   * Constructs a relative date health data instance from the provided default date.
   */
  @Override
  public RelativeDateHealthData read(Object results, HealthDocumentAttachment attachment)
  {
    List<HealthDBResult> defaultDate = (List<HealthDBResult>) results;
    if (defaultDate != null && defaultDate.size() > 0)
    {
      // Only the first row is used and any further rows are ignored.
      return new RelativeDateHealthData(defaultDate.get(0).getDate());
    }
    //error handling
    return constructBlank(null);
  }

  @Override
  public RelativeDateHealthData constructBlank(String errorMsg)
  {
    RelativeDateHealthData rdhd = new RelativeDateHealthData();
    rdhd.setErrorMessage(errorMsg);
    return rdhd;
  }

}
