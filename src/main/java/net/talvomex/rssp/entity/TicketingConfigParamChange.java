/*
 * Message carrying a change to ticketing configuration parameters, with the caller's
 * identification token held beside the payload and type passed to IssMessage. The change type is a
 * separate field that the constructor does not set, so it stays null until setChangeType is
 * called.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.security.IdentificationToken;

/**
 * This class represents a TicketingConfigParamChange Message
 */
public class TicketingConfigParamChange extends IssMessage {
    
    /**
     * Identity of the sender of the change, kept apart from the message payload.
     */
    IdentificationToken token;
    /**
     * Not set by the constructor; null until setChangeType is called.
     */
    String changeType;
    public static final String TICKETING_PRIORITY_CHANGE = "TicketingPriorityChange";
    public static final String TICKETING_STATUS_CHANGE = "TicketingStatusChange";
    public static final String TICKETING_CATEGORY_CHANGE = "TicketingCategoryChange";
    public static final String TICKETING_USER_CHANGE = "TicketingUserChange";
    public static final String TICKETING_NOTIFICATION_OPTION_CHANGE = "TicketingNotificationOptionChange";
    public static final String TICKETING_RESPONSE_OPTION_CHANGE = "TicketingResponseOptionChange";
    public static final String TICKETING_AUTOTICKETING_OPTION_CHANGE = "TicketingAutoTicketingOptionChange";
    
    public TicketingConfigParamChange (Object payload, String type, IdentificationToken token) {
        super(payload,type);
        this.token = token;
    }
    
    public IdentificationToken getToken() {
        return token;
    }
    
    public void setToken(IdentificationToken token) {
        this.token = token;
    }
    
    public String getChangeType() {
        return changeType;
    }
    
    public void setChangeType(String changeType) {
        this.changeType = changeType;
    }
}
