/*
 * Rule contract: serialize to an XML element, match a network pair or another rule.
 */
package net.talvomex.rssp.console.command.vpn;

import org.jdom.Element;

public interface VpnRule {
    public Element toElement();
    public boolean matches(VPNNetwork src, VPNNetwork dst);
    public boolean matches(VpnRule rule);
}
