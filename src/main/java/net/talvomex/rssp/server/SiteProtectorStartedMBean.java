/*
 * Management interface with start and stop operations, each of which may throw any exception.
 */
package net.talvomex.rssp.server;

public interface SiteProtectorStartedMBean {

    void start() throws Exception;

    void stop() throws Exception;
}
