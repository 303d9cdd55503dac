/*
 * Stores report schedules alongside the Quartz job and trigger rows that run them, and reads back
 * their run history. Writes follow a fixed order because the schedule's generated id must be
 * flushed before it can be copied into the job's commandId; deletion runs the other way, unlinking
 * reports, removing the schedule, then the job with its history and finally its trigger. History
 * queries join fired-trigger records to schedules through that commandId and attach the schedule
 * to each record's job in memory. The QuickQuery conditions rely on the "schedule" alias set in
 * createQuickQuery.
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
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.report.Report;
import net.talvomex.rssp.entity.report.ReportSchedule;
import net.talvomex.rssp.entity.report.ReportSettings;
import net.talvomex.rssp.entity.report.ReportTemplate;
import net.talvomex.rssp.server.commands.QuartzJobDao;
import net.talvomex.rssp.server.commands.QuartzJobStatus;
import net.talvomex.rssp.server.commands.QuartzTriggerDao;
import net.talvomex.rssp.server.commands.QuartzTriggerFiredRecord;
import net.talvomex.rssp.utils.Pair;

public class ReportScheduleDao extends JpaDaoImpl<ReportSchedule> {

	@SuppressWarnings("unchecked")
	public ReportScheduleDao(EntityManager entityManager) {
		super(ReportSchedule.class);
		setEntityManager(entityManager);
	}

	/**
	 * Merges the settings through the session entity manager and reconciles their email recipients
	 * before the schedule is saved, then flushes so the schedule id exists when it is written into
	 * the job's commandId and the job and trigger are saved. A ParseException from saving the job
	 * is rethrown unchecked.
	 */
	@Override
	public ReportSchedule save(ReportSchedule reportSchedule) {
		ReportSettings reportSettings = reportSchedule.getReportSettings();
		reportSettings= JpaSessionManager.getEntityManager().merge(reportSettings);
		reportSchedule.setReportSettings(reportSettings);
		ReportSettingsEmailUserDao emailUserDao = new ReportSettingsEmailUserDao(entityManager);
		emailUserDao.updateReportEmailUsers(reportSettings);

		reportSchedule = super.save(reportSchedule);
		entityManager.flush();

		try {
			QuartzJobDao quartzJobDao = new QuartzJobDao(entityManager);
			reportSchedule.getJob().setCommandId(reportSchedule.getId());
			quartzJobDao.saveJobAndTrigger(reportSchedule.getJob());
			return reportSchedule;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike save, the job and trigger are stored first and the command id is written afterwards,
	 * once the flush has produced the schedule's id; the current user is recorded as the one who
	 * scheduled it.
	 */
	@Override
	public ReportSchedule create(ReportSchedule reportSchedule) {
		try {
			QuartzJobDao qjd = new QuartzJobDao(entityManager);
			qjd.saveJobAndTrigger(reportSchedule.getJob());
			reportSchedule.setScheduledBy(User.getCurrentUser());

			// Inserting the ReportSchedule.
			reportSchedule = super.create(reportSchedule);
			entityManager.flush();

			// Inserting the task ID value in the Jobs table.
			qjd.updateCommand(reportSchedule.getJob(), reportSchedule.getId());
			return reportSchedule;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/** 
	 * Deletes all information for a ReportSchedule
	 * @param reportSchedule
	 */
	public void delete(ReportSchedule reportSchedule) {
		QuartzJobDao qjd = new QuartzJobDao(entityManager);

		ReportDao reportDao = new ReportDao(entityManager);
		// Reports produced by this job are kept, but their link to a fired record is cleared
		// before the job's history is removed, so they no longer reference those records; a null
		// list is tolerated.
		List<Report> reports = reportDao.findReportsForJob(reportSchedule.getJob());
		if (reports != null) {
			for (Report report : reports) {
				report.setRecord(null);
			}
		}
		super.remove(reportSchedule);

		// The trigger is read from the job object held in memory, so it can still be removed after
		// the job and its history have gone.
		qjd.removeWithHistory(reportSchedule.getJob());
		QuartzTriggerDao qtd = new QuartzTriggerDao(entityManager);
		qtd.remove(reportSchedule.getJob().getTrigger());
	}


	/** 
	 * Just cancel ReportSchedule, existing Reports remained untouched.
	 * @param reportSchedule
	 * @param jobDao
	 * @return the given ReportSchedule
	 */
	public ReportSchedule cancel(ReportSchedule reportSchedule,
			QuartzJobDao jobDao) {
		// Only the job is cancelled, through the caller's QuartzJobDao; the schedule is neither
		// changed nor saved.
		jobDao.cancel(reportSchedule.getJob());
		return reportSchedule;
	}

	/**
	 * Returns fired-trigger records of report schedules fired strictly after begin, newest first,
	 * each with its schedule attached to the job. The JPQL cross-joins records with
	 * ReportSchedule, matches job.commandId against the schedule's identifier property whose name
	 * getId looks up, and limits jobs to those whose commandClassname is ReportSchedule's class
	 * name so ids of other command types cannot match.
	 */
	@SuppressWarnings("unchecked")
	public List<QuartzTriggerFiredRecord> findReportJobs(Date begin) {
		StringBuilder queryString = new StringBuilder(
		"SELECT DISTINCT record, command ");
		queryString.append("FROM QuartzTriggerFiredRecord AS record ");
		queryString.append("INNER JOIN record.job AS quartzJob ");
		queryString.append(" , ReportSchedule as command ");
		queryString.append("WHERE quartzJob.commandClassname = '" + ReportSchedule.class.getName() + "' ");
		queryString.append("AND record.fireTime > :fromDate ");
		queryString.append("AND quartzJob.commandId=command."+getId(ReportSchedule.class)+" ");
		queryString.append(" ORDER BY record.fireTime DESC");

		Query query = entityManager.createQuery(queryString.toString());
		query.setParameter("fromDate", begin);

		List<Object[]> dbResult = query.getResultList();

		List<QuartzTriggerFiredRecord> history = convertToCommandHistory(dbResult);

		return history;
	}


	/**
	 * Finds history records for specified collection of ReportSchedules
	 * @param schedules ReportSchedules to find histories of;
	 * @return List of pairs QuartzTriggerFiredRecord - Report 
	 */
	@SuppressWarnings("unchecked")
	public List<Pair> findRecords(List<ReportSchedule> schedules) {
		// One query runs per schedule, and an empty list gives an empty result. Records still
		// SCHEDULED or IN_PROGRESS are excluded, and CANCELED records are skipped unless the
		// schedule's trigger state is "cancelled", so an active schedule hides its cancelled runs
		// while a cancelled one shows them. Each remaining record is paired with the report found
		// for it.
		List<Pair> list = new ArrayList<Pair>();
		for (ReportSchedule schedule : schedules) {
			Query query = entityManager.createQuery("Select record from QuartzTriggerFiredRecord record where record.job.id = :id" 
					+ " AND NOT (record.status = :scheduled OR record.status = :inProgress)");
			query.setParameter("id", schedule.getJob().getId());
			query.setParameter("scheduled", QuartzJobStatus.SCHEDULED);
			query.setParameter("inProgress", QuartzJobStatus.IN_PROGRESS);
			List<QuartzTriggerFiredRecord> jobs = query.getResultList();

			for (QuartzTriggerFiredRecord record: jobs) {
				record.getJob().setCommand(schedule);
					if (!schedule.getCommandSchedule().getTriggerState().equals("cancelled") && record.getStatus().equals(QuartzJobStatus.CANCELED)) {
						// Do not add.
						continue;
					}
					ReportDao reportDao = new ReportDao(JpaSessionManager.getEntityManager());
					Report report = reportDao.findReportForRecord(record);
					list.add(new Pair(record, report));
			}
		}
		return list;
	}

	/**
	 * Each row is [record, command] in SELECT order; the command is set on the record's job so
	 * callers reach the schedule without another query.
	 */
	private List<QuartzTriggerFiredRecord> convertToCommandHistory(List<Object[]> dbResult) {
		List<QuartzTriggerFiredRecord> reportJobs = new ArrayList<QuartzTriggerFiredRecord>(dbResult.size());
		
		for (Object [] runAndCommand : dbResult) {
			QuartzTriggerFiredRecord runRecord = (QuartzTriggerFiredRecord)runAndCommand[0];
			QuartzBaseCommand command = (QuartzBaseCommand)runAndCommand[1];
			runRecord.getJob().setCommand(command);
			reportJobs.add(runRecord);
		}
		return reportJobs;
	}
	
	/**
	 * The "schedule" alias is the name the where clauses in findByTemplate and findSchedulesByUser
	 * refer to, so changing it breaks them.
	 */
	@Override
	public QuickQuery createQuickQuery() {
		QuickQuery query = super.createQuickQuery();
		query = query.alias("schedule");
		return query;
	}
	
	public List<ReportSchedule> findByTemplate(ReportTemplate template) {
		return find(createQuickQuery().where("schedule.reportTemplate.id = ?", template.getId()));
	}

	/**
	 * Finds not stopped (Cancelled) or failed scheduled Jobs.
	 * @param user User which jobs would be found
	 * @return List of ReportSchedules found
	 */
	@SuppressWarnings("unchecked")
	public List<ReportSchedule> findSchedulesByUser(User user) {
		// Filters on the trigger state "waiting" and on the id of the user who scheduled the job.
		QuickQuery quickQuery = createQuickQuery()
		.where("schedule.job.trigger.triggerState = ?","waiting")
		.where("schedule.scheduledBy.id = ?",user.getId());
		List<ReportSchedule> jobs = quickQuery.toQuery(entityManager).getResultList();
		return jobs;
	}
	
	
	@SuppressWarnings("unchecked")
	private String getId(Class commandClass) {
		try {
			BeanInfo info = Introspector.getBeanInfo(commandClass);
			for (PropertyDescriptor descriptor : info.getPropertyDescriptors()){
				Method method = descriptor.getReadMethod();
				if (method != null) {
					if (method.getAnnotation(Id.class) != null) {
						return descriptor.getName();
					}
				}
				try {
					Field field = commandClass.getField(descriptor.getName());
					if (field.getAnnotation(Id.class) != null) {
						return descriptor.getName();
					}
				} catch (NoSuchFieldException ignore) {
				}
			}
		} catch (IntrospectionException ex) {
			throw new RuntimeException(ex.getMessage(), ex);
		}
		return "id";
	}
}
