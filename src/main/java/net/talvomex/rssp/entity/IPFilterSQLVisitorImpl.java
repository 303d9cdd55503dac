/*
 * Turns a Filter on an IP column into a condition string, building each address as an IPv4 or IPv6
 * form. generateSQL(Filter) splits the filter's FilterData into inclusionary and exclusionary
 * groups. For each entry, generateSQL(FilterData, String) picks a builder for IN, BETWEEN, NOT
 * BETWEEN or NOT IN by its operator. The builders look up column DB names in the map given at
 * construction. IPv4 addresses are compared as a decimal on one column. IPv6 addresses are split
 * by IpConversion.toLongArray into two signed longs, which are compared against separate high and
 * low columns.
 */
package net.talvomex.rssp.entity;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.IpConversion;

public class IPFilterSQLVisitorImpl implements FilterSQLVisitor {

    private static final String INCLUSIONARY = "inclusionaryList";
    private static final String EXCLUSIONARY = "exclusionaryList";
    /**
     * Keyed by display names such as "Sensor IP". Every builder reads from it, and the IPv6 lookup
     * also needs the matching "IPv6 High" and "IPv6 Low" entries.
     */
    private Map<String, ObservanceColumn> allColumnsMap;
    /**
     * These are indexes into the two-element array from IpConversion.toLongArray: element 0 is
     * matched against the high column and element 1 against the low column. They are also passed
     * as highorLowv6 to pick which element a range condition uses.
     */
    public static final int HIGH_V6 = 0;
    public static final int LOW_V6 = 1;

    /***
     *
     * @param allColumnsMap All ObservanceColumns from page.
     */
    public IPFilterSQLVisitorImpl( final Map<String, ObservanceColumn> allColumnsMap ) {
        this.allColumnsMap = allColumnsMap;
    }

    /**
     * Order within each group is kept. Any operation other than NOT IN or NOT BETWEEN (ignoring
     * case) counts as inclusionary, so IN and BETWEEN entries land in that group.
     */
    private Map<String, List<FilterData>> seperateFilters( final List<FilterData> filterData ) {
        final List<FilterData> exclusionaryFilters = new ArrayList<>();
        final List<FilterData> inclusionaryFilters = new ArrayList<>();
        for ( int i = 0; i < filterData.size(); i++ ) {
            final FilterData currentFilterData = filterData.get( i );
            if ( this.isExclusionaryData( currentFilterData.getOperation() ) ) {
                exclusionaryFilters.add( currentFilterData );
            } else {
                inclusionaryFilters.add( currentFilterData );
            }
        }
        final Map<String, List<FilterData>> seperatedFilterMap = new HashMap<>();
        seperatedFilterMap.put( INCLUSIONARY, inclusionaryFilters );
        seperatedFilterMap.put( EXCLUSIONARY, exclusionaryFilters );
        return seperatedFilterMap;
    }

    /**
     * Inclusionary conditions are joined with " * " inside "( | ... | )",
     * exclusionary conditions follow, joined with " | ".
     * e.g. ( | 1 * 2 * 3 | ) | 4
     */
    @Override
    public String generateSQL( final Filter f ) {
        final StringBuffer strbf = new StringBuffer();
        // If both groups are empty the result is "". With no inclusionary entries the output
        // starts directly with the exclusionary conditions, without the "( | " wrapper or a
        // leading " | ".
        final Map<String, List<FilterData>> listMap = this.seperateFilters( f.getFilterData() );
        final List<FilterData> inclusionaryFilterDataList = listMap.get( INCLUSIONARY );
        final List<FilterData> exclusionaryFilterDataList = listMap.get( EXCLUSIONARY );
        if ( !inclusionaryFilterDataList.isEmpty() ) {

            strbf.append( "( | " );

            for ( int i = 0; i < inclusionaryFilterDataList.size(); i++ ) {
                final FilterData currentFilterData = inclusionaryFilterDataList.get( i );
                if ( i != 0 ) {
                    strbf.append( " * " );
                }
                // The filter's name is the key into allColumnsMap; the builders turn it into DB
                // names through that map.
                strbf.append( this.generateSQL( currentFilterData, f.getName() ) );
            }

            strbf.append( "| )" );
        }

        if ( !exclusionaryFilterDataList.isEmpty() ) {

            if ( !inclusionaryFilterDataList.isEmpty() ) {
                strbf.append( " | " );
            }

            for ( int i = 0; i < exclusionaryFilterDataList.size(); i++ ) {
                final FilterData exclusionFilterData = exclusionaryFilterDataList.get( i );
                strbf.append( this.generateSQL( exclusionFilterData, f.getName() ) );

                // The separator goes only between entries, so a single exclusionary entry adds no
                // trailing " | ".
                if ( i+1 < exclusionaryFilterDataList.size() ) {
                    strbf.append( " | " );
                }
            }
        }
        return strbf.toString();
    }

