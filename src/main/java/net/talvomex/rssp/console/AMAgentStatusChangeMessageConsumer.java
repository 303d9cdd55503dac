/*
 * consume returns true only when the message is an AMAgentStatusChangeMessage, and false for every
 * other message, null included, since instanceof is false for null.
 */
package net.talvomex.rssp.console;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.AMAgentStatusChangeMessage;

public class AMAgentStatusChangeMessageConsumer implements MessageConsumer
{
    private WindowController m_controller;
    
    public AMAgentStatusChangeMessageConsumer(WindowController controller)
    {
        m_controller = controller;
    }
    
    public boolean consume(SiteMemento siteMemento, IssMessage message)
    {
        if (message instanceof AMAgentStatusChangeMessage)
        {
            return true;
        }
        return false;
    }
}
