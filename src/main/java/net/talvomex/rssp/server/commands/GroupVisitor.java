package net.talvomex.rssp.server.commands;

import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * Visitor pattern for groups
 * @see net.talvomex.rssp.server.commands.ApplicationServerJob
 *
 */
public interface GroupVisitor {
		
	/**
	 * Process a single software instance.
	 * @param instance
	 */
	public void process (SensorInfo instance);

	/**
	 * Allow to process a host as well
	 * @param host
	 */
	public void process (Host host);
	
}
