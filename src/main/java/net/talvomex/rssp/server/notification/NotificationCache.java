package net.talvomex.rssp.server.notification;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationMessage;
import net.talvomex.rssp.entity.health.ApplicationArtifactNotification;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;

/**
 * In-memory store of site notifications keyed by GUID. Puts trigger a purge of expired entries and
 * a save to file, at most once per persist timeout.
 */
public class NotificationCache
{
   protected static final long DEFAULT_PERSIST_TIMEOUT = 300000; // (5 minutes)
   /**
    * Time to live in days, used when the configured value cannot be read.
    */
   protected static int DEFAULT_NOTIFICATION_EXPIRE = 14; 
   /**
    * 24 * 60 * 60 * 1000 milliseconds.
    */
   protected static long DAYS_TO_MILLISECONDS = 86400000;
   protected ConcurrentHashMap<String, SiteNotification> map;
   private JMSSender sender;
   private long nextBackup;
   private NotificationPersistenceReader reader;
   private NotificationPersistenceWriter writer;
   private long persistTimeout = DEFAULT_PERSIST_TIMEOUT;
   private long notificationExpire;
   private NotificationEmailer emailer;
   private String persitenceFilename;
   private static final String NOTIFICATIONS_PERSISTENCE_NAME = "notificationsPersistence.xml";
   Logger logger = Logger.getLogger(NotificationCache.class.getName());

  public NotificationCache(JMSSender sender)
   {
      this.sender = sender;
      this.init();

   }
   
   public NotificationCache()
   {
     
     // With no service facade the sender stays null; each send then throws inside send, and that
     // is only logged.
     this.sender = LocalServiceFacade.getServiceFacade() != null? LocalServiceFacade.getServiceFacade().getJMSSender() : null;
     this.init();

  }
   
   /**
    * this() has already created a default reader, so the given reader replaces it.
    */
   public NotificationCache(NotificationPersistenceReader reader)
   {
      this();
      this.reader = reader;
   }

   private void init()
   {
      map = new ConcurrentHashMap<String, SiteNotification>();
      nextBackup = new Date().getTime() + persistTimeout;
      reader = new NotificationPersistenceReader();
      this.writer = new NotificationPersistenceWriter();
      persitenceFilename = calculatePersistenceFilename();    

      try
      {
        emailer = new NotificationEmailer();
      }
      catch (Exception ex)
      {
         logger.fatal("Could not init Notification Cache", ex);
         throw new RuntimeException(ex);
      }
      int days = DEFAULT_NOTIFICATION_EXPIRE;
      try
      {
         days = Integer.parseInt(ServerUtils.getConfigurationProperty("iss.server.notification.timetolive"));
      }
      catch (Exception ex)
      {
         logger.error("iss.server.notification.timetolive could not be read from the server config file. Using default value.");
      }
      logger.info("notification timeout: " + days + " days");
      // For example 14 days * 86400000 = 1209600000 ms. The multiplication is done in long because
      // DAYS_TO_MILLISECONDS is long, so large day counts do not overflow int.
      notificationExpire = days * DAYS_TO_MILLISECONDS;
	  }
   
   public void setPersistTimeout(long persistTimeout)
   {
      this.persistTimeout = persistTimeout;
      // Resetting the timeout also pushes the next backup to now plus the new timeout.
      nextBackup = new Date().getTime() + persistTimeout;
   }

   public void setNotificationExpire(long notificationExpire)
   {
      this.notificationExpire = notificationExpire;
   }
   
   public void setPersitenceFilename(String persitenceFilename)
   {
      this.persitenceFilename = persitenceFilename;
   }
   
   public long getPersistTimeout(){ return persistTimeout;}
   public long getNotificationExpire(){ return notificationExpire;}
   public long getNextBackup(){ return nextBackup; }
   
   public Collection<SiteNotification> clearAll()
   {
      Collection<SiteNotification> notifications = new ArrayList<SiteNotification>(map.values());
      map.clear();
      return notifications;
   }
   