    protected boolean isExclusionaryData( final String operator ) {
        // Case-insensitive. This test alone decides which group seperateFilters puts an entry in.
        return "NOT IN".equalsIgnoreCase( operator ) || "NOT BETWEEN".equalsIgnoreCase( operator );
    }

    public String generateSQL( final PersistenceView pv ) {
        return this.generateSQL( pv, null );
    }

    /***
     * This is not workable yet.
     * @param pv
     * @param rowFilterCollection
     * @return
     */
    public String generateSQL( final PersistenceView pv,
            final FilterCollection rowFilterCollection ) {
        return "";
    }

    /***
     * This is not workable yet.
     *
     * @param fc
     * @return
     */
    public String generateSQL( final FilterCollection fc ) {
        return "";
    }

    public String generateSQL( final FilterData fd, final String dbColumnName ) {
        final StringBuffer buf = new StringBuffer();
        final List dataList = fd.getDataList();
        // "IN" and "NOT IN" must match exactly, while the BETWEEN forms ignore case. An empty data
        // list or any other operator yields "". Because emptiness is checked here, the builders'
        // null return is not reached through this method.
        if ( !dataList.isEmpty() ) {
            if ( fd.getOperation().equals( "IN" ) ) {
                return buf.append( this.analysisDimToStringIN( dataList, dbColumnName ) ).toString();
            } else if ( isBetweenOperator( fd.getOperation() ) ) {
                return buf.append( this.analysisDimToStringBETWEEN( fd.getOperation(), dataList, dbColumnName ) ).toString();
            } else if ( isNotBetweenOperator( fd.getOperation() ) ) {
                return buf.append( this.analysisDimToStringNOTBETWEEN( fd.getOperation(), dataList, dbColumnName ) ).toString();
            } else if ( fd.getOperation().equals( "NOT IN" ) ) {
                return buf.append( this.analysisDimToStringNOTIN( dataList, dbColumnName ) ).toString();
            }
        }
        return buf.toString();
    }

    private boolean isBetweenOperator( final String operator ) {
        return "BETWEEN".equalsIgnoreCase( operator );
    }

    private boolean isNotBetweenOperator( final String operator ) {
        return "NOT BETWEEN".equalsIgnoreCase( operator );
    }

    private String analysisDimToStringNOTIN( final List<AnalysisDimensionInfo> dataList, final String columnName ) {

        // The plain column filter is used only for IPv4 entries, and highV6/lowV6 only for IPv6
        // entries.
        final ObservanceColumn col = this.allColumnsMap.get( columnName );
        final Filter filter = new Filter( col );
        // For a column other than Sensor, Source or Target IP these are null, so IPv6 entries need
        // one of those three columns.
        final Filter highV6 = this.getHighOrLowV6Filter( columnName, HIGH_V6 );
        final Filter lowV6 = this.getHighOrLowV6Filter( columnName, LOW_V6 );
        if ( !dataList.isEmpty() ) {

            final StringBuffer out = new StringBuffer();

            for ( int i = 0; i < dataList.size(); i++ ) {

                final InetAddress address = (InetAddress)dataList.get( i ).getValue();
                // Each IPv6 address gives "high != 'h' OR low != 'l'  OR low IS NULL", and
                // addresses are joined with " | ".
                if ( address instanceof Inet6Address ) {
                        final Long[] arr = IpConversion.toLongArray( address );
                        out.append( highV6.getDBName() ).append( " " );
                        out.append( "!=" ).append( " " );
                        out.append( "'" ).append( arr[0] ).append( "' " );

                        out.append( "OR" ).append( " " ).append( lowV6.getDBName() ).append( " " );
                        out.append( "!=" ).append( " " );
                        out.append( "'" ).append( arr[1] ).append( "' " );

                        out.append( " " ).append( "OR" ).append( " " ).append( lowV6.getDBName() ).append( " " );
                        out.append( "IS NULL" );

                        if ( i < dataList.size()-1 ) {
                            out.append( " | " );
                        }
                } else if ( address instanceof Inet4Address ) {

                    // An IPv4 address is compared on the single column against its decimal value
                    // in quotes, e.g. "col != 'n' ".
                    final BigDecimal decimal = IpConversion.toBigDecimal( (Inet4Address) address );

                    out.append( filter.getDBName() ).append( " " );
                    out.append( "!=" ).append( " " );
                    out.append( "'" ).append( decimal ).append( "' " );

                    if ( i < dataList.size()-1 ) {
                        out.append( " | " );
                    }
                }
            }
            return out.toString();
        }
        return null;
    }

