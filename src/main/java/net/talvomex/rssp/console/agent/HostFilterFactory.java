/*
 * Creates IP address filters for host tables by returning a HostFilter built over the given name
 * and composite.
 */
package net.talvomex.rssp.console.agent;

import net.talvomex.gui.table.filter.Filter;
import net.talvomex.gui.table.filter.IPAddressFilterFactory;
import net.talvomex.util.IpComposite;

public class HostFilterFactory extends IPAddressFilterFactory {

	public Filter createFilter(String filterName, IpComposite composite) {
		HostFilter filter = new HostFilter( filterName, composite );
		return filter;
	}
}
