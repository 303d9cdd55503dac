package net.talvomex.rssp.entity.dash;

import java.util.Date;
import java.util.Properties;

import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.SiteNotificationType;

import org.jdom.Element;

/**
 * Tells that a user account was locked out after failed logins.
 */
public class UserAccountLockedOutNotification extends SiteNotification {

    private static final long serialVersionUID = 1L;

    private final String userName;

    public UserAccountLockedOutNotification(String userName, Date initialTime) {
        super(SiteNotificationType.System, initialTime, initialTime);
        this.userName = userName;
    }

    @Override
    public String getAppliesToObject() {
        return userName;
    }

    @Override
    public SiteNotificationSeverity getSeverity() {
        return SiteNotificationSeverity.High;
    }

    @Override
    public String getGuid() {
        return "userLockedOut-" + userName;
    }

    @Override
    public Properties geti18nProperties() {
        return new Properties();
    }

    @Override
    public String getNotificationTitle() {
        return userName;
    }

    /**
     * Adds the user name, which the notification is read back with.
     */
    @Override
    public Element toXML() {
        Element element = super.toXML();
        element.setAttribute("userName", userName == null ? "" : userName);
        return element;
    }
}
