/*
 * Lists the notification categories, each tied to a fixed integer rank set at construction.
 */
package net.talvomex.rssp.entity;

/**
 * The types of SiteNotifications.
 */
public enum SiteNotificationType {
    Unclassified(0),
    Health(100),
    Update(200),
    System(300),
    Jobs(400);
	
    protected int rank;

    SiteNotificationType(int rank) {
        this.rank = rank;
    }
}
