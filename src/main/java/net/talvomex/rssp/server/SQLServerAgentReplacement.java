package net.talvomex.rssp.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.List;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.server.geronimo.Server;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.xml.JobSchedulingDataProcessor;

/**
 * SQLServerAgentReplacement is a class that can be configured
 * to take the place of the SQL Server Agent when it is not
 * available.  This class will only run scheduled jobs if the
 * SQL Server Agent is not present.
 *
 */
public class SQLServerAgentReplacement {

  /** Log4j logging */
  private static Logger log = Logger.getLogger(SQLServerAgentReplacement.class);

  /** Data constants */
  private static final String RUN_JOB_QUERY = "iss_DBJob_Run ?";

  /**
   * Each job ID is bound into the iss_DBJob_Run call as its single parameter, so these values must
   * match the job names the stored procedure knows.
   */
  private static final String AUTOMATED_MAINTENANCE_JOB_ID = "Automated Maintenance";
  private static final String CHECK_SENSOR_CONTROLLER_JOB_ID = "Check Sensor Controller";
  private static final String DATABASE_CONFIGURATION_MANAGER_JOB_ID = "Database Configuration Manager";
  private static final String DBSERVERINFO_DATA_NIGHTLY_JOB_ID = "Nightly DBServerInfo Data";
  private static final String DBSERVERINFO_DATA_HOURLY_JOB_ID = "Hourly DBServerInfo Data";
  private static final String LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_ID = "Load Sensor Data and Post Process";
  private static final String MAINTAIN_DB_HEALTH_JOB_ID = "Maintain DB Health";

  /** Group name constants **/
  private static final String GROUP_NAME = "Go_ISS";

  /** Job name constants */
  private static final String AUTOMATED_MAINTENANCE_JOB_NAME = "Automated Maintenance in RealSecureDB";
  /**
   * Job names and GROUP_NAME together form the Quartz job key; stopJob and getJob look jobs up by
   * this pair, so start and stop must use the same constants.
   */
  private static final String CHECK_SENSOR_CONTROLLER_JOB_NAME = "Check Sensor Controller in RealSecureDB";
  private static final String DATABASE_CONFIGURATION_MANAGER_JOB_NAME = "Database Configuration Manager in RealSecureDB";
  private static final String MAINTAIN_DB_HEALTH_JOB_NAME = "Maintain DB Health in RealSecureDB";
  private static final String DBSERVERINFO_DATA_HOURLY_JOB_NAME = "Hourly DBServerInfo Data in RealSecureDB";
  private static final String DBSERVERINFO_DATA_NIGHTLY_JOB_NAME = "Nightly DBServerInfo Data in RealSecureDB";
  private static final String LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_NAME = "Load Sensor Data and Post Process in RealSecureDB";

  /** Job trigger name constants */
  private static final String AUTOMATED_MAINTENANCE_JOB_TRIGGER_NAME = "Automated Maintenance in RealSecureDB schedule";
  /**
   * Trigger names share GROUP_NAME with the jobs; scheduling a second trigger under an existing
   * name and group is rejected by the scheduler.
   */
  private static final String CHECK_SENSOR_CONTROLLER_JOB_TRIGGER_NAME = "Check Sensor Controller in RealSecureDB schedule";
  private static final String DATABASE_CONFIGURATION_MANAGER_JOB_TRIGGER_NAME = "Database Configuration Manager in RealSecureDB schedule";
  private static final String MAINTAIN_DB_HEALTH_JOB_TRIGGER_NAME = "Maintain DB Health in RealSecureDB schedule";
  private static final String DBSERVERINFO_DATA_HOURLY_JOB_TRIGGER_NAME = "Hourly DBServerInfo Data in RealSecureDB schedule";
  private static final String DBSERVERINFO_DATA_NIGHTLY_JOB_TRIGGER_NAME = "Nightly DBServerInfo Data in RealSecureDB schedule";
  private static final String LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_TRIGGER_NAME = "Load Sensor Data and Post Process in RealSecureDB schedule";

