package net.talvomex.rssp.server.health;

import java.util.List;

import net.talvomex.rssp.db.HealthDBResult;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.health.HealthCheckResult;

/**
 * The system-level health check is implemented with
 * this interface to provide access to all data in one method call.
 */
public interface SystemHealthCheck extends HealthCheck {

    /**
     * Perform a check on the system using all the data retrieved
     * for the given sensor.
     */
    HealthCheckResult performCheck(SensorInfo sensorInfo, List<HealthDBResult> healthResults) throws Exception;


}
