/*
 * Labels hosts and network interfaces by their best host name, and shows its own localized name
 * through toString.
 */
package net.talvomex.rssp.console.agent;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;

public class BestNameHostLabelRenderer implements HostLabelRenderer {

    public String toString() {
        return I18n.getInstance().getI18n("ChangeHostLabels.BestName.NAME");
    }

    public String getLabel(Host node) {
        if (null == node) {
            // A null host gets a fixed placeholder label rather than an exception.
            return "<Unknown>";
        }
        return node.getBestHostName();
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Having no state, every instance of this class counts as equal.
        return (obj instanceof BestNameHostLabelRenderer);
    }

    /**
     * @see net.talvomex.rssp.console.agent.HostLabelRenderer#getLabel(net.talvomex.rssp.entity.NetworkInterface)
     */
    public String getLabel(NetworkInterface nic) {
        return nic.getBestHostName();
    }

}
