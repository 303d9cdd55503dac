/*
 * Turns a two-address range into the text of an SQL condition over stored address columns.
 * generateSQL acts only for the BETWEEN operator and hands off to analysisDimToStringBETWEEN,
 * which reads the first two list entries. IPv4 ranges become one BETWEEN on the numeric column,
 * while IPv6 ranges are split into high and low 64-bit halves. Because those halves are compared
 * as signed longs, evaluateNegativeLongValuesSQL uses checkSignumValue to split any span that
 * crosses from positive into negative values, and constructBetween writes each plain BETWEEN
 * clause.
 */
package net.talvomex.util;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.List;

public class IpRangeStringBuilder {
    /**
     * Constants of Range operators.
     */
    public static String IN = "IN";
    public static String BETWEEN = "BETWEEN";
    public static String EQUAL = "=";
    public static String AND = "AND";

    /**
     * String constants to use in SQL statements for combined values.
     */
    public static String DBIPv6_HIGH = ".IPv6High";
    public static String DBIPv6_LOW = ".IPv6Low";
    public static String DBIPv4_NBR = ".HostIPNbr";
    public static String HOSTS="Hosts";

    /**
     * Indexes into the arrays from IpConversion.toLongArray, where element 0 is the high half and
     * element 1 the low half.
     */
    public static final int HIGH_V6 = 0;
    public static final int LOW_V6  = 1;

    public IpRangeStringBuilder() {
    }

    public String generateSQL(List ipList, String dbColumnName, String operator) {

        StringBuffer buf = new StringBuffer();

       // Any other operator, or an empty list, yields an empty string rather than null.
       if((!ipList.isEmpty()) && (isBetweenOperator(operator.trim()))){
            buf.append(analysisDimToStringBETWEEN(operator,ipList,dbColumnName));
       }
      return buf.toString();
    }

    private boolean isBetweenOperator(String operator) {
        boolean foundBetweenOperator=BETWEEN.equalsIgnoreCase(operator);
        return foundBetweenOperator;
    }

    public String analysisDimToStringBETWEEN(String operator, List dataList, String columnName) {
        // Both names are null unless columnName is exactly HOSTS.
        String highV6 = getHighOrLowV6Filter(columnName,0);
        String lowV6 = getHighOrLowV6Filter(columnName,1);
       if(!dataList.isEmpty()) {
            StringBuffer out = new StringBuffer();

            if(dataList.size() > 1){

                InetAddress address=(InetAddress)dataList.get(0);

                // Only the first entry's type is checked; the second entry is cast to the same
                // address family.
                if(address instanceof Inet6Address){
                    //return the first/starting InetAddress objet from the range
                    Long[] arrStart = IpConversion.toLongArray((Inet6Address)dataList.get(0));
                    //return the second/ending InetAddress object from the range
                    Long[] arrEnd = IpConversion.toLongArray((Inet6Address)dataList.get(1));
                    /*
                     *  If high equal lets check lows are equal
                     */
                    if(arrStart[0].equals(arrEnd[0])) {

                       // With equal high halves the condition fixes the high column and bounds
                       // only the low column, e.g. "Hosts.IPv6High = '5' AND Hosts.IPv6Low BETWEEN
                       // '0' AND '255' ".
                       out.append(highV6).append(" ");
                       out.append(EQUAL).append(" ");

                       out.append("'").append(arrStart[0]).append("' ");
                       out.append(AND).append(" ");

                        out.append(evaluateNegativeLongValuesSQL(lowV6,arrStart,arrEnd,LOW_V6));
                        return out.toString();
                    } else {

                        // When the high halves differ, the boundary high halves are matched with their
                        // low halves bounded, and high halves strictly between are matched whole.
                        out.append("((").append(highV6).append(" ").append(EQUAL).append(" ");
                        out.append("'").append(arrStart[HIGH_V6]).append("' ").append(AND).append(" ");
                        // The start block's low half runs up to -1, the all-ones unsigned maximum;
                        // a start low of 10 becomes the two BETWEENs 10..Long.MAX_VALUE and
                        // Long.MIN_VALUE..-1.
                        out.append(evaluateNegativeLongValuesSQL(lowV6,arrStart,new Long[]{arrEnd[HIGH_V6], Long.valueOf(-1L)},LOW_V6));
                        out.append(") OR (").append(highV6).append(" ").append(EQUAL).append(" ");
                        out.append("'").append(arrEnd[HIGH_V6]).append("' ").append(AND).append(" ");
                        // The end block's low half runs from 0, the unsigned minimum, up to the
                        // end's own low half.
                        out.append(evaluateNegativeLongValuesSQL(lowV6,new Long[]{arrStart[HIGH_V6], Long.valueOf(0L)},arrEnd,LOW_V6));
                        out.append(")");
                        // Whole high blocks are added only when some lie strictly between; high
                        // halves 5 and 8 add high BETWEEN 6 AND 7, while 5 and 6 add nothing.
                        if (arrStart[HIGH_V6].longValue() + 1 != arrEnd[HIGH_V6].longValue()) {
                            out.append(" OR ").append(evaluateNegativeLongValuesSQL(highV6,
                                    new Long[]{Long.valueOf(arrStart[HIGH_V6].longValue() + 1), Long.valueOf(0L)},
                                    new Long[]{Long.valueOf(arrEnd[HIGH_V6].longValue() - 1), Long.valueOf(0L)},HIGH_V6));
                        }
                        out.append(")");
                        return out.toString();
                    }

                }else if(address instanceof Inet4Address){
                    BigDecimal start=IpConversion.toBigDecimal((Inet4Address)dataList.get(0));
                    BigDecimal end=IpConversion.toBigDecimal((Inet4Address)dataList.get(1));

                    out.append(columnName).append(DBIPv4_NBR).append(" ");
                    // The operator is written exactly as passed, while generateSQL tested its
                    // trimmed form.
                    out.append(operator).append(" ");

                    out.append("'").append(start).append("' ");
                    out.append(AND).append(" ");

                    out.append("'").append(end).append("' ");
                    return out.toString();
                }
                else{
                    // An address of any other type produces an empty string, as does a list with a
                    // single entry.
                    return out.toString();
                }
            }
            else{
                return out.toString();
            }
        }
        else {
            //If dataList is empty
            return null;
        }

    }

