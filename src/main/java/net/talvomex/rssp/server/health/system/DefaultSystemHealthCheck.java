/*
 * Evaluates a system health check against database results. It resets state and severity to
 * defaults, then has the configured data reader turn the rows into a datapoint. Only when that
 * datapoint is non-empty does it compare the current value against thresholds to set the state and
 * derive the severity from it. The result always carries the datapoint; when the datapoint is
 * empty, the default state and severity are kept.
 */
package net.talvomex.rssp.server.health.system;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.data.HealthData;
import net.talvomex.rssp.server.health.AbstractHealthCheck;
import net.talvomex.rssp.server.health.HealthDocumentAttachment;
import net.talvomex.rssp.server.health.SystemHealthCheck;
import net.talvomex.rssp.server.health.readers.HealthDataReader;

import org.apache.log4j.Logger;

public class DefaultSystemHealthCheck extends AbstractHealthCheck implements SystemHealthCheck
{
  private static Logger logger = Logger.getLogger(DefaultSystemHealthCheck.class);
  
  public HealthCheckResult performCheck(SensorInfo sensor, List<HealthDBResult> resultSet)
      throws Exception
  {
    setDefaultStateAndSeverity();
    
    HealthDataReader read = getDataReader();
    read.setArguments(getCheckEntity().getArgsElement());
    HealthData datapoint = read.read(resultSet, new HealthDocumentAttachment());

    if (!datapoint.isEmpty())
    {
      setState(performThresholdCheck(datapoint.getCurrentValue()));
      setSeverity(SiteNotificationSeverity.forState(getState()));
      logger.debug("DefaultHealthCheck performed on sensor: " + sensor + " with data: " + datapoint);
    }

    return new HealthCheckResult(getCheckEntity(), null, getState(), getSeverity(), datapoint);
  }
}
