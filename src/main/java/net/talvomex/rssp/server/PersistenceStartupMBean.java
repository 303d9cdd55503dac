/*
 * Management interface with start and stop lifecycle operations, either of which may throw.
 */
package net.talvomex.rssp.server;

public interface PersistenceStartupMBean {
    public void start() throws Exception;

    public void stop() throws Exception;
}
