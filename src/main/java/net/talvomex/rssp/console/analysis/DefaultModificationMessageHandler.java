package net.talvomex.rssp.console.analysis;

import java.util.List;

import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.PersistenceView;

/**
 * Default no-op handling of the modification messages.
 */
public class DefaultModificationMessageHandler {

    /**
     * @param columns
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#columnsChanged(java.util.List)
     */
    public void columnsChanged(List columns) {

    }

    /**
     * @param newMode
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#analysisModeChanged(java.lang.Integer)
     */
    public void analysisModeChanged(Integer newMode) {

    }

    /**
     * @param description
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#descriptionChanged(java.lang.String)
     */
    public void descriptionChanged(String description) {

    }

    /**
     * @param fc
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#filtersChanged(net.talvomex.rssp.entity.FilterCollection)
     */
    public void filtersChanged(FilterCollection fc) {

    }

    
    /**
     * Like the other methods here, this is an empty hook; subclasses override only the
     * notifications they need.
     */
    public void modelChanged(PersistenceView newModel, boolean columnsChanged) {
        
    }

    /**
     * @param f
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#filterChanged(net.talvomex.rssp.entity.Filter)
     */
    public void filterChanged(Filter f) {

    }

    /**
     * @param columns
     * 
     * @see net.talvomex.rssp.console.analysis.ModificationMessageHandler#displayColumnsChanged(java.util.List)
     */
    public void displayColumnsChanged(List columns) {
            
    }
    
    /**
     * @param enabled baseline mode
     */
    public void baselineModeChanged(Boolean enabled) {
    }    
}
