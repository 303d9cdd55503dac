/*
 * Empty marker interface with no members to implement.
 */
package net.talvomex.rssp.licensing;

public interface UnitCounterCache
{
}
