/*
 * Collects TokenMessage entries in the order they are added, and gives callers a read-only view
 * that still shows later additions.
 */
package net.talvomex.rssp.licensing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TokenComplianceMessages implements Serializable {
    
    private List messages = new ArrayList(5);
    
    public boolean hasMessages() {
        return !messages.isEmpty();
    }
    
    public void addAdditionalMessage(TokenMessage msg) {
        messages.add(msg);
    }
    
    public List getMessages() {
        return Collections.unmodifiableList(messages);
    }
    
}
