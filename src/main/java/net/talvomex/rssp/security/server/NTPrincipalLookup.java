package net.talvomex.rssp.security.server;

/**
 * <code>NTPrincipalLookup</code> is the Java interface through which
 * SIDs are resolved on a given remote host.
 */
public interface NTPrincipalLookup
{
    /**
     * <code>resolveSIDs</code> resolves SIDs using the given remote host.
     * @param serverName the name of the remote host to use for lookup
     * @exception SPLoginInterfaceException
     */
    public NTUser[] resolveSIDs( String serverName ) throws SPLoginInterfaceException;
}
