/*
 * Passes an agent status text and the fixed label amAgentStatus to IssMessage.
 */
package net.talvomex.rssp.entity;

import net.talvomex.jms.IssMessage;

public class AMAgentStatusChangeMessage extends IssMessage {
    public AMAgentStatusChangeMessage(String amStatusMessage) {
        super(amStatusMessage, "amAgentStatus");
    }

}
