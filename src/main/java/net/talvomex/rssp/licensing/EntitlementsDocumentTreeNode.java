/*
 * Node of the entitlements tree. It either holds an entitlement or starts with only a module group
 * name until assign supplies one. Leaves are collected in children. The copy constructor shares
 * the entitlement and the leaf nodes but not the list, and does not copy moduleGroup.
 */
package net.talvomex.rssp.licensing;

import java.util.Collection;
import java.util.Vector;

public class EntitlementsDocumentTreeNode
{
	Entitlement e = null;
	String moduleGroup = null;
	Collection children = new Vector();

	
	public EntitlementsDocumentTreeNode( Entitlement e )
	{
		this.e = e;
	}
	
	public EntitlementsDocumentTreeNode( String moduleGroup )
	{
		this.moduleGroup = moduleGroup;
	}

	public EntitlementsDocumentTreeNode( EntitlementsDocumentTreeNode n )
	{
		e = n.getEntitlement();
		children = new Vector(n.getChildren());
	}
	
	public void assign( Entitlement e )
	{
		this.e = e;
	}

	public Entitlement getEntitlement()
	{
		return e;
	}
	
	public boolean isBranch()
	{
		return e.getModuleGroup().equals(e.getProductType());
	}
	
	public void addChild( EntitlementsDocumentTreeNode n )
	{
		children.add( n );
	}
	
	public Collection getChildren()
	{
		return children;
	}
	
}
