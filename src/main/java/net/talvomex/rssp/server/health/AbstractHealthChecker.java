/*
 * Runs a sensor type's health checks across all agents of that type. getInstance picks a system or
 * an agent checker from the sensor's health check info. performChecksOnAllAgents fetches the
 * agents of the sensor's role from the command broker and passes each one to the subclass's
 * performChecksOnAgent. Subclasses call sendNotification to post results to the site notification
 * broker.
 */
package net.talvomex.rssp.server.health;

import java.util.Date;
import java.util.List;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthNotification;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

public abstract class AbstractHealthChecker {
	
	private static Logger logger = Logger.getLogger(AbstractHealthChecker.class);
	
	private Sensor sensor;
	
	public static AbstractHealthChecker getInstance(Sensor sensor) {
		// Sensors flagged as system health checks get SystemHealthChecker; all others get
		// AgentHealthChecker.
		if(sensor.getHealthCheckInfo().isSystemHealthCheck()) {
			return new SystemHealthChecker(sensor);
		} else {
			return new AgentHealthChecker(sensor); 
		}
	}
	
	protected AbstractHealthChecker(Sensor sensor) {
		this.sensor = sensor;
	}
	
	public Sensor getSensor() {
		return sensor;
	}
	
	public void sendNotification(HealthCheckResult result, SensorInfo sensorInfo) {
		SiteNotificationBroker nBroker = LocalServiceFacade.getServiceFacade().getSiteNotificationBroker();
		// Both times on the notification are the same moment. A broker ServiceException is only
		// logged as a warning, so a failed send does not stop the checks.
		Date now = new Date();
		HealthNotification notification = new HealthNotification(result, now, now, sensorInfo);
		logger.debug("Attempting to send notification: " + notification);
		try {
			nBroker.addNotification(notification);
		} catch (ServiceException e) {
			logger.warn("Could not send notification: " + e);
		}
	}
	
	public abstract List<HealthCheckResult> performChecksOnAgent(SensorInfo sensorInfo, HealthCheckEntity.HealthCheckEntityType checkType, boolean sendNotifications);
	
	/**
	 * Form used by the scheduled job: background checks, with notifications sent.
	 */
	public void performChecksOnAllAgents() {
		performChecksOnAllAgents(HealthCheckEntity.HealthCheckEntityType.BACKGROUND, true);
	}
	
	public void performChecksOnAllAgents(HealthCheckEntity.HealthCheckEntityType type, boolean sendNotifications) {
		
		List<SensorInfo> sensorInfos = null;
		// If the agent list cannot be fetched, the error is logged and no agent is checked this
		// round.
		try {
			sensorInfos = LocalServiceFacade.getServiceFacade().getCommandBroker().getSensorInfoListByRole(sensor.getRoleId());
		} catch (ServiceException e) {
			logger.error(e);
			return;
		}
		for (SensorInfo sensorInfo: sensorInfos) {
			performChecksOnAgent(sensorInfo, type, sendNotifications);
		}

	}
}
