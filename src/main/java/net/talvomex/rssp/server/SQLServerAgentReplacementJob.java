package net.talvomex.rssp.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * SQLServerAgentReplacementJob is the base class for all job types to be
 * executed by the SQL Server Agent Replacement service. This service is meant
 * to mimic the functionality of the SQL Server Agent.
 * 
 */
public class SQLServerAgentReplacementJob implements Job {

  /** Log4j logging */
  private static Logger log = Logger.getLogger(SQLServerAgentReplacementJob.class);

  /** Query the associated JobDetail to use a specific stored procedure */
  protected JobDataMap jobDataMap = null;

  /** The connection to be used with the DB **/
  protected Connection connection = null;

  /** The callable statement to be used with the DB **/
  protected CallableStatement callable = null;

  /** The query called by this job **/
  protected String query = null;

  /** The job name passed into the job **/
  protected String jobName = null;

  /** Retry attempt number **/
  protected int retryAttempt = 0;

  /** Number of times job should be retried in case of failure **/
  protected int retryAttempts = 0;

  /** Set to true if job execution is cancelled **/
  protected volatile boolean cancelled = false;

  /** SQL_CANCEL_STATEMENT_STATE is a SQL message from SQL Sever that indicates a query is cancelled **/
  private static final String SQL_CANCEL_STATEMENT_STATE = "HY008";

  /**
   * Constructor
   */
  public SQLServerAgentReplacementJob() {
  }

  /**
   * Executes the query, supplying the jobName as a parameter. The job is
   * attempted once, and if it should re-execute upon failure, it is a
   * responsibility of the implementing class.
   * 
   * @param jobExecutionContext the jobExecutionContext
   * @throws org.quartz.JobExecutionException if jobExecution should be stopped
   *            in case of failure
   */
  public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

    //get parameters
    jobDataMap = jobExecutionContext.getMergedJobDataMap();
    // Reset on every firing because Quartz may reuse fields across executions only through the
    // instance it creates per firing; each run starts counting from 0.
    retryAttempt = 0;
    // A missing key makes the cast yield null and parseInt throw, so every JobDetail must carry
    // this entry.
    retryAttempts = Integer.parseInt((String) jobDataMap.get(SQLServerAgentReplacement.RETRY_ATTEMPTS_JOB_DATA_KEY));

    //loop to re-execute on failure
    while (shouldRetry()) {
      try {
        executeJob();
        executeJobSuccess();
      } catch (SQLException ex) {
        // Examine SQLState and ignore if it is a cancelled state, since this means the
        // job was terminated on purpose. This prevents an unnecessary error from being logged.
        String SQLState = ex.getSQLState();
        // A null SQLState is treated as a real failure; only HY008, the state for a cancelled
        // statement, is skipped silently.
        if (SQLState == null || !SQLState.equalsIgnoreCase(SQL_CANCEL_STATEMENT_STATE)) {
          handleException(ex);
        }
      } catch (Exception ex) {
        handleException(ex);
      }
      // Each pass counts as one attempt, so a retryAttempts of 0 gives exactly one run.
      retryAttempt++;
    }
  }

  /**
   * This method is called when the job successfully finishes execution.
   */
  protected void executeJobSuccess() {
    // Must have run successfully so increment retryAttempt to retryAttempts+1
    // in order to prevent the job from being retried
    retryAttempt = retryAttempts + 1;
  }

  /**
   * Test to determine whether the job should be retried (if it has not been cancelled
   * and the retry attempts have not been exceeded)
   * 
   * @return true if the job should be retried; returns false otherwise
   */
  protected boolean shouldRetry() {
    // With retryAttempts = 2 the attempts are 0, 1 and 2, which is three runs in total.
    return !(cancelled) && (retryAttempt <= retryAttempts);
  }

  /**
   * A sleep method that checks for job cancellation before each sleep interval
   * 
   * @param timeoutTotal the total timeout
   * @param timeoutInterval the value of each interval
   */
  protected void checkedSleep(int timeoutTotal, int timeoutInterval) {
    // Time is counted in whole intervals, so the sleep can overrun timeoutTotal by up to one
    // interval; for example, a total of 7000 with an interval of 5000 sleeps 10000.
    int x = 0;

    // While the job has not been cancelled and its time has not been used up, sleep
    while (!cancelled && (x < timeoutTotal)) {

      // Attempt to sleep for timeoutInterval milliseconds
      try {
        Thread.sleep(timeoutInterval);
        x = x + timeoutInterval;
      } catch (InterruptedException iex) {
        // An interrupt ends the whole wait rather than just the current interval.
        break;
      }
    }
  }

  /**
   * Helper method to process exceptions. Subclasses may override this so that
   * failure does not log an exception, and instead the method should go to
   * sleep for some other amount of time (or use shouldRetry() and
   * checkedSleep()).
   * 
   * @param ex - the exception to be processed
   * @throws org.quartz.JobExecutionException if jobExecution should be stopped
   *            in case of failure
   */
  protected void handleException(Exception ex) throws JobExecutionException {
    // This is checked before the counter is incremented, so on the last allowed attempt it still
    // logs and the loop then ends without throwing.
    if (shouldRetry()) {
      log.error("SQLServerAgentReplacementJob failed", ex);
    } else {
      throw new JobExecutionException("SQLServerAgentReplacementJob failed", ex, false);
    }
  }

  /**
   * Execute the job once (attempt it). If the job fails, it is a responsibility
   * of the implementing class to determine whether the job should be
   * re-attempted. This method also performs the setup and cleanup needed to
   * execute a database stored procedure call.
   * 
   * @throws SQLException if failure occured
   */
  protected void executeJob() throws SQLException {
    try {

      // Opening and closing both happen under the lock so that cancel() never sees a half-built or
      // already-closed callable.
      synchronized (this) {
        // If this thread was waiting for the lock while the object
        // was canceled, don't do anything.
        if (cancelled) {
          return;
        }

        //get JobDataMap
        query = (String) jobDataMap.get(SQLServerAgentReplacement.QUERY_JOB_DATA_KEY);
        jobName = (String) jobDataMap.get(SQLServerAgentReplacement.JOB_NAME_JOB_DATA_KEY);
        log.debug("SQLServerAgentReplacementJob executed, query: " + query + " jobName: " + jobName
            + " retryAttempts (" + retryAttempt + " of " + retryAttempts + ")");

        //get Connection
        connection = DBSManager.getConnection();

        //setup CallableStatement
        callable = connection.prepareCall(query);
        // The query has exactly one placeholder, which is filled with the job ID.
        callable.setString(1, jobName);
      }

      //execute job
      callable.execute();
    } finally {
      // The callable may already have been closed and set to null by cancel(); the close call runs
      // on whatever remains.
      synchronized (this) {
        DAOCommon.close(callable, connection);
        callable = null;
        connection = null;
      }
    }
  }

  /**
   * Cancels the job. This method will try to cancel the job's callable
   * statement, if it exists. Then it will cancel any statement that will
   * happen after the current one.
   * 
   * @throws SQLException if an SQL exception occurs
   */
  public synchronized void cancel() throws SQLException {
    log.info("SQLServerAgentReplacementJob cancelled");

    // Set the cancelled flag so that no statements will run from now on
    cancelled = true;

    // If there is an executing callable statement, cancel it.
    if (callable != null) {
      log.info("Cancelling executing statement, query: " + query + " jobName: " + jobName);
      // Running under the same lock as setup and cleanup, so this cannot race with executeJob
      // opening or closing the statement.
      callable.cancel();
      callable.close();
      callable = null;
    }
  }
}