  /** Job description constants */
  private static final String AUTOMATED_MAINTENANCE_JOB_DESCRIPTION = "The job runs the automated maintenance procedure, iss_AutoMaint, every 10 minutes.";
  private static final String CHECK_SENSOR_CONTROLLER_JOB_DESCRIPTION = "Checks the health of the Sensor Controller.";
  private static final String DATABASE_CONFIGURATION_MANAGER_JOB_DESCRIPTION = "This job periodically stores "
    + "database and server level configuration information.";
  
  private static final String MAINTAIN_DB_HEALTH_JOB_DESCRIPTION = "The job runs the DB Health maintenance "
    + "procedure, iss_Health_Update_DB, every 5 minutes.";
  
  private static final String DBSERVERINFO_DATA_HOURLY_JOB_DESCRIPTION = "The job runs the DBServerInfo " 
    + "Data procedure, iss_DBSI_PrepareData_Update_Hourly, Hourly.";
  
  private static final String DBSERVERINFO_DATA_NIGHTLY_JOB_DESCRIPTION = "The job runs the DBServerInfo " 
    + "Data procedure, iss_DBSI_PrepareData_Update_Nightly, every day.";
  
  private static final String LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_DESCRIPTION = "This job aggregates events from " 
    + "SensorData into Observances.";
  
  /**
   * SQL Server Agent Replacement job data key constants
   */
  public static final String QUERY_JOB_DATA_KEY = "QUERY";
  /**
   * These keys are read back by SQLServerAgentReplacementJob from the merged JobDataMap, so
   * renaming one here breaks the job at execution time.
   */
  public static final String JOB_NAME_JOB_DATA_KEY = "JOB_NAME";
  /**
   * The retry count is stored as a String because execute() casts the map value to String before
   * parsing it.
   */
  public static final String RETRY_ATTEMPTS_JOB_DATA_KEY = "RETRY_ATTEMPTS";
  public static final String POLL_QUERY_JOB_DATA_KEY = "POLL_QUERY";
  public static final String POLL_QUERY_VALUE_JOB_DATA_KEY = "POLL_QUERY_VALUE";
  public static final String INITIALIZE_QUERY_JOB_DATA_KEY = "INITIALIZE_QUERY";

  public SQLServerAgentReplacement() {
    try {
      // Always check whether SQL Server Agent is installed.
      if (isSQLServerAgentAvailable()) {
        log.info("SQL Server Agent is present and will be used");
      } else {
        // Jobs are only scheduled on this branch; when the agent is present nothing is scheduled
        // and the presence flag is left unchanged.
        log.info("SQL Server Agent is not present, SQL Server Agent Replacement will be used");
        Scheduler scheduler = getScheduler();
        startJobs(scheduler);
        // The presence flag is cleared only after scheduling succeeds; if startJobs throws, the
        // catch below logs it and the flag is never set.
        ServerUtils.setSqlServerAgentPresence(false);
      }

    } catch (SQLException e) {
      // A construction failure is only logged, so the object still exists and stopJobs can still
      // be called on it.
      log.error("Unable to determine if SQL Server Agent is present", e);
    } catch (Exception e) {
      log.error("Unable to schedule jobs", e);
    }
  }

  /**
   * This method determines whether the SQL Server Agent is installed.
   * 
   * @return true if the SQL Server Agent is present, false otherwise.
   * @throws SQLException
   *           if the DatabaseConfiguration table could not be queried
   */
  private boolean isSQLServerAgentAvailable() throws SQLException {
    Connection connection = null;
    Statement callable = null;
    ResultSet resultSet = null;
    try {
      connection = DBSManager.getConnection();

      callable = connection.createStatement();

      resultSet = callable.executeQuery("select SQLAgentStatus from DatabaseConfiguration");

      if (resultSet.next()) {
        // Any status other than "Not Present" means the agent is available.
        String agentStatus = resultSet.getString(1);
        // An empty first row value is treated as present; a null status would throw here, since
        // equalsIgnoreCase is called on it.
        return !agentStatus.equalsIgnoreCase("Not Present");
      } else {
        // A table with no rows is an error rather than a default, so the constructor logs it and
        // schedules nothing.
        throw new SQLException("Unable to determine if SQL Server Agent is present");
      }
    } finally {
      // Only the first row is read; the finally block releases all three resources whether the
      // method returns or throws.
      DAOCommon.close(resultSet, callable, connection);
      resultSet = null;
      callable = null;
      connection = null;
    }
  }

