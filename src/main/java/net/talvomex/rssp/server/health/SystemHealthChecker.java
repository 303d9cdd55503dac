/*
 * Runs the system-level health checks for one sensor from a single batch of stored health results.
 * Database results are fetched once as a map keyed by check key, each background or view system
 * check gets the entry for its own key, and the results are adjusted for the database role before
 * notifications go out. The worst state over all results is then stored on the broker as the
 * sensor's health status.
 */
package net.talvomex.rssp.server.health;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.AgentHandler;
import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckEntity;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthStatusState;
import net.talvomex.rssp.entity.health.data.HealthData;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerUtils;

import org.apache.log4j.Logger;

/**
 * Performs health checks on an entire system.
 */
public class SystemHealthChecker extends AbstractHealthChecker {

    private static Logger logger = Logger.getLogger(SystemHealthChecker.class);

    public SystemHealthChecker(Sensor sensor) {
        super(sensor);
    }

    @Override
    public List<HealthCheckResult> performChecksOnAgent(SensorInfo sensorInfo, HealthCheckEntity.HealthCheckEntityType type, boolean sendNotifications) {
        // Any type other than BACKGROUND selects the view system checks.
        AgentBroker broker = LocalServiceFacade.getServiceFacade().getAgentBroker();
        AgentHandler handler = broker.getAgentHandler();

        logger.debug("Performing checks on " + sensorInfo);

        Map<String, List<HealthDBResult>> resultSets;
        try {
            resultSets = handler.getSystemHealthDBResultSets(sensorInfo);
        } catch (ServiceException e) {
            // Without the database results nothing is checked, no status is stored, and an empty
            // list is returned.
            logger.error("error retrieving health results from db; could not peform checks", e);
            return Collections.emptyList();
        }
        // Starts at Unclassified and is combined with each result's status state through
        // HealthStatusState.max.
        HealthStatusState maxState = HealthStatusState.Unclassified;
        List<SystemHealthCheck> checks = (type == HealthCheckEntity.HealthCheckEntityType.BACKGROUND
                ? sensorInfo.getHealthCheckInfo().getBackgroundSystemChecks()
                : sensorInfo.getHealthCheckInfo().getViewSystemChecks());

        List<HealthCheckResult> checkResults = getSystemHealthCheckResults(sensorInfo, resultSets, checks);
        // Post-processing comes before notification and aggregation, so both see the adjusted
        // states.
        postProcessHealthCheckResults(sensorInfo, checkResults);
        HealthStatusState state;
        for (HealthCheckResult result : checkResults) {
            state = result.getState().getStatusState();
            // Notifications go out only when requested and only for states other than Healthy and
            // Unclassified.
            if (sendNotifications && state != HealthStatusState.Healthy && state != HealthStatusState.Unclassified) {
                sendNotification(result, sensorInfo);
            }
            maxState = HealthStatusState.max(maxState, state);
        }
        try {
            broker.setHealthStatusState(sensorInfo.getId(), maxState);
        } catch (ServiceException e) {
            // A failure to store the status is only logged; the results are still returned.
            logger.warn("Could not set health status state: " + e);
        }
        return checkResults;
    }

    protected void postProcessHealthCheckResults(SensorInfo sensorInfo, List<HealthCheckResult> checkResults) {
        // for role 9 without a SQL Server Agent, the SQL Agent status check does not apply
        if (sensorInfo.getRoleId() == ComponentConstants.Roles.ROLE_SP_DATABASE) {
            // For the database role without a SQL Server Agent, the first result keyed
            // "SQLAgentStatus" (any case) is marked NotApplicable and the scan stops there.
            if (!ServerUtils.isSqlServerAgentPresent()) {
                for (HealthCheckResult checkResult : checkResults) {
                    if (checkResult.getKey().equalsIgnoreCase("SQLAgentStatus")) {
                        checkResult.setState(HealthCheckState.NotApplicable);
                        return;
                    }
                }
            }
        }
    }


    public List<HealthCheckResult> getSystemHealthCheckResults(SensorInfo sensorInfo, Map<String, List<HealthDBResult>> dbresults, List<SystemHealthCheck> checks) {
        List<HealthCheckResult> checkResults = new ArrayList<HealthCheckResult>();
        // Each check receives only the database results under its entity's key; a key missing from
        // the map passes null to performCheck.
        for (SystemHealthCheck check : checks) {
            try {
                HealthCheckResult result = check.performCheck(sensorInfo, dbresults.get(check.getCheckEntity().getKey()));
                // Null results are dropped and a check that throws is logged and skipped, so the
                // returned list can be shorter than the check list.
                if (result != null) {
                    logger.info("Check run: " + check.getCheckEntity().getKey() + " " + result + " " + result.getState());
                    checkResults.add(result);
                    Object contentData = result.getContentData();
                    if (contentData instanceof HealthData) {
                        // A HealthData result carrying an error message is logged but still kept
                        // in the results.
                        if (((HealthData) contentData).hasErrorMessage()) {
                            logger.error("Check error on : " + sensorInfo.getSensorName() + " - '" + check.getCheckEntity().getKey() + "' : " + ((HealthData) contentData).getErrorMessage());
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Check (" + check.getCheckEntity().getKey() + ") threw exception:", e);
            }
        }
        return checkResults;
    }
}
