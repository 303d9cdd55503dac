/*
 * Holds a list of license messages and renders them as text, one block per message.
 */
package net.talvomex.rssp.entity;

import java.util.List;

/**
 * @see UpdateMessage
 */
public class LicenseWarningMessages extends UpdateMessage{
    private List messages;

    public LicenseWarningMessages() {
    }
    
    public LicenseWarningMessages(java.util.List msgs) {
        messages = msgs;
    }
    public java.util.List getAllMessages() {
        return messages;
    }
    public String toString()
    {
        StringBuffer retValue = new StringBuffer();
        // A null list gives an empty string; each element must be a LicenseMessage or the cast
        // throws ClassCastException.
        if(messages != null)
        {
            for(int i = 0; i < messages.size(); i++)
            {
                LicenseMessage msg = (LicenseMessage)messages.get(i);
                retValue.append(msg.toString() + "\n" + "------------------------------------------" + "\n");
            }
        }
        return retValue.toString();
    }
}
