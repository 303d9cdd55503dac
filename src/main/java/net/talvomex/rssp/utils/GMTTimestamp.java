/*
 * A java.sql.Timestamp whose string forms show the instant in GMT at whole-second precision, and
 * whose equality ignores milliseconds.
 */
package net.talvomex.rssp.utils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GMTTimestamp
	extends Timestamp
{

    private static final String FROM_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String TO_TIMESTAMP_FORMAT =
        "yyyyMMdd HH:mm:ss";

    public GMTTimestamp( long time )
    {
        super( time );
    }

    @Override
    public String toString()
    {
        String value = null;

        // super.toString() prints local wall-clock time with a fraction; parsing it in the default
        // zone recovers the instant, ignoring the trailing fraction, and the GMT formatter then
        // prints that instant. On a parse failure the stack trace is printed and null returned.
        DateFormat fromFormat = new SimpleDateFormat( FROM_TIMESTAMP_FORMAT );
        DateFormat toFormat = new SimpleDateFormat( FROM_TIMESTAMP_FORMAT );
        toFormat.setTimeZone( TimeZone.getTimeZone("GMT") );

        try
        {
            value =
                toFormat.format(
                    fromFormat.parse( super.toString() ) );
        }
        catch ( ParseException exc )
        {
            exc.printStackTrace();
        }

        return value;
    }

    @Override
    public boolean equals(Object o)
    {
    	if(!(o instanceof GMTTimestamp))
    	{
    		return false;
    	}
    	// Integer division drops milliseconds: 1500 and 1999 ms both give 1 and compare equal,
    	// while 999 and 1000 do not.
    	return (this.getTime()/1000) == (((GMTTimestamp) o).getTime()/1000);
    }

    public String getUniversalDBFormatString()
    {
        String value = null;

        DateFormat fromFormat = new SimpleDateFormat( FROM_TIMESTAMP_FORMAT );
        // Same conversion as toString, but printed in the compact yyyyMMdd HH:mm:ss form.
        DateFormat toFormat = new SimpleDateFormat( TO_TIMESTAMP_FORMAT );
        toFormat.setTimeZone( TimeZone.getTimeZone("GMT") );

        try
        {
            value =
                toFormat.format(
                    fromFormat.parse( super.toString() ) );
        }
        catch ( ParseException exc )
        {
            exc.printStackTrace();
        }

        return value;
    }
}