  /**
   * Starts the jobs based on configuration information (i.e. load jobs from
   * config files if they exist, and use defaults otherwise).
   * 
   * @param scheduler
   *          - the scheduler to add the jobs to
   * @throws SchedulerException
   *           If initialization of jobs failed
   * @throws ParseException
   *           If there is a parsing error for the cron triggers used by certain
   *           jobs
   */
  private void startJobs(Scheduler scheduler) throws SchedulerException, ParseException {
    log.info("Starting SQL Server Agent Replacement jobs");

    // The defaults are used only when the disk load reports failure, so a valid file fully
    // replaces the built-in schedule.
    if (!startJobsFromDisk(scheduler)) {
      // Either there was an error starting the jobs from disk or no files exist
      // so we will load the default jobs.
      startDefaultJobs(scheduler);
    }
  }

  /**
   * If possible, starts the jobs based on the job settings from disk
   * configuration files. Job scheduling instructions on disk are in Quartz XML
   * format.
   * @param scheduler - the scheduler to use to add the jobs
   * @return true if jobs were successfully initialized, false if not
   */
  private boolean startJobsFromDisk(Scheduler scheduler) {
    log.info("Starting SQL Server Agent Replacement jobs from disk");
    
    try {
      String filename = ServerUtils.getConfigurationProperty("iss.server.jobSchedule");
      log.info("job schedule filename is: " + filename);
      JobSchedulingDataProcessor processor = new JobSchedulingDataProcessor();
      // The final true lets the file overwrite jobs already scheduled under the same names.
      processor.processFileAndScheduleJobs(filename, scheduler, true);
      return true;
    } catch (Exception ex) {
      // Any failure, including a missing property or file, is swallowed here so that startJobs
      // falls back to the defaults.
      log.error("Failed to load job schedule from disk", ex);
    }

    return false;
  }

  /**
   * Starts the default jobs
   * 
   * @param scheduler
   *          - the scheduler to add the jobs to
   * @throws SchedulerException
   *           If initialization of jobs failed
   * @throws ParseException
   *           If there is a parsing error
   */
  private void startDefaultJobs(Scheduler scheduler) throws SchedulerException, ParseException {
    log.info("Starting default SQL Server Agent Replacement jobs");

    // Each start call throws on failure, so a failing job stops the remaining ones in this list
    // from being scheduled.
    startAutomatedMaintenanceJob(scheduler);
    startCheckSensorControllerJob(scheduler);
    startDatabaseConfigurationManagerJob(scheduler);
    startMaintainDBHealthJob(scheduler);
    startDBServerInfoDataHourlyJob(scheduler);
    startDBServerInfoNightlyJob(scheduler);
    startLoadSensorDataAndPostProcessJob(scheduler);
  }

  /**
   * Stop any jobs which may have been running so they are cleanly shut down.
   */
  public void stopJobs() {
    log.info("Stopping SQL Server Agent Replacement jobs");
    Scheduler scheduler = getScheduler();

    // stopJob catches its own exceptions, so one failing stop does not prevent the others from
    // running.
    stopAutomatedMaintenanceJob(scheduler);
    stopCheckSensorControllerJob(scheduler);
    stopDatabaseConfigurationManagerJob(scheduler);
    stopMaintainDBHealthJob(scheduler);
    stopDBServerInfoDataHourlyJob(scheduler);
    stopDBServerInfoNightlyJob(scheduler);
    stopLoadSensorDataAndPostProcessJob(scheduler);
  }

