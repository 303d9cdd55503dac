package net.talvomex.rssp.web.analysis;

import java.io.Serializable;
import java.text.ParseException;
import java.util.TimeZone;

import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * The analysis view a web console user looks at, kept in the session: the persistence view
 * (columns, filters, mode) with the name of the view it was loaded from, the name shown before,
 * the user's time zone and the date range of its Time filter.
 */
public class WebPersistenceView implements Serializable {
    private static Logger logCategory = Logger.getLogger(WebPersistenceView.class);

    private PersistenceView persistenceView;
    private String viewName;
    private String previousViewName;
    private String timeZone;
    private String startDate;
    private String endDate;

    public WebPersistenceView(PersistenceView persistenceView, String viewName) {
        this.persistenceView = persistenceView;
        this.viewName = viewName;
        this.previousViewName = viewName;
    }

    public PersistenceView getPersistenceView() {
        return persistenceView;
    }

    public void setPersistenceView(PersistenceView persistenceView) {
        this.persistenceView = persistenceView;
    }

    public String getViewName() {
        return viewName;
    }

    /**
     * The name of the view shown before the last change.
     */
    public String getPreviousViewName() {
        return previousViewName;
    }

    /**
     * Shows another view in place of this one.
     */
    public void change(PersistenceView persistenceView, String viewName) {
        this.previousViewName = this.viewName;
        this.persistenceView = persistenceView;
        this.viewName = viewName;
    }

    /**
     * @return the description of the view, "" when it has none
     */
    public String getViewDescription() {
        String description = persistenceView.getDescription();
        return description == null ? "" : description;
    }

    /**
     * @param analysisMode the analysis mode code (PersistenceView.SOURCE_ANALYSIS ...) as text
     */
    public void setAnalysisMode(String analysisMode) {
        persistenceView.setAnalysisModeType(Integer.parseInt(analysisMode.trim()));
    }

    /**
     * @param timeZone the id of the user's time zone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * @return the user's time zone; the server's when none is set
     */
    public TimeZone getTimeZoneObject() {
        return StringUtil.isNullOrEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    /**
     * Sets the start of the date range (in the web date format, in the given zone) and the
     * matching bound of the view's Time filter.
     */
    public void setStartDate(String startDate, TimeZone timeZone) {
        this.startDate = startDate;
        setDateBound(startDate, true, timeZone);
    }

    /**
     * Sets the end of the date range; null leaves the range open.
     */
    public void setEndDate(String endDate, TimeZone timeZone) {
        this.endDate = endDate;
        setDateBound(endDate, false, timeZone);
    }

    private void setDateBound(String date, boolean start, TimeZone timeZone) {
        if (StringUtil.isNullOrEmpty(date)) {
            return;
        }
        try {
            FilterUtils.createDateFilter(persistenceView.getFilters(), date, start, timeZone);
        } catch (ParseException e) {
            logCategory.error("Invalid " + (start ? "start" : "end") + " date " + date, e);
        }
    }

    public String toString() {
        return "WebPersistenceView[view=" + viewName + ", previous view=" + previousViewName
            + ", start=" + startDate + ", end=" + endDate + ", time zone=" + timeZone + "]";
    }
}
