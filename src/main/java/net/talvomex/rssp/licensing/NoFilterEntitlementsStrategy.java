package net.talvomex.rssp.licensing;

/**
 * Returns a copy of the list of entitlements without filtering them
 */
public class NoFilterEntitlementsStrategy implements FilterEntitlementsStrategy
{
	public NoFilterEntitlementsStrategy()
	{
	}
	
	/**
	 * Copies the whole document without dropping anything, so callers can change the result
	 * freely.
	 */
	public EntitlementsDocument filterEntitlements(EntitlementsDocument entitlementsDocument)
	{
		EntitlementsDocument eDoc = new EntitlementsDocument(entitlementsDocument);
		return eDoc;
	}
}
