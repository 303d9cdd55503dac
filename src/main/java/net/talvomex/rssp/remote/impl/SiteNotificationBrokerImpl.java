/*
 * Serves site notifications and notification-email settings to remote callers, and resolves agent
 * GUIDs to sensor records. Notifications live in a NotificationCache that startup loads and
 * shutdown persists. Reads of the full list first purge entries whose agent is missing or marked
 * deleted. Email settings go through SiteNotificationHandler, and each of the three setters also
 * writes an audit entry. GUID lookups use a lazily filled map guarded by the instance lock, and a
 * JMS listener on the CommandUpdate topic trims that map when AgentDeleted messages arrive.
 */
package net.talvomex.rssp.remote.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AgentDao;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.SiteNotificationHandler;
import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentDeleted;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.exceptions.MissingCheckEntityException;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthNotification;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.health.SensorHealthCheckInfo;
import net.talvomex.rssp.server.notification.NotificationCache;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;
import org.apache.openjpa.persistence.NoResultException;

public class SiteNotificationBrokerImpl implements SiteNotificationBroker, MessageListener {

	private static Logger logger = Logger.getLogger (SiteNotificationBrokerImpl.class);

	private ServiceFacade facade;
    private JMSReceiver jmsReceiver;

	private SiteNotificationHandler notificationHandler;
	private NotificationCache notificationCache;

    /**
     * GUID-to-pair map used by getSensorInfo. It stays null until the first lookup, is replaced
     * wholesale on a forced reload, and is only read or changed inside synchronized methods. Only
     * the pair's first element, the component id, is used here.
     */
    private Map<String, Pair<Integer, Integer>> guidMap;
	
	public SiteNotificationBrokerImpl (ServiceFacade facade) throws JMSException, NamingException
	{
		this.facade = facade;

		notificationHandler = new SiteNotificationHandler ();
		notificationCache = new NotificationCache ();

		jmsReceiver = facade.createJMSReceiver();

		// Listening starts in the constructor, before startup() runs; onMessage only touches
		// guidMap, so it does not depend on the cache having been loaded.
		jmsReceiver.start (
		        Collections.singletonList("topic/CommandUpdate"),
		        this);
	 }

	public void startup ()
	{
		logger.info ("startup called");

		// Fills the cache that every notification method below reads; shutdown() writes it back.
		notificationCache.loadNotifications ();
	}

	public void shutdown ()
	{
		logger.info ("shutdown called");
		notificationCache.persist ();
	}

	private NotificationCache getNotificationCache()
	{
		return notificationCache;
	}

	public List<String> getNotificationEmails() throws ServiceException
	{
		String notificationEmails = notificationHandler.getEmailAddresses();
		// A null stored value yields an empty list rather than null. Otherwise the string is split
		// on ";", the separator that setNotificationEmails uses when storing.
		return notificationEmails != null ? StringUtil.split(notificationEmails, ";") : Collections.emptyList();
	}

    public String getNotificationAdditionalEmails() throws ServiceException
    {
        return notificationHandler.getAdditionalEmailAddresses();
    }

	public String getEmailNotify() throws ServiceException
	{
		return notificationHandler.getEmailNotify();
	}

	public void setEmailNotify(String notify) throws ServiceException
	{
		logger.debug ("setEmail notify: "+notify);
		notificationHandler.setEmailNotify(notify);
		Map<String, String> map = new HashMap<String, String>();
		map.put("Email Notification", notify);
		AuditManager.addAuditEntry(AuditConstant.NOTIFICATION_CONFIG_EMAIL, map);
	}

	public void setNotificationEmails(List<String> emails) throws ServiceException
	{
		logger.debug ("setEmails: "+emails);
		// Stored joined with ";" so getNotificationEmails can split it back; the audit entry below
		// lists the same addresses joined with ", " instead.
		notificationHandler.setEmailAddresses(StringUtil.listToString(emails, ";"));

		Map<String, String> map = new HashMap<String, String>();
		map.put("SiteProtector User Emails", StringUtil.listToString(emails, ", "));
		AuditManager.addAuditEntry(AuditConstant.NOTIFICATION_CONFIG_EMAIL, map);
	}