    private String analysisDimToStringIN( final List<AnalysisDimensionInfo> dataList, final String columnName ) {

        final ObservanceColumn col = this.allColumnsMap.get( columnName );
        final Filter filter = new Filter( col );
        final Filter highV6 = this.getHighOrLowV6Filter( columnName, HIGH_V6 );
        final Filter lowV6 = this.getHighOrLowV6Filter( columnName, LOW_V6 );
        if ( !dataList.isEmpty() ) {

            final StringBuffer out = new StringBuffer();

            for ( int i = 0; i < dataList.size(); i++ ) {

                final InetAddress address = (InetAddress)dataList.get( i ).getValue();
                if ( address instanceof Inet6Address ) {
                        // Each IPv6 address gives "high = 'h' AND low = 'l' ", and addresses are
                        // joined with " * ", as are IPv4 ones.
                        final Long[] arr = IpConversion.toLongArray( address );
                        out.append( highV6.getDBName() ).append( " " );
                        out.append( "=" ).append( " " );
                        out.append( "'" ).append( arr[0] ).append( "' " );

                        out.append( "AND" ).append( " " ).append( lowV6.getDBName() ).append( " " );
                        out.append( "=" ).append( " " );
                        out.append( "'" ).append( arr[1] ).append( "' " );

                        if ( i < dataList.size()-1 ) {
                            out.append( " * " );
                        }
                } else if ( address instanceof Inet4Address ) {

                    final BigDecimal decimal = IpConversion.toBigDecimal( (Inet4Address) address );

                    out.append( filter.getDBName() ).append( " " );
                    out.append( "=" ).append( " " );
                    out.append( "'" ).append( decimal ).append( "' " );

                    if ( i < dataList.size()-1 ) {
                        out.append( " * " );
                    }
                }
            }
            return out.toString();
        }
        return null;
    }

    /***
     * Returns the filter for the high or low half of the ipv6 column belonging to the given ip column.
     *
     * @param columnName
     * @param highOrLow HIGH_V6 or LOW_V6
     * @return
     */
    private Filter getHighOrLowV6Filter( final String columnName, final int highOrLow ) {
        // Only the three IP columns named here have IPv6 halves; any other name falls through to
        // null.
        if ( columnName.equals( "Sensor IP" ) ) {

            if ( highOrLow == HIGH_V6 ) {
                return new Filter( this.allColumnsMap.get( "Sensor IPv6 High" ) );
            }
            return new Filter( this.allColumnsMap.get( "Sensor IPv6 Low" ) );

        } else if ( columnName.equals( "Source IP" ) ) {

            if ( highOrLow == HIGH_V6 ) {
                return new Filter( this.allColumnsMap.get( "Source IPv6 High" ) );
            }
            return new Filter( this.allColumnsMap.get( "Source IPv6 Low" ) );

        } else if ( columnName.equals( "Target IP" ) ) {

            if ( highOrLow == HIGH_V6 ) {
                return new Filter( this.allColumnsMap.get( "Target IPv6 High" ) );
            }
            return new Filter( this.allColumnsMap.get( "Target IPv6 Low" ) );
        }

        return null;
    }