  private Scheduler getScheduler() {
    Scheduler scheduler;
    // The scheduler source depends on the Geronimo version; both branches must return the same
    // underlying scheduler that the jobs were added to.
    if (GeronimoAdapter.isGeronimoOne()) {
      scheduler = Server.getScheduler().getNativeScheduler();
    } else {
      scheduler = Server.getScheduler2();
    }
    return scheduler;
  }

  private void loadDefaultConfiguration() {
  }

  /**
   * Looks for a job in the list of currently executing jobs so we can see if
   * it is currently running.
   * 
   * @param scheduler
   *          - the Scheduler
   * @param jobName
   *          - the name of the job
   * @param groupName
   *          - the name of the job's group
   * @return the Job, or null if it is not running.
   * @throws SchedulerException
   */
  @SuppressWarnings("unchecked")
  private Job getJob(Scheduler scheduler, String jobName, String groupName)
      throws SchedulerException {
    // Only instances running right now are found; a job that is scheduled but idle yields null.
    List<JobExecutionContext> l = scheduler.getCurrentlyExecutingJobs();

    for (JobExecutionContext jobExecutionContext : l) {
      JobDetail jd = jobExecutionContext.getJobDetail();
      // A job matches only when both the name and the group are equal.
      if (jd.getName().equals(jobName) && jd.getGroup().equals(groupName)) {
        return jobExecutionContext.getJobInstance();
      }
    }
    return null;
  }

  /**
   * Looks for a job in the list of currently executing jobs so we can see if
   * it is currently running.
   * 
   * @param scheduler
   *          - the Scheduler
   * @param jobName
   *          - the name of the job
   * @param groupName
   *          - the name of the job's group
   * @return true if the job is currently running, or false if not
   * @throws SchedulerException
   */
  @SuppressWarnings("unchecked")
  private boolean isJobRunning(Scheduler scheduler, String jobName, String groupName)
      throws SchedulerException {
    // The result of this call is discarded; getJob fetches the list again itself.
    scheduler.getCurrentlyExecutingJobs();
    Job j = getJob(scheduler, jobName, groupName);

    if (j != null) {
      log.debug("job: " + jobName + ", group: " + groupName + " is running");
      return true;
    } else {
      log.debug("job: " + jobName + ", group: " + groupName + " is NOT running");
      return false;
    }
  }

  /**
   * Starts a cron job using the Quartz scheduler
   * 
   * @param scheduler
   *          - the Scheduler to use
   * @param triggerName
   *          - the name of the trigger
   * @param groupName
   *          - the name of the job's group
   * @param jobName
   *          - the name of the job
   * @param jobDescription
   *          - the job's description
   * @param jobId
   *          - the id of the job which is passed to the iss_DBJob_Run stored
   *          procedure
   * @param cronExpression
   *          - A String representation of the time definition
   * @throws ParseException
   *           If there is a parsing error for the cron time definition
   */
  private void startCronJob(Scheduler scheduler, String triggerName, String groupName,
      String jobName, String jobDescription, String jobId, String cronExpression, int retryAttempts)
      throws SchedulerException, ParseException {
    // Cron jobs always use SQLServerAgentReplacementJob; unlike startJob there is no overload that
    // takes a job class.
    log.info("Scheduling cron job: " + jobName + ", group: " + groupName + ", cronExpression: "
        + cronExpression + ", description: " + jobDescription + ", retryAttempts: " + retryAttempts);

    //create trigger
    Trigger t = new CronTrigger(triggerName, groupName, cronExpression);

    //create job
    JobDetail jd = new JobDetail(jobName, groupName, SQLServerAgentReplacementJob.class);
    jd.setDescription(jobDescription);
    jd.getJobDataMap().put(QUERY_JOB_DATA_KEY, RUN_JOB_QUERY);
    jd.getJobDataMap().put(JOB_NAME_JOB_DATA_KEY, jobId);
    // The retry count goes in as text to match the String cast in
    // SQLServerAgentReplacementJob.execute.
    jd.getJobDataMap().put(RETRY_ATTEMPTS_JOB_DATA_KEY, Integer.toString(retryAttempts));

    //schedule job
    scheduler.scheduleJob(jd, t);
  }

