package net.talvomex.rssp.licensing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds entitlement compliance messages beyond simple usage counting,
 * since more complex compliance evaluation can result in more than
 * one message.
 */
public class EntitlementComplianceMessages implements Serializable {
    /** holds a list of EntitlementMessage objects */
    private List messages = new ArrayList(5);

    public boolean hasMessages(){
        return !messages.isEmpty();
    }

    /**
     * Duplicates are allowed and kept in insertion order.
     */
    public void addAdditionalMessage(EntitlementMessage msg){
        this.messages.add(msg);
    }

    /**
     * Read-only view; it reflects messages added later.
     */
    public List getMessages() {
        return Collections.unmodifiableList(messages);
    }

}
