package net.talvomex.rssp.console.command.xpu;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Singleton.  Maintains a list of monitoring jobs that are in progress.
 */
public class MonitoredJobStatusMgr {

   private static final Logger logger = Logger.getLogger(MonitoredJobStatusMgr.class.getName());

   // A map of monitored jobs currently in progress, by key.
   private HashMap<String, MonitoredJobStatus> monitoredJobStatuses = new HashMap<String, MonitoredJobStatus>();

   private MonitoredJobStatusMgr() {
   }

   /**
    * @param key The serial number or other key.
    * @param monitoredJobStatus The status of the job.
    */
   public synchronized void add(String key, MonitoredJobStatus monitoredJobStatus)
         throws DuplicateKeyException {
      // A key may map to only one status at a time; callers must remove the old entry before
      // reusing a key.
      if (monitoredJobStatuses.containsKey(key)) {
	  logger.error("Attempted to add a monitored job status that's already in use: " + key);
	  throw new DuplicateKeyException(key);
      }

      monitoredJobStatuses.put(key, monitoredJobStatus);
   }

   public synchronized void remove(String key) {
      MonitoredJobStatus monitoredJobStatus = monitoredJobStatuses.remove(key);

      // Removing an absent key is only logged, never thrown, so a double remove is harmless.
      if (monitoredJobStatus == null) {
	  logger.error("Attempted to remove a monitored job status that isn't present: " + key);
      }
   }

   public synchronized MonitoredJobStatus get(String key) {
      return monitoredJobStatuses.get(key);
   }

   /**
    * Is the specified monitored job in progress?
    *
    * @param key The monitored job name to find.
    * @return true if it is being monitored and not yet done, false otherwise.
    */
   public synchronized boolean isJobInProgress(String key) {
      boolean result = false;

      // Find out if that key already has an active job
      MonitoredJobStatus monitoredJobStatus = monitoredJobStatuses.get(key);
      // A job whose worker has finished stays in the map until removed, but no longer counts as in
      // progress.
      if (monitoredJobStatus != null && !monitoredJobStatus.isDone()) {
         result = true;
      }

      return result;
   }

   private static  MonitoredJobStatusMgr manager = null;

   /**
    * Calling init again keeps the existing manager and its entries; only uninitialize discards
    * them.
    */
   public static void init() {
        if (manager != null) {
            return;
        }

	manager = new MonitoredJobStatusMgr();
   }

   public static void uninitialize() {
        manager = null;
   }

   /**
    * Returns null before init and after uninitialize, so callers must not assume an instance.
    */
   public static MonitoredJobStatusMgr getInstance() {
        return manager;
   }
}
