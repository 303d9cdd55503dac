/*
 * Lists the value sets that report filters can offer: users and their emails, activity types,
 * asset owners, criticalities and functions, ticketing users, statuses, categories and priorities,
 * and vulnerability statuses. Flat lists come back as raw Collections with no fixed element type.
 * Activity types and vulnerability statuses come back as a CheckNode tree.
 */
package net.talvomex.rssp.remote.interfaces;

import java.util.Collection;

import net.talvomex.gui.CheckNode;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;

/**
 * Unlike the broker interfaces beside it, this interface does not extend java.rmi.Remote.
 */
public interface ReportFilters
{

    /**
     * Only the two user lookups can also throw DBSException.
     */
    public Collection getAllUsers() throws EntityNotFoundException,
            DataAccessException, DBSException;

    public Collection getAllUserEmails() throws EntityNotFoundException,
            DataAccessException, DBSException;

    public CheckNode getAllActivityTypes() throws EntityNotFoundException,
            DataAccessException;

    public Collection getAllAssetOwners() throws EntityNotFoundException,
            DataAccessException;

    public Collection getTicketingAssignedUser() throws EntityNotFoundException,
            DataAccessException;

    /**
     * The three provider-scoped lookups take a boxed Integer provider, so their values depend on
     * the ticketing provider asked for; the assigned-user lookup above takes no provider.
     */
    public Collection getTicketingStatus(Integer provider)
            throws EntityNotFoundException, DataAccessException;

    public Collection getTicketingCustomCategories(Integer provider)
            throws EntityNotFoundException, DataAccessException;

    public Collection getTicketPriorities(Integer provider)
            throws EntityNotFoundException, DataAccessException;

    public Collection getAllAssetCriticalitys()
            throws EntityNotFoundException, DataAccessException;

    public Collection getAllAssetFunctions()
            throws EntityNotFoundException, DataAccessException;

    public CheckNode getVulnStatuses() throws EntityNotFoundException,
            DataAccessException;
}