    private String analysisDimToStringBETWEEN( final String operator,
            final List<AnalysisDimensionInfo> dataList, final String columnName ) {

        final ObservanceColumn col = this.allColumnsMap.get( columnName );
        final Filter filter = new Filter( col );
        final Filter highV6 = this.getHighOrLowV6Filter( columnName, HIGH_V6 );
        final Filter lowV6 = this.getHighOrLowV6Filter( columnName, LOW_V6 );
        if ( !dataList.isEmpty() ) {

            final StringBuffer out = new StringBuffer();

            // A range needs both bounds, so a one-entry list returns the empty buffer. Only the
            // first entry's type is tested, and the second entry is cast to the same address type.
            if ( dataList.size() > 1 ) {

                final InetAddress address = (InetAddress)dataList.get( 0 ).getValue();
                if ( address instanceof Inet6Address ) {

                    final Long[] arrStart = IpConversion.toLongArray( (Inet6Address) dataList.get( 0 ).getValue() );
                    final Long[] arrEnd = IpConversion.toLongArray( (Inet6Address) dataList.get( 1 ).getValue() );

                    // When the high halves are equal, the high column is fixed and only the low
                    // column is bounded. For example, high 7, low 5 up to high 7, low 20 gives
                    // "high = '7' AND low BETWEEN '5' AND '20' ".
                    if ( arrStart[0].equals( arrEnd[0] ) ) {

                        out.append( highV6.getDBName() ).append( " " );
                        out.append( "=" ).append( " " );
                        out.append( "'" ).append( arrStart[0] ).append( "' " );
                        out.append( "AND" ).append( " " );
                        out.append( this.evaluateNegativeLongValuesSQL( lowV6.getDBName(), arrStart, arrEnd, LOW_V6 ) );
                        return out.toString();

                    }

                    // With different high halves the boundary high halves are matched with their
                    // low halves bounded, and high halves strictly between are matched whole.
                    out.append( "( " ).append( highV6.getDBName() ).append( " = '" ).append( arrStart[0] ).append( "' AND " );
                    // Example with high halves 7 and 9. The first piece takes high 7 with low from
                    // the start's low up to -1; the end array here only supplies -1 at the low
                    // index. The second piece takes high 9 with low from 0 up to the end's low.
                    // The third takes high 8 through 8 whole. For 7 to 8, the third piece is left
                    // out because no high value lies strictly between.
                    out.append( this.evaluateNegativeLongValuesSQL( lowV6.getDBName(), arrStart, new Long[] { arrEnd[0], -1L }, LOW_V6 ) );
                    out.append( " * " ).append( highV6.getDBName() ).append( " = '" ).append( arrEnd[0] ).append( "' AND " );
                    out.append( this.evaluateNegativeLongValuesSQL( lowV6.getDBName(), new Long[] { arrStart[0], 0L }, arrEnd, LOW_V6 ) );
                    if ( arrStart[0] + 1 != arrEnd[0] ) {
                        out.append( " * " ).append( this.evaluateNegativeLongValuesSQL( highV6.getDBName(),
                                new Long[] { arrStart[0] + 1, 0L }, new Long[] { arrEnd[0] - 1, 0L }, HIGH_V6 ) );
                    }
                    out.append( ") " );
                    return out.toString();

                } else if ( address instanceof Inet4Address ) {

                    // The operator text is copied as given, so the BETWEEN keeps whatever case the
                    // FilterData used.
                    final BigDecimal start = IpConversion.toBigDecimal( (Inet4Address) dataList.get( 0 ).getValue() );
                    final BigDecimal end = IpConversion.toBigDecimal( (Inet4Address) dataList.get( 1 ).getValue() );

                    out.append( filter.getDBName() ).append( " " );
                    out.append( operator ).append( " " );
                    out.append( "'" ).append( start ).append( "' " );
                    out.append( "AND" ).append( " " );
                    out.append( "'" ).append( end ).append( "' " );

                    return out.toString();
                }
            }

            return out.toString();
        }

        return null;
    }

