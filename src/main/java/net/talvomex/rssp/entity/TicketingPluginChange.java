/*
 * Message announcing a ticketing plugin change, carrying the caller's identification token beside
 * the payload and type passed to IssMessage.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.security.IdentificationToken;

/**
 * This class represents a TicketingPluginChange Message
 */
public class TicketingPluginChange extends IssMessage {
    
    IdentificationToken token;
    
    public TicketingPluginChange (Object payload, String type, IdentificationToken token) {
        super(payload,type);
        this.token = token;
    }
    
    public IdentificationToken getToken() {
        return token;
    }
    
    public void setToken(IdentificationToken token) {
        this.token = token;
    }
}
