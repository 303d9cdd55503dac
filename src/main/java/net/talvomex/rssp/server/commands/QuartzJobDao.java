/*
 * Stores scheduled jobs with their triggers and fired records, using the EntityManager given at
 * construction and passing that same manager to each trigger and fired-record DAO it creates, so
 * all writes share one persistence context. Saving stamps the job with the current user, inserts
 * or updates the trigger and the job, matches the job's targets against the stored ones, and then
 * sets up or recomputes the trigger's next fire. Removal detaches and deletes the trigger's fired
 * records before the job itself is deleted. A job's command is found by its stored class name and
 * id, or merged when the job already holds one.
 */
package net.talvomex.rssp.server.commands;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

import net.talvomex.rssp.db.JpaDaoImpl;
import net.talvomex.rssp.db.QuickQuery;
import net.talvomex.rssp.entity.BaseCommandTarget;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.dash.User;

/**
 * A DAO implementation that handles QuartzJob entity.
 */
public class QuartzJobDao extends JpaDaoImpl<QuartzJob> {
    public QuartzJobDao( EntityManager entityManager ) {
        super( QuartzJob.class );
        this.setEntityManager( entityManager );
    }
    /**
     * The trigger is created and flushed first so it has an id before the job that refers to it is
     * inserted. isNew depends only on whether the trigger lacked an id, so a new job on an
     * existing trigger takes the updateNextFire path.
     */
    public void saveJobAndTrigger( QuartzJob job ) throws ParseException {
        QuartzTriggerDao triggerDao = new QuartzTriggerDao( entityManager );
        // scheduledBy is replaced whenever it differs from the current user, so whoever saves last
        // becomes the scheduler.
        if(job.getScheduledBy() == null || !job.getScheduledBy().equals( User.getCurrentUser() )){
            job.setScheduledBy( User.getCurrentUser() );
        }
        boolean isNew = true;
        QuartzTrigger trigger = job.getTrigger();
        if( trigger.getId() == null ) {
            triggerDao.create( trigger );
            entityManager.flush();
        }
        else {
            isNew = false;
        }
        if( job.getId() == null ) {
            create( job );
            entityManager.flush();
        }
        else {
            // Targets are matched before save so that stored target rows are reused and dropped
            // ones are deleted.
            updateJobTargets(job);
            save( job );
        }
        if ( isNew )
            trigger.initNextFire( job );
        else
            trigger.updateNextFire();
        triggerDao.save( trigger );
    }

    /**
     * Each incoming target is matched to a stored one by targetId and type, and a match puts the
     * stored entity in its place. For example, an incoming target with id 5 and type "host" that
     * matches a stored row with id 5 and type "host" keeps the stored row, while an incoming
     * target with no match is kept as given and inserted.
     */
    private void updateJobTargets(QuartzJob job) {
        /*
         * update targets based on targetId, and targetType
         * any changes in other fields won't be saved
         */
        List<BaseCommandTarget> targets = new QuickQuery(BaseCommandTarget.class)
                .alias( "t" )
                .where("t.job = ? ", job)
                .toQuery(entityManager).getResultList();
        List<BaseCommandTarget> newTargetsList = new ArrayList<BaseCommandTarget>();
        for(BaseCommandTarget newTarget : job.getTargets() ) {
            boolean targetExisted = false;
            for(BaseCommandTarget target : targets){
                if( newTarget.getTargetId().equals(target.getTargetId())
                        && newTarget.getType().equals(target.getType()) ){
                    newTargetsList.add(target);
                    targetExisted = true;
                    break;
                }
            }
            if( !targetExisted )
                newTargetsList.add(newTarget);
        }
        // The list is cleared and refilled in place, so the job keeps the same collection
        // instance.
        job.getTargets().clear();
        job.getTargets().addAll(newTargetsList);
        /* remove old targets that are no longer in list */
        deleteJobTargets(job, targets);
    }

    /**
     * Deletes each previously stored target that is not in the rebuilt list. Matched targets were
     * put into that list as the same stored instances, so they are kept. The flush applies the
     * deletes before the save that follows.
     */
    private void deleteJobTargets( QuartzJob job, List<BaseCommandTarget> targets ) {

        for(BaseCommandTarget target : targets){
            if( !job.getTargets().contains( target )){
                entityManager.remove( target );
            }
        }
        entityManager.flush();
    }

