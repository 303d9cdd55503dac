/*
 * Starts, stops, re-times and reports on two JBoss scheduler services through the server's JMX
 * MBeanServer: jboss:service=LatentResponseScheduler and
 * jboss:service=ValidationResponseScheduler. Each start creates an
 * org.jboss.varia.scheduler.Scheduler MBean, configures it with a schedulable class and a period
 * derived from the interval held by the superclass, and restarts its schedule. Each stop tears
 * that MBean down again. Each reset stores a new interval and pushes it into the existing MBean. A
 * stop or reset therefore needs a prior start, and a second start needs a stop in between.
 */
package net.talvomex.rssp.ticketing.service;

import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

import net.talvomex.rssp.entity.ResourceManager;

import org.apache.log4j.Logger;

/**
 * Every JMX method below locates the MBeanServer the same way and addresses its timers by the
 * ObjectName jboss:service=<name>.
 */
public class TicketingResponseScheduler extends AbstractTicketingResponseScheduler {

    private static Logger log = Logger.getLogger(TicketingResponseScheduler.class.getName());

    /**
    * Constructor
    */
    public TicketingResponseScheduler() {}

    /** Constructor
    * @param latentIntervalTime
    * @param validationIntervalTime
    */
    public TicketingResponseScheduler(long latentIntervalTime, long validationIntervalTime) {
        // Both intervals are handed to the superclass, which holds them for the later start and
        // reset calls through its getters and setters.
        super(latentIntervalTime, validationIntervalTime);
    }

    /** Constructor
    * @param autoTicketRuleIntervalTime
    */
    public TicketingResponseScheduler(long autoTicketRuleIntervalTime) {
        // Only the auto-ticket rule interval is passed on; the latent and validation intervals
        // stay as the superclass initialises them.
        super(autoTicketRuleIntervalTime);
    }

    /**start LatentResponseTimer
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#startLatentResponseTimer()
     */
    public String startLatentResponseTimer() throws Exception {
        // findMBeanServer(null) returns every MBeanServer created in this JVM through
        // MBeanServerFactory. The loop keeps the first one whose default domain is "jboss", and
        // the method fails with an Exception before any MBean is created if none matches.
        List lServers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }

        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        // The stored interval is scaled by HOUR_IN_MILLISECONDS to give the SchedulePeriod in
        // milliseconds; an interval of 3, for example, yields three times HOUR_IN_MILLISECONDS.
        long interval_in_milliseconds = (getLatentResponseSchedulableInterval()) * HOUR_IN_MILLISECONDS;

