/*
 * Lets an object report the usage scopes it belongs to.
 */
package net.talvomex.rssp.entity;

import java.util.List;

public interface UsageScopedObject
{

    public List<UsageScope> getUsageScopes();
}