    private boolean containsTarget( QuartzJob job, BaseCommandTarget target ) {
        for(BaseCommandTarget current : job.getTargets() ){
            if(current.getId().equals(target.getId())){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when no job has that name; otherwise it delegates to the overridden remove
     * below.
     */
    public boolean remove( String name ) {
        QuartzJob job = findByName( name );
        if( job == null )
            return false;
        remove(job);
        return true;
    }

    public Long countJobs(){
        return count( createQuickQuery() );   
    }
    public QuartzJob findByName( String name ) {
        return findSingle( createQuickQuery().where("quartzJob.name = ?", name ));
    }

    /**
     * Find jobs not finished yet
     */
    public List<QuartzJob> findActiveJobs() {
        // A job is active when its trigger's state is the literal "waiting", the same string
        // findActive in the trigger DAO uses.
        return find( createQuickQuery().where("quartzJob.trigger.triggerState=?", "waiting" ));
    }

    /**
     * The command is loaded before it is cancelled because the job may hold only its class name
     * and id. After that, the trigger and its next fire record are saved.
     */
    public void cancel( QuartzJob job ) {
        job.cancel();
        ensureCommandLoaded(job);
        job.getCommand().cancel();
        QuartzTriggerDao dao = new QuartzTriggerDao(entityManager);
        QuartzTriggerFiredRecordDao firedDao = new QuartzTriggerFiredRecordDao(entityManager);
        dao.save( job.getTrigger());
        firedDao.save( job.getTrigger().getNextFireRecord());

    }
    public void updateCommand(QuartzJob job, Integer commandId ) {
        job.setCommandId(commandId);
        save( job );
    }
    @Override
    public void remove( QuartzJob quartzJob ) {
        // The next and last fired records are deleted and the trigger's references to them
        // cleared, then flushed before the trigger is detached, so those rows are gone before the
        // job is deleted. Older run history is not touched here; removeWithHistory deletes it.
        QuartzTrigger trigger = quartzJob.getTrigger();
        QuartzTriggerFiredRecord next = trigger.getNextFireRecord();
        QuartzTriggerFiredRecord last = trigger.getLastFiredRecord();
        QuartzTriggerFiredRecordDao fireDao = new QuartzTriggerFiredRecordDao( entityManager );
        if( next != null ) {
            fireDao.remove( next );
        }
        if( last != null ) {
            fireDao.remove( last );
        }
        quartzJob.getTrigger().setNextFireRecord( null );
        quartzJob.getTrigger().setLastFiredRecord( null );
        this.entityManager.flush();
        quartzJob.setTrigger(null);
        super.remove( quartzJob );
    }
    
    public void removeWithHistory( QuartzJob quartzJob ) {
        quartzJob.getTrigger();
    	// The trigger stops pointing at its records and this is flushed before deleteRunHistory
    	// runs, so the deleted rows are no longer referenced.
    	quartzJob.getTrigger().setNextFireRecord( null );
        quartzJob.getTrigger().setLastFiredRecord( null );
        this.entityManager.flush();
        QuartzTriggerFiredRecordDao fireDao = new QuartzTriggerFiredRecordDao( entityManager );
        fireDao.deleteRunHistory( quartzJob );
        this.entityManager.flush();
        quartzJob.setTrigger(null);
        super.remove(quartzJob);
    }
    
    /**
     * With no command on the job, the entity is fetched by reflection from the stored class name
     * and id, and JPA find gives null when no row exists. Otherwise the managed copy returned by
     * merge replaces the job's instance. An unknown class name becomes a RuntimeException.
     */
    public void ensureCommandLoaded( QuartzJob job ) {

        try {
            QuartzBaseCommand command = job.getCommand();
            if(command == null){
                command = (QuartzBaseCommand) entityManager.find(
                        Class.forName(job.getCommandClassname()),
                        job.getCommandId()
                );
            }
            else{
                command = entityManager.merge( command );
            }
            job.setCommand(command);
        } catch( ClassNotFoundException e ) {
            throw new RuntimeException( "Could not load class for specified command " + job.getCommandClassname(), e );
        }
    }
}
