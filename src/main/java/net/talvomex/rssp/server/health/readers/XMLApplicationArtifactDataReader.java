/*
 * Reads application artifact health data from an XML element: its time child gives epoch
 * milliseconds and its artifact child gives trimmed text, both looked up in the element's own
 * namespace. Parse failures do not abort the read. Each getter logs the problem and substitutes a
 * fallback, epoch zero or an empty string, so a non-null element always yields a populated object
 * and only a null element yields a blank one.
 */
package net.talvomex.rssp.server.health.readers;

import java.util.Date;

import net.talvomex.rssp.entity.health.data.ApplicationArtifactHealthData;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;

import org.jdom.Element;

public class XMLApplicationArtifactDataReader extends XMLHealthDataReader
{
  private static final String TIMESTAMP = "time";
  private static final String ARTIFACT = "artifact";

  @Override
  public ApplicationArtifactHealthData read(Object result, HealthDocumentAttachment attachment)
  {
    Element healthResultElement = (Element) result;

    if (healthResultElement != null)
    {
      String artifact;
      
      Date date = getTimestamp(healthResultElement);
      artifact = getArtifact(healthResultElement);

      return new ApplicationArtifactHealthData(date, artifact);
    }

    return constructBlank(null);
  }

  @Override
  public ApplicationArtifactHealthData constructBlank(String errorMsg)
  {
    ApplicationArtifactHealthData phd = new ApplicationArtifactHealthData();
    phd.setErrorMessage(errorMsg);
    return phd;
  }

  protected Date getTimestamp(Element healthResultElement)
  {
    long timestamp = 0;
    String date = healthResultElement.getChildText(TIMESTAMP, healthResultElement.getNamespace());
    if (date != null)
    {
      try
      {
        // parseDate trims and parses a millisecond count, so "1000" becomes one second after the
        // epoch.
        return parseDate(date);
      }
      catch (NumberFormatException nfe)
      {
        logError("Invalid data in time element of application artifact (Date: " + date + ") [" +
                 nfe.toString() + "]");
      }
    }
    else
    {
      logError("Missing time element from application artifact element");
    }

    // Reached when the time child is missing or not numeric; Date(0) is the epoch.
    return new Date(0);
  }

  protected String getArtifact(Element healthResultElement)
  {
    String artifact = healthResultElement.getChildText(ARTIFACT, healthResultElement.getNamespace());
    if (artifact == null)
    {
      logError("Invalid data in artifact element of application artifact");
      return "";
    }
    
    return artifact.trim();
  }
}
