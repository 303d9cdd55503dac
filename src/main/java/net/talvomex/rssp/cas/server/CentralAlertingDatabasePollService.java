package net.talvomex.rssp.cas.server;

/**
 * Singleton thread that periodically checks the policy repository
 * for policy modifications.
 */
public class CentralAlertingDatabasePollService extends CentralAlertingThread
{
  /** Single instance of this class. */
  private static CentralAlertingDatabasePollService databasePollService = null;
  
  /**
   * Wakes every 30000 ms, assumed to be milliseconds given the 30 second poll.
   */
  private CentralAlertingDatabasePollService() {
    super(new String("CAS database polling thread"), 30000);
  }//CentralAlertingDatabasePollService()
      
  /**
   * Gets the single instance of CentralAlertingDatabasePollService.
   * 
   * @return single instance of CentralAlertingDatabasePollService
   */
  private static CentralAlertingDatabasePollService getInstance()
  {
    if (databasePollService == null)
    {
      databasePollService = new CentralAlertingDatabasePollService();
    }
    return databasePollService;
  }
  
  /**
   * Starts the Polling Service
   */
  public static void startService()
  {
    getInstance().start();
  }
  
  protected void callbackOnInterval() 
  {
    // Checked before the poll so that no policy work starts after shutdown is signalled.
    if(stopThread) {
      String msg = "This thread is signaled to stop, Database poll service stopped.";
      logger.debug(msg);
      return;
    }
    //Checking for modifications to policy files
    CentralAlertingPolicyRepository.getInstance().checkForPolicyModifications();

    if (logger.isDebugEnabled()) {
      logger.debug("CentralAlertingDatabasePollService-callbackOnInterval called at " + 
                   System.currentTimeMillis());
    }
  }
  
  /**
   * Stops the Database Polling Service
   */
  public static void stopService()
  {
    getInstance().shutdown();
  }

}
