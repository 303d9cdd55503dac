/*
 * Keeps each trigger's pair of fired records in step with scheduler callbacks. On a fire or
 * misfire, the pending next record becomes the last record with a status, and a new pending record
 * is made for the next date if there is one. Event-driven jobs complete at once and get a fresh
 * record that waits for events. The remaining methods look triggers up by name and set their state
 * string, or the status of their last or next record. Most of them change the entities in place
 * without calling save.
 */
package net.talvomex.rssp.server.commands;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.db.JpaDaoImpl;
import net.talvomex.rssp.db.QuickQuery;
import net.talvomex.rssp.entity.report.ReportSchedule;

import org.apache.log4j.Logger;

/**
 * Dao for Quartz Trigger Data
 */
public class QuartzTriggerDao extends JpaDaoImpl<QuartzTrigger> {
    private static final Logger log = Logger.getLogger( QuartzTriggerDao.class );
    
    public QuartzTriggerDao( EntityManager entityManager ) {
        super( QuartzTrigger.class );
        this.setEntityManager( entityManager );
    }

    /**
     * Triggers when regular job/trigger is fired
     * @param triggerName trigger name
     * @param jobName job name
     * @param lastFiredDate date when last job was fired
     * @param nextFiredDate date when next job will be fired
     */
    public void triggerFired( String triggerName, String jobName,
                              Date lastFiredDate, Date nextFiredDate ) {

        // Marks the run that just fired as IN_PROGRESS, or does nothing when the named trigger is
        // not active.
        updateNextFire(triggerName, jobName, lastFiredDate, nextFiredDate, QuartzJobStatus.IN_PROGRESS);
    }
    
	public void triggerFired( QuartzJob quartzJob,
			QuartzTrigger quartzTrigger, Date lastFiredDate, Date nextFiredDate ) {
		updateNextFire( quartzJob, quartzTrigger, lastFiredDate, nextFiredDate,
				QuartzJobStatus.IN_PROGRESS );
	}
    /**
     * Triggers when a quartz job misfired
     * @param quartzJob job
     * @param nextFiredDate next firing date
     */
    public void triggerMisfired(QuartzJob quartzJob, Date nextFiredDate) {
        if(!quartzJob.getTrigger().isCron()){
            nextFiredDate = null;
        }
        updateNextFire(quartzJob, quartzJob.getTrigger(), null, nextFiredDate, QuartzJobStatus.FAILED);
        // The command must be loaded before it can be told of the misfire.
        new QuartzJobDao( entityManager).ensureCommandLoaded( quartzJob );
        if(nextFiredDate == null){
            quartzJob.getCommand().triggerMisfired();
            quartzJob.getTrigger().setTriggerState("error");
        }
        else if (quartzJob.getCommand() instanceof ReportSchedule)
            quartzJob.getCommand().triggerMisfired();
    }

    public void updateComment(String comments, QuartzTrigger trigger) {
        // Requires the trigger to already have a last fired record.
        trigger.getLastFiredRecord().setComments(comments);
        save(trigger);
    }

	public void updateNextFire( String triggerName, String jobName, Date lastFiredDate, Date nextFiredDate,
			QuartzJobStatus lastStatus ) {
		QuartzJobDao jobDao = new QuartzJobDao( entityManager );
		QuartzTrigger quartzTrigger = findByName( triggerName );
		// An inactive trigger is logged and left as is, and its job is not even looked up.
		if( !quartzTrigger.isActive() ) {
			log.info( triggerName + " will not be fire, it is in state " + quartzTrigger.getTriggerState() );
			return;
		}
		QuartzJob quartzJob = jobDao.findByName( jobName );
		updateNextFire( quartzJob, quartzTrigger, lastFiredDate, nextFiredDate, lastStatus );
	}

