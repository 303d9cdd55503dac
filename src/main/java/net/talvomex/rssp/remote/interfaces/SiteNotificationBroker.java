/*
 * Remote control of site notifications: lifecycle calls, and the email settings read and written
 * as a list of addresses plus separate String values. It also adds, deletes, lists and sends
 * SiteNotification entries, and resolves sensors and health status data.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.utils.Pair;

public interface SiteNotificationBroker extends Remote
{
    /**
     * Neither lifecycle call declares a checked exception.
     */
    public void startup();
    public void shutdown();
    public List<String> getNotificationEmails() throws ServiceException;
    /**
     * Additional emails travel as one String, while the main notification emails are a List.
     */
    public String getNotificationAdditionalEmails() throws ServiceException;
    public String getEmailNotify() throws ServiceException;
    public void setEmailNotify(String en) throws ServiceException;
    public void setNotificationEmails(List<String> le) throws ServiceException;
    public void setNotificationAdditionalEmails(String ne) throws ServiceException;
    public Collection<SiteNotification> getAllNotifications() throws ServiceException;
    public void deleteNotification(SiteNotification sn) throws ServiceException;
    public void addNotification(SiteNotification sn) throws ServiceException;
    /**
     * Takes the same SiteNotification type as addNotification.
     */
    public void sendOnly(SiteNotification sn) throws ServiceException;
    /**
     * Maps each GUID string to a pair of Integers.
     */
    public Map<String, Pair<Integer, Integer>> getGUIDResolverMap() throws ServiceException;
    /**
     * The two overloads find a SensorInfo either by its GUID string or by its int id.
     */
    public SensorInfo getSensorInfo(String sensorGUID) throws ServiceException;
    public SensorInfo getSensorInfo(int sensorID) throws ServiceException;
    public void resetHealthStatusEntriesEntities() throws ServiceException;
}