        ObjectName objName = new ObjectName("jboss", "service", "LatentResponseScheduler");
        // createMBean registers a new Scheduler under jboss:service=LatentResponseScheduler. JMX
        // refuses a name that is already registered, so calling start twice without a stop in
        // between throws here.
        ObjectInstance lTimer = lServer.createMBean("org.jboss.varia.scheduler.Scheduler", objName);
        lServer.invoke(lTimer.getObjectName(), "start", new Object[] {}, new String[] {});
        AttributeList attr_list = new AttributeList();
        // With StartAtStartup false, starting the service does not start the schedule; the
        // schedule begins with the restartSchedule call below, once all attributes are in place.
        attr_list.add(new Attribute("StartAtStartup", new Boolean(false)));
        // The scheduler builds LatentResponseSchedulable reflectively from the comma-separated
        // arguments converted to the listed types. "TheName,123456789" with
        // "java.lang.String,long" therefore becomes a call to a (String, long) constructor.
        attr_list.add(new Attribute("SchedulableClass", "net.talvomex.rssp.ticketing.service.LatentResponseSchedulable"));
        attr_list.add(new Attribute("SchedulableArguments", "TheName,123456789"));
        attr_list.add(new Attribute("SchedulableArgumentTypes", "java.lang.String,long"));
        // "NOW" puts the first run at the current time, and InitialRepetitions of -1 asks for
        // repetition without limit, one run every SchedulePeriod milliseconds.
        attr_list.add(new Attribute("InitialStartDate", "NOW"));
        attr_list.add(new Attribute("SchedulePeriod", Long.valueOf(interval_in_milliseconds)));
        attr_list.add(new Attribute("InitialRepetitions", new Long(-1)));
        lServer.setAttributes(objName, attr_list);
        // restartSchedule runs after all attributes are set, so the schedule uses this class,
        // start date and period.
        lServer.invoke(lTimer.getObjectName(), "restartSchedule", new Object[] {}, new String[] {});
        log.debug("ticketing scheduler timer started");
        return "Started at " + new Date().toString();
    }

    /**stop LatentResponseTimer
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#stopLatentResponseTimer()
     */
    public String stopLatentResponseTimer() throws Exception {
        List lServers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }
        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        ObjectName objName = new ObjectName("jboss", "service", "LatentResponseScheduler");

        // getObjectInstance throws InstanceNotFoundException when the timer was never started or
        // was already stopped, so a stop without a registered timer fails here.
        ObjectInstance lTimer = lServer.getObjectInstance(objName);
        // The schedule is stopped first, then the service, and only then is the MBean
        // unregistered. Unregistering frees the name so a later start can create it again;
        // "boolean" is the JMX signature of the single argument.
        lServer.invoke(lTimer.getObjectName(), "stopSchedule", new Object[] { Boolean.TRUE }, new String[] { "boolean" });
        lServer.invoke(lTimer.getObjectName(), "stop", new Object[] {}, new String[] {});
        lServer.unregisterMBean(objName);
        // Logs whether the name is still registered, which reads false once unregisterMBean has
        // succeeded.
        log.debug(objName + "   " + lServer.isRegistered(objName));
        return "Stopped at " + new Date().toString();
    }

    /**reset LatentResponseTimer
     * @param latentIntervalTime
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#resetLatentResponseTimer(long)
     */
    public String resetLatentResponseTimer(long latentIntervalTime) throws Exception {
        // -1 selects the default interval; any other value, including 0 or other negatives, is
        // stored as given.
        if (latentIntervalTime == -1) {
            setLatentResponseSchedulableInterval(DEFAULT_LATENT_RESPONSE_INTERVAL);
        } else {
            setLatentResponseSchedulableInterval(latentIntervalTime);
        }

        List lServers = MBeanServerFactory.findMBeanServer(null);

        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }
        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        long interval_in_milliseconds = getLatentResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

        // The timer must already exist, because getObjectInstance fails if start has not run. The
        // new interval was stored above, before the lookup, so it stays in the superclass even
        // when this lookup fails.
        ObjectName objName = new ObjectName("jboss", "service", "LatentResponseScheduler");
        ObjectInstance lTimer = lServer.getObjectInstance(objName);
        Attribute newInterval = new Attribute("SchedulePeriod", interval_in_milliseconds);
        // Only SchedulePeriod changes. restartSchedule then reschedules with the new period, while
        // the class, arguments and repetitions stay as the start method set them.
        lServer.setAttribute(objName, newInterval);
        lServer.invoke(lTimer.getObjectName(), "restartSchedule", new Object[] {}, new String[] {});
        return "Started at " + new Date().toString();
    }

    /**start ValidationResponseTimer
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#startValidationResponseTimer()
     */
    public String startValidationResponseTimer() throws Exception {
        List lServers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }

        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        long interval_in_milliseconds = (getValidationResponseSchedulableInterval()) * HOUR_IN_MILLISECONDS;

        // Same sequence as the latent timer, but under jboss:service=ValidationResponseScheduler
        // and with ValidationResponseSchedulable as the scheduled class. The two timers are
        // separate MBeans and can run side by side.
        ObjectName objName = new ObjectName("jboss", "service", "ValidationResponseScheduler");
        ObjectInstance lTimer = lServer.createMBean("org.jboss.varia.scheduler.Scheduler", objName);
        lServer.invoke(lTimer.getObjectName(), "start", new Object[] {}, new String[] {});
        AttributeList attr_list = new AttributeList();
        attr_list.add(new Attribute("StartAtStartup", new Boolean(false)));
        attr_list.add(new Attribute("SchedulableClass", "net.talvomex.rssp.ticketing.service.ValidationResponseSchedulable"));
        attr_list.add(new Attribute("SchedulableArguments", "TheName,123456789"));
        attr_list.add(new Attribute("SchedulableArgumentTypes", "java.lang.String,long"));
        attr_list.add(new Attribute("InitialStartDate", "NOW"));
        attr_list.add(new Attribute("SchedulePeriod", Long.valueOf(interval_in_milliseconds)));
        attr_list.add(new Attribute("InitialRepetitions", new Long(-1)));
        lServer.setAttributes(objName, attr_list);
        lServer.invoke(lTimer.getObjectName(), "restartSchedule", new Object[] {}, new String[] {});
        log.debug("ticketing scheduler timer started");
        return "Started at " + new Date().toString();
    }

    /**stop ValidationResponseTimer
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#stopValidationResponseTimer()
     */
    public String stopValidationResponseTimer() throws Exception {
        List lServers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }
        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        // Same teardown order as the latent timer, applied to the validation MBean, and it
        // likewise fails if that MBean is not registered.
        ObjectName objName = new ObjectName("jboss", "service", "ValidationResponseScheduler");

        ObjectInstance lTimer = lServer.getObjectInstance(objName);
        lServer.invoke(lTimer.getObjectName(), "stopSchedule", new Object[] { Boolean.TRUE }, new String[] { "boolean" });
        lServer.invoke(lTimer.getObjectName(), "stop", new Object[] {}, new String[] {});
        lServer.unregisterMBean(objName);
        log.debug(objName + "   " + lServer.isRegistered(objName));
        return "Stopped at " + new Date().toString();
    }

    /**reset ValidationResponseTimer
     * @param validationIntervalTime
     * @return String
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#resetValidationResponseTimer(long)
     */
    public String resetValidationResponseTimer(long validationIntervalTime) throws Exception {
        // -1 selects DEFAULT_VALIDATION_RESPONSE_INTERVAL. The value is stored before the MBean
        // lookup, so it persists even when that lookup throws.
        if (validationIntervalTime == -1) {
            setValidationResponseSchedulableInterval(DEFAULT_VALIDATION_RESPONSE_INTERVAL);
        } else {
            setValidationResponseSchedulableInterval(validationIntervalTime);
        }

        List lServers = MBeanServerFactory.findMBeanServer(null);

        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }
        if (lServer == null)
            throw new Exception("Unable to find jboss MBeanServer");

        long interval_in_milliseconds = getValidationResponseSchedulableInterval() * HOUR_IN_MILLISECONDS;

        ObjectName objName = new ObjectName("jboss", "service", "ValidationResponseScheduler");
        ObjectInstance lTimer = lServer.getObjectInstance(objName);
        Attribute newInterval = new Attribute("SchedulePeriod", interval_in_milliseconds);
        lServer.setAttribute(objName, newInterval);
        lServer.invoke(lTimer.getObjectName(), "restartSchedule", new Object[] {}, new String[] {});
        return "Started at " + new Date().toString();
    }

    
