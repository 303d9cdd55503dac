/*
 * Filters a two-level entitlements tree of group nodes and their leaf nodes down to licensed
 * ONE_TRUST_VERSION_1_0 entitlements, returning a new tree.
 */
package net.talvomex.rssp.licensing;

import java.util.Collection;
import java.util.Iterator;

public class LicenseModel2FilterEntitlementsTreeStrategy implements FilterEntitlementsTreeStrategy
{
	public LicenseModel2FilterEntitlementsTreeStrategy()
	{
	}
	
	public EntitlementsDocumentTree filterEntitlements(EntitlementsDocumentTree entitlementsDocumentTree)
	{
		EntitlementsDocumentTree t = new EntitlementsDocumentTree();
		
		Collection groupNodes = entitlementsDocumentTree.getChildren();
		
		for (Iterator i = groupNodes.iterator(); i.hasNext();)
		{
			EntitlementsDocumentTreeNode groupNode = (EntitlementsDocumentTreeNode) i.next();
			
			// The new group node wraps the same entitlement, and kept leaf nodes are added as they
			// are rather than copied.
			EntitlementsDocumentTreeNode newGroupNode = new EntitlementsDocumentTreeNode(groupNode.getEntitlement());

			Collection leafNodes = groupNode.getChildren();
		
			for (java.util.Iterator ii = leafNodes.iterator(); ii.hasNext();)
			{
				EntitlementsDocumentTreeNode leafNode = (EntitlementsDocumentTreeNode) ii.next();
	
				Entitlement e = leafNode.getEntitlement();
				
				if (e.getIsLicensed() &&
					e.getLicensingModel() == EntitlementsConstants.ONE_TRUST_VERSION_1_0)
				{
					newGroupNode.addChild(leafNode);
				}
			}

			Entitlement e = newGroupNode.getEntitlement();

			// Because && binds tighter than ||, a group is kept if it has any kept leaf or is
			// itself a licensed ONE_TRUST_VERSION_1_0 entitlement; a group with no kept leaves and
			// an unlicensed entitlement is dropped.
			if (newGroupNode.getChildren().size() > 0 ||
				e.getIsLicensed() &&
				e.getLicensingModel() == EntitlementsConstants.ONE_TRUST_VERSION_1_0)
			{
				t.add(newGroupNode);
			}
		}

		return t;
	}
}
