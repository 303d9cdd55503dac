/*
 * Holds the run intervals for three scheduled tasks: latent response, validation response and
 * auto-ticket group rule. Starting, stopping, resetting and status reporting of their timers are
 * left to subclasses. start() goes through startTimers, which starts the latent, validation and
 * auto-ticket timers in that order; stop() goes through stopTimers. The string constants name
 * database keys and scheduler names for these tasks.
 */
package net.talvomex.rssp.ticketing.service;

import org.apache.log4j.Logger;

public abstract class AbstractTicketingResponseScheduler
{
	//Define default latent response scheduler interval
	public static String TICKETING_LATENT_RESPONSE_SCHEDULER_INTERVAL_DB_KEY = "ticketingLatentResponseSchedulerInterval";
	public static String TICKETING_VALIDATION_RESPONSE_SCHEDULER_INTERVAL_DB_KEY = "ticketingValidationResponseSchedulerInterval";
	public static String AUTOTICKET_RULE_SCHEDULED_INTERVAL_DB_KEY ="autoTicketRuleScheduledInterval";
	
	protected static long DEFAULT_LATENT_RESPONSE_INTERVAL= 1 ;//in hours
	private long latentResponseSchedulerInterval;
	
	//Define default validation response scheduler interval
	protected static long DEFAULT_VALIDATION_RESPONSE_INTERVAL = 24;//in hours
	private long validationResponseSchedulerInterval;
	
	/**
	 * Used by the single-argument constructor when it receives -1.
	 */
	protected static long DEFAULT_AUTOTICKETIING_GROUPRULE_SCHEDULER_INTERVAL = 12;
	private long autoTicketingGroupRuleSchedulerInterval;

	private static Logger log = Logger.getLogger(AbstractTicketingResponseScheduler.class.getName());		
	/**
	 * 60 minutes × 60 seconds × 1000 ms = 3,600,000.
	 */
	protected long HOUR_IN_MILLISECONDS = 3600000;

	public static String TICKETING_LATENT_RESPONSE_SCHEDULER_STATUS = "ticketingLatentResponseSchedulerStatus";
	public static String TICKETING_VALIDATION_RESPONSE_SCHEDULER_STATUS = "ticketingValidationResponseSchedulerStatus";
		
	public static final String VALIDATION_RESPONSE_SCHEDULER_NAME = "ValidationResponseScheduler";
	public static final String LATENT_RESPONSE_SCHEDULER_NAME = "LatentResponseScheduler";
	public static final String AUTOTICKET_RULE_SCHEDULER_NAME = "AutoTicketRuleScheduler";
	
	public AbstractTicketingResponseScheduler()
	{
		this(DEFAULT_LATENT_RESPONSE_INTERVAL, DEFAULT_VALIDATION_RESPONSE_INTERVAL, DEFAULT_AUTOTICKETIING_GROUPRULE_SCHEDULER_INTERVAL);
	}
	
	public AbstractTicketingResponseScheduler(long latentIntervalTime, long validationIntervalTime, long autoTickeRuleIntervalTime)
	{
	}
	
	/**
	 * -1 means "use the default"; any other value, including 0, is stored as given. Example: (-1,
	 * 6) gives latent 1 and validation 6. The auto-ticket interval is not set here, so it keeps
	 * its field default of 0 unless its setter is called.
	 */
	public AbstractTicketingResponseScheduler(long latentIntervalTime, long validationIntervalTime)
	{
		if(-1 != latentIntervalTime)
		{
			latentResponseSchedulerInterval = latentIntervalTime;
		}
		else
		{
			latentResponseSchedulerInterval = DEFAULT_LATENT_RESPONSE_INTERVAL;
		}
		if(-1 != validationIntervalTime)
		{
			validationResponseSchedulerInterval = validationIntervalTime;
		}
		else
		{
			validationResponseSchedulerInterval = DEFAULT_VALIDATION_RESPONSE_INTERVAL;
		}
	}

	/**
	 * The same -1 rule applies to the auto-ticket interval alone; the latent and validation
	 * intervals keep their field default of 0 here.
	 */
	public AbstractTicketingResponseScheduler(long autoTickeRuleIntervalTime)
	{
		if(-1 != autoTickeRuleIntervalTime)
		{
			this.autoTicketingGroupRuleSchedulerInterval = autoTickeRuleIntervalTime;
		}
		else
		{
			autoTicketingGroupRuleSchedulerInterval = DEFAULT_AUTOTICKETIING_GROUPRULE_SCHEDULER_INTERVAL;
		}
	}
	
	
	public long getLatentResponseSchedulableInterval()
	{
		return latentResponseSchedulerInterval;
	}
	
	public long getValidationResponseSchedulableInterval()
	{
		return validationResponseSchedulerInterval;
	}
	
	/**
	 * The setters do no -1 check, so passing -1 stores -1 rather than the default.
	 */
	public void setLatentResponseSchedulableInterval(long intervalTime)
	{
		this.latentResponseSchedulerInterval = intervalTime;
	}
	
	public void setValidationResponseSchedulableInterval(long intervalTime)
	{
		validationResponseSchedulerInterval = intervalTime;
	}
	
	public void setAutoTicketingGroupRuleSchedulerInterval(long autoTicketingGroupRuleSchedulerInterval) {
		this.autoTicketingGroupRuleSchedulerInterval = autoTicketingGroupRuleSchedulerInterval;
	}

	public long getAutoTicketingGroupRuleSchedulerInterval() {
		return autoTicketingGroupRuleSchedulerInterval;
	}

	public void start() throws Exception
	{
		startTimers();
	}
	
	public void stop() throws Exception
	{
		stopTimers();
	}
	
	/**
	 * An exception from an earlier start propagates and skips the starts after it.
	 */
	protected void startTimers() throws Exception
	{
		startLatentResponseTimer();		//start timer for latent response generation
		startValidationResponseTimer();	//start timer for response validation
		startAutoTicketingGroupRuleTimer ();
	}
	
	/**
	 * stopAutoTicketingGroupRuleTimer is not called here; only the latent and validation timers
	 * are stopped.
	 */
	protected void stopTimers() throws Exception
	{
		stopLatentResponseTimer();		//stop timer for latent response generation
		stopValidationResponseTimer();	//stop timer for response validation
	}
	
	public abstract String startLatentResponseTimer() throws Exception;

	public abstract String stopLatentResponseTimer() throws Exception;

	/**
	 * Each reset method takes the new interval to use for its timer.
	 */
	public abstract String resetLatentResponseTimer(long intervalTime) throws Exception;
	
	public abstract String startValidationResponseTimer() throws Exception;

	public abstract String stopValidationResponseTimer() throws Exception;

	public abstract String resetValidationResponseTimer(long intervalTime) throws Exception;
	
	public abstract String getResponseTimerStatus(String timerName) throws Exception;
	
	public abstract String startAutoTicketingGroupRuleTimer() throws Exception;
	
	public abstract String stopAutoTicketingGroupRuleTimer() throws Exception;
	
	public abstract String resetAutoTicketingGroupRuleTimer(long intervalTime)  throws Exception;
}
