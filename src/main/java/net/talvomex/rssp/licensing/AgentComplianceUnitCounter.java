/*
 * Counts agent compliance for one Entitlement through the EntitlementManagerBroker and stores in
 * m_flag the answer that isQuantityLicensedExceeded returns. count must run before that query,
 * because the flag changes only inside count.
 */
package net.talvomex.rssp.licensing;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * An InstanceUnitCounter implementation that counts agent compliance.
 * @see Entitlement
 */
public class AgentComplianceUnitCounter extends InstanceUnitCounter
{
    private static Logger log = Logger.getLogger(AgentComplianceUnitCounter.class);
    /**
     * Transient, so a deserialized counter has no broker until one is assigned.
     */
    protected transient EntitlementManagerBroker m_broker;
    protected boolean m_flag = false;    //m_flag -- Compliance & Aggregated Count

    public AgentComplianceUnitCounter(EntitlementManagerBroker emb)
    {
        super();
        m_name = "AGENT_COMPLIANCE_COUNT";
        m_broker = emb;
    }

    public void count(Map unitCounterCacheMap, Entitlement ent)
    {
        try
        {
            m_error = false;

            //First check the aggregated count
            m_count = m_broker.getAgentAggregateCount(ent);
            m_result = Long.toString(m_count);
            List<ComplianceCount> ccl = m_broker.getAgentComplianceCounts(ent);
            m_complianceCountListAvailable = !ccl.isEmpty();

            // Aggregate out of compliance?
            m_flag = (m_count > ent.getQuantityBoughtValue());
            // With 10 bought and an aggregate of 12 the flag is true and the per-count loop is
            // skipped; with 10 bought and an aggregate of 8 it is false and the loop runs.
            if (m_flag)
            {
                return;
            }

            // Then check the individual compliance counts
            for (Iterator iterator = ccl.iterator(); iterator.hasNext();)
            {
                ComplianceCount cc = (ComplianceCount) iterator.next();
                // The flag takes each count's isCompliant value, and the loop stops at the first
                // true one; an empty list leaves the flag false.
                m_flag = cc.isCompliant();
                if (m_flag)
                {
                    return;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure sets m_error; if it happens before m_flag is assigned, the flag keeps
            // the value from the previous count call.
            log.error("Error counting entitlement: " + ent.getSummary(), e);
            m_error = true;
        }
    }

    public boolean isQuantityLicensedExceeded(long qlic)
    {
        return m_flag;
    }
}