   public boolean sendEmail(SiteNotification notification)
   {
     return emailer.shouldEmail(notification) && emailer.sendEmail(notification);
   }

   // Skip application artifact notifications whose timestamp matches the existing one
   private boolean skipNotification(SiteNotification newNotification, SiteNotification existingNotification)
   {
      boolean skipNotification = false;
      
      if (((existingNotification != null) && (newNotification instanceof ApplicationArtifactNotification)) &&
          (existingNotification instanceof ApplicationArtifactNotification))
      {
        if(((ApplicationArtifactNotification) existingNotification).getHealthResult().getTimestamp().equals(((ApplicationArtifactNotification) newNotification).getHealthResult().getTimestamp())) {
          skipNotification = true;
        }
      }

      logger.debug("New notification: " + newNotification + " old notification: " + existingNotification + ", skipping? " + skipNotification);
      return skipNotification;
   }
   
   
   /**
    * Adds a new notification or replaces an old notification to the collection of
    * notifications and sends the new notification to all listeners using JMS.
    * An email is sent if the notification is new or its severity rank increased.
    * @param notification The notification to store in the HashMap and send out
    * via JMS.
    * @return The SiteNotification in the hashmap that has the same guid as the
    * one sent in.
    */
   public SiteNotification putAndSend(SiteNotification notification)
   {
      logger.info("Received notification to put and send: " + notification);
      SiteNotification existingNotification = map.get(notification.getGuid());

      // A skipped notification is neither stored, sent nor emailed, and the incoming object is
      // returned rather than the stored one.
      if (skipNotification(notification, existingNotification))
      {
        logger.info("Skipping notification");
        return notification;
      }
      
      // The put has to happen before reading ranks below only in the sense that
      // existingNotification was captured before the put, so the comparison is against the
      // previous entry.
      SiteNotification returnNotification = this.put(notification);

      this.sendNew(notification);

      // Send an email only if there is no existing notification or
      // the new notification has a higher severity rank than the existing one.
      if (existingNotification != null &&
         (notification.getSeverity().getRank() <= existingNotification.getSeverity().getRank()))
      {
         logger.info("Email has already been sent for this notification: " + notification.getNotificationTitle());
         
      }
      else
      {
         this.sendEmail(notification);
      }

      return returnNotification;
   }
   
   /**
    * Adds a new notification or replaces an old notification to the collection of notifications to store.
    * @param notification to store in the HashMap.
    * @return the SiteNotification in the hashmap that has the same guid as the one sent in.
    */
   public SiteNotification put(SiteNotification notification)
   {
    logger.info("Received notification to put: " + notification);

      SiteNotification existing = map.get(notification.getGuid());
    
      if (existing != null)
      {
         logger.info("Setting initial time for notification: " + existing.getInitialTime());
         // The first-seen time survives replacement, so expiry and display keep the original
         // start.
         notification.setInitialTime(existing.getInitialTime());
      }
      SiteNotification returnNotification = map.put(notification.getGuid(), notification);
      persistAndPurge();
     
      return returnNotification;
   }
   
   /**
    * Gets a the SiteNotification in the hashmap that has the guid as the one sent in.
    * @param guid of the notification to find.
    * @return the SiteNotification in the hashmap that has the same guid as the one sent in.
    */
   public SiteNotification get(String guid)
   {
      return map.get(guid);
   }
   
   
   /**
    * Removes a notification from the collection of notifications and sends a
    * delete message to all listeners using JMS.
    * This method uses the notification guid.
    * @param notification The notification to remove from the HashMap and send out
    * via JMS.
    * @return The SiteNotification removed from the hashmap that had the same guid as the
    * one sent in.
    */
   public SiteNotification removeAndSend(SiteNotification notification)
   {
    logger.info("Received request to remove and send: " + notification);

      this.sendRemove(notification);
      return this.remove(notification);
   }
   
   /**
    * Removes a single notification to from the collection of notifications.
    * This method uses the notification guid.
    * @param notification to remove in the HashMap
    * @return the SiteNotification in the hashmap that has the guid as the one sent in.
    */
   public SiteNotification remove(SiteNotification notification)
   {
      return map.remove(notification.getGuid());
   }

