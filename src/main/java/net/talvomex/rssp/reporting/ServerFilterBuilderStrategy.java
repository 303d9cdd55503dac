package net.talvomex.rssp.reporting;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.analysis.filters.FilterBuilderStrategy;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ObservanceColumnDAO;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.RelativeDateFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;

/**
 * Server side binding for the filter builder interface, which can encapsulate
 * the differences between the data center persistence and the client/server
 * persistence.
 */
public class ServerFilterBuilderStrategy implements FilterBuilderStrategy {

    private static final Logger log = Logger
            .getLogger(ServerFilterBuilderStrategy.class);
    
    private User user;

    /**
     * Get the current time zone.
     * 
     * @return The server's default time zone.
     */
    public TimeZone getCurrentTimeZone() {
        // Uses the server JVM's zone, not the requesting client's.
        return TimeZone.getDefault();
    }

    /**
     * Get the format string for the current locale.
     * 
     * @return The simple date format.
     */
    public String getCurrentDateFormat() {
        // The pattern comes from the JVM's default locale, short date plus short time. The cast
        // assumes the platform returns a SimpleDateFormat.
        SimpleDateFormat df = (SimpleDateFormat) DateFormat
                .getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        return df.toPattern();
    }

    /**
     * Loads values into a column. This will read list of dimension values for
     * a cbe field.
     * @param column The column to use to determine what to load into the view.
     * @param parent The parent component to display sub dialog components.
     * @return Array of the other possible observance values for the given query.
     */
    public ArrayList<AnalysisDimensionInfo> loadDatabaseValues(ObservanceColumn column,
            Component parent) {

        // The parent component is unused on the server. Returns null if the read fails, so callers
        // must handle a null list.
        try {
            AnalysisManager analysisManager = new AnalysisManager();
            // The 0 is passed through unchanged as the second argument to readValuesByDimension.
            return analysisManager.readValuesByDimension(
                    column.getDatabaseName(), 0);
        } catch (AnalysisDataStoreException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    
    /** 
     * Read the data from an analysis view.
     * 
     * @param view - PersistenceView object containing information about the
     *            current view being read.
     * @param maxCount - Maximum rows to read.
     * @param user - User who is running the view
     * @param recursive - Recursive flag passed on to the analysis broker.
     * @return The analysis view result.
     * @throws ServiceException 
     */
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, User user, Boolean recursive) throws ServiceException {
        AnalysisBroker broker = LocalServiceFacade.getServiceFacade().getAnalysisBroker();
        return broker.readAnalysisData(view, maxCount, user, recursive);
    }
    
    /** 
     * Read the data from an analysis view.
     * 
     * @param view - PersistenceView object containing information about the
     *            current view being read.
     * @param maxCount - Maximum rows to read.
     * @param user - User who is running the view
     * @param recursive - Recursive flag passed on to the analysis broker.
     * @param timeZoneOffset - the client time zone offset (per Date.getTimezoneOffset())
     * @param timeZoneId - the client time zone id (per TimeZone.getID())
     * @return The analysis view result.
     * @throws ServiceException 
     */
    public AnalysisViewResult readAnalysisData(PersistenceView view, Integer maxCount, User user, Boolean recursive, int timeZoneOffset, String timeZoneId) throws ServiceException {
        AnalysisBroker broker = LocalServiceFacade.getServiceFacade().getAnalysisBroker();
        return broker.readAnalysisData(view, maxCount, user, recursive, timeZoneOffset, timeZoneId);
    }

    /**
     * Given a group id find the group and return it.
     * 
     * @param groupId
     * @return The net.talvomex.rssp.entity.Group entity matching the id.
     * @throws ServiceException 
     */
    public Group getGroup(int groupId) throws ServiceException {
        GroupBroker broker = LocalServiceFacade.getServiceFacade()
                .getGroupBroker();
        return broker.getGroup(groupId);
    }
    
    public List<ObservanceColumn> getAllColumns() {
        // Each call wraps the entity manager JpaSessionManager currently hands out, so it depends
        // on whatever session is active.
        ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager
                .getEntityManager());
        return dao.findAll();
    }
    
    public ObservanceColumn getEventDetailsColumn() {
        ObservanceColumnDAO dao = new ObservanceColumnDAO(JpaSessionManager
                .getEntityManager());
        return dao.getEventDetailsObservanceColumn();    
    }
    
    public CmlRepository getCmlRepository() {
        return new CmlRepository(ServerSideRoleManager.getCmlRepositoryRoot());
    }

    public void setUser(User user) {
        this.user = user;
    }
    
    /**
     * Falls back to User.getCurrentUser() whenever no user has been set explicitly.
     */
    public User getUser() {
        if (user == null) {
            return User.getCurrentUser();
        }
        return user;
    }

    
    public void handleException(Exception e) {
        log.error(e.getMessage(), e);
    }

    /**
     * Always returns a new, empty, mutable list, never null.
     */
    public List<DateFilter> getRelativeDateFilters(ObservanceColumn column) {
        // this is client side specific and there is no clear way to expose via interfaces, so
        // we return an empty list.
        return new ArrayList<DateFilter>();
    }

}
