package net.talvomex.gui.table.filter;

import net.talvomex.util.IpComposite;

/**
 * The default <code>IPAddressFilterFactory</code> implementation.
 * 
 *
 */
public class DefaultIPAddressFilterFactory extends IPAddressFilterFactory {

	/**
	 * Creates and returns a {@link DefaultIPAddressFilter}. 
	 * 
	 * @param filterName the view name of the filter ui to use
	 * @param composite the pre-initialized composite to filter
	 * @return the newly created filter
	 */
	@Override
	public Filter createFilter(String filterName, IpComposite composite) {
		// The composite is used as passed, so later changes to it reach the filter.
		DefaultIPAddressFilter filter = new DefaultIPAddressFilter(filterName,composite);
		return filter;
	}
	
}
