/*
 * Base for report panels that also act as quick-search targets. Each panel keeps the
 * ReportContentController it was built with and reaches the tab context through it. Subclasses
 * supply their actions, refresh, action-menu entries, and the saving and restoring of the
 * navigation view. Only the constructor sets the controller, so getContext depends on a non-null
 * controller being passed in.
 */
package net.talvomex.rssp.console.report;

import javax.swing.JMenu;
import javax.swing.JPanel;

import net.talvomex.gui.search.QuickSearch;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;

public abstract class AbstractReportPanel extends JPanel implements QuickSearch
{
    protected ReportContentController controller;
    
    /**
     * Returned by getSearchTerm; nothing here assigns it, so it stays null until a subclass sets
     * it.
     */
    protected String                  searchTerm;
    
    public AbstractReportPanel( ReportContentController controller )
    {
        this.controller = controller;
    }
    
    public abstract void createActions( ReportContentController controller );
    
    public abstract void refresh();
    
    public String getSearchTerm()
    {
        return searchTerm;
    }
    
    public TabContext getContext()
    {
        return controller.getContext();
    }
    
    public ReportContentController getController()
    {
        return controller;
    }
    
    /**
     * Populates the Action Menu Search with the custom actions from the navigation panel.
     */
    public abstract void populateActionMenu( JMenu actionMenu );
    
    public abstract void restoreState( NavigationObject object );
    
    public abstract NavigationObject getCurrentViewOnScreen();
}
