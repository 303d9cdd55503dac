/*
 * Schedules a repeating health-check job on the application server's Quartz scheduler. The
 * constructor picks the scheduler instance for the running Geronimo generation and creates the
 * shared last-check map. startTimers must be called afterwards to register HealthCheckerScheduable
 * as a durable job carrying that map, and to attach a trigger that starts after a configurable
 * delay and repeats forever. Both timings come from server configuration, with defaults as
 * fallbacks, and stopTimers deletes the job by name.
 */
package net.talvomex.rssp.server.health;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.GeronimoAdapter;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.server.geronimo.Server;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerUtils;

public class HealthCheckerScheduler {
	
	/**
	 * This value is in seconds, not milliseconds: createTrigger multiplies it by 1000, so the
	 * default 2 * 60 becomes a 120000 ms start delay.
	 */
	private static long DEFAULT_DELAY = 2 * 60; //2 minutes
    /**
     * This value is in milliseconds and is passed straight to the trigger as the repeat interval.
     */
    private static final long DEFAULT_INTERVAL = 300000; //5 min = 300000 ms

    private Scheduler scheduler;
    private static final String jobname = "healthCheckJob";
    /**
     * The map is handed to the scheduled job through its JobDataMap under the key "lastCheckMap",
     * and it starts empty each time this class is constructed.
     */
    private Map<Sensor, Date> lastCheckMap;

    private static Logger logger = Logger.getLogger(HealthCheckerScheduler.class);

    public HealthCheckerScheduler() {

        // which scheduler is active? works differently in geronimo 1 and 2
        if (GeronimoAdapter.isGeronimoOne()) {
            scheduler = Server.getScheduler().getNativeScheduler();
        }  else {
            scheduler = Server.getScheduler2();
        }
        
        // Should we load lastCheckMap from database?
        lastCheckMap = new HashMap<Sensor, Date>();
   }
    
    private long getValueFromConfig(String key, long defaultValue)
    {
    	// Any failure falls back to defaultValue and logs an error. That includes a missing key,
    	// since Long.parseLong(null) throws NumberFormatException, and non-numeric text.
    	long value = defaultValue;
    	try {
            value = Long.parseLong(ServerUtils.getConfigurationProperty(key));
        } 
        catch(Exception e) {
            logger.error(key + " could not be read from the server config file. Using default value.");
        }
        
        return value;
    }

    private Trigger createTrigger(String triggerName, String jobName) {
    	long interval = getValueFromConfig("iss.server.healthChecker.interval", DEFAULT_INTERVAL);

        // The immediate trigger's start time is overwritten below, so only its repeat-forever
        // count and its interval are kept.
        Trigger trigger = TriggerUtils.makeImmediateTrigger(SimpleTrigger.REPEAT_INDEFINITELY, interval);

        Date now = new Date();
        
        long secs = getValueFromConfig("iss.server.startupCheckDelay", DEFAULT_DELAY);
        logger.info("Check startup delay: " + secs + " seconds");
        
        long delay = secs * 1000;
        // With the default delay, a current time of 1000000 ms gives a first run at 1120000 ms,
        // which is 120 s later.
        trigger.setStartTime(new Date(now.getTime() + delay));
        
        trigger.setName(triggerName);
        trigger.setGroup("DEFAULT");
        trigger.setJobName(jobName);
        trigger.setJobGroup("DEFAULT");

        return trigger;
    }

    public void startTimers() throws Exception {
    	JobDetail detail = new JobDetail(jobname, "DEFAULT", HealthCheckerScheduable.class);
    	detail.getJobDataMap().put("lastCheckMap", lastCheckMap);
        // Quartz rejects addJob for a non-durable job that has no trigger, and the trigger is only
        // scheduled in a separate call afterwards.
        detail.setDurability(true);

        logger.debug("scheduler: " + scheduler);
        // Passing true for replace lets a stored job with the same name and group be overwritten.
        scheduler.addJob(detail, true);
        scheduler.scheduleJob(createTrigger("healthCheckJobTrigger", jobname));

        logger.debug("health scheduler timer started");
    }

    public void stopTimers() throws Exception {
    	// Deleting the job also removes its triggers, which stops any further runs.
    	scheduler.deleteJob(jobname, "DEFAULT");

        logger.debug("health scheduler timer stopped");
    }
}
