/*
 * Declares how to produce the display label for a host or for one of its network interfaces.
 */
package net.talvomex.rssp.console.agent;

import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;

public interface HostLabelRenderer {
   public String getLabel(Host agent);
   public String getLabel(NetworkInterface networkIf);
}
