/*
 * Callback interface whose one method takes a local and a remote network as a pair.
 */
package net.talvomex.rssp.console.command.vpn;

public interface NetworkStrategy {
    void each(VPNNetwork localNetwork, VPNNetwork remoteNetwork);
}
