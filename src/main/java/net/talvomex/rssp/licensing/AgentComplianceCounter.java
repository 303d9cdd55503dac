package net.talvomex.rssp.licensing;

import java.util.List;

/**
 * Used to obtain the compliance counts for an agent license. Each type
 * of entitlement may need to assemble a "canonical" name to be used
 * to retrieve the compliance counts. This is done through the makeCanonicalName()
 * method.
 */
public interface AgentComplianceCounter
{
    /** Gets compliance counts matching a given canonical name.
     * @param canonicalName
     * @return List of matching ComplianceCounts
     */
    public List<ComplianceCount> getComplianceCounts(String canonicalName);
    /** Gets aggregated count matching a given canonical name.
     * @param canonicalName
     * @return Aggregate matching count
     */
    public Long getAggregateComplianceCount(String canonicalName);
    /** Makes a canonical name from an entitlement. Canonical names
     * allow matching "similar" agent compliance counts from the distributed
     * entitlements.
     * @param entitlement An entitlement from which to make a "canonical" name
     * @return The canonical name that the entitlement corresponds to
     */
    public String makeCanonicalName(Entitlement entitlement);
}
