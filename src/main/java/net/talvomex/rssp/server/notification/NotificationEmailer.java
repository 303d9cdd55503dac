package net.talvomex.rssp.server.notification;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerUtils;
import net.talvomex.rssp.utils.EmailUtil;

import org.apache.log4j.Logger;

/**
 * Given a SiteNotification, this class determines if it should be sent. If it can be sent, it formulates the email to be sent and
 * then sends that email. Additionally, there is some logic for getting emailer configuration for both the Command Agent and
 * SiteProtector.
 * 
 */
public class NotificationEmailer {

    // SiteProtector and Agent each only ever have one SiteNotificationBroker, so no need to worry about unexpected brokers
    private SiteNotificationBroker nBroker;

    // SiteProtector and Agent each only ever have one TicketingBroker, so no need to worry about unexpected brokers
    private TicketingBroker tBroker;

    private String siteName;

    private static Logger logger = Logger.getLogger(NotificationEmailer.class);

    /**
     * Constructor figures out the sitename
     */
    public NotificationEmailer() {
        try {
            // An unreadable hostname setting falls back to "localhost", which then becomes the
            // local part of the default sender address.
            siteName = ServerUtils.getConfigurationProperty("ssl.hostname");
        } catch (ConfigBundleException e) {
            siteName = "localhost";
        }
    }

    /**
     * Gets a SiteNotificationBroker from the LocalServiceFacade when needed and caches the broker for later use
     * 
     * @return the SiteNotificationBroker from this node's LocalServiceFacade
     */
    private synchronized SiteNotificationBroker getSiteNotificationBroker() {
        // Lookup is deferred to the first use rather than done in the constructor; synchronized so
        // two threads cannot both fetch and overwrite the cached broker.
        if (nBroker == null) {
            nBroker = LocalServiceFacade.getServiceFacade().getSiteNotificationBroker();
        }
        return nBroker;
    }

    /**
     * Gets a TicketingBroker from the LocalServiceFacade when needed and caches the broker for later use
     * 
     * @return the TicketingBroker from this node's LocalServiceFacade
     */
    private synchronized TicketingBroker getTicketingBroker() {
        if (tBroker == null) {
            tBroker = LocalServiceFacade.getServiceFacade().getTicketingBroker();
        }
        return tBroker;
    }

    /**
     * Determines whether the notification should be emailed The value returned by this method depends on the following factors
     * in this order -- this is important: (1) If configuration for email notification is absent, email should not be sent (2) If
     * configuration for email notification is set to "none", email should not be sent (3) If the severity is critical or high,
     * email should be sent (4) If the severity is medium, email should be sent, but this is not yet supported (5) Otherwise, do
     * not email the notification
     * 
     * Also, the decision is logged.
     * 
     * @param notification The notification to check.
     * @return Whether or not the notification should be emailed, as indicated by previously mentioned logic
     */
    public boolean shouldEmail(SiteNotification notification) {
        // Starts at "none" so that a failed read of the setting suppresses email instead of
        // sending it.
        String whichNotify = "none";
        try {
            whichNotify = getSiteNotificationBroker().getEmailNotify();
        } catch (ServiceException e) {
            logger.warn("Could not read email notification setting");
        }
        boolean email;
        SiteNotificationSeverity severity = notification.getSeverity();
        // Both a null and a "none" setting disable email whatever the severity; any other value
        // enables it, but only for High and Critical.
        if (whichNotify == null || whichNotify.equals("none")) {
            email = false;
        } else {
            // Medium and every lower severity are never emailed, even when the setting is enabled.
            email = (severity == SiteNotificationSeverity.High || severity == SiteNotificationSeverity.Critical);
        }
        logger.info("Determined that notification: " + notification + " should " + email + " be emailed");
        return email;
    }

    /**
     * Sends the email through the console via the EmailUtil (which delegates to appropriate email server). Uses
     * TicketingBroker and SiteNotificationBroker from the LocalServiceFacacde to get notification sender and receipients
     * respectively. Also uses the SiteName as an initial default for sender.
     * 
     * @param notification The SiteNotification to be emailed
     * @return true if the notification was sent, false if it could not be sent
     */
    public boolean sendEmail(SiteNotification notification) {
        String sender = siteName + "@invalid.com";
        NotificationEmailCreator creator = new TemplateNotificationEmailCreator(notification);

        try {
            String s = getTicketingBroker().getSystemEmail();
            // The configured address is used only when it is non-empty and does not start with
            // '<'; otherwise the default sender is kept.
            if (s != null && s.length() > 0 && s.charAt(0) != '<')
                sender = s;
        } catch (ServiceException e) {
            logger.info("Could not retrieve system email address: " + e);
        }

        String content = creator.getContent();
        String subject = creator.getSubject();

        String mailServer;
        StringBuffer sb;
        String receiver;
        try {
            mailServer = getTicketingBroker().getEmailServerAddress();

            // A null list of additional addresses is treated as empty so the buffer always starts
            // from a string.
            String addlEmails = getSiteNotificationBroker().getNotificationAdditionalEmails();

            addlEmails = addlEmails != null ? addlEmails : "";

            sb = new StringBuffer(addlEmails);

            List<String> addl = getSiteNotificationBroker().getNotificationEmails();
            // Joins all addresses with ';', adding one only when the buffer is non-empty and does
            // not already end in ';'. For example "a@x;" plus "b@x" gives "a@x;b@x", and an empty
            // start plus "b@x" gives "b@x".
            for (String s : addl) {
                if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ';')
                    sb.append(";");
                sb.append(s);
            }

            receiver = sb.toString();
        } catch (ServiceException e) {
            logger.warn("Could not retrieve email receipient list");
            // Without a server or recipient list nothing is sent, and the caller sees false.
            return false;
        }

        // configuration should all be available, so we should(!) be able to do this:
        HashMap map = EmailUtil.getInstance().sendHTMLMail(mailServer, sender, receiver, subject, "SiteProtector Notification",
                content, null);
        // Per-recipient results from the mail utility are only logged; the method returns true
        // whatever they say.
        Iterator it = map.keySet().iterator();
        String email;
        while (it.hasNext()) {
            email = (String) it.next();
            logger.info("Result for (" + email + "):" + map.get(email));
        }

        return true;
    }
}
