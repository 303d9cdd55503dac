/*
 * Contract for a load-test agent that can be started and stopped.
 */
package net.talvomex.rssp.web.webtester;

public interface TestAgent {
    void run();

    void stop();
}
