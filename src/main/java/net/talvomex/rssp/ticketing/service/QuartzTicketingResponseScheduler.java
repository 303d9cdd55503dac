/*
 * Starts, stops, reschedules and reports on three repeating Quartz jobs on the application
 * server's scheduler: latent response, validation response and auto-ticket group rule. Each start
 * stores a durable job under a fixed name and then schedules a trigger bound to that job name.
 * Each stop deletes the job, and each reset stores a new interval in the superclass and swaps the
 * stored trigger for a fresh one. Interval getters are multiplied by HOUR_IN_MILLISECONDS to give
 * the repeat period. The trigger constants here and the job names written inline in each method
 * must stay in step, because reset and status find triggers by name.
 */
package net.talvomex.rssp.ticketing.service;

import java.util.Date;
import java.util.ResourceBundle;

import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.server.GeronimoAdapter;
import net.talvomex.rssp.server.geronimo.Server;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class QuartzTicketingResponseScheduler extends AbstractTicketingResponseScheduler {

	/**
	 * Shared by every method; picked once in each constructor from the server's scheduler.
	 */
	private Scheduler scheduler;

	/**
	 * All three trigger names live in Scheduler.DEFAULT_GROUP, and reset and status find triggers
	 * by these names, so the start methods must use the same ones.
	 */
	private final static String VALIDATION_RESPONSE_SCHEDULER_TRIGGER = "ValidationResponseTrigger";
	private final static String LATENT_RESPONSE_SCHEDULER_TRIGGER = "LatentResponseTrigger";
	private final static String AUTOTICKET_GROUPRULE_SCHEDULER_TRIGGER = "AutoTicketRuleTrigger";
	private static Logger log =
		Logger.getLogger(QuartzTicketingResponseScheduler.class.getName());

	/**
	 * On a Geronimo-one server the native Quartz scheduler is unwrapped from
	 * Server.getScheduler(); otherwise Server.getScheduler2() is used directly. The three
	 * constructors differ only in which intervals they hand to the superclass.
	 */
	public QuartzTicketingResponseScheduler() {
		super();
		if (GeronimoAdapter.isGeronimoOne()) {
			scheduler = Server.getScheduler().getNativeScheduler();
		} else {
			scheduler = Server.getScheduler2();
		}
	}

	public QuartzTicketingResponseScheduler(
		long latentIntervalTime,
		long validationIntervalTime) {
		super(latentIntervalTime, validationIntervalTime);
		if (GeronimoAdapter.isGeronimoOne()) {
			scheduler = Server.getScheduler().getNativeScheduler();
		} else {
			scheduler = Server.getScheduler2();
		}
	}

	public QuartzTicketingResponseScheduler(long autoTicketRuleIntervalTime) {
		super(autoTicketRuleIntervalTime);
		if (GeronimoAdapter.isGeronimoOne()) {
			scheduler = Server.getScheduler().getNativeScheduler();
		} else {
			scheduler = Server.getScheduler2();
		}
	}

	/**
	 * Builds a SimpleTrigger that fires at once and then repeats without end every interval
	 * milliseconds. Its name and its job name both sit in the default group, so Quartz matches it
	 * to the job stored by a start method.
	 */
	private Trigger createTrigger(
		long interval,
		String triggerName,
		String jobName) {
		Trigger trigger =
			TriggerUtils.makeImmediateTrigger(
				SimpleTrigger.REPEAT_INDEFINITELY,
				interval);

		trigger.setName(triggerName);
		trigger.setGroup(Scheduler.DEFAULT_GROUP);
		trigger.setJobName(jobName);
		trigger.setJobGroup(Scheduler.DEFAULT_GROUP);
		return trigger;
	}

	@Override
	public String startLatentResponseTimer() throws Exception {

		// The stored interval is scaled by HOUR_IN_MILLISECONDS, so an interval of 3 gives a
		// period of 3 * HOUR_IN_MILLISECONDS milliseconds.
		long interval_in_milliseconds = getLatentResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

		String jobname = "LatentResponseScheduler";
		JobDetail detail =
			new JobDetail(
				jobname,
				Scheduler.DEFAULT_GROUP,
				QuartzLatentResponseSchedulable.class);
		// Durability keeps the job stored even when no trigger points at it, and addJob with
		// replace set to true overwrites a job already stored under this name instead of failing.
		detail.setDurability(true);
		scheduler.addJob(detail, true);

		// This must come after addJob, because the trigger refers to the job by name and Quartz
		// rejects a trigger whose job is not stored.
		scheduler.scheduleJob(
			createTrigger(
				interval_in_milliseconds,
				LATENT_RESPONSE_SCHEDULER_TRIGGER,
				jobname));

		log.debug("ticketing scheduler timer started");
		return ("Started at " + new Date().toString());
	}

	@Override
	public String stopLatentResponseTimer() throws Exception {

		// Deleting the job also removes its triggers, so getResponseTimerStatus afterwards finds
		// no trigger and reports stopped.
		scheduler.deleteJob("LatentResponseScheduler", Scheduler.DEFAULT_GROUP);

		log.debug("ticketing scheduler timer stopped");
		return ("Stopped at " + new Date().toString());
	}

	@Override
	public String resetLatentResponseTimer(long latentIntervalTime)
		throws Exception {

		// A value of -1 selects the default interval; any other value is stored exactly as given.
		if (latentIntervalTime == -1) {
			setLatentResponseSchedulableInterval(
				DEFAULT_LATENT_RESPONSE_INTERVAL);
		} else {
			setLatentResponseSchedulableInterval(latentIntervalTime);
		}
		long interval_in_milliseconds = getLatentResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

		// Replaces the trigger stored under the latent trigger name with a new immediate one for
		// the same job, so the new period is counted from now.
		scheduler.rescheduleJob(
			LATENT_RESPONSE_SCHEDULER_TRIGGER,
			Scheduler.DEFAULT_GROUP,
			createTrigger(
				interval_in_milliseconds,
				LATENT_RESPONSE_SCHEDULER_TRIGGER,
				"LatentResponseScheduler"));

		return ("ReStarted at " + new Date().toString());
	}

	@Override
	public String startValidationResponseTimer() throws Exception {

		long interval_in_milliseconds = getValidationResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

		String jobname = "ValidationResponseScheduler";
		JobDetail detail =
			new JobDetail(
				jobname,
				Scheduler.DEFAULT_GROUP,
				QuartzValidationResponseSchedulable.class);
		detail.setDurability(true);

		scheduler.addJob(detail, true);

		scheduler.scheduleJob(
			createTrigger(
				interval_in_milliseconds,
				VALIDATION_RESPONSE_SCHEDULER_TRIGGER,
				jobname));

		log.debug("ticketing scheduler timer started");
		return ("Started at " + new Date().toString());
	}

	@Override
	public String stopValidationResponseTimer() throws Exception {

		scheduler.deleteJob(
			"ValidationResponseScheduler",
			Scheduler.DEFAULT_GROUP);

		log.debug("ticketing scheduler timer stopped");
		return ("Stopped at " + new Date().toString());
	}

	@Override
	public String resetValidationResponseTimer(long validationIntervalTime)
		throws Exception {

		// Uses the same -1 convention as the latent reset.
		if (validationIntervalTime == -1) {
			setValidationResponseSchedulableInterval(
				DEFAULT_VALIDATION_RESPONSE_INTERVAL);
		} else {
			setValidationResponseSchedulableInterval(validationIntervalTime);
		}

		long interval_in_milliseconds = getValidationResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

		// Swaps the validation trigger for one built with the newly stored interval.
		scheduler.rescheduleJob(
			VALIDATION_RESPONSE_SCHEDULER_TRIGGER,
			Scheduler.DEFAULT_GROUP,
			createTrigger(
				interval_in_milliseconds,
				VALIDATION_RESPONSE_SCHEDULER_TRIGGER,
				"ValidationResponseScheduler"));

		return ("ReStarted at " + new Date().toString());
	}

	@Override
	public String getResponseTimerStatus(String name) throws Exception {
		// The status text comes from the server message bundle rather than being built here.
		ResourceBundle bundle =
			ResourceManager.getInstance().getServerMessage();

		String triggername = null;
		// Only the exact name LatentResponseScheduler selects the latent trigger; every other name
		// reads the validation trigger.
		if (name.equals("LatentResponseScheduler")) {
			triggername = LATENT_RESPONSE_SCHEDULER_TRIGGER;
		} else {
			triggername = VALIDATION_RESPONSE_SCHEDULER_TRIGGER;
		}

		// a missing trigger or one with no next fire time means the timer is stopped
		Trigger trigger =
			scheduler.getTrigger(triggername, Scheduler.DEFAULT_GROUP);
		if (trigger == null) {
			return bundle.getString("ticketing.scheduler.status.stopped");
		} else {
			if (trigger.getNextFireTime() == null) {
				return bundle.getString("ticketing.scheduler.status.stopped");
			} else {
				return bundle.getString("ticketing.scheduler.status.started");
			}
		}
	}

	/**
	 * Start AutoTicketingGrouping Rule scheduleable
	 */
	@Override
	public String startAutoTicketingGroupRuleTimer() throws Exception {

		long interval_in_milliseconds = getAutoTicketingGroupRuleSchedulerInterval() * HOUR_IN_MILLISECONDS;

		String jobname = "AutoTicketRuleScheduler";
		JobDetail detail =
			new JobDetail(
				jobname,
				Scheduler.DEFAULT_GROUP,
				QuartzAutoTicketingGroupRuleSchedulable.class);
		// Durable and replaceable for the same reasons as the latent job.
		detail.setDurability(true);
		scheduler.addJob(detail, true);

		scheduler.scheduleJob(
			createTrigger(
				interval_in_milliseconds,
				AUTOTICKET_GROUPRULE_SCHEDULER_TRIGGER,
				jobname));

		log.debug("***** Auto ticket Group Rule scheduler timer started ******");
		return ("Auto Ticket Scheduler Started at : " + new Date().toString());
	}

	/**
	 * Stop Auto ticketing group rule scheduler
	 */
	@Override
	public String stopAutoTicketingGroupRuleTimer() throws Exception {

		// Removes the auto-ticket job together with its trigger.
		scheduler.deleteJob(
			"AutoTicketRuleScheduler",
			Scheduler.DEFAULT_GROUP);

		log.debug("**** Auto ticketing Group Rule scheduler timer stopped ********");
		return ("Auto Ticket Scheduler Stopped at : "
			+ new Date().toString());
	}
	/**
	 * reset the auto ticketing group scheduleable
	 * @param autoTicketRuleIntervalTime interval in hours, or -1 for the default
	 */
	@Override
	public String resetAutoTicketingGroupRuleTimer(long autoTicketRuleIntervalTime) throws Exception {

		if (autoTicketRuleIntervalTime == -1) {
			setAutoTicketingGroupRuleSchedulerInterval(DEFAULT_AUTOTICKETIING_GROUPRULE_SCHEDULER_INTERVAL);
		} else {
			setAutoTicketingGroupRuleSchedulerInterval(
				autoTicketRuleIntervalTime);
		}

		long interval_in_milliseconds = getAutoTicketingGroupRuleSchedulerInterval() * HOUR_IN_MILLISECONDS;

		// Binds a fresh immediate trigger, under the auto-ticket trigger name, to
		// AutoTicketRuleScheduler.
		scheduler.rescheduleJob(
			AUTOTICKET_GROUPRULE_SCHEDULER_TRIGGER,
			Scheduler.DEFAULT_GROUP,
			createTrigger(
				interval_in_milliseconds,
				AUTOTICKET_GROUPRULE_SCHEDULER_TRIGGER,
				"AutoTicketRuleScheduler"));

		log.debug(
			"**** Auto ticketing Group Rule scheduler timer restarted  ******");
		return ("Auto Ticket Scheduler Restarted at :  "
			+ new Date().toString());
	}
}
