/*
 * Agent-level checker that runs a sensor's background agent checks one agent at a time and returns
 * the collected results.
 */
package net.talvomex.rssp.server.health;

import java.util.ArrayList;
import java.util.List;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;

import org.apache.log4j.Logger;

/*
 * Runs the background agent checks of a sensor, sends notifications for
 * unhealthy results and stores the results through the agent broker.
 */

public class AgentHealthChecker extends AbstractHealthChecker {
	
	private static Logger logger = Logger.getLogger(AgentHealthChecker.class);
	
	//
	//  construction, init, finalization
	//
	public AgentHealthChecker(Sensor sensor) {
		super(sensor);

	}
	
    /**
     * Runs each configured background check in list order and keeps the non-null results. An
     * exception from one check is logged with that check's key and skipped, so the rest still run.
     */
    public List<HealthCheckResult> performChecksOnAgent(SensorInfo sensorInfo, HealthCheckEntity.HealthCheckEntityType checkType, boolean sendNotifications) {
    	List<HealthCheckResult> allResults = new ArrayList<>();
		List <BackgroundAgentHealthCheck> checks = sensorInfo.getHealthCheckInfo().getBackgroundAgentChecks();
		logger.info(sensorInfo.getSensorName() + " checks on Agent: " + checks.size());
        for ( BackgroundAgentHealthCheck check : checks ) {
        	try {
                HealthCheckResult result = check.performCheck(sensorInfo);
                logger.info("Check run: " + check.getCheckEntity().getKey() + " "  + result + " " + (result != null ? result.getState() : null));
                if (result != null) {
                	allResults.add(result);
                	// Only a result whose state maps to a status other than Healthy sends a
                	// notification, and only when the caller asked for notifications.
                	if (sendNotifications && result.getState().getStatusState() != HealthStatusState.Healthy) {
                		sendNotification(result, sensorInfo);
                	}
            	} 
			} catch (Exception e) {
				logger.error("Check (" + check.getCheckEntity().getKey() + ") threw execption:", e);
			}
			
		}
        AgentBroker broker = LocalServiceFacade.getServiceFacade().getAgentBroker();
        try {
        	// The list is stored even when it is empty or when some checks failed. If storing
        	// fails, the error is logged and the results are still returned.
        	broker.setHealthStatusChecks(sensorInfo.getId(), allResults);
        } catch (ServiceException e) {
        	logger.warn("Could not set health status checks: ", e);
        }
		return allResults; 	
		
    }

    
}
