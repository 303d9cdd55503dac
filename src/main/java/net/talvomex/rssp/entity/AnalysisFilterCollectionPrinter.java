/*
 * Renders a FilterCollection as readable text with "<BR>" line breaks. getFilterCollectionAsString
 * walks the filters, getFilterAsString writes one line per FilterData with the filter's name in
 * front, getFilterDataAsString adds the operation and one value or a bracketed list, and
 * getAnalysisDimensionInfoValue turns each value into display text. The time zone passed in goes
 * unchanged down to the timestamp formatting.
 */
package net.talvomex.rssp.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.Inet6Address;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.talvomex.rssp.console.renderers.DateTableCellRenderer;
import net.talvomex.rssp.console.renderers.SeverityCellRenderer;
import net.talvomex.util.IpConversion;

public class AnalysisFilterCollectionPrinter {

    /**
     * Filters that pass the check and have at least one FilterData entry are joined in list order
     * with no separator of their own, since each line already ends in "<BR>"; an empty collection
     * yields an empty string.
     */
    public static String getFilterCollectionAsString(FilterCollection filterCollection, TimeZone timeZone) {
        StringBuffer buffer = new StringBuffer();
        List filters = filterCollection.asList();

        for(int i=0; i<filters.size(); i++) {
            Filter filter = (Filter)filters.get(i);

            // The vulnerability status and observance type filters are not printed
            if (!filter.getDBName().equals("LastVulnStatus.VulnStatusDesc") &&
                !filter.getDBName().equals("ObservanceType.ObservanceTypeDesc")) {

                if (filter != null && filter.getFilterData().size() > 0) {
                    buffer.append(getFilterAsString(filter, timeZone));
                }
            }
        }

        return buffer.toString();
    }

    /**
     * The filter name is repeated for each entry rather than written once: a filter named "Port"
     * with two entries gives "Port <first><BR>Port <second><BR>". An entry with no values still
     * produces "Port <BR>", because getFilterDataAsString returns "" for it.
     */
    private static String getFilterAsString(Filter filter, TimeZone timeZone) {
        StringBuffer buffer = new StringBuffer();

        List<FilterData> filterDataList = filter.getFilterData();
        for(int i=0; i<filterDataList.size(); i++) {
            buffer.append(filter.getName());
            buffer.append(" ");

            FilterData filterData = filterDataList.get(i);
            buffer.append(getFilterDataAsString(filterData, filter.getDBName(), timeZone));

            buffer.append("<BR>");
        }

        return buffer.toString();
    }

    /**
     * filterValueIdentifier is the filter's DB name and only steers value formatting downstream.
     * With operation "=" and one value 80 the result is "= 80"; with 80 and 443 it is "= (80,
     * 443)". An empty data list returns "" without the operation, even though the operation was
     * already buffered.
     */
    private static String getFilterDataAsString(FilterData filterData, String filterValueIdentifier, TimeZone timeZone) {
        List dataList = filterData.getDataList();
        StringBuffer buffer = new StringBuffer();

        buffer.append(filterData.getOperation());
        buffer.append(" ");

        if (dataList.size() == 0) {
            // Nothing to do
            return "";
        } else if (dataList.size() == 1) {
            buffer.append(getAnalysisDimensionInfoValue((AnalysisDimensionInfo)dataList.get(0), filterValueIdentifier, timeZone));
        } else {
            buffer.append("(");

            for (int i=0; i < dataList.size(); i++) {
                if (i > 0) {
                    buffer.append(", ");
                }

                buffer.append(getAnalysisDimensionInfoValue((AnalysisDimensionInfo)dataList.get(i), filterValueIdentifier, timeZone));
            }

            buffer.append(")");
        }

        return buffer.toString();
    }

    /**
     * Branch order matters: the severity column is tested first, so for Observances.SeverityID the
     * numeric id is always rendered through SeverityCellRenderer, whatever the value holds.
     * Otherwise a null value falls back to the id as decimal text, BigInteger and BigDecimal go
     * through IpConversion.toIp, an Inet6Address gives its numeric host address, and a Timestamp
     * is copied into a Date and formatted in the given time zone.
     */
    private static String getAnalysisDimensionInfoValue(AnalysisDimensionInfo adi, String filterValueIdentifier, TimeZone timeZone) {
        Object value = adi.getValue();

        // Convert the value into a human-readable string.  Values without a special
        // representation use the toString() method.
        if (filterValueIdentifier.equals("Observances.SeverityID")) {
            return SeverityCellRenderer.getRenderedText(new Integer(adi.getId()).toString());
        } else if (value == null) {
            return new Integer(adi.getId()).toString();
        } else if (value instanceof BigInteger || value instanceof BigDecimal) {
            return IpConversion.toIp(value);
        } else if (value instanceof Inet6Address) {
            Inet6Address ipAddress = (Inet6Address)value;
            return ipAddress.getHostAddress();
        } else if (value instanceof Timestamp) {
            Date date = new Date(((Timestamp)value).getTime());
            return new DateTableCellRenderer(null, timeZone).formatDate(date);
        } else {
            return value.toString();
        }
    }
}
