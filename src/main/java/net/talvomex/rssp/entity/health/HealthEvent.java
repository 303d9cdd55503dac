/*
 * Read-only accessors for an event's type, title, severity, state, timestamp and message,
 * implemented by ApplicationArtifact.
 */
package net.talvomex.rssp.entity.health;

import java.util.Date;

import net.talvomex.rssp.entity.SiteNotificationSeverity;

public interface HealthEvent {
    public String getType();
    public String getTitle();
    public SiteNotificationSeverity getSeverity();
    public HealthCheckState getState();
    public Date getTimestamp();
    public String getMessage();
}
