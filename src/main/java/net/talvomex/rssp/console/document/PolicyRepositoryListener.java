/*
 * Callback interface with a single method, invoked to signal that policies in a repository were
 * updated.
 */
package net.talvomex.rssp.console.document;

public interface PolicyRepositoryListener
{
    public void policiesUpdated();
}
