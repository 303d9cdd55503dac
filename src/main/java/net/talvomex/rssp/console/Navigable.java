package net.talvomex.rssp.console;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.entity.Sensor;

/**
 * Component to allow navigation between listings and details.
 */
public interface Navigable {
	/** @param sensorType sensorType to demand.*/
	public void setSensorType(Sensor sensorType);
	/** @param version version to demand.*/
	public void setSensorVersion(String version);
	/** @param sensorMode sensor mode to demand.*/
	public void setSensorMode(String sensorMode);
	/**
	 * The same signature as ActionListener.actionPerformed, so an implementor can also serve as a
	 * listener.
	 */
	public void actionPerformed(ActionEvent ae);
}
