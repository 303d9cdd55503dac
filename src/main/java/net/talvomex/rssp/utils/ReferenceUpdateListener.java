/*
 * Callback that a reference proxy invokes with its current reference.
 */
package net.talvomex.rssp.utils;

public interface ReferenceUpdateListener
{
    public void referenceUpdated(Object newReference);
}
