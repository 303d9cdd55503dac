/*
 * Health check run against one agent; the agent checker skips a null result and logs a thrown
 * exception.
 */
package net.talvomex.rssp.server.health;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckResult;

public interface BackgroundAgentHealthCheck extends HealthCheck {
	
	public HealthCheckResult performCheck(SensorInfo sensorInfo) throws Exception;

}
