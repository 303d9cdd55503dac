/*
 * Navigation history entry for report screens, holding the factory name passed to
 * NavigationObject, an optional target panel name and an optional filter-table view state. The
 * no-argument constructor uses ReportContentControllerFactory. The constructor that takes a
 * template builds a state whose only filter is a "templateName" multi-choice filter holding just
 * that template, stored under the filter's own view name, so the target table opens filtered to
 * it.
 */
package net.talvomex.rssp.console.report;

import java.util.ArrayList;
import java.util.HashMap;

import net.talvomex.gui.table.filter.Filter;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.report.ReportTemplate;

public class ReportNavObject extends NavigationObject
{

    /**
     * Null unless it is supplied or built by the template constructor.
     */
    FilterTableViewState state;

    String panelName;

    public ReportNavObject()
    {
        super(ReportContentControllerFactory.class.getName());
    }

    public ReportNavObject(String factoryName)
    {
        super(factoryName);
    }

    public ReportNavObject(String factoryName, String panel)
    {
        super(factoryName);
        this.panelName = panel;
    }

    public ReportNavObject(String factoryName, FilterTableViewState state,
                           String panel)
    {
        super(factoryName);
        this.state = state;
        this.panelName = panel;
    }

    public ReportNavObject(String factoryName, ReportTemplate template, String targetPanel)
    {
        super(factoryName);
        this.panelName = targetPanel;
        HashMap<String,Filter> map = new HashMap<String,Filter>();
        ArrayList<ReportTemplate> templateFilter = new ArrayList<ReportTemplate>();
        templateFilter.add(template);
        
        MultiChoiceFilter templateFilterChoice = new MultiChoiceFilter("templateName", templateFilter); 
        map.put(templateFilterChoice.getFilterViewName(), 
                templateFilterChoice);
        state = new FilterTableViewState(new FilterViewState(map), null);
    }

    /**
     * @return Returns the state.
     */
    public FilterTableViewState getState()
    {
        return this.state;
    }

    public String getTargetPanelName()
    {
        return this.panelName;
    }

}
