/*
 * Records audit entries for denied permissions, login without root group access, the scanner
 * known-account policy and analysis data export. Each method builds a map whose keys and values
 * are localized strings read from the server message bundle, then hands it to AuditManager with a
 * category constant. The permission and login entries also pass the current user's string form,
 * while the other two use the overload without a user. The methods share no state, so they can be
 * called in any order.
 */
package net.talvomex.rssp.remote.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.AuditBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class AuditBrokerImpl implements AuditBroker {

    public void addPermissionAuditEntry(String addPermissionName, String permissionTarget) throws ServiceException {
        Map auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        // ResourceBundle.getString throws MissingResourceException when a key is absent, so every
        // key used in this class must exist in the server messages.
        auditMap.put(bundle.getString("Audit.PermissionDenied.ActionResult"), bundle.getString("Audit.PermissionDenied.ActionResultDenied"));
        auditMap.put(bundle.getString("Audit.ActionType"), addPermissionName);
        // The target is added only when non-null, so an entry for an action without a target holds
        // just the result and action type keys.
        if (permissionTarget!=null) {
            auditMap.put(bundle.getString("Audit.ActionTarget"), permissionTarget);
        }
        AuditManager.addAuditEntry(AuditConstant.DENIED_PERMISSIONS, User.getCurrentUser().toString(), auditMap);
    }
    
    /**
     * @see net.talvomex.rssp.remote.interfaces.AuditBroker#addNoRootGroupAccessAuditEntry()
     */
    public void addNoRootGroupAccessAuditEntry() throws ServiceException {
		HashMap auditMap = new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		auditMap.put(bundle.getString("Audit.Login"), bundle.getString("Audit.Login.NoRootGroupAccess"));
		AuditManager.addAuditEntry(AuditConstant.LOGIN, User.getCurrentUser().toString(), auditMap);
    }
    
    /**
     * @see net.talvomex.rssp.remote.interfaces.AuditBroker#auditScannerKnownAccount()
     */
    public void auditScannerKnownAccount() throws ServiceException {
		HashMap auditMap = new HashMap();
		ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
		auditMap.put(bundle.getString("Audit.Policy.KnownAccountParam"), bundle.getString("Audit.Policy.KnownAccountValue"));
		AuditManager.addAuditEntry(AuditConstant.SCANNER_KNOWN_ACCOUNT, auditMap);
    }

    @Override
    public void analysisDataExportAuditEntry() throws ServiceException {
        HashMap auditMap = new HashMap();
        ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
        auditMap.put(bundle.getString("Audit.ActionType"), bundle.getString("Audit.Analysis.DataExport"));
        AuditManager.addAuditEntry(AuditConstant.ANALYSIS_EXPORT_DATA, auditMap);
    }
}
