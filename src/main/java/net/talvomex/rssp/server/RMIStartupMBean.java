package net.talvomex.rssp.server;

import java.rmi.Remote;

/**
 * <p>This is the interface class for RMIStartup class</p>
 *
 * @see net.talvomex.rssp.server.RMIStartup
 */

public interface RMIStartupMBean {

    /**Starts the RMIStartup MBean*/
    public void start() throws Exception;

    /**Stops the RMIStartup MBean*/
    public void stop() throws Exception;

    /**
     * Returns the Remote reference object already bound with the registry using the string name.
     */
    public Remote lookup(String name);
}