    public void setNotificationAdditionalEmails(String emails) throws ServiceException
    {
        logger.debug ("setAdditionalEmails: "+emails);
        notificationHandler.setAdditionalEmailAddresses(emails);

        Map<String, String> map = new HashMap<String, String>();
        map.put("Additional Email Addresses", emails);
        AuditManager.addAuditEntry(AuditConstant.NOTIFICATION_CONFIG_EMAIL, map);
    }

	/**
	 * Drops from the cache, through removeAndSend, every agent notification whose component id has
	 * no agent row or whose sensor is flagged deleted. Notifications of other types are left
	 * alone.
	 */
	private void checkForDeletedAgentsInNotifications(Collection<SiteNotification> all)
	{
		AgentDao dao = new AgentDao(JpaSessionManager.getEntityManager());
		for (SiteNotification notification : all) {
			if ( notification instanceof AbstractAgentNotification ) {
				AbstractAgentNotification agentNotification = (AbstractAgentNotification)notification;
				int id = agentNotification.getAppliesToObject().getComponentId();
				SensorInfo sensor = null;
				try {
					Agent agent = dao.getAgent(id);
					// The cast relies on the stored Agent being a SensorInfo.
					sensor = (SensorInfo)agent;
				}
				catch ( NoResultException e )
				{
					; // do nothing.  sensor is null which will be taken care of below.
				}
				// A null sensor covers both a lookup that threw NoResultException and one that
				// returned null.
				if ( sensor == null || sensor.isDeleted() ) {
					logger.warn("Agent has been marked deleted: "+id);
					notificationCache.removeAndSend(notification);
				}
			}
		}
	}

	public Collection<SiteNotification> getAllNotifications() throws ServiceException
	{
		Collection<SiteNotification> all = getNotificationCache().getAll();

		checkForDeletedAgentsInNotifications(all);
		// The cache is read a second time because the purge above may have removed entries.
		// Copying into a new ArrayList hands the caller a list detached from the cache.
		all = getNotificationCache().getAll();

		return new ArrayList<SiteNotification>(all);
	}

	public void deleteNotification (SiteNotification notification ) throws ServiceException
	{
		logger.debug("deleteNotification:" + notification);
		getNotificationCache().removeAndSend(notification);

		Map<String, String> map = new HashMap<String, String>();
		map.put("Notification", notification.getNotificationTitle());
		// The audit entry records only the notification's title.
		AuditManager.addAuditEntry(AuditConstant.NOTIFICATION_DELETE, map);
	}

	public void addNotification (SiteNotification notification) throws ServiceException
	{
		logger.debug ("addNotification:"+notification);
		getNotificationCache().putAndSend(notification);
	}

	public void sendOnly (SiteNotification notification) throws ServiceException
	{
		logger.debug ("sendOnly:"+notification);
		getNotificationCache().sendNew(notification);
	}

    public Map<String, Pair<Integer, Integer>> getGUIDResolverMap() throws ServiceException
    {
    	return notificationHandler.getGuidResolverMap();
    }

    /**
     * On the first call guidMap is null, so the whole map is fetched from the handler; later calls
     * reuse it unless forceReload is true. Returns null for an unknown GUID.
     */
    private synchronized Pair<Integer, Integer> lookupComponentIDinCache(final String agentGUID, final boolean forceReload) throws ServiceException
    {
        if (forceReload || guidMap == null)
        {
        	guidMap = getGUIDResolverMap();
        }
        return guidMap.get(agentGUID);
    }

	private synchronized void removeGUID(String agentGUID) {
		if ( guidMap != null && agentGUID != null ) {
			guidMap.remove(agentGUID);
		}
	}

