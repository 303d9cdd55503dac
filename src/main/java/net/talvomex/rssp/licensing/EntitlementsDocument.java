package net.talvomex.rssp.licensing;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class represents an EntitlementsDocument: the header data of a licensing
 * document together with its tokens document and its collection of Entitlement objects.
 */
public class EntitlementsDocument 
		implements Serializable
{
	// The unique error code assigned to this entitlements document.
	private long m_errorCode;

	// The error message assigned to this entitlements document.
	private String m_errorMsg;

	// The unique request ID
	private String m_requestId;

	// The unique agent ID
	private String m_agentId;

	// The unique access level name
	private String m_accessLevel;

	// The unique checksum
	private String m_checksum;

	// The creation date
	private String m_created;

	// The token document
	private TokensDocument m_tokensDocument;
	
	// The collection of Entitlement objects that belong to this Entitlement Document.
	private Vector m_entitlements;

	/**
	 * Constructor with no params that creates an empty shell of an EntitlementsDocument.
	 */

	public EntitlementsDocument()
	{
		m_errorCode		= 0;
		m_errorMsg		= "";
		m_requestId		= "";
		m_agentId		= "";
		m_accessLevel	= "";
		m_checksum		= "";
		m_created		= "";

		m_tokensDocument			= new TokensDocument();
		m_entitlements 				= new Vector();
	}

	/**
	 * 
	 * @param errorCode			the unique error code assigned to this entitlements document.
	 * @param errorMsg			the error message assigned to this entitlements document.
	 * @param requestId			the unique request ID
	 * @param agentId			the unique agent ID
	 * @param accessLevel		the unique access level name
	 * @param checksum			the unique checksum
	 * @param created			the creation date
	 * @param tokensDocument	the token document
	 * @param entitlementsData	the collection of Entitlement objects
	 */
	public EntitlementsDocument( long		errorCode,
								 String		errorMsg,
								 String		requestId,
								 String		agentId,
								 String		accessLevel,
								 String		checksum,
								 String		created,
								 TokensDocument tokensDocument,
								 Vector		entitlementsData)
	{
		m_errorCode				= errorCode;
		m_errorMsg				= errorMsg;
		m_requestId				= requestId;
    	m_agentId				= agentId;
    	m_accessLevel			= accessLevel;
    	m_checksum				= checksum;
		m_created				= created;

		// A null tokens document or entitlement list stays null rather than becoming empty, so
		// later getters may return null.
		if (tokensDocument == null) {
			m_tokensDocument = null;
		} else {
			m_tokensDocument = new TokensDocument(tokensDocument);
		}

		if (entitlementsData == null) {
			m_entitlements = null;
		} else {
			// The list itself is copied but the Entitlement objects are shared with the caller.
			m_entitlements = new Vector(entitlementsData);
		}
	}

	/**
	 * Copy constructor.
	 * 
	 * @param entitlementsDocument The instance to copy.
	 */
	public EntitlementsDocument( EntitlementsDocument entitlementsDocument )
	{
		m_errorCode = entitlementsDocument.getErrorCode();
		m_errorMsg = entitlementsDocument.getErrorMsg();
		m_requestId = entitlementsDocument.getRequestId();
		m_agentId = entitlementsDocument.getAgentId();
		m_accessLevel = entitlementsDocument.getAccessLevel();
		m_checksum = entitlementsDocument.getChecksum();
		m_created = entitlementsDocument.getCreated();

		// Unlike the other constructor, this one fails if the source holds a null tokens document
		// or entitlement list.
		m_tokensDocument = new TokensDocument(entitlementsDocument.getTokensDocument());
		m_entitlements = new Vector(entitlementsDocument.getEntitlements());
	}

	/**
	 * @return Returns the m_errorCode.
	 */
	public long getErrorCode()
	{
		return m_errorCode;
	}

	/**
	 * @return Returns the m_errorMsg.
	 */
	public String getErrorMsg()
	{
		return m_errorMsg;
	}

	/**
	 * @return Returns the m_requestId.
	 */
	public String getRequestId()
	{
		return m_requestId;
	}

	/**
	 * @return Returns the m_agentId.
	 */
	public String getAgentId() {
		return m_agentId;
	}

	/**
	 * @return Returns the m_accessLevel.
	 */
	public String getAccessLevel() {
		return m_accessLevel;
	}

	/**
	 * @return Returns the m_checksum.
	 */
	public String getChecksum() {
		return m_checksum;
	}

	/**
	 * @return Returns the m_created.
	 */
	public String getCreated() {
		return m_created;
	}

	/**
	 * @return Returns the m_tokensDocument.
	 */
	public TokensDocument getTokensDocument() {
		return m_tokensDocument;
	}

	/**
	 * @return Returns the m_entitlements.
	 */
	public Vector getEntitlements()
	{
		// Returns the live list, not a copy; changes made by the caller alter this document.
		return m_entitlements;
	}

	/**
	 * @param errorCode The m_errorCode to set.
	 */
	public void setErrorCode(long errorCode)
	{
		m_errorCode = errorCode;
	}

	/**
	 * @param errorMsg The m_errorMsg to set.
	 */
	public void setErrorMsg(String errorMsg)
	{
		m_errorMsg = errorMsg;
	}

	/**
	 * @param requestId The m_requestId to set.
	 */
	public void setRequestId(String requestId)
	{
		m_requestId = requestId;
	}

	/**
	 * @param agentId The m_agentId to set.
	 */
	public void setAgentId(String agentId) {
		m_agentId = agentId;
	}

	/**
	 * @param accessLevel The m_accessLevel to set.
	 */
	public void setAccessLevel(String accessLevel) {
		m_accessLevel = accessLevel;
	}

	/**
	 * @param checksum The m_checksum to set.
	 */
	public void setChecksum(String checksum) {
		m_checksum = checksum;
	}

	/**
	 * @param created The m_created to set.
	 */
	public void setCreated(String created) {
		m_created = created;
	}

	/**
	 * @param doc The m_tokensDocument to set.
	 */
	public void setTokensDocument(TokensDocument doc) {
		m_tokensDocument = doc;
	}

	/**
	 * @param entitlements The m_entitlements to set.
	 */
	public void setEntitlements(Vector entitlements)
	{
		m_entitlements = entitlements;
	}
	
	/**
	 * Update the quantity used for all entitlements in this entitlements document. 
	 */
	public void updateEntitlementQtyUsed()
	{
		// One cache is shared across all entitlements in a single pass, so counters can reuse each
		// other's results; a new pass starts with an empty cache.
		HashMap unitCounterCacheMap = new HashMap();
		for (Object m_entitlement : m_entitlements) {
			Entitlement e = (Entitlement) m_entitlement;
			e.countUsage(unitCounterCacheMap);
		}
	}
	
	/**
	 * Retrieve a single entitlement that matches the parameters (no distinction is made between "use" and "update").
	 * @param productType the search parameter
	 * @param modelType the search parameter
	 * @param moduleType the search parameter
	 * @param licensingModel the search parameter
	 * @return The entitlement.
	 * @throws UnknownEntitlement no entitlement was found matching the search parameters.
	 */
	public Entitlement getEntitlement( String productType, String modelType, String moduleType,
		int licensingModel ) throws UnknownEntitlement
	{
		// The first match in list order wins; a duplicate entitlement later in the list is never
		// returned.
		for (Object m_entitlement : m_entitlements) {
			Entitlement e = (Entitlement) m_entitlement;
			if (e.isMatch(productType, modelType, moduleType, licensingModel)) {
				return e;
			}
		}
		throw new UnknownEntitlement();
	}
}
