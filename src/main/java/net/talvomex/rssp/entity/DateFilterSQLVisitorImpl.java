package net.talvomex.rssp.entity;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.report.RelativeDateUtil;
import net.talvomex.rssp.utils.GMTTimestamp;
import net.talvomex.rssp.utils.Pair;

/**
 *  This implementation of the SQLVisitor interface will
 *  visit each filter that contains date information and
 *  generate SQL segments accordingly.
 *  
 *
 */
public class DateFilterSQLVisitorImpl extends DefaultFilterSQLVisitorImpl {

    /**
     * 
     * @param allColumnsMap - Map of all observance columns
     */
    public DateFilterSQLVisitorImpl(Map<String, ObservanceColumn> allColumnsMap) {
        super(allColumnsMap);
    }

    /**
     *  Generate the SQL segment that limits the event detail rows to the time of the given
     *  filter (the view's "Time" filter), in the same form as {@link #generateSQL(Filter)}.
     *
     *  @return the segment, or null when there is no time filter or it holds no dates
     */
    public String generateDetailsTimeFilterSQL(Filter timeFilter) {
        if (timeFilter == null || timeFilter.getFilterData().isEmpty()) {
            return null;
        }
        return generateSQL(timeFilter);
    }

    /**
     *  Generate SQL code for the given date filter.
     *  Determines whether to generate SQL based on a relative
     *  or absolute data range.
     */
    public String generateSQL(Filter filter) {
        StringBuilder builder = new StringBuilder();
        List<FilterData> filterDataList = filter.getFilterData();
        if (filterDataList.size() > 0) {
            //filter data only contains 1 entry for dates
            FilterData filterData = filterDataList.get(0);
            // The column name always comes first; the operator and values follow.
            builder.append(filter.getDBName(filterData)).append(" ");
            if ((filter instanceof DateFilter) && (((DateFilter) filter).isRelativeDate())) {
                // format the dates as GMT timestamps
                DateFilter dateFilter = (DateFilter) filter;
                // The range is recomputed at SQL generation time rather than taken from the stored
                // filter data. A relative filter such as "last 7 days" therefore tracks the
                // current time when the query runs.
                Pair<Date, Date> dateRange = RelativeDateUtil.calculateDateRange(dateFilter.getOccurrence(), dateFilter.getMeasure(), dateFilter.getPeriod());
                if (dateRange.getSecond() != null) {
                    // With both bounds, BETWEEN includes both ends, for example column BETWEEN
                    // 'start' AND 'end'.
                    builder.append("BETWEEN");
                    GMTTimestamp timestamp = new GMTTimestamp(dateRange.getFirst().getTime());
                    builder.append(" '").append(timestamp).append("' ");
                    builder.append("AND");
                    timestamp = new GMTTimestamp(dateRange.getSecond().getTime());
                    builder.append(" '").append(timestamp).append("' ");
                } else {
                    builder.append(">=");
                    GMTTimestamp timestamp = new GMTTimestamp(dateRange.getFirst().getTime());
                    builder.append(" '").append(timestamp).append("' ");
                }
            } else {
                String sql = super.generateSQL(filterData, filter.getDBName(filterData));
                // When the parent produces no SQL, the whole result is "", so the column name
                // already appended is dropped too.
                if (sql == null) {
                    return "";
                }
                builder.append(sql);
            }
        }
        return builder.toString();
    }
}
