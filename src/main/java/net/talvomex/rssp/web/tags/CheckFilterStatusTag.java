/*
 * Works out, for four filters of the session's persistence view, whether each is in advanced form,
 * and records the answers in a FilterPanelStatus kept in the session under "filterState". The tag
 * renders no body. All the work runs in doEndTag: it reads the "webPersistenceView" session
 * attribute, looks up the Source IP, Target IP, Tag Name and Object Name filters, registers their
 * names, sets one flag per filter, and stores the status back in the session. The two IP filters
 * are tested with one strategy, and the tag and object filters with another.
 */
package net.talvomex.rssp.web.tags;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.console.analysis.DefaultFilterAspectAdvancedFilterStrategy;
import net.talvomex.rssp.entity.AdvancedFilterStrategy;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.SiteFilterStrategy;
import net.talvomex.rssp.web.analysis.WebPersistenceView;
import net.talvomex.rssp.web.beans.FilterPanelStatus;

public class CheckFilterStatusTag extends TagSupport {

    public CheckFilterStatusTag() {
        super();
    }

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {

        HttpSession session = pageContext.getSession();
        // A WebPersistenceView must already be in the session. There is no null check, so if the
        // attribute is absent the next line throws.
        WebPersistenceView webView = (WebPersistenceView) session.getAttribute("webPersistenceView");

        PersistenceView persistenceView = webView.getPersistenceView();
        Filter sourceIPFilter = persistenceView.getFilter("Source IP");
        Filter targetIPFilter = persistenceView.getFilter("Target IP");
        Filter tagNameFilter = persistenceView.getFilter("Tag Name");
        Filter objectNameFilter = persistenceView.getFilter("Object Name");

        FilterPanelStatus filterState = (FilterPanelStatus) session.getAttribute("filterState");

        // The first request in a session creates a new status. Later requests update the stored
        // one, and it is stored again at the end.
        if (filterState == null) {
            filterState = new FilterPanelStatus();
        }

        //Set up the filterStateMap
        filterState.initAdvancedFilterNameMap(sourceIPFilter.getName(), targetIPFilter.getName(), tagNameFilter.getName(), objectNameFilter.getName());

        // Every flag is set explicitly, true or false, so a value from an earlier request never
        // survives into this one.
        if (isAdvancedIP(sourceIPFilter)) {
            filterState.setAdvancedSourceIP(true);
        } else {
            filterState.setAdvancedSourceIP(false);
        }

        if (isAdvancedIP(targetIPFilter)) {
            filterState.setAdvancedTargetIP(true);
        } else {
            filterState.setAdvancedTargetIP(false);
        }

        if (isAdvanced(tagNameFilter)) {
            filterState.setAdvancedTagName(true);
        } else {
            filterState.setAdvancedTagName(false);
        }

        if (isAdvanced(objectNameFilter)) {
            filterState.setAdvancedObjectName(true);
        } else {
            filterState.setAdvancedObjectName(false);
        }

        session.setAttribute("filterState", filterState);

        return EVAL_PAGE;
    }

    /**
     * IP filters are judged by the default-filter-aspect strategy. A new strategy instance is
     * built on each call.
     */
    private boolean isAdvancedIP(Filter ipFilter) {

        AdvancedFilterStrategy advancedFilterStrategy = new DefaultFilterAspectAdvancedFilterStrategy();
        return ipFilter.isAdvanced(advancedFilterStrategy);

    }

    /**
     * Tag-name and object-name filters are judged by the site strategy instead.
     */
    private boolean isAdvanced(Filter filter) {

        AdvancedFilterStrategy advancedFilterStrategy = new SiteFilterStrategy();
        return filter.isAdvanced(advancedFilterStrategy);

    }
}
