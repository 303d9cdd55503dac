/*
 * Groups a document's entitlements into a two-level tree keyed by module group. The building
 * constructor walks the entitlements in order. An entitlement whose module group equals its
 * product type becomes that group's branch node, and any other becomes a leaf under the group's
 * node. When a leaf arrives before its branch, a placeholder node without an entitlement is
 * created for the group. The copy constructor and add key nodes by the module group of the node's
 * own entitlement, so each group node they receive must carry one.
 */
package net.talvomex.rssp.licensing;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class EntitlementsDocumentTree
{
	/**
	 * Maps each module group string to its node; HashMap keeps no order, so getChildren and print
	 * visit groups in hash order.
	 */
	HashMap nodeMap = new HashMap();
	
	public EntitlementsDocumentTree()
	{
	
	}
	
	public EntitlementsDocumentTree( EntitlementsDocument entitlementsDocument )
	{
		Vector entitlements = entitlementsDocument.getEntitlements();
		Iterator i = entitlements.iterator();
		while( i.hasNext() )
		{
			Entitlement e = (Entitlement) i.next();
			EntitlementsDocumentTreeNode n = new EntitlementsDocumentTreeNode(e);
			// Example: leaf A, then branch B, both in group G. A creates a placeholder for G
			// holding A, then B is assigned into that placeholder, giving B with child A.
			Object nodeObject = nodeMap.get(e.getModuleGroup());
			if( nodeObject == null )
			{
				if(n.isBranch())
				{
					nodeMap.put(e.getModuleGroup(), n);
				}
				else
				{
					EntitlementsDocumentTreeNode placementNode = new EntitlementsDocumentTreeNode(e.getModuleGroup());
					placementNode.addChild(n);
					nodeMap.put(e.getModuleGroup(), placementNode );
				}
			}
			else
			{
				EntitlementsDocumentTreeNode branchNode = (EntitlementsDocumentTreeNode)nodeObject;
				if(n.isBranch())
				{
					// A second branch in the same group replaces the entitlement already assigned,
					// so only the last one is kept.
					branchNode.assign(e);
				}
				else
				{
					branchNode.addChild(n);
				}
			}
		}
	}
	
	public EntitlementsDocumentTree( EntitlementsDocumentTree entitlementsDocumentTree )
	{
		Collection groupNodes = entitlementsDocumentTree.getChildren();
		Iterator i = groupNodes.iterator();
		while( i.hasNext() )
		{
			EntitlementsDocumentTreeNode groupNode = (EntitlementsDocumentTreeNode)i.next();
			// Each group node is copied, but its new children list holds the same leaf node
			// objects.
			nodeMap.put( groupNode.getEntitlement().getModuleGroup(),
						 new EntitlementsDocumentTreeNode( groupNode ) );			
		}
	}

	public void add( EntitlementsDocumentTreeNode groupNode  )
	{
		nodeMap.put( groupNode.getEntitlement().getModuleGroup(), groupNode );
	}
	
	public Collection getChildren()
	{
		// Returns the map's live values view, so removing from it removes groups from this tree.
		return nodeMap.values();
	}

	public void print()
	{
		Collection groupNodes = getChildren();
		Iterator i = groupNodes.iterator();
		while( i.hasNext() )
		{
			EntitlementsDocumentTreeNode groupNode = (EntitlementsDocumentTreeNode)i.next();
			if( groupNode.getEntitlement() == null )
			{
				System.out.println("DEBUG - A NODE THAT HAS A NULL ENTITLEMENT");
			}
			else
			{
				System.out.println( groupNode.getEntitlement().getSummary() );
			}
			Collection leafNodes = groupNode.getChildren();
			Iterator ii = leafNodes.iterator();
			while( ii.hasNext() )
			{
				EntitlementsDocumentTreeNode leafNode = (EntitlementsDocumentTreeNode)ii.next();
				if( leafNode.getEntitlement() == null )
				{
					System.out.println("\tDEBUG - A LEAF NODE THAS HAS A NULL ENTITLEMENT");
				}
				else
				{
					System.out.println("\t" + leafNode.getEntitlement().getSummary() );
				}
			}
		}
	}
}
