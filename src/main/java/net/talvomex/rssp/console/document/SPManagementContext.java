/*
 * Supplies list-item importers chosen by type name. Each importer loads its items asynchronously
 * from the site policy session and passes the result or error to the caller's handler.
 */
package net.talvomex.rssp.console.document;

import java.util.List;

import net.talvomex.cpe.plugins.ListItemImportHandler;
import net.talvomex.cpe.plugins.ListItemImporter;
import net.talvomex.cpe.plugins.ManagementContext;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.utils.AsynchronousCallback;

public class SPManagementContext implements ManagementContext {
	private SitePolicySession sitePolicySession;
	private TabContext context;

	public SPManagementContext(SitePolicySession sitePolicySession, TabContext context) {
		this.sitePolicySession = sitePolicySession;
		this.context = context;
	}

	/**
	 * Four fixed config type names load getNonVulnParams data for that type. Any type that starts
	 * with appScanIps loads scan IPs, with the IPv6 flag set when the name ends in V6, so
	 * appScanIpsV6 passes true and appScanIps passes false. Other types get null, and a null type
	 * throws NullPointerException.
	 */
	public ListItemImporter getListItemImporter(String type) {
		if (type.equals("ClientAttacksConfig") || type.equals("CommandExecConfig") || type.equals("MaliciousFileExecConfig") || type.equals("CSRFConfig")) {
			return new ListItemImporter() {
				public void loadData(final ListItemImportHandler handler) {
					sitePolicySession.getNonVulnParams(context, type, new AsynchronousCallback() {
						public void dataLoaded(Object result) {
							// The result is cast to a raw List and passed on unchecked.
							handler.listItemsLoaded((List) result);
						}

						public void error(Throwable t) {
							handler.error(t);
						}
					});
				}
			};
		} else if (type.startsWith("appScanIps")) {
			return new ListItemImporter() {
				public void loadData(final ListItemImportHandler handler) {
					sitePolicySession.getAppScanIps(context, type.endsWith("V6"), new AsynchronousCallback() {
						public void dataLoaded(Object result) {
							handler.listItemsLoaded((List) result);
						}

						public void error(Throwable t) {
							handler.error(t);
						}
					});
				}
			};
		}
		return null;
	}
}
