package net.talvomex.rssp.ticketing.service;

import java.util.Date;

import javax.servlet.ServletException;

import org.apache.log4j.Logger;
import org.jboss.varia.scheduler.Schedulable;

/*
 * LatentResponseSchedulable : Latent Response Scheduler, responsible for the execution 
 * 								of latent response task
 * BaseClass : Schedulable
 */
public class LatentResponseSchedulable implements Schedulable 
{
	private String name;
	private long value;
	private static Logger log = Logger.getLogger(LatentResponseSchedulable.class.getName());
	/**
	 * The wait between polls of the response processor: 60000 ms = 1 minute.
	 */
	private static long SLEEP_INTERVAL = 60000;//in ms
	
	public LatentResponseSchedulable(String name, long value) 
	{
		this.name = name;
		this.value = value;
	}

	/*
	 * perform: Default Rssp scheduler Performer process 
	 */
	public void perform(Date now, long remainingRepetitions) 
	{
		try 
		{
			// The latent task is held back while ResponseProcessor still has queued work, so the
			// two cannot run at once. Calling getInstance() may itself start that thread.
			while(true == ResponseProcessor.getInstance().isAlive() && !ResponseProcessor.getInstance().isResponseProcessingComplete())
			{
				//Sleep this thread until response processing has been completed
				try
				{
					// An interrupt is swallowed, so the loop just polls again. This call cannot be
					// cancelled by interrupt.
					Thread.sleep(SLEEP_INTERVAL);
				}
				catch (InterruptedException ie)
				{
					
				}
			}
			// The ServletException from this task is only logged, so the next scheduled run still
			// fires.
			TicketingResponseManager.getInstance().startScheduledLatentResponseTask();
			log.info("Initiated scheduled response generation task at: " + now);
		} 
		catch (ServletException S) 
		{
			log.error(S);
		}
	}
}
