package net.talvomex.rssp.server;

import org.apache.log4j.Logger;
import org.quartz.JobExecutionException;

/**
 * Extends SQLServerAgentReplacementJob to allow it to handle failure by sleeping and continuously retrying.  See
 * SQLServerAgentReplacementJob for information about using this class.
 * 
 */
public class SQLServerAgentReplacementJobContinuous extends SQLServerAgentReplacementJob {
  /** Log4j logging */
  private static Logger log = Logger.getLogger(SQLServerAgentReplacementJob.class);

  /** Job successfully executed once */
  private boolean executionSuccessful = true;

  /** The number of consecutive times this job has failed */
  private int sequentialFailureCount = 0;

  /**
   * Constructor
   */
  public SQLServerAgentReplacementJobContinuous() {
    // handleException never throws, so a failing job retries until it is cancelled instead of
    // ending.
    super();
  }

  /**
   * Helper method to process exceptions. Has the method go to sleep for 1
   * minute x the current number of failures. Will add one minute to this
   * until sequentialFailureCount reaches five.
   * 
   * @param ex - the exception to be processed
   * @throws org.quartz.JobExecutionException but it will not actually be
   *            thrown from here no matter what
   */
  protected void handleException(Exception ex) throws JobExecutionException {
    sequentialFailureCount++;

    // Logs the 1st, 6th, 11th and so on consecutive failure, which keeps a persistent outage from
    // flooding the log.
    if (sequentialFailureCount % 5 == 1) {
      log.error("SQLServerAgentReplacementJob failed", ex);
    }

    //wait for failure recovery, up to 5 minutes
    checkedSleep(Math.min(sequentialFailureCount, 5)*60000, 5000);
  }

  /**
   * This method is called when the job successfully finishes execution.
   */
  protected void executeJobSuccess() {
    executionSuccessful = true;
    // A success resets the backoff, so the next failure waits 1 minute again.
    sequentialFailureCount = 0;
  }

  /**
   * Test to determine whether the job should be retried (if it has not been cancelled)
   * 
   * @return true if the job should be retried; returns false otherwise
   */
  protected boolean shouldRetry() {
    // The retry count is ignored, so only cancel() ends the loop.
    return !cancelled;
  }
}