    private String analysisDimToStringNOTBETWEEN( final String operator,
            final List<AnalysisDimensionInfo> dataList, final String columnName ) {

        final ObservanceColumn col = this.allColumnsMap.get( columnName );
        final Filter filter = new Filter( col );
        final Filter highV6 = this.getHighOrLowV6Filter( columnName, HIGH_V6 );
        final Filter lowV6 = this.getHighOrLowV6Filter( columnName, LOW_V6 );
        if ( !dataList.isEmpty() ) {

            final StringBuffer out = new StringBuffer();

            // As in the BETWEEN builder, one bound alone returns "", and the second bound is cast
            // to the first one's type.
            if ( dataList.size() > 1 ) {

                final InetAddress address = (InetAddress)dataList.get( 0 ).getValue();
                if ( address instanceof Inet6Address ) {

                    final Long[] arrStart = IpConversion.toLongArray( (Inet6Address) dataList.get( 0 ).getValue() );
                    final Long[] arrEnd = IpConversion.toLongArray( (Inet6Address) dataList.get( 1 ).getValue() );

                    // With equal high halves the result is "high != 'h' OR <low NOT BETWEEN start
                    // and end> OR low IS NULL".
                    if ( arrStart[0].equals( arrEnd[0] ) ) {

                        out.append( highV6.getDBName() ).append( " " );
                        out.append( "!=" ).append( " " );
                        out.append( "'" ).append( arrStart[0] ).append( "' " );

                        out.append( "OR" ).append( " " );
                        out.append( this.evaluateNegativeLongValuesForNOTBETWEENSQL( lowV6.getDBName(), arrStart, arrEnd, LOW_V6, operator ) );

                        out.append( " " ).append( "OR" ).append( " " ).append( lowV6.getDBName() ).append( " " );
                        out.append( "IS NULL" );
                        return out.toString();

                    }

                    // With different high halves only the high column is negated over the start
                    // and end high values, so the low halves of the bounds take no part. Rows with
                    // no low half are then accepted through "OR low IS NULL".
                    out.append( this.evaluateNegativeLongValuesForNOTBETWEENSQL( highV6.getDBName(), arrStart, arrEnd, HIGH_V6, operator ) );
                    out.append( " " ).append( "OR" ).append( " " ).append( lowV6.getDBName() ).append( " " );
                    out.append( "IS NULL" );
                    return out.toString();

                } else if ( address instanceof Inet4Address ) {

                    final BigDecimal start = IpConversion.toBigDecimal( (Inet4Address) dataList.get( 0 ).getValue() );
                    final BigDecimal end = IpConversion.toBigDecimal( (Inet4Address) dataList.get( 1 ).getValue() );

                    // The IPv4 form mirrors BETWEEN with the operator text passed in, e.g. "col
                    // NOT BETWEEN 'a' AND 'b' ".
                    out.append( filter.getDBName() ).append( " " );
                    out.append( operator ).append( " " );
                    out.append( "'" ).append( start ).append( "' " );
                    out.append( "AND" ).append( " " );
                    out.append( "'" ).append( end ).append( "' " );

                    return out.toString();
                }
            }

            return out.toString();
        }

        return null;
    }

    /***
     * Builds a BETWEEN condition on one half of a v6 address.
     * When only the end value is negative, the range is split into
     * start..Long.MAX_VALUE and Long.MIN_VALUE..end.
     *
     * @param columnName
     * @param arrStart
     * @param arrEnd
     * @param highorLowv6
     * @return
     */
    private String evaluateNegativeLongValuesSQL( final String columnName,
            final Long[] arrStart, final Long[] arrEnd, final int highorLowv6 ) {

        // A negative start gives one BETWEEN. A non-negative start with a negative end is split,
        // because as signed longs the start is greater than the end. Two non-negative values fall
        // to the single BETWEEN at the end.
        if ( Long.signum( arrStart[highorLowv6] ) == -1 ) {

            return this.constructBetween( columnName, arrStart, arrEnd, highorLowv6 );

        } else if ( Long.signum( arrEnd[highorLowv6] ) == -1 ) {

            final StringBuffer out = new StringBuffer();
            // Example: start 5, end -3 gives "( col BETWEEN '5' AND '9223372036854775807'  * col
            // BETWEEN '-9223372036854775808' AND '-3' ) ".
            out.append( "( " ).append( columnName ).append( " " );
            out.append( "BETWEEN" ).append( " " );
            out.append( "'" ).append( arrStart[highorLowv6] ).append( "' " );
            out.append( "AND" ).append( " " );
            out.append( "'" ).append( Long.MAX_VALUE ).append( "' " );

            out.append( " * " );

            out.append( columnName ).append( " " );
            out.append( "BETWEEN" ).append( " " );
            out.append( "'" ).append( Long.MIN_VALUE ).append( "' " );
            out.append( "AND" ).append( " " );
            out.append( "'" ).append( arrEnd[highorLowv6] ).append( "' ) " );

            return out.toString();
        }

        return this.constructBetween( columnName, arrStart, arrEnd, highorLowv6 );
    }

