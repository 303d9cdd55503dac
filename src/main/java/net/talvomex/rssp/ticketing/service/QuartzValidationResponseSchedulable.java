/*
 * A Quartz job run by the validation response trigger: on each firing it asks the
 * TicketingResponseManager singleton to start its scheduled validation response task, then logs
 * the time the trigger fired.
 */
package net.talvomex.rssp.ticketing.service;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzValidationResponseSchedulable implements Job {

	//Log4j
	private static Logger log =
		Logger.getLogger(QuartzValidationResponseSchedulable.class.getName());

	public QuartzValidationResponseSchedulable() {
		// Don't do anything here, quartz will automatically create an instance of this class
		super();
	}

	public void execute(JobExecutionContext jobExecutionContext)
		throws JobExecutionException {
		TicketingResponseManager.getInstance().startScheduledValidationResponseTask();
		log.info(
			"Initiated scheduled response generation task at: "
				+ jobExecutionContext.getFireTime());
	}

}
