/*
 * Builds a filter on an IP column from a start and end address string, stored as a single
 * FilterData whose operator is chosen from the two inputs. Equal, non-empty bounds give an "IN"
 * entry holding one address. Any other input gives "BETWEEN" with two addresses, and a blank bound
 * is replaced by the matching end of the ipv4 range.
 */
package net.talvomex.rssp.entity;

import java.util.ArrayList;

import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.util.IpConversion;
import net.talvomex.util.StringUtil;

/***
 * This will be used to generate IPAddress filter
 */
public class IPAddressFilter extends Filter {

    public IPAddressFilter( ObservanceColumn column, String startIp, String endIp ) {
        super( column );
        this.setFilterData( this.createFilterData( startIp, endIp ) );
    }

    private ArrayList createFilterData( final String startIp, final String endIp ) {
        final String operator = getOperator( startIp, endIp );
        final ArrayList filterDataList = this.createFilterDataList( operator, startIp, endIp );
        final ArrayList list = new ArrayList();
        final FilterData filterData = new FilterData( operator, filterDataList );
        list.add( filterData );
        return list;
    }

    // Missing bounds default to the full ipv4 range.
    private ArrayList createFilterDataList( final String operator, final String startIp, final String endIp ) {
        final ArrayList list = new ArrayList();
        if ( operator.equals( "IN" ) ) {
            // "IN" is chosen only when both bounds are non-empty and equal, so start alone stands
            // for the single address.
            final String ip = StringUtil.isNullOrEmpty( startIp ) ? "0.0.0.0" : startIp;
            list.add( new AnalysisDimensionInfo( IpConversion.toInetAddress( ip ) ) );
        } else {
            final String startip = StringUtil.isNullOrEmpty( startIp ) ? "0.0.0.0" : startIp;
            final String endip = StringUtil.isNullOrEmpty( endIp ) ? "255.255.255.255" : endIp;
            list.add( new AnalysisDimensionInfo( IpConversion.toInetAddress( startip ) ) );
            list.add( new AnalysisDimensionInfo( IpConversion.toInetAddress( endip ) ) );
        }
        return list;
    }

    private String getOperator( final String startIp, final String endIp ) {
        return (   !StringUtil.isNullOrEmpty( startIp ) &&
                   !StringUtil.isNullOrEmpty( endIp ) &&
                   startIp.equals( endIp ) )? "IN" : "BETWEEN";
    }
}
