/*
 * Strategy that takes an entitlements document and returns a filtered document.
 */
package net.talvomex.rssp.licensing;

public interface FilterEntitlementsStrategy 
{
	public EntitlementsDocument filterEntitlements( EntitlementsDocument inEntitlementsDocument );
}