    /***
     * Builds a NOT BETWEEN condition on one half of a v6 address.
     * When only the end value is negative, the range is split into
     * start..Long.MAX_VALUE and Long.MIN_VALUE..end.
     *
     * @param columnName
     * @param arrStart
     * @param arrEnd
     * @param highorLowv6
     * @param operator
     * @return
     */
    private String evaluateNegativeLongValuesForNOTBETWEENSQL( final String columnName,
            final Long[] arrStart, final Long[] arrEnd, final int highorLowv6, final String operator ) {

        // The signed-long split mirrors the BETWEEN case, and both pieces are negated.
        if ( Long.signum( arrStart[highorLowv6] ) == -1 ) {

            // A negative start gives one NOT BETWEEN without splitting, the same as the BETWEEN
            // case.
            return this.constructNotBetween( columnName, arrStart, arrEnd, highorLowv6 );

        } else if ( Long.signum( arrEnd[highorLowv6] ) == -1 ) {

            final StringBuffer out = new StringBuffer();
            out.append( "( " ).append( columnName ).append( " " );
            out.append( "NOT BETWEEN" ).append( " " );
            out.append( "'" ).append( arrStart[highorLowv6] ).append( "' " );
            out.append( "AND" ).append( " " );
            out.append( "'" ).append( Long.MAX_VALUE ).append( "' " );

            // The two negated pieces are joined with " AND ", where the BETWEEN split uses " * ".
            // For start 5 and end -3, both of 5 to Long.MAX_VALUE and Long.MIN_VALUE to -3 are
            // excluded.
            out.append( " AND " );

            out.append( columnName ).append( " " );
            out.append( "NOT BETWEEN" ).append( " " );
            out.append( "'" ).append( Long.MIN_VALUE ).append( "' " );
            out.append( "AND" ).append( " " );
            out.append( "'" ).append( arrEnd[highorLowv6] ).append( "' ) " );

            return out.toString();
        }

        return this.constructNotBetween( columnName, arrStart, arrEnd, highorLowv6 );
    }

    private String constructBetween( final String columnName, final Long[] arrStart,
            final Long[] arrEnd, final int highorlow ) {
        final StringBuffer out = new StringBuffer();
        // Bounds are written as quoted signed decimal longs with a trailing space, e.g. "low
        // BETWEEN '5' AND '20' ". Only the element at index highorlow of each array is read.
        out.append( columnName ).append( " " );
        out.append( "BETWEEN" ).append( " " );
        out.append( "'" ).append( arrStart[highorlow] ).append( "' " );
        out.append( "AND" ).append( " " );
        out.append( "'" ).append( arrEnd[highorlow] ).append( "' " );
        return out.toString();
    }

    private String constructNotBetween( final String columnName, final Long[] arrStart,
            final Long[] arrEnd, final int highorlow ) {
        final StringBuffer out = new StringBuffer();
        // Same shape as constructBetween with NOT BETWEEN, e.g. "high NOT BETWEEN '7' AND '9' ".
        out.append( columnName ).append( " " );
        out.append( "NOT BETWEEN" ).append( " " );
        out.append( "'" ).append( arrStart[highorlow] ).append( "' " );
        out.append( "AND" ).append( " " );
        out.append( "'" ).append( arrEnd[highorlow] ).append( "' " );
        return out.toString();
    }
}
