/*
 * The same filtering strategy, applied to an entitlements document tree.
 */
package net.talvomex.rssp.licensing;

public interface FilterEntitlementsTreeStrategy
{
	public EntitlementsDocumentTree filterEntitlements(EntitlementsDocumentTree inEntitlementsDocumentTree);
}
