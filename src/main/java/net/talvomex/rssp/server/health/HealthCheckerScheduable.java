/*
 * Quartz job that runs health checks for each sensor type whose checks are due, remembering each
 * sensor's last run in a lastCheckMap kept in the job data.
 */
package net.talvomex.rssp.server.health;

import java.util.Date;
import java.util.Map;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class HealthCheckerScheduable implements Job  {
	
	private static Logger logger = Logger.getLogger(HealthCheckerScheduable.class);
	
	public HealthCheckerScheduable() {
		
	}
	@Override public void execute(JobExecutionContext jobExecutionContext ) throws JobExecutionException
	{
		Map sensors = ServerSideRoleManager.getInstance().getSensorsById();
		// The map is expected in the job data when the job is scheduled, and entries are updated
		// in place on each run.
		Map<Sensor, Date> lastCheckMap = (Map<Sensor, Date>) jobExecutionContext.getJobDetail().getJobDataMap().get("lastCheckMap");
		Date now = new Date();
		for (Object obj: sensors.values()) {
			Sensor sensorType = (Sensor)obj;
			SensorHealthCheckInfo checkInfo = sensorType.getHealthCheckInfo();
			if (checkInfo.hasAnyChecks()) {
				long interval = checkInfo.getChecksInterval();
				// Ten seconds come off the interval, so a run that fires slightly early still
				// counts as due. For example, a 300000 ms interval with the last check at T runs
				// again once now passes T + 290000.
				interval -= 1000 * 10;
				Date lastCheck = lastCheckMap.get(sensorType);
				logger.debug("checking schedule for: " + sensorType + ", now: " + now + ", lastCheck: " + lastCheck + ", interval: " + interval);
				// A sensor with no recorded check runs immediately. The time of this run is
				// recorded only after all its agents have been checked.
				if (lastCheck == null || now.getTime() > lastCheck.getTime() + interval) {
					logger.info("running all checks for: " + sensorType + ", now: " + now);
					AbstractHealthChecker checker = AbstractHealthChecker.getInstance(sensorType);
					checker.performChecksOnAllAgents();
					lastCheckMap.put(sensorType, now);
				}
			}
		}
	} 

}
