package net.talvomex.rssp.entity.health;

import java.util.Date;
import java.util.Properties;

import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.SiteNotificationSeverity;
import net.talvomex.rssp.entity.SiteNotificationType;

/**
 * Tells the consoles that the server logged an error, with the message and the stack trace of
 * the error, for the SiteProtector core component that logged it.
 */
public class ServerStackTraceNotification extends SiteNotification {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final Throwable stackTrace;
    private final SensorInfo sensorInfo;

    public ServerStackTraceNotification(Object message, Throwable stackTrace, SensorInfo sensorInfo, Date time) {
        super(SiteNotificationType.System, time, time);
        this.message = String.valueOf(message);
        this.stackTrace = stackTrace;
        this.sensorInfo = sensorInfo;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasStackTrace() {
        return stackTrace != null;
    }

    public Throwable getStackTrace() {
        return stackTrace;
    }

    @Override
    public SensorInfo getAppliesToObject() {
        return sensorInfo;
    }

    @Override
    public SiteNotificationSeverity getSeverity() {
        return SiteNotificationSeverity.High;
    }

    /**
     * Each logged error is a notification of its own.
     */
    @Override
    public String getGuid() {
        return "stacktrace-" + getInitialTime().getTime() + "-" + message.hashCode();
    }

    @Override
    public Properties geti18nProperties() {
        return new Properties();
    }

    @Override
    public String getNotificationTitle() {
        return message;
    }
}
