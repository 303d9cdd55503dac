/*
 * Management interface for a JMS listener service, with start, stop and string properties for its
 * listener class and destinations.
 */
package net.talvomex.rssp.server;

public interface JMSListenerMBean {
	/**
	 * Start the service
	 */
	public void start() throws Exception;
        
	/**
	 * Stop the service
	 */
	public void stop() throws Exception;

	public String  getListenerClass();
	public void    setListenerClass( String d );

	public String  getDestinations();
	public void    setDestinations( String d );
  
}
