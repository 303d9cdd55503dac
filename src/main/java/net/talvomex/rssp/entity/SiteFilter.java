/*
 * Holds one site filter, meaning its id, type, name, description, creator and date range, plus a
 * FilterCollection of per-column conditions, and offers typed accessors that read and rewrite
 * those conditions. Every column lookup goes through getAllColumnsMap, which keys the column list
 * given to the constructor by database name, so strings such as "Source IP" or "Time" must match a
 * column's database name. The IP range accessors use slot 0 for the start and slot 1 for the end
 * of the first FilterData of an IP column, while the LIKE and IN helpers rewrite text-valued
 * columns. Observance type and vulnerability status values are resolved against the static
 * dimensionMap, which setMap must fill first and which every instance shares.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.CollectionUtil;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.util.IPUtils;
import net.talvomex.util.IpConversion;

public class SiteFilter implements Serializable, Cloneable {
    static final long serialVersionUID = -7381495379238072154L;
    /**
     * Values for filterType, tested by isException, isIncident and isAttackPattern; a new filter
     * starts as TYPE_EXCEPTION.
     */
    public static final int TYPE_EXCEPTION = 1;
    public static final int TYPE_INCIDENT = 2;
    public static final int TYPE_ATTACK_PATTERN = 3;
    /**
     * Indexes into the parameter list of an IP column's first FilterData: START is slot 0 and END
     * is slot 1 of a BETWEEN range.
     */
    private static final int START = 0;
    private static final int END = 1;
    private int filterType = TYPE_EXCEPTION;
    /**
     * Stays -1 until setId or the id-taking constructor sets it; clone copies it.
     */
    private int siteFilterId = -1;
    /**
     * Derived copies of the timestamps, rebuilt on each getStartCalendar or getEndCalendar call
     * rather than kept in step by the setters.
     */
    private Calendar startCalendar = null;
    private Calendar endCalendar = null;
    private Timestamp startTimestamp = null;
    private Timestamp endTimestamp = null;
    private String siteFilterName;
    private String siteFilterDesc;
    private boolean fusionIgnore = false;
    public static final String CREATED_BY_SITE_PROTECTOR = "RSSP";
    public static final String CREATED_BY_FUSION = "FUSION";
    public static final String CREATED_BY_TICKETING = "Ticketing";
    private String createdBy;
    private String sourceCIDR;
    private String targetCIDR;
    String vulnStatusInCSV = null;
    int objectid = 99;
    /**
     * 99 is the value setObservanceType treats as "no observance type" and clears the column
     * filter for; getObservanceType also returns 99 when no dimension entry matches.
     */
    int observanceType = 99;
    /**
     * Static and shared by all instances: holds the "Observance Type" list and the "Vulnerability
     * Status" TreeMap used to resolve ids to AnalysisDimensionInfo entries.
     */
    private static HashMap dimensionMap = new HashMap();
    private FilterCollection filterCollection = new FilterCollection();
    private List<ObservanceColumn> allColumns;

    /**
     * Leaves name and description null, so toString gives "<no name>" until a name is set.
     */
    public SiteFilter(int siteFilterId, List<ObservanceColumn> allColumns) {
        this.siteFilterId = siteFilterId;
        this.allColumns = allColumns;
    }

    public SiteFilter(List<ObservanceColumn> allColumns) {
        this.allColumns = allColumns;
        siteFilterId = -1;
        siteFilterName = "";
        siteFilterDesc = "";
    }

    /**
     * Takes over an existing collection and fills the start and end timestamps from its "Time"
     * condition; the other constructors leave both dates null.
     */
    public SiteFilter(FilterCollection fc, List<ObservanceColumn> allColumns) {
        this(allColumns);

        filterCollection = fc;

        extractDatesFromFilterCollection();
    }

    public String toString() {
        return siteFilterName == null ? "<no name>"
                : siteFilterName + " - " + (siteFilterDesc == null ? "<no desc>"
                        : siteFilterDesc);
    }

    public void setFilterCollection(FilterCollection fc) {
        filterCollection = fc;
    }

    /**
     * Reads only the first FilterData of the "Time" column and picks slots by its operation: ">"
     * or ">=" sets the start from value 0, "<" sets the end, "BETWEEN" sets start from value 0 and
     * end from value 1, and "IN" sets the start. Any other operation, such as "<=", leaves both
     * timestamps null. A missing filter or an empty data list also returns early.
     */
    private void extractDatesFromFilterCollection() {
        ObservanceColumn column = getAllColumnsMap().get(
                "Time");

        Filter dateFilter = filterCollection.getFilter(column);
        if (dateFilter == null)
            return;

        List<FilterData> fdList = dateFilter.getFilterData();
        if (fdList.size() <= 0)
            return;
        // only the first filter data is used
        FilterData fd = fdList.get(0);
        // The values come from the filter itself rather than from fd, and each is cast to
        // GMTTimestamp, so the "Time" filter must hold that type.
        Object[] values = dateFilter.getValues();

        if (fd.getOperation().equals(">") || fd.getOperation().equals(">="))
            startTimestamp = (GMTTimestamp) values[0];
        else if (fd.getOperation().equals("<"))
            endTimestamp = (GMTTimestamp) values[0];
        else if (fd.getOperation().equals("BETWEEN")) {
            startTimestamp = (GMTTimestamp) values[0];
            endTimestamp = (GMTTimestamp) values[1];
        } else if (fd.getOperation().equals("IN")) {
            startTimestamp = (GMTTimestamp) values[0];
        }
    }

    public int getId() {
        return siteFilterId;
    }

    public Timestamp getSiteFilterStartDate() {
        return startTimestamp;
    }

    public Timestamp getSiteFilterEndDate() {
        return endTimestamp;
    }

    public String getSiteFilterName() {
        return siteFilterName;
    }

    public String getSiteFilterDesc() {
        return siteFilterDesc;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;

    }

    public int getFilterType() {
        return filterType;
    }

    public void setFusionIgnore(boolean fIgnore) {
        this.fusionIgnore = fIgnore;
    }

    public boolean getFusionIgnore() {
        return fusionIgnore;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public boolean isCreatedByFusion() {
        return CREATED_BY_FUSION.equals(this.createdBy);
    }

    public boolean isCreatedByTicketing() {
        return CREATED_BY_TICKETING.equals(this.createdBy);
    }

    public boolean isAttackPattern() {
        return getFilterType() == TYPE_ATTACK_PATTERN;
    }

    public boolean isException() {
        return getFilterType() == TYPE_EXCEPTION;
    }

    public boolean isIncident() {
        return getFilterType() == TYPE_INCIDENT;
    }

    public void setId(int id) {
        siteFilterId = id;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * The Date is cast to Timestamp, so callers must pass a Timestamp; a plain java.util.Date
     * throws ClassCastException.
     */
    public void setSiteFilterStartDate(Date date) {
        startTimestamp = (Timestamp) date;
    }

    public void setSiteFilterEndDate(Date date) {
        endTimestamp = (Timestamp) date;
    }

    public void setSiteFilterName(String name) {
        siteFilterName = name;
    }

    public FilterCollection getFilterCollection() {
        return filterCollection;
    }

    public String getSourceCIDR() {
        return sourceCIDR;
    }

    public void setSourceCIDR(String sourceCIDR) {
        this.sourceCIDR = sourceCIDR;
    }

    public String getTargetCIDR() {
        return targetCIDR;
    }

    public void setTargetCIDR(String targetCIDR) {
        this.targetCIDR = targetCIDR;
    }

    /**
     * A new SiteFilterStrategy is built on each call, so the answer reflects the collection's
     * current contents.
     */
    public boolean isAdvanced() {
        return filterCollection.isAdvanced(new SiteFilterStrategy());
    }

    /**
     * Null is stored as "", so the description getter returns empty text rather than null after
     * this setter.
     */
    public void setSiteFilterDesc(String desc) {
        if (desc == null)
            desc = "";
        siteFilterDesc = desc;
    }

    /**
     * Returns the text form of the IP held at slot startOrEnd of the column's first FilterData, or
     * null if that slot is not an Inet4Address or Inet6Address. When the list has only the start,
     * asking for END falls back to slot 0, so a one-address filter reports the same address as
     * both start and end. An empty FilterData list gives null.
     */
    private String getIpAddressFromFilter(String sourceOrTarget, int startOrEnd) {
        ObservanceColumn column = getAllColumnsMap().get(
                sourceOrTarget);
        List<FilterData> filterDataList = filterCollection.getFilter(column)
                .getFilterData();
        FilterData ipafd = null;
        AnalysisDimensionInfo adi = null;
        List params = null;
        try {
            ipafd = filterDataList.get(0);
            params = ipafd.getDataList();
            adi = (AnalysisDimensionInfo) params.get(startOrEnd);
        } catch (IndexOutOfBoundsException ioob) {
            if (params != null)
                adi = (AnalysisDimensionInfo) params.get(0);
            if (adi == null)
                return null;
        }

        if (adi.getValue() instanceof Inet4Address) {
            return ((Inet4Address) adi.getValue()).getHostAddress();
        } else if (adi.getValue() instanceof Inet6Address) {
            return ((Inet6Address) adi.getValue()).getHostAddress();
        }
        return null;
    }

    public String getSourceStartIp() {
        return getIpAddressFromFilter("Source IP", START);
    }

    public String getSourceEndIp() {
        return getIpAddressFromFilter("Source IP", END);
    }

    public String getTargetStartIp() {
        return getIpAddressFromFilter("Target IP", START);
    }

    public String getTargetEndIp() {
        return getIpAddressFromFilter("Target IP", END);
    }

    public String getTagNameLikeValue() {
        return getFilterLIKEValue("Tag Name");
    }

    public String getTargetObjectNameLikeValue() {
        return getFilterLIKEValue("Object Name");
    }

    /**
     * Returns the first value of the first LIKE or IN entry, with a trailing "*" turned into the
     * SQL wildcard "%"; for example a stored "web*" comes back as "web%". Returns null when no
     * entry has either operation or when the matching entry has no values. It undoes the "%" to
     * "*" swap done by setFilterLIKEValue for a trailing wildcard only.
     */
    public String getFilterLIKEValue(String filterName) {
        ObservanceColumn column = getAllColumnsMap().get(
                filterName);

        List<FilterData> filterDataList = filterCollection.getFilter(column)
                .getFilterData();
        FilterData ipafd = null;
        AnalysisDimensionInfo adi = null;
        List params = null;
        String values = null;

        try {
            for (int j = 0; j < filterDataList.size(); j++) {
                ipafd = filterDataList.get(j);
                if (ipafd.getOperation().equals("LIKE")
                        || ipafd.getOperation().equals("IN")) {
                    params = ipafd.getDataList();
                    adi = (AnalysisDimensionInfo) params.get(0);
                    values = adi.toString();
                    if (values.endsWith("*")) {
                        values = values.substring(0, values.length() - 1) + "%";
                    }
                    return values;
                }
            }
        } catch (IndexOutOfBoundsException ioob) {
            return null;
        }
        return values;
    }

    /**
     * Null unless the stored address passes IPUtils.isValid; the numeric form comes from
     * IpConversion.toIpNbr and is what simpleUpdateCompare compares.
     */
    private BigDecimal getIpAddressAsIntFromFilter(String sourceOrTarget,
            int startOrEnd) {

		String ipAddressString = getIpAddressFromFilter(sourceOrTarget,startOrEnd);
		if (ipAddressString != null && IPUtils.isValid(ipAddressString)) {				
			return new BigDecimal(IpConversion.toIpNbr(ipAddressString));
		}
		return null;					
    }

    public BigDecimal getBeginSrcAddressInt() {
        return getIpAddressAsIntFromFilter("Source IP", START);
    }

    public BigDecimal getEndSrcAddressInt() {
        return getIpAddressAsIntFromFilter("Source IP", END);
    }

    public BigDecimal getBeginDestAddressInt() {

        return getIpAddressAsIntFromFilter("Target IP", START);
    }

    public BigDecimal getEndDestAddressInt() {
        return getIpAddressAsIntFromFilter("Target IP", END);
    }

    /**
     * Looks only at the first FilterData of the column: an operation other than LIKE or IN gives
     * null, a null first value gives "", and an empty list gives null. Otherwise the value's text
     * is passed through wrapSpacesInString, so "my tag" comes back as "\"my tag\"".
     */
    public String getDisplayName(String filterName) {
        AnalysisDimensionInfo adi = null;

        String value = null;
        try {
            ObservanceColumn column = getAllColumnsMap()
                    .get(filterName);
            List<FilterData> filterDataList = filterCollection.getFilter(column)
                    .getFilterData();
            FilterData spfd = filterDataList.get(0);

            if (spfd.getOperation().equals("LIKE")
                    || spfd.getOperation().equals("IN")) {
                List params = spfd.getDataList();
                adi = (AnalysisDimensionInfo) params.get(0);

            } else {
                return value;
            }
            if (adi == null)
                return "";
            value = adi.getValue().toString();
            return wrapSpacesInString(value);
        } catch (IndexOutOfBoundsException ioob) {

            return null;
        }

    }

    /**
     * Quotes a string only when it contains a space and no double quote yet; null, space-free or
     * already quoted text is returned as is, so calling it twice adds no second pair of quotes.
     */
    public static String wrapSpacesInString(String str) {

        if (str == null || str.indexOf(' ') == -1 || str.indexOf("\"") != -1) {
            return str;
        } else {
            return '"' + str + '"';
        }
    }

    /*
     * @param ipAddressNbr numeric version of an IPv4 address
     * @param ipv6Sttring String form of an IPv6 address
     */
    private void setIpAddressInFilter(String sourceOrTarget, int startOrEnd,
            BigDecimal ipAddressNbr, String ipv6Sttring) {

        // The IPv6 string is tried first because IPv6 callers pass a null number; when it is not
        // valid IPv6 text, the IPv4 number is converted instead.
        ObservanceColumn column = getAllColumnsMap().get(
                sourceOrTarget);
        List<FilterData> filterDataList = filterCollection.getFilter(column)
                .getFilterData();
        FilterData ipafd = null;

        AnalysisDimensionInfo adi;
        try {
			// In IPv6 case ipAddressNbr would be null, hence check the String
        	// value of the IP first
        	if(IPUtils.isValidIPv6Format(ipv6Sttring)){
        	  adi = new AnalysisDimensionInfo(IpConversion.toInetAddress(ipv6Sttring));
        	}else{
        	  adi = new AnalysisDimensionInfo(IpConversion.toInetAddress(ipAddressNbr));
        	}
        } catch (UnknownHostException uhe) {
            return;
        }
        // With no existing entry a new BETWEEN entry is made with this address as its only value,
        // so it sits in slot 0 whether START or END was requested.
        if (filterDataList.size() < 1) {
            List params = new ArrayList();
            params.add(adi);
            ipafd = new FilterData("BETWEEN", params);
            filterDataList.add(ipafd);
        } else {
            // The first entry is forced to BETWEEN whatever it held before, so a prior IN or LIKE
            // condition on this column is turned into a range.
            ipafd = filterDataList.get(0);
            ipafd.setOperation("BETWEEN");

            List params = ipafd.getDataList();

            // With only a start present, an END address is appended so it lands in slot 1; in
            // every other case the requested slot is overwritten.
            if (params.size() < 2 && startOrEnd == END) {
                params.add(adi);
            } else {
                params.set(startOrEnd, adi);
            }

        }

    }

    public void setBeginSrcAddressInt(BigDecimal ipAddressNbr) {
        setIpAddressInFilter("Source IP", START, ipAddressNbr, null);
    }

    /*
     * @param beginSourceIp String form of IP address
     */
    public void setBeginSourceIp(String beginSourceIp) {
        BigDecimal bigDecimalIp = null;
        if (!beginSourceIp.trim().equals("")) {
            bigDecimalIp = new BigDecimal(IpConversion.toIpNbr(beginSourceIp));
        }
        setBeginSrcAddressInt(bigDecimalIp);
    }

    /*
     * @param endSourceIp String form of IP address
     */
    public void setEndSourceIp(String endSourceIp) {
        BigDecimal bigDecimalIp = null;
        if (!endSourceIp.trim().equals("")) {
            bigDecimalIp = new BigDecimal(IpConversion.toIpNbr(endSourceIp));
        }
        setEndSrcAddressInt(bigDecimalIp);
    }

    /*
     * @param beginTargetIp String form of IP address
     */
    public void setBeginTargetIp(String beginTargetIp) {
        BigDecimal bigDecimalIp = null;
        if (!beginTargetIp.trim().equals("")) {
            bigDecimalIp = new BigDecimal(IpConversion.toIpNbr(beginTargetIp));
        }
        setBeginDestAddressInt(bigDecimalIp);
    }

    /*
     * @param endTargetIp String form of IP address
     */
    public void setEndTargetIp(String endTargetIp) {
        BigDecimal bigDecimalIp = null;
        if (!endTargetIp.trim().equals("")) {
            bigDecimalIp = new BigDecimal(IpConversion.toIpNbr(endTargetIp));
        }
        setEndDestAddressInt(bigDecimalIp);
    }
    
    /*
     * @param beginSourceIPv6 String form of IPv6 address
     */
    public void setBeginSourceIPv6(String beginSourceIPv6) {
    	setIpAddressInFilter("Source IP", START, null, beginSourceIPv6);
    }
    
    /*
     * @param endSourceIPv6 String form of IPv6 address
     */
    public void setEndSourceIPv6(String endSourceIPv6) {
    	setIpAddressInFilter("Source IP", END, null, endSourceIPv6);
    }

    /*
     * @param beginTargetIPv6 String form of IPv6 address
     */
    public void setBeginTargetIPv6(String beginTargetIPv6) {
    	setIpAddressInFilter("Target IP", START, null, beginTargetIPv6);
    }
    

    /*
     * @param endTargetIPv6 String form of IPv6 address
     */
    public void setEndTargetIPv6(String endTargetIPv6) {
    	setIpAddressInFilter("Target IP", END, null, endTargetIPv6);
    }
    
    public void setEndSrcAddressInt(BigDecimal ipAddressNbr) {
        setIpAddressInFilter("Source IP", END, ipAddressNbr, null);
    }

    public void setBeginDestAddressInt(BigDecimal ipAddressNbr) {
        setIpAddressInFilter("Target IP", START, ipAddressNbr, null);
    }

    public void setEndDestAddressInt(BigDecimal ipAddressNbr) {
        setIpAddressInFilter("Target IP", END, ipAddressNbr, null);
    }

    public void setTagNameInValues(String valuesCSV) {

        setFilterINValues(valuesCSV, "Tag Name");

    }

    public void setTagNameLikeValue(String tagName) {

        setFilterLIKEValue(tagName, "Tag Name");
    }

    /**
     * The id is kept in the field first, so getObservanceTypeIdOnly returns it even when the
     * column filter is cleared. For 99 or any negative id the column filter is cleared.
     */
    public void setObservanceType(int type) {
        observanceType = type;
        ObservanceColumn column = getAllColumnsMap().get(
                "Observance Type");
        if (observanceType == 99 || observanceType < 0) {

            (filterCollection.getFilter(column)).clear();
        } else {
            List<FilterData> filterDataList = filterCollection.getFilter(column)
                    .getFilterData();
            List params = null;
            FilterData ipafd = null;
            // The temporary entry is built only to get its id, which is then used as an index into
            // the shared "Observance Type" list; dimensionMap must already hold that list, and the
            // id must be a valid index.
            AnalysisDimensionInfo adi = new AnalysisDimensionInfo(
                    observanceType, "temporary");
            int id = adi.getId();
            ArrayList values = (ArrayList) dimensionMap.get("Observance Type");
            adi = (AnalysisDimensionInfo) values.get(id);
            if (filterDataList.size() < 1) {
                params = new ArrayList(1);
                params.add(adi);
                ipafd = new FilterData("IN", params);
                filterDataList.add(ipafd);
            } else {
                // An existing first entry keeps its operation and gets its values replaced by the
                // single dimension entry.
                ipafd = filterDataList.get(0);
                params = ipafd.getDataList();
                params.clear();
                params.add(adi);
            }

        }

    }

    public void setTargetObjectNameLikeValue(String objectName) {

        setFilterLIKEValue(objectName, "Object Name");
    }

    /**
     * Null input leaves the filter as is. The CSV is split by populateParamsFromCSV, so
     * "Vulnerability Status" tokens must be integer keys of the shared TreeMap.
     */
    public void setFilterINValues(String valuesCSV, String filterName) {

        if (valuesCSV == null) {
            return;
        }
        ObservanceColumn column = getAllColumnsMap().get(
                filterName);

        List<FilterData> filterDataList = filterCollection.getFilter(column)
                .getFilterData();
        FilterData ipafd = null;
        List params = null;
        boolean filterINExists = false;
        if (filterDataList.size() > 1) {
            for (int i = 0; i < filterDataList.size(); i++) {
                ipafd = filterDataList.get(i);
                if (ipafd.getOperation().equals("IN")) {
                    params = ipafd.getDataList();
                    params = populateParamsFromCSV(valuesCSV, filterName);
                    filterINExists = true;
                }
            }
        }

        // When no IN entry is found, including whenever the list has zero or one entries, a new IN
        // entry is appended, so later calls can add further IN entries next to a lone existing
        // one.
        if (!filterINExists) {
            params = populateParamsFromCSV(valuesCSV, filterName);
            ipafd = new FilterData("IN", params);
            filterDataList.add(ipafd);
        }
    }

    /**
     * Null or empty input clears the column filter. Otherwise "%" becomes "*" and every double
     * quote is removed, so "\"ab%\"" is stored as ab*.
     */
    public void setFilterLIKEValue(String value, String filterName) {

        ObservanceColumn column = getAllColumnsMap().get(
                filterName);
        if (value != null && !value.equals("")) {
            List<FilterData> filterDataList = filterCollection.getFilter(column)
                    .getFilterData();
            FilterData ipafd = null;
            List params = null;

            boolean filterLIKEExists = false;

            value = value.replace('%', '*');
            value = value.replaceAll("\\\"", "");

            AnalysisDimensionInfo adi = new AnalysisDimensionInfo(value);
            // Each LIKE entry, and an IN entry reached before any entry was replaced, gets its
            // values replaced by the new single value; its operation is kept. A list whose entries
            // are all other operations is left unchanged, and only an empty list gets a new LIKE
            // entry.
            if (filterDataList.size() >= 1) {
                for (int i = 0; i < filterDataList.size(); i++) {
                    ipafd = filterDataList.get(i);
                    if (ipafd.getOperation().equals("LIKE")
                            || (ipafd.getOperation().equals("IN") && !filterLIKEExists)) {
                        params = ipafd.getDataList();
                        params.clear();
                        params.add(adi);
                        filterLIKEExists = true;
                    }
                }
            } else {
                if (!filterLIKEExists) {
                    params = new ArrayList(1);
                    params.add(adi);
                    ipafd = new FilterData("LIKE", params);
                    filterDataList.add(ipafd);
                }
            }
        } else {
            (filterCollection.getFilter(column)).clear();
        }
    }

    public int getObservanceTypeIdOnly() {
        return observanceType;
    }

    public void setObservanceTypeIdOnly(int value) {
        observanceType = value;

    }

    /**
     * Reads the first value of the first FilterData. An entry with id -1 is matched by text
     * against the shared "Observance Type" list and returns that entry's id, or 99 if none
     * matches. A missing entry or value falls back to the stored observanceType field.
     */
    public int getObservanceType() {

        ObservanceColumn column = getAllColumnsMap().get(
                "Observance Type");
        List<FilterData> filterDataList = filterCollection.getFilter(column)
                .getFilterData();
        AnalysisDimensionInfo adi = null;

        try {
            FilterData spfd = filterDataList.get(0);

            List params = spfd.getDataList();
            adi = (AnalysisDimensionInfo) params.get(0);
            if (adi.getId() == -1) {
                ArrayList values = (ArrayList) dimensionMap
                        .get("Observance Type");

                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).toString().equals(adi.getValue())) {
                        return ((AnalysisDimensionInfo) values.get(i)).getId();
                    }
                }

            } else {
                return adi.getId();
            }
        } catch (IndexOutOfBoundsException ioob) {
            return getObservanceTypeIdOnly();
        }
        return 99;

    }

    // returns the values (IP Address / Dimension) from CSV.
    private ArrayList populateParamsFromCSV(String valuesCSV, String filterName) {
        ArrayList params = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(valuesCSV, ",");
        while (tokenizer.hasMoreTokens()) {
            AnalysisDimensionInfo adi = null;
            String token = tokenizer.nextToken();
            if (filterName.equals("Vulnerability Status")) {
                TreeMap values = (TreeMap) dimensionMap.get(filterName);
                adi = (AnalysisDimensionInfo) values.get(new Integer(token));
            } else {
                adi = new AnalysisDimensionInfo(token);
            }
            params.add(adi);
        }
        return params;
    }

    /**
     * Builds a new calendar on each call and also stores it in startCalendar, which clone then
     * copies; returns null when no start timestamp is set.
     */
    public Calendar getStartCalendar() {
        if (startTimestamp != null) {
            startCalendar = new GregorianCalendar();
            startCalendar.setTime(startTimestamp);
        } else {
            startCalendar = null;
        }

        return startCalendar;
    }

    public Calendar getEndCalendar() {
        if (endTimestamp != null) {
            endCalendar = new GregorianCalendar();
            endCalendar.setTime(endTimestamp);
        } else {
            endCalendar = null;
        }
        return endCalendar;
    }

    // For the dimension map
    public static HashMap getDimensionMap() {
        return dimensionMap;
    }

    /**
     * Entries are merged into the shared map, so keys already present are overwritten and keys
     * absent from the argument are kept.
     */
    public static void setMap(HashMap map) {
        SiteFilter.dimensionMap.putAll(map);
    }

    /**
     * Checks if Filter is Editable or not. All filters are editable.
     * 
     * @return boolean isEditable
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * The column list and filter collection are cloned, and the Calendar and Timestamp values are
     * cloned, so date changes on the copy do not reach this filter. Fields set by no call here,
     * such as the CIDR strings and the observanceType field, start from their defaults in the
     * copy.
     */
    public Object clone() {
        List<ObservanceColumn> allColumns = (List<ObservanceColumn>) CollectionUtil.clone(this.allColumns);
        
        SiteFilter newSiteFilter = new SiteFilter(allColumns);
        newSiteFilter.setId(getId());
        newSiteFilter.setFilterCollection((FilterCollection) getFilterCollection().clone());
		newSiteFilter.setFilterType(getFilterType());
        newSiteFilter.setSiteFilterName(getSiteFilterName());
        newSiteFilter.setSiteFilterDesc(getSiteFilterDesc());
        newSiteFilter.setCreatedBy(getCreatedBy());
        newSiteFilter.setFusionIgnore(getFusionIgnore());

        if (startCalendar != null)
            newSiteFilter.startCalendar = (Calendar) startCalendar.clone();
        if (endCalendar != null)
            newSiteFilter.endCalendar = (Calendar) endCalendar.clone();
        if (startTimestamp != null)
            newSiteFilter.startTimestamp = (Timestamp) startTimestamp.clone();
        if (endTimestamp != null)
            newSiteFilter.endTimestamp = (Timestamp) endTimestamp.clone();

        return newSiteFilter;
    }

    /**
	 * Performs a simple comparison between just some of the data elements in a
	 * filter: fusion ignore flag, start date, end date, source begin ip, source end ip,
	 * destination begin ip, destination end ip, tag name like, object name like,
	 * observance type.
	 * 
	 * @param originalFilter
	 *          filter to be compared.
	 * @return true if all these values are equal and an observance type is set.
	 */
	public boolean simpleUpdateCompare(SiteFilter originalFilter) {
		// Each field is compared null-safely: if this side is null the other must be null too,
		// otherwise equals decides, and a null on the other side makes equals return false. Every
		// getter re-reads the filter collection on each call.
		if (getFusionIgnore() != originalFilter.getFusionIgnore())
			return false;
		if (getSiteFilterStartDate() == null
				&& originalFilter.getSiteFilterStartDate() != null)
			return false;
		if (getSiteFilterStartDate() != null
				&& !getSiteFilterStartDate().equals(originalFilter.getSiteFilterStartDate()))
			return false;
		if (getSiteFilterEndDate() == null
				&& originalFilter.getSiteFilterEndDate() != null)
			return false;
		if (getSiteFilterEndDate() != null
				&& !getSiteFilterEndDate().equals(originalFilter.getSiteFilterEndDate()))
			return false;
		if (getBeginSrcAddressInt() == null && originalFilter.getBeginSrcAddressInt() != null)
			return false;
		if (getBeginSrcAddressInt() != null
				&& !getBeginSrcAddressInt().equals(originalFilter.getBeginSrcAddressInt()))
			return false;
		if (getEndSrcAddressInt() == null && originalFilter.getEndSrcAddressInt() != null)
			return false;
		if (getEndSrcAddressInt() != null
				&& !getEndSrcAddressInt().equals(originalFilter.getEndSrcAddressInt()))
			return false;
		if (getBeginDestAddressInt() == null
				&& originalFilter.getBeginDestAddressInt() != null)
			return false;
		if (getBeginDestAddressInt() != null
				&& !getBeginDestAddressInt().equals(originalFilter.getBeginDestAddressInt()))
			return false;
		if (getEndDestAddressInt() == null && originalFilter.getEndDestAddressInt() != null)
			return false;
		if (getEndDestAddressInt() != null
				&& !getEndDestAddressInt().equals(originalFilter.getEndDestAddressInt()))
			return false;
		if (getTagNameLikeValue() == null
				&& originalFilter.getTagNameLikeValue() != null)
			return false;
		if (getTagNameLikeValue() != null
				&& !getTagNameLikeValue().equals(originalFilter.getTagNameLikeValue()))
			return false;
		if (getTargetObjectNameLikeValue() == null
				&& originalFilter.getTargetObjectNameLikeValue() != null)
			return false;
		if (getTargetObjectNameLikeValue() != null
				&& !getTargetObjectNameLikeValue().equals(
						originalFilter.getTargetObjectNameLikeValue()))
			return false;
		// A filter whose observance type resolves to 99 never counts as equal, even when both
		// sides resolve to 99.
		if (getObservanceType() == 99)
			return false;
		if (getObservanceType() != originalFilter.getObservanceType())
			return false;
		return true;
	}
    

    /**
     * Builds a new map from allColumns on every call, so column lookups cost a pass over the list.
     * If two columns share a database name, the later one wins.
     */
    public Map<String, ObservanceColumn> getAllColumnsMap(){
        Map<String, ObservanceColumn> columnsMap = new HashMap<String, ObservanceColumn>();
    
        for (ObservanceColumn column : allColumns) {
            columnsMap.put(column.getDatabaseName(), column);
        }
        
        return columnsMap;
    }


}
