/*
 * Value object that groups a sensor type, sensor version and sensor mode. It can therefore act as
 * a key in hash-based collections.
 */
package net.talvomex.rssp.console.document;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorMode;

public class DeploymentSessionFilter {
    Sensor sensorType;
    String sensorVersion;
    SensorMode sensorMode;

    public DeploymentSessionFilter(Sensor sensorType, String sensorVersion, SensorMode sensorMode) {
        this.sensorType = sensorType;
        this.sensorVersion = sensorVersion;
        this.sensorMode = sensorMode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeploymentSessionFilter)) return false;

        DeploymentSessionFilter deploymentSessionFilter = (DeploymentSessionFilter) o;

        // Each field may be null, and two nulls count as equal. For example, two filters with the
        // same sensor and mode and no version are equal.
        if (sensorMode != null ? !sensorMode.equals(deploymentSessionFilter.sensorMode) : deploymentSessionFilter.sensorMode != null)
            return false;
        if (sensorType != null ? !sensorType.equals(deploymentSessionFilter.sensorType) : deploymentSessionFilter.sensorType != null)
            return false;
        if (sensorVersion != null ? !sensorVersion.equals(deploymentSessionFilter.sensorVersion) : deploymentSessionFilter.sensorVersion != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each null field adds 0, and each step multiplies by 29, so equal filters always get the
        // same hash.
        int result = (sensorType != null ? sensorType.hashCode() : 0);
        result = 29 * result + (sensorVersion != null ? sensorVersion.hashCode() : 0);
        result = 29 * result + (sensorMode != null ? sensorMode.hashCode() : 0);
        return result;
    }
}
