/*
 * Remote contract for writing audit entries: one takes an account and an actions string, the other
 * three record their events with no arguments.
 */
package net.talvomex.rssp.remote.interfaces;

import java.rmi.Remote;

public interface AuditBroker extends Remote {
	public void addPermissionAuditEntry(String account, String actions) throws ServiceException;
	public void addNoRootGroupAccessAuditEntry() throws ServiceException;
	public void auditScannerKnownAccount() throws ServiceException;
	public void analysisDataExportAuditEntry() throws ServiceException;
}
