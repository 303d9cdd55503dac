package net.talvomex.rssp.server.commands;

import javax.persistence.EntityManager;

import net.talvomex.rssp.db.JpaDaoImpl;

/**
 * Dao for the runs of scheduled jobs.
 */
public class QuartzTriggerFiredRecordDao extends JpaDaoImpl<QuartzTriggerFiredRecord> {

    public QuartzTriggerFiredRecordDao( EntityManager entityManager ) {
        super( QuartzTriggerFiredRecord.class );
        this.setEntityManager( entityManager );
    }

    /**
     * Deletes every run of the job.
     */
    public void deleteRunHistory( QuartzJob quartzJob ) {
        entityManager.createQuery(
            "DELETE FROM QuartzTriggerFiredRecord record WHERE record.job = :job" )
            .setParameter( "job", quartzJob )
            .executeUpdate();
    }
}
