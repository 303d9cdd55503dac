/*
 * Message wrapping a SensorInfo list, labelled agentAdded.
 */
package net.talvomex.rssp.entity;

import java.util.List;

import net.talvomex.jms.IssMessage;

public class AgentAdded extends IssMessage {
	public AgentAdded(List<SensorInfo> sensorInfos) {
		super(sensorInfos, "agentAdded");
	}

	/**
	 * Cast assumes the payload is the constructor's list.
	 */
	@SuppressWarnings("unchecked")
	public List<SensorInfo> getSensorInfo() {
		return (List<SensorInfo>)getPayload();
	}
}
