/*
 * Persists export schedules through JPA while keeping their Quartz job and trigger rows in step.
 * Saving and creating store the schedule and its job and link the job's commandId to the schedule
 * id, in different orders: save writes the schedule first, while create writes the job first and
 * links it afterwards. Deleting removes the schedule, its job with history, and its trigger.
 * Lookups return fired trigger records joined to their schedules, and the schedules still waiting
 * for a given user. A ParseException from the job DAO is rethrown unchecked.
 */
package net.talvomex.rssp.db;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Id;
import javax.persistence.Query;

import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.analysis.AnalysisDataExportSchedule;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.server.commands.QuartzJobDao;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

public class AnalysisDataExportScheduleDao extends
		JpaDaoImpl<AnalysisDataExportSchedule> {    

    public AnalysisDataExportScheduleDao(EntityManager entityManager) {
        super(AnalysisDataExportSchedule.class);
        setEntityManager(entityManager);
    }

    @Override
    public AnalysisDataExportSchedule save(AnalysisDataExportSchedule exportSchedule) {
        // The flush writes the schedule before its id is copied into the job's commandId and the
        // job and trigger are saved.
        exportSchedule = super.save(exportSchedule);
        entityManager.flush();
 
        try {
            QuartzJobDao quartzJobDao = new QuartzJobDao(entityManager);

            exportSchedule.getJob().setCommandId(exportSchedule.getId());
            quartzJobDao.saveJobAndTrigger(exportSchedule.getJob());
            return exportSchedule;
        }
        catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public AnalysisDataExportSchedule create(AnalysisDataExportSchedule exportSchedule) {
        try {
            QuartzJobDao qjd = new QuartzJobDao(entityManager);
            // Creation order: the job and trigger are stored first, then the schedule is created
            // and flushed, then updateCommand links the job to the new schedule id.
            qjd.saveJobAndTrigger(exportSchedule.getJob());
            
    		// Set the scheduling user from the current user
            exportSchedule.setScheduledBy(User.getCurrentUser());
            
            // Save Command
            exportSchedule = super.create(exportSchedule);
            entityManager.flush();
            qjd.updateCommand(exportSchedule.getJob(), exportSchedule.getId());
            return exportSchedule;
        }
        catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    public void delete(AnalysisDataExportSchedule exportSchedule) {
        QuartzJobDao qjd = new QuartzJobDao(entityManager);
        // The schedule is removed first, then its job together with history, then the job's
        // trigger.
        super.remove(exportSchedule);
        qjd.removeWithHistory(exportSchedule.getJob());
        QuartzTriggerDao qtd = new QuartzTriggerDao(entityManager);
        qtd.remove(exportSchedule.getJob().getTrigger());
    }



    /**
     * Cancels a scheduled export job.
     *
     * @param exportSchedule A job to be cancelled.
     * @param jobDao DAO used to cancel the job.
     *
     */
    public AnalysisDataExportSchedule cancel(AnalysisDataExportSchedule exportSchedule,QuartzJobDao jobDao){

            // Delegates to the DAO the caller supplies and returns the same schedule object
            // unchanged.
            jobDao.cancel(exportSchedule.getJob());
            return exportSchedule;
    }

    /*
     * Returns the export job runs fired after the given date,
     * each with its export schedule attached.
     */
	public List<QuartzTriggerFiredRecord> findExportJobs(Date begin) {
        // Get Batch trigger fired info and join with AnalysisDataExportSchedule History
		StringBuilder queryString = new StringBuilder(
				"SELECT DISTINCT record, command ");

        queryString.append("FROM QuartzTriggerFiredRecord AS record ");
        queryString.append("INNER JOIN record.job AS quartzJob ");
		// A cross join with the schedule entity, narrowed to matching pairs by the commandId
		// condition below.
		queryString.append(" , AnalysisDataExportSchedule as command ");
		// Only jobs whose command class name equals the schedule class's fully qualified name are
		// included.
		queryString.append("WHERE quartzJob.commandClassname = '"
				+ AnalysisDataExportSchedule.class.getName() + "' ");

        queryString.append("AND record.fireTime > :fromDate ");
        // getId supplies the schedule's identifier property name, so the comparison follows the
        // entity's @Id property.
        queryString.append("AND quartzJob.commandId=command."
                    + getId(AnalysisDataExportSchedule.class) + " ");

        // Newest runs come first.
        queryString.append(" ORDER BY record.fireTime DESC");

        Query query = entityManager.createQuery(queryString.toString());
        query.setParameter("fromDate", begin);

		// Each row is an Object[] holding the fired record at index 0 and the schedule at index 1.
		List<Object[]> dbResult = (List<Object[]>) query.getResultList();
		List<QuartzTriggerFiredRecord> history = convertToCommandHistory(dbResult);
		return history;        
	}
    
	public List<Pair> findRecords(List<AnalysisDataExportSchedule> schedules) {
		List<Pair> list = new ArrayList<Pair>();
		
		for (AnalysisDataExportSchedule schedule : schedules)
		{
	        Query query = entityManager
	                .createQuery("Select record from QuartzTriggerFiredRecord record "
	                        + "where record.job.id = :id AND NOT (record.status = :scheduled OR record.status = :inProgress)");
	        query.setParameter("id", schedule.getJob().getId());
	        query.setParameter("scheduled", QuartzJobStatus.SCHEDULED);
	        query.setParameter("inProgress", QuartzJobStatus.IN_PROGRESS);
	        query.getResultList();
		}
		
		return list;
	}    
	
	
    private List<QuartzTriggerFiredRecord> convertToCommandHistory(List<Object[]> dbResult) {
        List<QuartzTriggerFiredRecord> exportJobs = new ArrayList<QuartzTriggerFiredRecord>(dbResult.size());
        for (Object[] runAndCommand : dbResult) {
            QuartzTriggerFiredRecord runRecord = (QuartzTriggerFiredRecord) runAndCommand[0];
            QuartzBaseCommand command = (QuartzBaseCommand) runAndCommand[1];
            // set the joined command explicitly on the job
            runRecord.getJob().setCommand(command);
            exportJobs.add(runRecord);
        }
        return exportJobs;
    }
    
	@Override
	public QuickQuery createQuickQuery() {
		// Every query from this DAO uses the alias "schedule", which the where clauses in
		// findSchedulesByUser depend on.
		return super.createQuickQuery().alias("schedule");
	}

	public List<AnalysisDataExportSchedule> findSchedulesByUser(User user) {
		// Keeps only schedules whose trigger state is "waiting" and whose scheduledBy user has the
		// given id.
		QuickQuery quickQuery = createQuickQuery()
				.where("schedule.job.trigger.triggerState = ?", "waiting")
				.where("schedule.scheduledBy.id = ?", user.getId());
        List<AnalysisDataExportSchedule> jobs=quickQuery.toQuery(entityManager).getResultList();
        return jobs;
	}

    /*
     * determine id of Pojos for the property name
     */
    @SuppressWarnings("unchecked")
	private String getId(Class commandClass) {
        try {
            BeanInfo info = Introspector.getBeanInfo(commandClass);
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                Method method = descriptor.getReadMethod();
                if(method != null && method.getAnnotation(Id.class) != null) {
                    // return id:
                    return descriptor.getName();
                }
                // is there an annotated field with the same name?
                try {
                    Field field = commandClass.getField(descriptor.getName());
                    if (field.getAnnotation(Id.class) != null) {
                        return descriptor.getName();
                    }
                }
                catch (NoSuchFieldException ignore) {
                }
            }
            // default
            return "id";
        }
        catch (IntrospectionException ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }

    }
    
}
