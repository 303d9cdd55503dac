package net.talvomex.rssp.licensing;

import java.util.Map;

import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;

import org.apache.log4j.Logger;

public class DBClusteredUnitCounter extends OnOffUnitCounter {
    private static Logger log = Logger.getLogger(DBClusteredUnitCounter.class);

    /** Constructs the UnitCounter. */
    public DBClusteredUnitCounter() {
        m_name = "DB_CLUSTERED_ON_OFF_SWITCH";
    }


    /**
     * Counts the database.<br/>
     * 
     * Sets m_flag to true if the database has clustering enabled.
     * 
     * @param unitCounterCacheMap plays no part in this method.
     * @param entitlement an Entitlement object containing the attributes
     *        of the entitlement to be counted.
     */
    @Override
    public void count(Map unitCounterCacheMap, Entitlement entitlement) {

        try {
            DBResultSet clusterPropertyResultSet =
                DBAccessManager.executeQuery(
                    "select serverproperty('IsClustered')");
            if (clusterPropertyResultSet.hasNext()) {
                int clusterValue = clusterPropertyResultSet.getInt(1);
                // Any nonzero server property value counts as clustered.
                if (clusterValue != 0) {
                    m_flag = true;
                }
                else {
                    m_flag = false;
                }
            }
            // Cleared on every successful query, so an earlier error does not persist.
            m_error = false;
        }
        catch (Exception e) {
            log.error("Error counting entitlement: " +
                entitlement.getSummary(), e);
            m_error = true;
        }

    }
}
