package net.talvomex.gui.table.filter;

import net.talvomex.util.IpComposite;

/**
 * Marks a filter that exposes an IpComposite value.
 */
public interface IPAddressFilter {
    
    /**
     * @return the IP address component
     */
    public IpComposite getIpComponent();

}
