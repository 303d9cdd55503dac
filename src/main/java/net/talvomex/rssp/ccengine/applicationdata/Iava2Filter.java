/*
 * Passes one fixed string to XpuFilter as its only constructor argument.
 */
package net.talvomex.rssp.ccengine.applicationdata;

public class Iava2Filter extends XpuFilter {

	public Iava2Filter() {
		super("SiteProtectorContent.PREMIUM_CONTENT.Enterprise Scanner.Premium Content");
	}

}
