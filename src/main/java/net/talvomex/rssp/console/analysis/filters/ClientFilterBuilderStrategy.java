/*
 * Supplies filter-building code with data and services from the console tab's TabContext: time
 * zone, date format, column lists, the Cml repository, the current user and configured relative
 * date filters. Most methods forward straight to the context. loadDatabaseValues fetches a
 * column's values through the remote AnalysisBroker; any error there is shown to the user and
 * replaced by an empty list, so callers can continue.
 */
package net.talvomex.rssp.console.analysis.filters;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.config.DateFilterConfigElement;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.DateFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;

public class ClientFilterBuilderStrategy implements FilterBuilderStrategy
{
    private TabContext context;  
    
    public ClientFilterBuilderStrategy(TabContext context)
    {
        this.context = context;
    }

    public TabContext getContext()
    {
        return context;
    }
    
    public TimeZone getCurrentTimeZone()
    {
        return context.getCurrentTimeZone();
    }

    public String getCurrentDateFormat()
    {
        return context.getCurrentDateFormat();
    }
    
    public ArrayList<AnalysisDimensionInfo> loadDatabaseValues(ObservanceColumn column, Component parent)
    {
        try 
        {
            // The parent must sit inside a BlockableWindow, which is passed to the remote lookup;
            // a component in another kind of window fails the cast and lands in the catch block.
            BlockableWindow blockableWindow = (BlockableWindow)SwingUtilities.getWindowAncestor(parent);
            return ((AnalysisBroker)context.getRemoteObject(AnalysisBroker.class, blockableWindow)).readValuesByDimension(column.getDatabaseName(), 0);
        } 
        catch (Exception e) 
        {
            context.showError(I18n.getInstance().getI18n("ServiceException.Msg"),
                              I18n.getInstance().getI18n("ServiceException.Title"),
                              e);
            return new ArrayList<AnalysisDimensionInfo>();
        }
    }
    
    public List<ObservanceColumn> getAllColumns()
    {
        return context.getAnalysisCache(false).getObservanceColumns();
    }
      
    public ObservanceColumn getEventDetailsColumn()
    {
        return context.getAnalysisCache(false).getEventDetailsColumn();
    }
    
    public CmlRepository getCmlRepository()
    {
        return context.getCmlRepository();
    }
    
    public User getUser()
    {
        // The user is looked up for the site that the context currently has selected.
        return context.getAppBusinessModel().getUser(context.getCurrentSite());
    }
    
    public void handleException(Exception e)
    {
        context.showError(e);
    }

    public List<DateFilter> getRelativeDateFilters(ObservanceColumn column)
    {
        DateFilterConfigElement configElement = new DateFilterConfigElement(column);
        // The element built for the column is passed in, and the returned element, cast back,
        // provides the relative date filters.
        configElement = (DateFilterConfigElement)context.getAppContext().loadInternalConfigElement(configElement);
        return configElement.getRelativeDateFilters();
    }
}
