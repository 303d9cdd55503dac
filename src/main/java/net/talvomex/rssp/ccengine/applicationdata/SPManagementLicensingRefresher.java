package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.talvomex.rssp.db.IssComponentDAO;

import org.apache.log4j.Logger;

/**
 * Periodically query the database for components and determine whether or not
 * the licensing object needs to be updated with those components.
 * 
 */
public class SPManagementLicensingRefresher {

    private int refreshInterval = 0;
    private Date refreshTimestamp = new Date();
    private IssComponentDAO componentDAO;
    /**
     * Snapshot of counts keyed by outer and inner Integer. It is deep-copied so later changes to
     * the DAO's maps cannot alter the comparison baseline.
     */
    private Map<Integer, Map<Integer, Integer>> componentCounts;
    private static Logger trace =
        Logger.getLogger(SPManagementLicensingRefresher.class);

    /**
     * Constructor that takes an IssComponentDAO object for querying components.
     * 
     * @param refreshInterval
     *            minimum time between two queries
     * @param componentDAO
     *            the DAO used to count components
     */
    public SPManagementLicensingRefresher(int refreshInterval,
                                          IssComponentDAO componentDAO) {
        this.refreshInterval = refreshInterval;
        this.componentDAO = componentDAO;

        try {
            // If the first query fails, the snapshot stays null. The next successful query then
            // compares unequal and triggers a license refresh.
            this.componentCounts =
                    deepCopyMap(componentDAO.countComponentsByRole());
        } catch (Exception e) {
            trace.error("Unable to query database for components" + e, e);
        }
    }

    /**
     * Determine if the component list needs to be updated and take action
     * accordingly.
     */
    public void run() {
        try {
            if (hasQueryTimeElapsed()) {
                Map<Integer, Map<Integer, Integer>> componentCounts = null;
                componentCounts = queryComponents();
                if (haveComponentsChanged(componentCounts)) {
                    updateComponents(componentCounts);
                    refreshLicenses();
                }
                // The timestamp advances only after a successful query. A failed query leaves it
                // unchanged, so the next run tries again at once.
                updateTimestamp();
            }
        } catch (Exception e) {
            trace.error("Unable to query database for components" + e, e);
        }
    }

    /**
     * Has enough time elapsed since the last time the components were queried
     * to warrant another query?
     * 
     * @return true if we have reached our last refresh time interval, false
     *         otherwise
     */
    public boolean hasQueryTimeElapsed() {
        Date currentTime = new Date();

        // The interval is compared against Date milliseconds, and the test is strict, so exactly
        // one interval elapsed does not trigger a query. An interval of 0 queries on every run
        // after any time has passed.
        return ((currentTime.getTime() - this.refreshTimestamp.getTime()) > this.refreshInterval);
    }

    /**
     * Query the database for components.
     * 
     * @return the component counts by role from the database
     * @throws Exception
     */
    public Map<Integer, Map<Integer, Integer>> queryComponents()
                                                                throws Exception {
        return this.componentDAO.countComponentsByRole();
    }

    /**
     * Determine if components have changed in the database.
     * 
     * @param componentCounts
     *            the component counts to check
     * @return true if these components are different, false otherwise
     */
    public boolean haveComponentsChanged(Map<Integer, Map<Integer, Integer>> componentCounts) {
        // Map equality compares the inner maps by value. The argument must not be null, but the
        // stored snapshot may be.
        return !componentCounts.equals(this.componentCounts);
    }

    /**
     * Update the component list with these components.
     * 
     * @param components
     *            the component counts by role
     */
    public void updateComponents(Map<Integer, Map<Integer, Integer>> components) {
        this.componentCounts = deepCopyMap(components);
    }

    /**
     * Update the refresh timestamp.
     */
    public void updateTimestamp() {
        this.refreshTimestamp = new Date();
    }

    /**
     * Refresh the CCEngine's licenses.
     */
    public void refreshLicenses() {
        CCEngine.getInstance().refreshLicense();
    }

    /**
     * Copies the outer map and each inner map.
     * 
     * @param source
     *            the map to copy
     * @return the copy
     */
    protected Map<Integer, Map<Integer, Integer>> deepCopyMap(Map<Integer, Map<Integer, Integer>> source) {
        Map<Integer, Map<Integer, Integer>> copy = new HashMap<Integer, Map<Integer, Integer>>();
        
        for(Map.Entry<Integer, Map<Integer, Integer>> e : source.entrySet()) {
            // Each inner map is copied as well. The Integer keys and values are immutable and can
            // be shared, so copying two levels is enough.
            copy.put(e.getKey(), new HashMap<Integer, Integer>(e.getValue()));
        }
        return copy;
    }
}
