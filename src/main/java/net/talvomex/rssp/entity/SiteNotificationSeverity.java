/*
 * Ranks notification importance from Critical (400) down to Unclassified (0) and converts between
 * severities and health-check states.
 */
package net.talvomex.rssp.entity;

import net.talvomex.rssp.entity.health.HealthCheckState;

/**
 * Objects that extend SiteNotification should assign themselves one of these SiteNotificationSeverities 
 * to reflect how important the notification is.
 *
 * @see SiteNotification
 * 
 */
public enum SiteNotificationSeverity {
    Critical(400),
    High(300),
    Medium(200),
    Low(100),
    Unclassified(0);
	
    /**
     * Numeric weight for ordering severities; a higher value means a more important notification.
     */
    protected int rank;
    
    SiteNotificationSeverity(int rank) {
        this.rank = rank;
    }

    /**
     * Fail maps to High, never to Critical; any other state, including Unclassified, also falls
     * through to High.
     */
    public static SiteNotificationSeverity forState(HealthCheckState state) {
        switch (state) {
            case Fail:
                return High;
            case Warning:
                return Medium;
            case Succeed:
                return Low;
            default:
                return High;
        }
    }

    /**
     * Critical and High both give Fail, so the round trip loses information: Critical gives Fail,
     * and forState(Fail) then gives High.
     */
    public HealthCheckState getState() {
        switch (this) {
            case Critical:
                return HealthCheckState.Fail;
            case High:
                return HealthCheckState.Fail;
            case Medium:
                return HealthCheckState.Warning;
            case Low:
                return HealthCheckState.Succeed;
            default:
                return HealthCheckState.Unclassified;
        }
    }

    public int getRank() {
        return this.rank;
    }
}
