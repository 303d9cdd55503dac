/*
 * Passes the fixed string IAVA to XpuFilter as its only constructor argument.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public class IavaFilter extends XpuFilter {

	public IavaFilter() {
		super("IAVA");
	}

}