/**start AutoTicketingGroupRuleTimer
 * @return String
 * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#startAutoTicketingGroupRuleTimer()
 */
    public String startAutoTicketingGroupRuleTimer() throws Exception {
        // No MBean is involved; this method only reports the current time, as do the stop and
        // reset variants below.
        return "Started at " + new Date().toString();
    }
/**stop AutoTicketingGroupRuleTimer
 * @return String
 * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#stopAutoTicketingGroupRuleTimer()
 */
    public String stopAutoTicketingGroupRuleTimer() throws Exception {
        return "Stopped at " + new Date().toString();
    }
/** reset AutoTicketingGroupRuleTimer
 * @param autoTicketRuleIntervalTime
 * @return String
 * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#resetAutoTicketingGroupRuleTimer(long)
 */
    public String resetAutoTicketingGroupRuleTimer(long autoTicketRuleIntervalTime) throws Exception {
        return "ReStarted at " + new Date().toString();
    }

    /**
     * get ResponseTimerStatus
     * @param name
     * @return status (i.e., Started, Stopped, Unknown)
     * @see net.talvomex.rssp.ticketing.service.AbstractTicketingResponseScheduler#getResponseTimerStatus(java.lang.String)
     */
    public String getResponseTimerStatus(String name) throws Exception {
        // Status texts for the unknown and stopped cases come from the server message bundle,
        // while a registered timer reports the scheduler's own StateString as returned.
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        List lServers = MBeanServerFactory.findMBeanServer(null);
        MBeanServer lServer = null;

        for (int i = 0; i < lServers.size(); i++) {
            MBeanServer server = (MBeanServer) lServers.get(i);
            if (server.getDefaultDomain().equals("jboss")) {
                lServer = server;
                break;
            }
        }        
        // A missing JBoss MBeanServer yields the "unknown" message here, instead of the exception
        // the timer methods throw.
        if (lServer == null) return bundle  .getString("ticketing.scheduler.status.unknown");
        // name is the service key, as with LatentResponseScheduler or ValidationResponseScheduler
        // used by the start methods.
        ObjectName objName = new ObjectName("jboss", "service", name);
        if (objName == null)  return bundle  .getString("ticketing.scheduler.status.stopped");           
        // An unregistered name, which is the state after a stop, reports "stopped". A registered
        // one returns its StateString attribute, falling back to "stopped" when that attribute is
        // null.
        if (lServer.isRegistered(objName)) {
            Object obj=  (String) lServer.getAttribute(objName, "StateString");
            if(null==obj)  return bundle .getString("ticketing.scheduler.status.stopped");
            return (String)obj;
        } else
            return bundle .getString("ticketing.scheduler.status.stopped");
    }
}