  /**
   * Starts a job using the Quartz scheduler
   * 
   * @param scheduler
   *          - the Scheduler to use
   * @param triggerName
   *          - the name of the trigger
   * @param groupName
   *          - the name of the job's group
   * @param jobName
   *          - the name of the job
   * @param jobDescription
   *          - the job's description
   * @param jobId
   *          - the id of the job which is passed to the iss_DBJob_Run stored
   *          procedure
   * @param repeat
   *          - whether the job should repeat
   * @param interval
   *          - how often the job should repeat, in milliseconds (only used if
   *          repeat is true)
   * @param retryAttempts
   *          - the number of times failed jobs should be retried
   */
  private void startJob(Scheduler scheduler, String triggerName, String groupName, String jobName,
      String jobDescription, String jobId, boolean repeat, int interval, int retryAttempts)
      throws SchedulerException {
    // Defaults the job class to the single-attempt base job.
    startJob(scheduler, triggerName, groupName, jobName, jobDescription, jobId, repeat, interval,
        retryAttempts, SQLServerAgentReplacementJob.class);
  }

  /**
   * Starts a job using the Quartz scheduler
   * 
   * @param scheduler
   *          - the Scheduler to use
   * @param triggerName
   *          - the name of the trigger
   * @param groupName
   *          - the name of the job's group
   * @param jobName
   *          - the name of the job
   * @param jobDescription
   *          - the job's description
   * @param jobId
   *          - the id of the job which is passed to the iss_DBJob_Run stored
   *          procedure
   * @param repeat
   *          - whether the job should repeat
   * @param interval
   *          - how often the job should repeat, in milliseconds (only used if
   *          repeat is true)
   * @param retryAttempts
   *          - the number of times failed jobs should be retried
   * @param aClass
   *          - the class of the Job to be executed
   */
  private void startJob(Scheduler scheduler, String triggerName, String groupName, String jobName,
      String jobDescription, String jobId, boolean repeat, int interval, int retryAttempts,
      Class aClass) throws SchedulerException {
    // When repeat is false the trigger fires once and interval is ignored, so a long-lived job
    // must keep itself running.
    log.info("Scheduling job: " + jobName + ", group: " + groupName + ", repeat: " + repeat
        + ", interval: " + interval + ", description: " + jobDescription + ", retryAttempts: "
        + retryAttempts + ", class: " + aClass);

    //create trigger
    Trigger t = repeat ? new SimpleTrigger(triggerName, groupName,
        SimpleTrigger.REPEAT_INDEFINITELY, interval) : new SimpleTrigger(triggerName, groupName);

    //create job
    JobDetail jd = new JobDetail(jobName, groupName, aClass);
    // The same three data keys as startCronJob, so both trigger kinds produce jobs that execute()
    // can read.
    jd.setDescription(jobDescription);
    jd.getJobDataMap().put(QUERY_JOB_DATA_KEY, RUN_JOB_QUERY);
    jd.getJobDataMap().put(JOB_NAME_JOB_DATA_KEY, jobId);
    jd.getJobDataMap().put(RETRY_ATTEMPTS_JOB_DATA_KEY, Integer.toString(retryAttempts));

    //schedule job
    scheduler.scheduleJob(jd, t);
  }

  /**
   * Stops the specified job and removes it from the list of jobs that will be
   * executed after this run.
   * 
   * @param scheduler
   *          - the Scheduler to use
   * @param jobName
   *          - the name of the job
   * @param groupName
   *          - the name of the job's group
   */
  private void stopJob(Scheduler scheduler, String jobName, String groupName) {
    try {
      log.info("Unscheduling job: " + jobName + ", group: " + groupName);
      // The job is deleted first so no new firing starts while a running instance is being
      // cancelled.
      scheduler.deleteJob(jobName, groupName);

      // If an instance is still executing, cancel it as well
      Job j = getJob(scheduler, jobName, groupName);
      if (j != null) {
        // Only SQLServerAgentReplacementJob instances, including subclasses, can be cancelled;
        // other running job types keep running.
        if (j instanceof SQLServerAgentReplacementJob) {
          log.info("Cancelling job instance: " + jobName + ", group: " + groupName);
          SQLServerAgentReplacementJob ssarJob = (SQLServerAgentReplacementJob) j;
          ssarJob.cancel();
        }
      }

    } catch (Exception e) {
      // Errors are logged rather than thrown so that stopJobs can continue with the remaining
      // jobs.
      log.error("Error stopping " + jobName + " job", e);
    }
  }

