package net.talvomex.rssp.console.grouping;

import net.talvomex.rssp.console.agent.HostLabelRenderer;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.NetworkInterface;

/**
 * Labels a host with all four of its names, IP address, DNS name, NetBIOS name and NetBIOS
 * domain, the known ones joined by " / ", so that a host can be found by any of them.
 */
public class FourNameHostLabelRenderer implements HostLabelRenderer {

    public String getLabel(Host host) {
        if (null == host) {
            return "<Unknown>";
        }
        return join(new String[] { host.getIpAddress(), host.getDnsName(), host.getNetBiosName(),
                host.getNetBiosDomain() });
    }

    public String getLabel(NetworkInterface nic) {
        return join(new String[] { nic.getIpv4address(), nic.getHostname(), nic.getNetBiosName(),
                nic.getNetBiosDomain() });
    }

    private static String join(String[] names) {
        StringBuilder label = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].trim().length() > 0) {
                if (label.length() > 0) {
                    label.append(" / ");
                }
                label.append(names[i].trim());
            }
        }
        return label.toString();
    }
}
