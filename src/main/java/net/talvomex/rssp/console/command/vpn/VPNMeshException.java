/*
 * Checked exception for VPN mesh failures that can carry the mesh member involved.
 */
package net.talvomex.rssp.console.command.vpn;

public class VPNMeshException
	extends Exception
{
	/**
	 * Set only by the member constructor and null otherwise.
	 */
	MeshMember member;
	
	public VPNMeshException(String message)
	{
		super(message);
	}

	public VPNMeshException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public VPNMeshException(String message, MeshMember aMember)
	{
		super(message);
		member = aMember;
	}

	public MeshMember getMember(){
		return member;
	}

}
