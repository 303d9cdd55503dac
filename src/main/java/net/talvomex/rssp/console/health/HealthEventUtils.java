/*
 * Condenses a set of health events into one overall check state and logs the outcome.
 */
package net.talvomex.rssp.console.health;

import java.util.Collection;

import net.talvomex.rssp.entity.health.HealthCheckState;
import net.talvomex.rssp.entity.health.HealthEvent;

import org.apache.log4j.Logger;

public class HealthEventUtils
{
    private static Logger logger = Logger.getLogger(HealthEventUtils.class);

    /**
     * Returns the highest state by compareTo order, starting from Informational. An empty
     * collection therefore yields Informational, and no event can pull the result below it.
     * Because the test is <=, an equal state also replaces the current one.
     */
    public static HealthCheckState getStateForEvents(Collection<HealthEvent> events) {
        HealthCheckState state = HealthCheckState.Informational;
        for (HealthEvent event : events) {
            if (state.compareTo(event.getState()) <= 0) {
                state = event.getState();
            }
        }
        logger.info("Health Events: " + events + " produced state: " + state);
        return state;
    }
}
