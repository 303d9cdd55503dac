/*
 * Declares the remote contract for entitlement management. It covers importing and exporting the
 * entitlements document as raw bytes, and reading and changing its filename and the
 * automatic-download flag and interval. It also covers fetching the document or its tree grouped
 * by module, answering use and update checks, and reporting compliance messages and per-agent
 * counts. It extends java.rmi.Remote, so it can be exported as an RMI interface. Each setter also
 * declares PermissionSecurityException alongside configuration failures.
 */
package net.talvomex.rssp.licensing;

import java.rmi.Remote;
import java.util.List;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;

public interface EntitlementManagerBroker
	extends Remote{

	void importEntitlementsDocument(byte[] file) throws Exception, PermissionSecurityException, InvalidEntitlementsFileException;
	
	byte[] exportEntitlementsDocument() throws Exception, PermissionSecurityException;
	
	void setEntitlementDocumentFilename(String filename) throws OperationFailedException, ConfigBundleException, PermissionSecurityException;
	
	Boolean getIsAutoDownloadEntitlements();
	
	void setIsAutoDownloadEntitlements(Boolean entitlementDownloadFlag) throws OperationFailedException, ConfigBundleException, PermissionSecurityException;
	
	Long getAutoDownloadEntitlementInterval();
	
	void setAutoDownloadEntitlementInterval(Long downloadEntitlementInterval) throws OperationFailedException, ConfigBundleException, PermissionSecurityException;
	
	EntitlementsDocument getEntitlements(Boolean bFailoverMode) throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException;

	EntitlementsDocument getLocalEntitlements() throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException;

	/**
	 * The mode type is nested in EntitlementManagerBrokerImpl, so this interface compiles only
	 * together with that implementation class.
	 */
	EntitlementsDocument getEntitlementsUnchecked( EntitlementManagerBrokerImpl.RetrieveEntitlementsMode retrieveMode ) throws Exception;
	
	EntitlementsDocumentTree getEntitlementsTree(Boolean bFailoverMode) throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException;
	
	String getEntitlementsFileNameOrPath(Boolean nameOnly) throws ConfigBundleException;
	
	EntitlementComplianceMessages getEntitlementComplianceMessages() throws OperationFailedException, PermissionSecurityException;
	
	/**
	 * Takes the same four search values that EntitlementManagerBrokerProxy sends to the remote
	 * servlet as query parameters for its matching checks.
	 */
	Boolean isEntitledToUse( String productType, String modelType, String moduleType, int licensingModel ) throws Exception;

	Boolean isEntitledToUpdate( String productType, String modelType, String moduleType, int licensingModel ) throws Exception;

	List<ComplianceCount> getAgentComplianceCounts(Entitlement entitlementIso);
	
	long getAgentAggregateCount(Entitlement entitlement);

	void shutdown();

}
