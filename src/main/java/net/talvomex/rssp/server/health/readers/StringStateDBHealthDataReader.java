/*
 * Maps the string of the first database result row to an on/off StateHealthData. It returns a
 * blank instance when there are no rows or the row has no string.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.health.data.StateHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

public class StringStateDBHealthDataReader extends HealthDataReader
{
  private String onState = "On";
  private String offState = "Off";
  
  @Override
  public StateHealthData read(Object results, HealthDocumentAttachment attachment)
  {
    List<HealthDBResult> defaultSchedule = (List<HealthDBResult>) results;
    if (defaultSchedule != null && defaultSchedule.size() > 0)
    {
      try
      {
        String currentState = defaultSchedule.get(0).getString();
        // The comparison ignores case, so "ON" or "on" gives true and any other non-null text
        // gives false.
        return new StateHealthData(currentState.equalsIgnoreCase(onState));
      }
      catch (NullPointerException iae)
      {
        // A null string from the row makes equalsIgnoreCase throw. That exception is caught here
        // and reported as a blank result with an explanatory message.
        return constructBlank(
            "No state specified in HealthDBResult; " +
            "constructing a blank StateHealthData");
      }
    }
    
    //error handling
    return constructBlank(null);
  }

  @Override
  public StateHealthData constructBlank(String errorMsg)
  {
    StateHealthData shd = new StateHealthData();
    shd.setErrorMessage(errorMsg);
    return shd;
  }

}
