package net.talvomex.rssp.web.analysis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.TargetDNSFilter;
import net.talvomex.rssp.entity.TargetNetBIOSFilter;
import net.talvomex.rssp.entity.VulnFilter;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.web.actions.AnalysisAction;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;

import org.apache.log4j.Logger;

/**
 * Static helpers that build analysis filters from values sent by web requests.
 */
public class FilterUtils
{
    private static final Logger logCategory = Logger.getLogger(FilterUtils.class.getName());

    /**
     * Create a DNS filter for the given host name.
     *
     * @param value The host name
     * @return The DNS filter.
     */
    public static Filter createDnsFilter(String value)
        throws ParseException {

        // Target filters take a list of hosts, so a single stub host carries just the one name.
        ArrayList dnsName = new ArrayList();
        Host stubHost = new Host();
        stubHost.setDnsName(value);
        dnsName.add(stubHost);

        Map<String, ObservanceColumn> allColumns = AnalysisAction.getObservanceColumnsMap();
        TargetDNSFilter targetDNSFilter = new TargetDNSFilter(allColumns, dnsName, true);

        return targetDNSFilter;
    }

    /**
     * Create a NetBios filter for the given host name.
     *
     * @param value The host name
     * @return The NetBios filter.
     */
    public static Filter createNetBiosFilter(String value) throws ParseException
    {

        ArrayList netBiosName = new ArrayList();
        Host stubHost = new Host();
        stubHost.setNetBiosName(value);
        netBiosName.add(stubHost);

        Map<String, ObservanceColumn> allColumns = AnalysisAction.getObservanceColumnsMap();
        TargetNetBIOSFilter targetNetBIOSFilter =
            new TargetNetBIOSFilter(allColumns, netBiosName, true);

        return targetNetBIOSFilter;
    }

    /**
     * Create or update the date filter of the view's filter collection, without a time zone.
     *
     * @param persistenceView The view whose filters are used
     * @param value The date string that will be parsed to create the date
     * @param startDate
     * @return Date filter.
     * @throws ParseException
     */
    public static Filter createDateFilter(PersistenceView persistenceView, String value,
        boolean startDate) throws ParseException
    {

        FilterCollection filterCollection = persistenceView.getFilters();
        return createDateFilter(filterCollection, value, startDate, null);
    }

    /**
     * Create or update date filter given the user's possible TimeZone. The UI displays the
     * dates in the user's timezone, but the dates come back from the server in GMT. We use
     * the TimeZone object to know how we should use the date string input value to create
     * the date.
     *
     * @param filterCollection
     * @param value The date string that will be parsed to create the date
     * @param startDate
     * @param timeZone The user's timezone if present
     * @return Date filter.
     * @throws ParseException
     */
    public static Filter createDateFilter(FilterCollection filterCollection,
        String value, boolean startDate, TimeZone timeZone) throws ParseException {

        // Append the time zone name to the value so the parser picks it up
        if (timeZone != null && value != null && !value.equals("") && value.indexOf("'") < 0) {
            SimpleDateFormat sdfNoTZ = new SimpleDateFormat(ResourceManager.getInstance().getWeb().getString("analysis.dateformat.notz"));
            sdfNoTZ.setTimeZone(timeZone);
            value = value + "," + timeZone.getDisplayName(timeZone.inDaylightTime(sdfNoTZ.parse(value)),
                TimeZone.LONG);
        }

        ResourceBundle webBundle =  ResourceManager.getInstance().getWeb();
        String dateFormat = webBundle.getString("analysis.dateformat");
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        // We're using the SimpleDateFormat object to parse the string value that came
        // out of a UI date panel, and create a date from it.  Other code assumes that
        // the date will be set as it starts with 0 hours, mins, secs.
        logCategory.debug("createDateFilter() with dateformat="+dateFormat+" for value="+value);
        // Time fields are zeroed so a date-only pattern yields midnight in the given zone instead
        // of the current time of day.
        Calendar cal = timeZone != null ? new GregorianCalendar(timeZone) : new GregorianCalendar();
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
            0, 0, 0);
        sdf.setCalendar(cal);

        // SimpleDateFormat object has defined its own calendar above so we should act like it
        // owns the date calculations and not override them:
        Date date = sdf.parse(value);
        ObservanceColumn column =
            AnalysisAction.getObservanceColumnsMap().get("Time");
        // The "Time" filter is updated in place, so the collection passed in changes.
        Filter filter = filterCollection.getFilter(column);

        List<FilterData> dataList = filter.getFilterData();