    private String getHighOrLowV6Filter(String columnName, int highOrLow) {
       if (columnName.equals(HOSTS)) {
            if(highOrLow == HIGH_V6)
                return columnName + DBIPv6_HIGH;
            else
                return columnName + DBIPv6_LOW;
        }
        else {
            return null;
        }
    }

    private String evaluateNegativeLongValuesSQL(String columnNameBETWEEN, Long[] arrStart, Long[] arrEnd, int highorLowv6) {
        StringBuffer out = new StringBuffer();

        // The sign decides the form, because halves with the top bit set are stored negative and
        // sort below positive ones in signed order.
        if (checkSignumValue(arrStart[highorLowv6].longValue()) == -1) {
            //If the start value is negative a single between sentence will be generated.
            return constructBetween(columnNameBETWEEN, arrStart, arrEnd, highorLowv6);
        }
        else if (checkSignumValue(arrEnd[highorLowv6].longValue()) == -1) {
            //If only the end value is negative the sentence will be generated with
            //two between operators.
            out.append("(").append(columnNameBETWEEN).append(" ");
            // When the start is non-negative and the end negative, the range runs from start to
            // Long.MAX_VALUE and then from Long.MIN_VALUE to the end. The two parts are joined by OR.
            out.append(BETWEEN).append(" ");
            out.append("'").append(arrStart[highorLowv6]).append("' ");
            out.append(AND).append(" ");
            out.append("'").append(Long.MAX_VALUE).append("' ");
            out.append(" OR ");

            out.append(columnNameBETWEEN).append(" ");
            out.append(BETWEEN).append(" ");
            out.append("'").append(Long.MIN_VALUE).append("' ");
            out.append(AND).append(" ");
            out.append("'").append(arrEnd[highorLowv6]).append("') ");
           return out.toString();

       } else {
            /*
             * Neither value is negative, so a single between sentence is constructed.
             */
           return constructBetween(columnNameBETWEEN,arrStart,arrEnd,highorLowv6);
        }
    }

    /**
     * Quotes both bounds as string literals and ends with a space, e.g. "col BETWEEN '6' AND '7'
     * ".
     */
    private String constructBetween(String columnName, Long[] arrStart, Long[] arrEnd,int highorlow) {
        StringBuffer out = new StringBuffer();

        out.append(columnName).append(" ");
        out.append(BETWEEN).append(" ");
        out.append("'").append(arrStart[highorlow]).append("' ");
        out.append(AND).append(" ");
        out.append("'").append(arrEnd[highorlow]).append("' ");

        return out.toString();
    }

   /**
    * The arithmetic shift gives -1 for any negative value, and the unsigned shift of the negation
    * gives 1 for positives; so -5 maps to -1, 5 to 1 and 0 to 0, and Long.MIN_VALUE still yields
    * -1.
    */
   private int checkSignumValue(long value) {
       return (int) ((value >> 63) | (-value >>> 63));
    }

}
