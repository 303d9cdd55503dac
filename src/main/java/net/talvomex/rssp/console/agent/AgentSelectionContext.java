/*
 * Exposes the selected agents' SensorInfo list and their sensor type, which may throw.
 */
package net.talvomex.rssp.console.agent;

import java.util.List;

import net.talvomex.rssp.entity.Sensor;

public interface AgentSelectionContext {
    public List getSelectedSensorInfo();

    public Sensor getSelectedSensorType() throws Exception;
}