   /**
    * Returns all values from the hash map. The returned view is live, so the
    * notifications can be updated while being iterated over.
    */
   public Collection<SiteNotification> getAll()
   {
      return map.values();
   }
   
   public void sendNew(SiteNotification notification)
   {
     this.send(notification, "newNotificationMessage");  
   }
  
   private void sendRemove(SiteNotification notification)
   {
     this.send(notification, "deleteNotificationMessage");
   }
   
   private void send(SiteNotification notification, String notificationType)
   {
      try
      {
         SiteNotificationMessage message = new SiteNotificationMessage(notification, notificationType);
         
         sender.sendObjectMessage("topic/siteNotification", message);
         
         logger.debug("Sent JMS notification: " + notification + " type: " +  notificationType);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
         logger.error("Could not send notification via JMS", ex);
      }
   }
   
   public void purge()
   {
      long timenow = new Date().getTime();
      Collection<SiteNotification> notifications = this.getAll();
      
      for (SiteNotification notification : notifications)
      {
         // An entry expires once its last time is more than notificationExpire milliseconds in the
         // past.
         if(timenow > notification.getLastTime().getTime() + notificationExpire)
         {
            logger.debug("purging notification: " + notification);

            remove(notification);
         }
      }
   }
      
   private void persistAndPurge()
   {
      Date now = new Date();
      long timenow = now.getTime();
      
      // Throttles purge and persist to at most one run per persistTimeout; puts in between only
      // change memory.
      if(timenow > nextBackup)
      {
         purge();
         persist();
         
         nextBackup = timenow + persistTimeout;
      }
   }
   
   public String getPersitenceFilename()
   {  
      return persitenceFilename;
   }
   
    private String calculatePersistenceFilename() {
        String filename = NOTIFICATIONS_PERSISTENCE_NAME;
        try {
            
            String configBaseDir = ServerUtils.getConfigurationProperty("iss.config.dir");
            filename = configBaseDir + File.separator + NOTIFICATIONS_PERSISTENCE_NAME;
        } catch (ConfigBundleException ex) {
            logger.error("Could not load config bundle: " + ex);

        }
        return filename;
    }
   
   public void loadNotifications()
   {  
      String filename = this.getPersitenceFilename();
      Collection<? extends SiteNotification> notifications = null;
      
      try
      {
         notifications = reader.read(filename);
      }
      catch (PersistenceViewTranslationException ex)
      {
         logger.warn("Could not load persisted notifications: " + ex);

         // On a read failure the map is left unchanged. Loaded entries overwrite current ones with
         // the same GUID.
         return;
      }

      for (SiteNotification notification :  notifications)
      {
         logger.debug("Loading notification from file: " + notification);

         this.map.put(notification.getGuid(), notification);
      }
   }
   
   /**
    * Keeps a single backup: any existing .old file is deleted, then the current file is renamed to
    * .old. Failures are logged only, so writing still proceeds.
    */
   private void renamePersistenceFile()
   {  
      // Rename the notifications file to be backed up
      File f = new File(this.getPersitenceFilename());
      File old = new File(this.getPersitenceFilename() + ".old");

      if(old.exists())
      {
         if (!old.delete())
         {
            logger.warn("Failed to delete old backup persistence file");
         }
      }
      
      if (f.exists())
      {
         boolean success = f.renameTo(old);
         if (!success)
         {
            System.out.println("");
            logger.warn("Failed to rename current persistence file");
         }
      }
   }
   
   public void persist()
   {
    logger.info("persisting notifications");
      String filename = this.getPersitenceFilename();
      // The rename happens before the write, so the previous contents stay in .old while the new
      // file is written.
      renamePersistenceFile();
      
      try
      {
         writer.write(this.map.values(), filename);
      }
      catch (PersistenceViewTranslationException ex)
      {
         logger.error("Could not persist notification cache: " + ex);
      }
   }

}
