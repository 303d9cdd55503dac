/*
 * Integer codes for update types. 0 marks an unknown type, and the class keeps no state.
 */
package net.talvomex.rssp.constants;

public class UpdatesConstants
{
	public static final int UPDTYPE_UNKNOWN		   = 0;
	public static final int UPDTYPE_SPCON_FULL	   = 1;
	public static final int UPDTYPE_SPCON_UPGRADE  = 2;
	
	public UpdatesConstants()
	{
	}
}
