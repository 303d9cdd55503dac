package net.talvomex.rssp.server.health.readers;

import java.util.List;

import net.talvomex.rssp.entity.health.data.IntHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Element;

/**
 * Reads a check result whose datapoints hold a single unit with a single integer value.
 */
public class SingleIntXMLHealthDataReader extends XMLHealthDataReader
{
  @Override
  public IntHealthData read(Object result, HealthDocumentAttachment attachment)
  {
    Element healthResultElement = (Element) result;
    
    if (healthResultElement != null)
    {
      
      IntHealthData phd = readDatapoints(healthResultElement);
      
      if (phd == null)
      {
        return constructBlank(null);
      }
      
      return phd;
    }

    return constructBlank(null);
  }

  @Override
  public IntHealthData constructBlank(String errorMsg)
  {
    IntHealthData ihd = new IntHealthData();
    ihd.setErrorMessage(errorMsg);
    return ihd;
  }
  
  
  /**
   * Parses the datapoints element, which must contain exactly one unit element holding exactly
   * one integer value element.
   *
   * @param healthResult the checkResult element from which the child datapoints element is
   *        retrieved in order to parse the datapoints
   * @return the parsed data, or null if the datapoints could not be read
   */
  private IntHealthData readDatapoints(Element healthResult)
  {
    Element datapointsElement = 
      healthResult.getChild("datapoints", 
                                     healthResult.getNamespace());
    
    if (datapointsElement == null)
    {
      logError("Missing datapoints element in checkResult element");
      
      return null;
    }

    List<Element> units = datapointsElement.getChildren("unit", 
                                                        datapointsElement.getNamespace());

    // Exactly one unit is accepted; none or several are rejected.
    if (units.size() != 1)
    {
      logError("Missing or too many unit(s) element in datapoints element");
      return null;
    }
    
    List<Element> unitElements = units.get(0).getChildren("value", datapointsElement.getNamespace());

    if (unitElements.size() == 0 || unitElements.size() > 1)
    {
      logError("Incorrect number of value elements in unit element");
      return null;
    }
   
    String intVal = unitElements.get(0).getValue().trim();
    
    try
    {
      // Only NumberFormatException is caught, so a non-integer or out-of-range value gives null
      // and thus a blank result.
      int val = parseInteger(intVal).intValue();

      IntHealthData ihd = new IntHealthData(val);
      return ihd;
    }
    catch (NumberFormatException nfe)
    {
      logError("Invalid data in value element of check (Integer: " + intVal + ") [" + 
               nfe.toString() + "]");
    }
    
    return null;
  }
  
}
