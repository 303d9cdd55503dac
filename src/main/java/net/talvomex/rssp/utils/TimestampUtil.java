package net.talvomex.rssp.utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Reads and binds database timestamps, which the database keeps in GMT.
 */
public class TimestampUtil
{
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");

    /**
     * @return the timestamp of the column, read as GMT, or null
     */
    public static Timestamp getTimestamp(ResultSet rs, int column) throws SQLException
    {
        return rs.getTimestamp(column, Calendar.getInstance(GMT));
    }

    /**
     * Binds the timestamp in the time zone of the calendar.
     */
    public static void setTimestamp(PreparedStatement stmt, int index, Timestamp timestamp, Calendar calendar)
        throws SQLException
    {
        stmt.setTimestamp(index, timestamp, calendar);
    }
}