	/**
	 * The pending record becomes the last one: its fire time is replaced only when a date is
	 * given, but its status is always set. For example, if a record due at 10:00 fires at 10:02
	 * with the next run at 11:00, the last record gets 10:02 and IN_PROGRESS and a new record is
	 * made for 11:00. If there is no next date, the next record becomes null.
	 */
	public void updateNextFire( QuartzJob quartzJob, QuartzTrigger quartzTrigger, Date lastFiredDate, Date nextFiredDate,
			QuartzJobStatus lastStatus ) {
		QuartzTriggerFiredRecord lastFired = quartzTrigger.getNextFireRecord();
		if( lastFiredDate != null )
            lastFired.setFireTime(lastFiredDate);
		lastFired.setStatus( lastStatus );
		QuartzTriggerFiredRecord nextFire = null;
		if( nextFiredDate != null )
			nextFire = new QuartzTriggerFiredRecord( quartzJob, quartzTrigger, nextFiredDate );
		quartzTrigger.setLastFiredRecord( lastFired );
		quartzTrigger.setNextFireRecord( nextFire );
	}


    /**
     * Event jobs have no scheduled time, so the pending record completes with the current time and
     * the new record is stamped now with WAITING_FOR_EVENTS. Unlike updateNextFire, this method
     * saves the trigger itself.
     */
    public void eventFired( QuartzJob quartzJob ) {
        QuartzTrigger quartzTrigger = quartzJob.getTrigger();
        QuartzTriggerFiredRecord lastFired = quartzTrigger.getNextFireRecord();
        lastFired.setStatus( QuartzJobStatus.COMPLETED );        
        lastFired.setFireTime(new Date()); //event fires immediately
        QuartzTriggerFiredRecord nextFire = new QuartzTriggerFiredRecord(quartzJob, quartzTrigger, new Date());
        nextFire.setStatus( QuartzJobStatus.WAITING_FOR_EVENTS );
        quartzTrigger.setLastFiredRecord(lastFired);
        quartzTrigger.setNextFireRecord(nextFire);
        save( quartzTrigger ); 
    }
	
    public void setComplete( QuartzTrigger trigger ) {
        // Any state other than "waiting" drops the trigger from findActive and from the job DAO's
        // findActiveJobs.
        trigger.setTriggerState( "complete" );
        trigger.getLastFiredRecord().setStatus( QuartzJobStatus.COMPLETED );
    }

    /**
     * Get triggers that are waiting, ordered by job
     */
    public List<QuartzTrigger> findActive() {
        // Ordering by job keeps the triggers of each job together.
        QuickQuery query = createQuickQuery().where( "triggerState='waiting'" ).orderBy( "job" );
        return query.toQuery( entityManager ).getResultList();
    }

    public boolean removeByName( String name ) {
        QuartzTrigger quartzTrigger = findByName( name );
        if (quartzTrigger != null) {
            remove( quartzTrigger );
            return true;
        }
        return false;
    }
    public QuartzTrigger findByName( String name ) {
        return findSingle( createQuickQuery().where("quartzTrigger.name = ?", name ));
    }

    public Long countTriggers(){
        return count(createQuickQuery());
    }

    /**
     * This and the two status setters below assume a trigger with that name exists.
     */
    public void setState( String triggerName, String triggerState ) {
        QuartzTrigger quartzTrigger = findByName( triggerName );
        quartzTrigger.setTriggerState(triggerState);
    }

    public void setLastRunStatus(String triggerName, QuartzJobStatus quartzJobStatus) {
        QuartzTrigger quartzTrigger = findByName( triggerName );
        quartzTrigger.getLastFiredRecord().setStatus(quartzJobStatus);
    }
    public void setNextRunStatus(String triggerName, QuartzJobStatus quartzJobStatus) {
        QuartzTrigger quartzTrigger = findByName( triggerName );
        // The next record is null after a final fire with no next date, so it is only updated when
        // present.
        if(quartzTrigger.getNextFireRecord() != null) {
            quartzTrigger.getNextFireRecord().setStatus(quartzJobStatus);
        } 
    }
    
    public void updateJobTriggersStates(QuartzJob job, String oldState, String newState ) {
        QuartzTrigger trigger = job.getTrigger();
        // Changes the state only when it currently equals oldState; for example, with oldState
        // "waiting", a trigger in "error" is left as is.
        if(trigger.getTriggerState().equals(oldState)){
            trigger.setTriggerState(newState);
        }
    }
    
}