    public SensorInfo getSensorInfo(String agentGUID) throws ServiceException
    {
        Pair<Integer, Integer> pair = lookupComponentIDinCache(agentGUID, false);
        // A miss in the cached map triggers one full reload before giving up, so agents added
        // after the map was loaded are still found.
        if (pair == null)
        {
	       pair = lookupComponentIDinCache(agentGUID, true);
        }
        if (pair != null)
        {
            Integer componentId = pair.getFirst();
	        return LocalServiceFacade.getServiceFacade().getCommandBroker().getSensorInfo(componentId);
        }
        // Reached only when the GUID is absent even after a reload; the localized message carries
        // the GUID.
        throw new ServiceException(new LocalizedMessage(
                                                SiteNotificationBrokerImpl.class,
                                                "getSensorInfo.exception.message",
                                                agentGUID));

    }

    public SensorInfo getSensorInfo(int componentId) throws ServiceException {
    	return LocalServiceFacade.getServiceFacade().getCommandBroker().getSensorInfo(componentId);
    }
    
    /**
     * If the agent is gone or marked deleted, the notification is removed from the cache and the
     * error is swallowed. Otherwise the original exception is logged and rethrown wrapped in a
     * ServiceException.
     */
    private void handleSensorError(int componentId, SiteNotification notification, Exception e)  throws ServiceException
    {
    	AgentDao dao = new AgentDao(JpaSessionManager.getEntityManager());
		Agent agent = dao.getAgent(componentId);
		SensorInfo sensor = (SensorInfo)agent;
		if ( sensor == null || sensor.isDeleted() ) {
			logger.warn("Agent has been marked deleted: "+componentId);
			notificationCache.removeAndSend(notification);
		}
		else {
			logger.error(e);
			throw new ServiceException(e);
		}
    }
    
    /**
     * helper method for the health notifications in the notification cache which sets
     * the checkEntity for each health result.
     *
     * @throws ServiceException
     */
    public void resetHealthStatusEntriesEntities () throws ServiceException
    {
    	logger.debug("need to reset HealthEntities in entity cache");
		for (SiteNotification notification :notificationCache.getAll()) {
			if ( notification instanceof HealthNotification ) {
				HealthNotification agentNotification = (HealthNotification)notification;

				SensorHealthCheckInfo info = agentNotification.getAppliesToObject().getHealthCheckInfo();
				HealthCheckResult checkResult = agentNotification.getHealthResult();

				try {
					// Rebinds the result to the check entity currently held by its sensor's health
					// check info, looked up by the result's key. A missing entity is logged with
					// the sensor name, and the loop moves on to the next notification.
					checkResult.setCheckEntity(info.getCheckEntity(checkResult.getKey()));
				}
				catch ( MissingCheckEntityException e)
				{
					logger.error(e.toString()+" under sensor: " + agentNotification.getSensorInfo().getSensorName());
				}
			}
		}
    }

	/* (non-Javadoc)
	 * @see javax.jms.MessageListener#onMessage(javax.jms.Message)
	 */
	@SuppressWarnings("unchecked")
	public void onMessage(Message message) {
		try {
			// Set before getObject() deserializes the payload, so that the payload's classes are
			// resolved through this class's context.
			SiteProtectorEARContextClassLoader.setContextClassLoader(getClass());

	    	if ( message instanceof ObjectMessage ) {
	    		// The cast assumes every object payload on the topic is an IssMessage; any
	    		// IssMessage other than AgentDeleted is ignored.
	    		IssMessage theMessage = (IssMessage)((ObjectMessage) message).getObject();
	    		if ( theMessage instanceof AgentDeleted ) {
	    			List<SensorInfo> agentsDeleted = ((AgentDeleted)theMessage).getSensorInfo();
	    			if ( agentsDeleted != null ) {
	    				for (SensorInfo sensorInfo : agentsDeleted) {
	    					logger.info("Agent "+sensorInfo.getSensorName()+" [ComponentID: "+sensorInfo.getId()+"] " +
	    							"has been deleted, removing GUID ("+sensorInfo.getGuid()+") from map");
    						// Only the cached entry is dropped; a later getSensorInfo for that
    						// GUID misses and forces a reload.
    						removeGUID(sensorInfo.getGuid());
						}
	    			}
	    		}
	    	}
		} catch (JMSException e) {
			// JMS failures are logged and not rethrown from onMessage.
			logger.error(e.getMessage(), e);
		}
	}

}
