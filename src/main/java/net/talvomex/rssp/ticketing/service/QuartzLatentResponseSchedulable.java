package net.talvomex.rssp.ticketing.service;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/*
 * QuartzLatentResponseSchedulable : Quartz Latent Response Scheduler, responsible for the execution 
 * 								of latent response task
 * BaseClass : Job
 */
public class QuartzLatentResponseSchedulable implements Job 
{
	private static Logger log = Logger.getLogger(QuartzLatentResponseSchedulable.class.getName());
	/**
	 * The wait between polls, 60000 ms = 1 minute. It has the same behaviour as
	 * LatentResponseSchedulable.
	 */
	private static long SLEEP_INTERVAL = 60000;//in ms
	
	/*
	 * execute: Quartz Scheduler Performer process 
	 */

	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException
	{
		try 
		{
			// This blocks the Quartz worker thread until ResponseProcessor's queue drains, which
			// may delay other jobs on that thread.
			while(true == ResponseProcessor.getInstance().isAlive() && !ResponseProcessor.getInstance().isResponseProcessingComplete())
			{
				//Sleep this thread until response processing has been completed
				try
				{
					Thread.sleep(SLEEP_INTERVAL);
				}
				catch (InterruptedException ie)
				{
					
				}
			}
			// A ServletException is only logged, not rethrown as a JobExecutionException, so
			// Quartz treats the run as successful.
			TicketingResponseManager.getInstance().startScheduledLatentResponseTask();
			log.info("Initiated scheduled response generation task at: " + jobExecutionContext.getFireTime());
		} 
		catch (ServletException S) 
		{
			log.error(S);
		}
		
	}
}
