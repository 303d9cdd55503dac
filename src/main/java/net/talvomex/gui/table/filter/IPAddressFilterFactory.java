package net.talvomex.gui.table.filter;

import java.io.IOException;

import net.talvomex.util.IpComponent;
import net.talvomex.util.IpComponentFactory;
import net.talvomex.util.IpComposite;

/**
 * Makes the filters of the IP address filter editors, and reads the addresses, ranges and
 * networks the user types.
 */
public abstract class IPAddressFilterFactory {

	/**
	 * Creates the filter letting the addresses of the composite pass.
	 */
	public abstract Filter createFilter(String filterName, IpComposite composite);

	/**
	 * Reads an address, a range or a network (or several, comma separated); returns null when the
	 * text is none of these.
	 */
	public IpComponent parse(String iptext) {
		try {
			return IpComponentFactory.newInstance().parse(iptext);
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
