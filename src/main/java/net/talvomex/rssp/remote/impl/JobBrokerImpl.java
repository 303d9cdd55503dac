/*
 * Schedules, cancels and deletes Quartz jobs and runs commands on a bounded work queue. The
 * constructor builds the work queue and a Quartz scheduler sized from the same configuration key,
 * stores the service facade, job log directory and security manager in the scheduler context,
 * optionally reloads active jobs from the database, then starts the scheduler. schedule, cancel
 * and delete first link the command to its QuartzJob and then look the job up by name and group;
 * execute, importAssets and sendPhoneHome wrap work in SingleTaskRunner tasks queued on the work
 * queue. Checked exceptions from Quartz or configuration are wrapped in ServiceException.
 */
package net.talvomex.rssp.remote.impl;

import java.io.File;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.ForceGroupUpdateCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.QuartzBaseCommand;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.WorkQueue;
import net.talvomex.rssp.server.commands.CommandExecution;
import net.talvomex.rssp.server.commands.ImportAssets;
import net.talvomex.rssp.server.commands.QuartzJob;
import net.talvomex.rssp.server.commands.QuartzJobDao;
import net.talvomex.rssp.server.commands.SingleTaskRunner;
import net.talvomex.rssp.server.commands.SiteProtectorTriggerListener;

import org.apache.log4j.Logger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.impl.StdSchedulerFactory;

