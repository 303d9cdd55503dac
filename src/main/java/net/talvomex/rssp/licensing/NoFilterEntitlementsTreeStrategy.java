/*
 * Returns a new tree made by the copy constructor from the given tree, with no entitlements
 * removed.
 */
package net.talvomex.rssp.licensing;

public class NoFilterEntitlementsTreeStrategy implements FilterEntitlementsTreeStrategy
{
	public NoFilterEntitlementsTreeStrategy()
	{
	}
	
	public EntitlementsDocumentTree filterEntitlements(EntitlementsDocumentTree entitlementsDocumentTree)
	{
		EntitlementsDocumentTree t = new EntitlementsDocumentTree(entitlementsDocumentTree);
		return t;
	}
}