        GMTTimestamp timestamp = new GMTTimestamp(date.getTime());
        AnalysisDimensionInfo adi = new AnalysisDimensionInfo(timestamp);

        // The first date sets a one-sided bound: a start date gives ">=", an end date gives "<".
        if (dataList.size() == 0) {
            ArrayList adiList = new ArrayList();
            adiList.add(adi);

            FilterData filterData =  null;
            if (startDate) {
                filterData = new FilterData(">=", adiList);
            } else {
                filterData = new FilterData("<", adiList);
            }

            dataList.add(filterData);
            filter.setFilterData(dataList);

        } else if (dataList.size() == 1) {

            FilterData filterData = dataList.get(0);
            // A one-sided bound with two or more values is cleared first so stale bounds are dropped.
            if (filterData.getDataList().size() >= 2 && !"BETWEEN".equals(filterData.getOperation())) {
                filterData.getDataList().clear();
            }

            String operation = filterData.getOperation();
            if (operation.equals(">=")) {
                if (startDate) {
                    filterData.getDataList().clear();
                } else {
                    filterData.setOperation("BETWEEN");
                }
                filterData.getDataList().add(adi);
            } else if (operation.equals("<")) {
                if (startDate) {
                    filterData.setOperation("BETWEEN");
                } else {
                    filterData.getDataList().clear();
                }
                filterData.getDataList().add(adi);
            } else if (operation.equals("BETWEEN")) {
                // Position 0 holds the start and position 1 the end; when both are present the
                // matching bound is replaced in place.
                int index = startDate ? 0 : 1;
                if (filterData.getDataList().size() >= 2) {
                    filterData.getDataList().set(index, adi);
                } else {
                    filterData.getDataList().add(index, adi);
                }
            }
        } else {
            // More than one FilterData is not handled; the caller gets null and the filter is left
            // as is.
            return null;
        }


        return filter;
    }

    /**
     * Return the vulnerability filter that's to be used in the analysis selection process.
     * It maps our conception of vulnerable state onto the vuln_status values in the db.
     *
     * @return The Filter
     */
    public static Filter createVulnFilterForUrl(String type)
    {
        logCategory.debug("createVulnFilterForUrl("+type+")");

        Filter vulnFilter = null;
        try
        {
            String[] vulnStatusStrings = WebManagerSingletonAccessor.getInstance().
                getAnalysisManager().getVulnStatusStringsForCodes("4,8,15");

            Map<String, ObservanceColumn> allColumns = AnalysisAction.getObservanceColumnsMap();
            if (type.indexOf("Other") >= 0)
            {
                vulnFilter = new VulnFilter(allColumns, vulnStatusStrings, false);
                logCategory.debug("set analysis vuln filter; OTHER events");
            }
            else
            {
                if (type.indexOf("Successful") >= 0)
                {
                    vulnFilter = new VulnFilter(allColumns, vulnStatusStrings, true);
                    logCategory.debug("set analysis vuln filter; VULNERABLE");
                }
                else
                {
                    logCategory.debug("vuln filter; *** NO MATCH ***");
                }
            }
        }
        catch (Throwable t)
        {
            vulnFilter = null;
        }
        return vulnFilter;
    }

    /**
     * Create a severity filter for the given type.
     *
     * @return The Filter
     */
    public static Filter createSeverityFilterForUrl(String type)
    {
        logCategory.debug("createSeverityFilterForUrl("+type+")");

        Filter severityFilter = null;
        AnalysisDimensionInfo adi = null;
        try
        {
            if (type.indexOf("High") >= 0)
            {
                adi = new AnalysisDimensionInfo(1);
                logCategory.debug("set analysis severity filter; HIGH");
            }
            else if (type.indexOf("Medium") >= 0)
            {
                adi = new AnalysisDimensionInfo(2);
                logCategory.debug("set analysis severity filter; MEDIUM");
            }
            else if (type.indexOf("Low") >= 0)
            {
                adi = new AnalysisDimensionInfo(3);
                logCategory.debug("set analysis severity filter; LOW");
            }
            else
            {
                logCategory.debug("set analysis severity filter; *** NO MATCH ***");
                return null;
            }
            ArrayList filterDataList = new ArrayList(1);
            filterDataList.add(adi);
            FilterData fd = new FilterData("IN", filterDataList);

            ArrayList dataList = new ArrayList(1);
            dataList.add(fd);
            severityFilter =
                new Filter(AnalysisAction.getObservanceColumnsMap().get("Severity"));
            severityFilter.setFilterData(dataList);
        }
        catch (Throwable t)
        {
            severityFilter = null;
        }
        return severityFilter;
    }

}
