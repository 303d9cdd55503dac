package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.jms.IssMessage;

/**
 * Describes message that informs about deleted agents
 *
 *
 */
public class AgentDeleted extends IssMessage {

    /**
     * Constructor
     *
     * @param sensorInfo list of infos of deleted sensors
     */
    public AgentDeleted(List<SensorInfo> sensorInfo) {
        // "agentDeleted" is the message name passed to IssMessage along with the list payload.
        super(sensorInfo, "agentDeleted");
    }

    /**
     * Gets list of infos of deleted sensors
     *
     * @return list of infos of deleted sensors
     */
    @SuppressWarnings("unchecked")
	public List<SensorInfo> getSensorInfo() {
        // Unchecked cast of the payload. It holds SensorInfo elements only if the constructor was
        // used.
        return (List) getPayload();
    }
}
