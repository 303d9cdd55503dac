/*
 * Records the agent tab's view for navigation history: the factory name plus an optional filtered
 * table state and view title. The host-list constructor builds the state itself, from a
 * HostRegexFilter created with "host" that holds one single-IP component per host, stored in a map
 * keyed by the filter's view name.
 */
package net.talvomex.rssp.console.agent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Host;
import net.talvomex.util.SingleIpComponent;

public class AgentNavObject extends NavigationObject {
    FilterTableViewState state;
    String viewTitle;

    /**
     * The no-argument form uses the agent factory's class name as the factory name.
     */
    public AgentNavObject() {
        super(AgentContentControllerFactory.class.getName());
    }

    public AgentNavObject(String factoryName) {
        super(factoryName);
    }

    public AgentNavObject(String factoryName, FilterTableViewState state) {
        super(factoryName);
        this.state = state;
    }

    public AgentNavObject(String factoryName, FilterTableViewState state, String viewTitle) {
        super(factoryName);
        this.state = state;
        this.viewTitle = viewTitle;
    }

    /**
     * An empty list yields a filter with no IP components; the table state gets null as its second
     * argument, and no view title is set.
     */
    public AgentNavObject(String factoryName, List hostList) {
        super(factoryName);
        HostRegexFilter filter = new HostRegexFilter("host");
        Iterator hostIt = hostList.iterator();
        while (hostIt.hasNext()) {
            Host h = (Host) hostIt.next();
            filter.addIpComponent(new SingleIpComponent(h.getHostIpNbr()));
        }
        HashMap filters = new HashMap();
        filters.put(filter.getFilterViewName(), filter);
        FilterViewState fvs = new FilterViewState(filters);
        this.state = new FilterTableViewState(fvs, null);
    }

    public FilterTableViewState getState() {
        return this.state;
    }

    public String getViewTitle() {
        return this.viewTitle;
    }
}
