package net.talvomex.rssp.server.commands;

import java.util.Date;

import net.talvomex.rssp.db.JpaSessionManager;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.Trigger;
import org.quartz.TriggerListener;

/**
 * Listen to trigger events so we can update our trigger's state.  If updating the state
 * of a completed trigger fails, the trigger is set to error and its last run is marked
 * as failed.
 *
 */
public class SiteProtectorTriggerListener implements TriggerListener {

    private static final Logger log = Logger.getLogger(SiteProtectorTriggerListener.class);
    
    private Scheduler scheduler;

    public SiteProtectorTriggerListener(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
    
    public String getName() {
        return "SiteProtecter Trigger Listener";
    }

    public void triggerFired(Trigger trigger, JobExecutionContext context) {
        
        try {
            JpaSessionManager.manageTransaction();
            // The trigger's fire times are recorded in a separate transaction; a failure is logged
            // and rolled back without stopping the job.
            getTriggerDao().triggerFired(trigger.getName(), trigger.getJobName(), trigger.getPreviousFireTime(), trigger.getNextFireTime());
            JpaSessionManager.commitTransaction();
        }catch(Exception e) {
            log.error("Error in triggerFired() updating trigger state", e);
            JpaSessionManager.rollbackTransaction();
        }finally{
            JpaSessionManager.closeSession();
        }
    }

    public boolean vetoJobExecution(Trigger trigger, JobExecutionContext context) {
        // This lookup runs outside any managed transaction, and its session is not closed here.
        QuartzTrigger quartzTrigger = getTriggerDao().findByName(trigger.getName());
        //Veto triggers whose database record was deleted or is not active
        boolean veto = quartzTrigger == null || ! quartzTrigger.isActive();
        if (veto) {
            log.error("Trigger(" + trigger + ") has been vetoed, it's the database record [" + quartzTrigger + "] is not active");
        }
        return veto;
    }

    public void triggerMisfired(Trigger trigger) {
        try {
            JpaSessionManager.manageTransaction();
            QuartzJob job = getJob(trigger, getJobDao());
            if (trigger.getNextFireTime() != null) {
                // Only cron triggers with a remaining fire time are restarted from now; other
                // triggers just have the misfire recorded.
                if (job.getTrigger().isCron()) {
                    //Restart the cron trigger from now and reschedule the job
                    trigger.setStartTime(new Date());
                    scheduler.rescheduleJob(trigger.getName(), null, trigger);
                }
            }
            log.info("Trigger(" + trigger + ") misfired.  This can happen if the next fire time on the trigger is older than the threshold.");
            getTriggerDao().triggerMisfired(job, trigger.getNextFireTime());
            JpaSessionManager.commitTransaction();
        } catch(Exception e) {
            JpaSessionManager.rollbackTransaction();
        }finally{
            JpaSessionManager.closeSession();
        }
    }

    public void triggerComplete(Trigger trigger, JobExecutionContext context, int triggerInstructionCode) {
        //Records the trigger's final state and, if the job set a QuartzJobStatus as the
        // context result, the trigger's last run status
        JpaSessionManager.manageTransaction();
        try {
	        QuartzTriggerDao quartzTriggerDao = getTriggerDao();            
	        QuartzJobDao jobDao = getJobDao();
	        QuartzJob job = getJob(trigger, jobDao);
	        QuartzTrigger quartzTrigger = job.getTrigger();
	        
	        // Codes 4 and 6 update all of the job's waiting triggers, while codes 2, 3 and 5
	        // change only this job's trigger; any other code leaves the state unchanged.
	        if (triggerInstructionCode == 4) {
                quartzTriggerDao.updateJobTriggersStates(job, "waiting", "complete");
	        }else if (triggerInstructionCode == 6) {
	            quartzTriggerDao.updateJobTriggersStates(job, "waiting", "error");
	        }else if (triggerInstructionCode == 2){
	            quartzTrigger.setTriggerState("complete");
	        }else if (triggerInstructionCode == 5) {
	            quartzTrigger.setTriggerState("error");
	        }else if (triggerInstructionCode == 3) {
	            quartzTrigger.setTriggerState("complete");
	        	
	        }
	        
	        Object result = context.getResult();
	        job.getCommand().triggerFired();
	        //Add the status to the trigger, this is needed so that we can
	        // display the completion status of the job (failed, succeeded)
	        if (result != null && result instanceof QuartzJobStatus) {
	            quartzTriggerDao.setLastRunStatus(trigger.getName(), (QuartzJobStatus)result);
	        }
	        JpaSessionManager.commitTransaction();
        }catch(Exception e) {
            JpaSessionManager.rollbackTransaction();
            
            // A second transaction forces the error state, so the failed update does not leave the
            // trigger showing as waiting.
            JpaSessionManager.manageTransaction();
            QuartzTriggerDao triggerDao = getTriggerDao();
            //Force the trigger into the error state
            triggerDao.setState(trigger.getName(), "error");
            triggerDao.setLastRunStatus(trigger.getName(), QuartzJobStatus.FAILED);
            JpaSessionManager.commitTransaction();
        }finally{
            JpaSessionManager.closeSession();
        }
    }

    private QuartzJob getJob(Trigger trigger, QuartzJobDao jobDao) {
        QuartzJob job = jobDao.findByName(trigger.getJobName());
        // The command is loaded eagerly because callers use job.getCommand() later.
        jobDao.ensureCommandLoaded(job);
        return job;
    }

    private QuartzTriggerDao getTriggerDao() {
        return new QuartzTriggerDao(JpaSessionManager.getEntityManager());
    }

    private QuartzJobDao getJobDao() {
        return new QuartzJobDao(JpaSessionManager.getEntityManager());
    }

}