  /** Start/Stop methods for each job type **/
  /**
   * Starts the automated maintenance job
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
  private void startAutomatedMaintenanceJob(Scheduler scheduler) throws SchedulerException {
    // Repeats every 10 * 60 * 1000 = 600000 ms, which is 10 minutes, with no retries after a
    // failure.
    startJob(
      scheduler,
      AUTOMATED_MAINTENANCE_JOB_TRIGGER_NAME,
      GROUP_NAME,
      AUTOMATED_MAINTENANCE_JOB_NAME,
      AUTOMATED_MAINTENANCE_JOB_DESCRIPTION,
      AUTOMATED_MAINTENANCE_JOB_ID,
      true,
      10 * 60 * 1000,
      /*retryAttempts*/0);
  }

  /**
   * Stops the automated maintenance job
   * @param scheduler - the Scheduler to use
   */
   private void stopAutomatedMaintenanceJob(Scheduler scheduler) {
     stopJob(scheduler, AUTOMATED_MAINTENANCE_JOB_NAME, GROUP_NAME);
  }

  /**
   * Starts the check for sensor controller job
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
   private void startCheckSensorControllerJob(Scheduler scheduler) throws SchedulerException {
     // Repeats every 2 * 60 * 1000 = 120000 ms, which is 2 minutes.
     startJob(
       scheduler,
       CHECK_SENSOR_CONTROLLER_JOB_TRIGGER_NAME,
       GROUP_NAME,
       CHECK_SENSOR_CONTROLLER_JOB_NAME,
       CHECK_SENSOR_CONTROLLER_JOB_DESCRIPTION,
       CHECK_SENSOR_CONTROLLER_JOB_ID,
       true,
       2 * 60 * 1000,
       /*retryAttempts*/0);
   }

   /**
   * Stops the check for sensor controller job
   * @param scheduler - the Scheduler to use
   */
  private void stopCheckSensorControllerJob(Scheduler scheduler) {
    stopJob(scheduler, CHECK_SENSOR_CONTROLLER_JOB_NAME, GROUP_NAME);
  }
   /**
   * Starts the database configuration manager job
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
  private void startDatabaseConfigurationManagerJob(Scheduler scheduler) throws SchedulerException {
     // Repeats every 60 * 1000 = 60000 ms, which is 1 minute.
     startJob(
       scheduler,
       DATABASE_CONFIGURATION_MANAGER_JOB_TRIGGER_NAME,
       GROUP_NAME,
       DATABASE_CONFIGURATION_MANAGER_JOB_NAME,
       DATABASE_CONFIGURATION_MANAGER_JOB_DESCRIPTION,
       DATABASE_CONFIGURATION_MANAGER_JOB_ID,
       true,
       60 * 1000,
       /*retryAttempts*/0);
   }

   /**
    * Stops the database configuration manager job
    * @param scheduler - the Scheduler to use
    */
  private void stopDatabaseConfigurationManagerJob(Scheduler scheduler) {
  stopJob(scheduler, DATABASE_CONFIGURATION_MANAGER_JOB_NAME, GROUP_NAME);
  }

  /**
   * Starts the load sensor data and post process job, which performs
   * aggregation from SensorData into Observances
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
  private void startLoadSensorDataAndPostProcessJob(Scheduler scheduler) throws SchedulerException {
    // Fires only once, with an interval of 0 that is ignored; LoadSensorDataJob runs under its own
    // class and is expected to loop itself.
    startJob(
       scheduler,
       LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_TRIGGER_NAME,
       GROUP_NAME,
       LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_NAME,
       LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_DESCRIPTION,
       LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_ID,
       false,
       0,
       /*retryAttempts*/0,
       LoadSensorDataJob.class);
   }

   /**
    * Stops the load sensor data and post process job
    * @param scheduler - the Scheduler to use
    */
  private void stopLoadSensorDataAndPostProcessJob(Scheduler scheduler) {
    stopJob(scheduler, LOAD_SENSOR_DATA_AND_POST_PROCESS_JOB_NAME, GROUP_NAME);
  }

  /**
   * Starts the maintain db health job
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
   private void startMaintainDBHealthJob(Scheduler scheduler) throws SchedulerException {
     // Repeats every 5 * 60 * 1000 = 300000 ms, which is 5 minutes, matching the job description.
     startJob(
       scheduler,
       MAINTAIN_DB_HEALTH_JOB_TRIGGER_NAME,
       GROUP_NAME,
       MAINTAIN_DB_HEALTH_JOB_NAME,
       MAINTAIN_DB_HEALTH_JOB_DESCRIPTION,
       MAINTAIN_DB_HEALTH_JOB_ID,
       true,
       5 * 60 * 1000,
       /*retryAttempts*/0);
   }

  /**
    * Stops the maintain db health job
    * @param scheduler - the Scheduler to use
    */
  private void stopMaintainDBHealthJob(Scheduler scheduler) {
    stopJob(scheduler, MAINTAIN_DB_HEALTH_JOB_NAME, GROUP_NAME);
  }

  /**
   * Starts the hourly dbserverinfo data job, which runs the PrepareData
   * procedure used for DBServerInfo.
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
  private void startDBServerInfoDataHourlyJob(Scheduler scheduler) throws SchedulerException, ParseException {
    // Quartz cron fields are seconds, minutes, hours and so on, so this fires at minute 0 of every
    // hour.
    startCronJob(
        scheduler,
        DBSERVERINFO_DATA_HOURLY_JOB_TRIGGER_NAME,
        GROUP_NAME,
        DBSERVERINFO_DATA_HOURLY_JOB_NAME,
        DBSERVERINFO_DATA_HOURLY_JOB_DESCRIPTION,
        DBSERVERINFO_DATA_HOURLY_JOB_ID,
        "0 0 0/1 * * ?",
        /*retryAttempts*/0);
  }

  /**
    * Stops the hourly dbserverinfo data job
    * @param scheduler - the Scheduler to use
    */
  private void stopDBServerInfoDataHourlyJob(Scheduler scheduler) {
    stopJob(scheduler, DBSERVERINFO_DATA_HOURLY_JOB_NAME, GROUP_NAME);
  }

  /**
   * Starts the nightly dbserverinfo data job, which runs the PrepareData
   * procedure used for DBServerInfo.
   * @param scheduler - the Scheduler to use
   * @throws SchedulerException If initialization of jobs failed
   */
  private void startDBServerInfoNightlyJob(Scheduler scheduler) throws SchedulerException, ParseException {
    // Fires daily at 04:00:00 in the scheduler's time zone.
    startCronJob(
        scheduler,
        DBSERVERINFO_DATA_NIGHTLY_JOB_TRIGGER_NAME,
        GROUP_NAME,
        DBSERVERINFO_DATA_NIGHTLY_JOB_NAME,
        DBSERVERINFO_DATA_NIGHTLY_JOB_DESCRIPTION,
        DBSERVERINFO_DATA_NIGHTLY_JOB_ID,
        "0 0 4 * * ?",
        /*retryAttempts*/0);
  }

  /**
    * Stops the nightly dbserverinfo data job
    * @param scheduler - the Scheduler to use
    */
  private void stopDBServerInfoNightlyJob(Scheduler scheduler) {
    stopJob(scheduler, DBSERVERINFO_DATA_NIGHTLY_JOB_NAME, GROUP_NAME);
  }

}
