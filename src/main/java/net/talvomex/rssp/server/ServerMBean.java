package net.talvomex.rssp.server;

/**
 *  The JMX interface definition for the RSSP server class. Incorporates
 *  the start and stop methods for the MBeanServer.
 */
public interface ServerMBean
{
	/**
	 * Start the Server
	 * @throws Exception If the server could not be started. 
	 */
	public void start() throws Exception;
	
	/**
	 * Stop the Server
	 * @throws Exception If the server could not be stopped. 
	 */
	public void stop() throws Exception;
}
