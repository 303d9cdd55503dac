/*
 * Resolves a single SID by wrapping it in a one-element array for NTPrincipalModule.resolveSIDs.
 */
package net.talvomex.rssp.security.server;

public class DefaultNTPrincipalLookup implements NTPrincipalLookup {
    @Override
    public NTUser[] resolveSIDs(String sid) throws SPLoginInterfaceException {
        return NTPrincipalModule.resolveSIDs(new String[]{sid});
    }
}
