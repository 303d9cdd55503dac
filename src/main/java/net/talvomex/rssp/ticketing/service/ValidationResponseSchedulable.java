/*
 * Serves as the task the JBoss scheduler runs for the validation timer: each time it fires, it
 * asks the TicketingResponseManager singleton to start the scheduled validation response task and
 * logs the firing time.
 */
package net.talvomex.rssp.ticketing.service;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jboss.varia.scheduler.Schedulable;

public class ValidationResponseSchedulable implements Schedulable {

    private String name;
    private long value;

    private static Logger log = Logger.getLogger(ValidationResponseSchedulable.class.getName());

    /**
     * Constructor
     * @param name
     * @param value
     */
    public ValidationResponseSchedulable(String name, long value) {
        this.name = name;
        this.value = value;
    }

    /**
     * now is the firing time passed in by the scheduler; remainingRepetitions is not read.
     */
    public void perform(Date now, long remainingRepetitions) {
        // code to perform a scheduled task
        TicketingResponseManager.getInstance().startScheduledValidationResponseTask();
        log.info("Initiated scheduled response generation task at: " + now);
    }

}
