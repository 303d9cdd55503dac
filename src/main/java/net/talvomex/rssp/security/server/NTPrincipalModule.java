/*
 * Native lookups from the same SPLogin library that resolve names or site SIDs to NTUser records,
 * list a site's principals and return a SID's group memberships; failures surface as
 * SPLoginInterfaceException or ADInterfaceException.
 */
package net.talvomex.rssp.security.server;

import net.talvomex.rssp.net.ADInterfaceException;
import net.talvomex.rssp.security.principal.NTPrincipal;

public class NTPrincipalModule
{

    static {
        System.loadLibrary("SPLogin");
    }

    public static native NTUser[] checkNames( String[] names ) throws SPLoginInterfaceException;
    public static native NTUser[] resolveSIDs( String[] rssp_sites ) throws SPLoginInterfaceException;
	public static native NTPrincipal[] getSitePrincipals( String rssp_site ) throws ADInterfaceException;
	public static native String[] getUserGroupMembership(String userSID) throws ADInterfaceException;
    
    
}
