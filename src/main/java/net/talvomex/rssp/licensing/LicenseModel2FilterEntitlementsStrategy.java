/*
 * Builds a new entitlements document holding only the entitlements that are licensed and use the
 * ONE_TRUST_VERSION_1_0 licensing model, keeping the input document's header values.
 */
package net.talvomex.rssp.licensing;

import java.util.Vector;

/**
 * Filters the list of entitlements so that only licensed entitlements
 * of the ONE_TRUST_VERSION_1_0 licensing model are present 
 */
public class LicenseModel2FilterEntitlementsStrategy implements FilterEntitlementsStrategy
{
	public LicenseModel2FilterEntitlementsStrategy()
	{
	}
	
	public EntitlementsDocument filterEntitlements(EntitlementsDocument entitlementsDocument)
	{
		// Header fields are copied and the entitlement list starts as null, then is replaced by
		// the filtered vector, so the input document is only read.
		EntitlementsDocument eDoc = new EntitlementsDocument(entitlementsDocument.getErrorCode(), entitlementsDocument.getErrorMsg(), entitlementsDocument.getRequestId(),
			entitlementsDocument.getAgentId(), entitlementsDocument.getAccessLevel(), entitlementsDocument.getChecksum(), entitlementsDocument.getCreated(), 
			entitlementsDocument.getTokensDocument(), null);

		Vector eVec = new Vector();
		
		for (java.util.Iterator i = entitlementsDocument.getEntitlements().iterator(); i.hasNext();)
		{
			Entitlement e = (Entitlement) i.next();
			
			if (e.getIsLicensed() &&
				e.getLicensingModel() == EntitlementsConstants.ONE_TRUST_VERSION_1_0)
			{
				eVec.add(e);
			}
		}

		eDoc.setEntitlements(eVec);
		
		return eDoc;
	}
}
