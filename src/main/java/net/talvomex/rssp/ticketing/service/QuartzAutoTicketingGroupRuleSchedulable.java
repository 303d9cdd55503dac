/*
 * A Quartz job that runs the auto-ticket group rule task through TicketingResponseManager, logging
 * the fire time before and after. It skips the firing when trialAutoTicketing returns true.
 */
package net.talvomex.rssp.ticketing.service;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzAutoTicketingGroupRuleSchedulable  implements Job
{
	private static Logger log = Logger.getLogger(QuartzAutoTicketingGroupRuleSchedulable.class.getName());
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException
	{
		// The debug logs treat true as the previous run still being active.
		if(true == TicketingResponseManager.getInstance().trialAutoTicketing())
		{
			log.debug("Auto ticketing Previous scheduled Process is Still Running\n");
			log.debug("Skipping this particular schedule until the previous Schedule completes");
			return;
		}
		log.info("Auto Ticket Schedule Start time at : " + jobExecutionContext.getFireTime());
		TicketingResponseManager.getInstance().startAutoTicketGroupRuleTask();
		log.info("Auto Ticket Schedule End time at : " + jobExecutionContext.getFireTime());		
	}
}