public class JobBrokerImpl extends AbstractBroker
       implements JobBroker
{
    private static final Logger log = Logger.getLogger(JobBroker.class);

    /**
     * Put into the scheduler context for running jobs; importAssets also hands it and its group
     * broker to queued tasks.
     */
    ServiceFacade facade;
    WorkQueue workQueue;
    Scheduler scheduler;

    public JobBrokerImpl(ServiceFacade serviceFacade, UserSecurityManager userSecurityManager)
        throws SchedulerException, ConfigBundleException {
        this(serviceFacade, userSecurityManager, true);
    }

    /**
     * Order matters: the context entries and the global trigger listener are added before saved
     * jobs are loaded and before start, so no job can fire without them. When loadSavedJobs is
     * false the scheduler starts with no jobs.
     */
    public JobBrokerImpl(ServiceFacade serviceFacade, UserSecurityManager userSecurityManager, boolean loadSavedJobs)
        throws SchedulerException, ConfigBundleException {
        super();

        this.facade = serviceFacade;
        // createWorkQueue falls back to 5 when the size cannot be read, so a bad size setting does
        // not stop construction at this step.
        this.workQueue = createWorkQueue(userSecurityManager);

        StdSchedulerFactory factory = new StdSchedulerFactory();
        factory.initialize(createQuartzProperties());
        scheduler = factory.getScheduler();
        scheduler.getContext().put("spServiceFacade", facade);
        scheduler.getContext().put("spLogDirectory", getJobLogDirectory());
        scheduler.getContext().put("USER_SECURITY_MANAGER", userSecurityManager);
        scheduler.addGlobalTriggerListener(new SiteProtectorTriggerListener(scheduler));

        if (loadSavedJobs) {
            addSavedJobsToScheduler(scheduler);
        }
        scheduler.start();
    }

    public void schedule(QuartzBaseCommand command) throws ServiceException
    {
        try {
            // connect the command with the job
            command.getJob().setCommand(command);

            // addJobToScheduler does nothing for an inactive job, so scheduling an inactive
            // command is a silent no-op.
            addJobToScheduler(command.getJob());
        } catch (SchedulerException ex) {
            throw new ServiceException(ex);
        } catch (ParseException ex) {
            throw new ServiceException(ex);
        }
    }

    public void cancel(QuartzBaseCommand command) throws ServiceException {
        try {
            // connect the command with the job
            command.getJob().setCommand(command);

            QuartzJob job = command.getJob();
            // Only active jobs are looked up; if the job is not in the scheduler, nothing happens
            // and no exception is raised.
            if (job.isActive()) {
                JobDetail jobDetail = job.toJobDetail();
                JobDetail existingJobDetail = scheduler.getJobDetail(jobDetail.getName(),
                                                                     jobDetail.getGroup());
                if (existingJobDetail != null) {
                    // unscheduleJob is called with the job detail's name and group, whereas delete
                    // calls deleteJob, which removes the job together with its triggers.
                    scheduler.unscheduleJob(jobDetail.getName(), jobDetail.getGroup());
                }
            }
        }

        catch (SchedulerException ex) {
            throw new ServiceException(ex);
        }
    }

    public void delete(QuartzBaseCommand command) throws ServiceException {
        try {
            // connect the command with the job
            command.getJob().setCommand(command);

            QuartzJob job = command.getJob();
            if (job.isActive()) {
                JobDetail jobDetail = job.toJobDetail();
                JobDetail existingJobDetail = scheduler.getJobDetail(jobDetail.getName(),
                                                                     jobDetail.getGroup());
                if (existingJobDetail != null) {
                    scheduler.deleteJob(jobDetail.getName(), jobDetail.getGroup());
                }
            }
        }
        catch (SchedulerException ex) {
            throw new ServiceException(ex);
        }
    }

    private void addJobToScheduler(QuartzJob job) throws SchedulerException, ParseException {
        if (job.isActive()) {
            JobDetail jobDetail = job.toJobDetail();
            Trigger qTrigger = job.toTrigger();
            // Passing null computes the first fire time without a Quartz Calendar, giving the
            // value that is copied back to the job's trigger record after scheduling.
            qTrigger.computeFirstFireTime(null);

            JobDetail existingJobDetail = scheduler.getJobDetail(jobDetail.getName(),
                                                                 jobDetail.getGroup());
            // An existing job with the same name and group is deleted first, so rescheduling
            // replaces the old job and trigger instead of failing on a duplicate.
            if (existingJobDetail != null) {
                scheduler.deleteJob(jobDetail.getName(), jobDetail.getGroup());
            }
            scheduler.scheduleJob(jobDetail, qTrigger);
            // update the object to the calculated first fire time
            job.getTrigger().getNextFireRecord().setFireTime(qTrigger.getNextFireTime());
        }
    }

    private void addSavedJobsToScheduler(Scheduler scheduler)
    {
        QuartzJobDao dao = new QuartzJobDao(JpaSessionManager.getEntityManager());
        List<QuartzJob> jobs = dao.findActiveJobs();
        for (QuartzJob job : jobs) {
            // Each saved job is scheduled in its own try, so a job that fails to convert or
            // schedule is logged and skipped while the rest still load.
            try {
                scheduler.scheduleJob(job.toJobDetail(), job.toTrigger());
            } catch (Exception e) {
                log.error("unable to add job(" + job +
                          ") to scheduler " + e.getMessage(), e);
            }
        }
        // need to close the session to release DB connection
        JpaSessionManager.closeSession();
    }


    private Properties createQuartzProperties() {
        // Uses the same iss.workqueue.size key as createWorkQueue, so Quartz worker threads and
        // the work queue share one size, default 5.
        Properties props = new Properties();
        // the thread pool class is fixed
        props.setProperty("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // the thread pool size may be overridden by configuration
        props.setProperty("org.quartz.threadPool.threadCount", getConfigPropertyNoFail("iss.workqueue.size", "5"));
        props.setProperty("org.quartz.jobStore.misfireThreshold", String.valueOf(getMissedJobTimeout()));
        return props;
    }

    /**
     * Converts the configured window from minutes to milliseconds: the default "60" gives 60 * 60
     * * 1000 = 3,600,000 ms. A non-numeric value makes parseInt throw NumberFormatException, which
     * propagates out of the constructor.
     */
    private int getMissedJobTimeout() {
        String missedTimeWindow =
            getConfigPropertyNoFail("iss.jobs.missedTimeWindow", "60");
        return Integer.parseInt(missedTimeWindow) * 60 * 1000;
    }

    private WorkQueue createWorkQueue(UserSecurityManager securityManager)
    {
        int workQueueSize = 5;
        // Unlike the Quartz thread count, a non-numeric size or a ConfigBundleException here is
        // logged at warn level and the default 5 is kept.
        try {
            workQueueSize =
                Integer.parseInt(getConfigProperty("iss.workqueue.size", "5"));
        } catch (NumberFormatException e) {
            // use default work queue size
            log.warn(e);
        } catch (ConfigBundleException e) {
            // use default work queue size
            log.warn(e);
        }
        WorkQueue workQueue = new WorkQueue(securityManager, workQueueSize);
        return workQueue;
    }

    public void importAssets(Group group, String datasourceType,
                             Boolean resolveDns,
                             Boolean resolveNetbios,
                             StringBuffer datasourceData)
            throws ServiceException {
        // The ImportAssets command is wrapped in a SingleTaskRunner with the job log directory,
        // facade and config bundle, then queued; any failure while building or queueing, including
        // a configuration error, becomes a ServiceException.
        try {
            File actionDetailsDirectory = getJobLogDirectory();
            workQueue.addTask(new SingleTaskRunner(actionDetailsDirectory,
                                                   new ImportAssets(group,
                                                                    datasourceType,
                                                                    datasourceData,
                                                                    resolveDns,
                                                                    resolveNetbios,
                                                                    facade.getGroupBroker()),
                                                   facade,
                                                   getConfigBundle()));
        } catch (Exception e) {
            throw new ServiceException(e);
        }
    }

	public void execute(AbstractCommand command) throws ServiceException {
        try {
        	List<? extends CommandExecution> executionList = command.getExecution();
			// Each execution becomes its own queued task. An empty list only logs an error; a null
			// list would make isEmpty throw NullPointerException, which the catch below wraps in
			// ServiceException.
			if (!executionList.isEmpty()) {
				Iterator<? extends CommandExecution> i;
				for (i = executionList.iterator(); i.hasNext();) {
					workQueue.addTask(new SingleTaskRunner(getJobLogDirectory(), i.next(), facade, getConfigBundle()));
				}
			} else {
				log.error("Command couldn't be executed!  It returned null for command.getExecution(): " + command.toString());
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
    }

	public void sendPhoneHome(ForceAgentUpdateCommand command) throws ServiceException {
		// create audit entry
		HashMap auditMap = new HashMap();
		// The audit entry is written before execute, so it is recorded even if queueing the
		// command then fails.
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		auditMap.put(bundle.getString("auditEntitySensorType"), command.getSensorRole());
		AuditManager.addAuditEntry(AuditConstant.AGENT_POLICY_APPLY, auditMap);
		// now force the phone home.
		execute(command);
	}

	public void sendPhoneHome(Group groupToPing, Sensor sensorType) throws ServiceException {
		// Builds a group update command for the sensor type and runs it through execute, with no
		// audit entry, unlike the command overload.
		execute(new ForceGroupUpdateCommand(groupToPing, sensorType, null));
    }

    private File getJobLogDirectory() throws ConfigBundleException {
        // The directory is temp/jobs under the iss.install.base setting and is created with its
        // parents on first use; the same path goes into the scheduler context and every queued
        // task.
        File actionDetailsDirectory = new File(getConfigProperty("iss.install.base"), "temp/jobs");
        if (!actionDetailsDirectory.exists()) {
            actionDetailsDirectory.mkdirs();
        }
        return actionDetailsDirectory;
    }
}
