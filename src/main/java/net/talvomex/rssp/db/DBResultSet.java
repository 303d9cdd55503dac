/*
 * Copies a JDBC ResultSet completely into memory as a Vector of row Vectors, with a map from
 * column label to 1-based column index, and then offers a cursor over the copied rows. Both
 * constructors call initialize once, which reads the metadata and every row. All getters then read
 * from the row at currentRow through getObject, which checks the index and turns Clob values into
 * Strings. Typed getters cast the stored object, and the timestamp helpers adjust for time zones.
 * The cursor starts on row 0, so a caller reads the current row before calling next.
 */
package net.talvomex.rssp.db;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

import net.talvomex.rssp.utils.DateTime;

public class DBResultSet {
    /**
     * Index of the current row; 0 is the first row, and next can move it to numRows(), where
     * getCurrentRow returns null.
     */
    private int currentRow = 0;
    private HashMap fieldIndex = null;
    private Vector rows = new Vector();
    /**
     * Zone used to read TIMESTAMP columns; the one-argument constructor keeps this default of
     * DateTime.GMT.
     */
    private TimeZone timeZone = DateTime.GMT;
    
    public Vector getRow(int row) 
    {
        // Past-the-end rows give null rather than an exception; e.g. with 2 rows, getRow(2)
        // returns null.
        if( row >= rows.size() )
        {
            return null;
        }
        else
        {
            return (Vector)rows.get(row);
        }
    }
    
    public int numFields() 
    {
        return fieldIndex.size();
    }
    
    public DBResultSet(ResultSet rs, TimeZone tz) throws SQLException 
    {
    	timeZone = tz;
        initialize(rs);
    }

    public DBResultSet(ResultSet rs) throws SQLException 
    {
    	initialize(rs);
    }
    
    /**
     * Reads all rows eagerly, so the copied data no longer depends on the ResultSet and the cursor
     * here moves independently of rs.
     */
    protected void initialize(ResultSet rs) throws SQLException
    {
        ResultSetMetaData metaData = rs.getMetaData();
        String columnName = null;
        int numColumns = metaData.getColumnCount();
        fieldIndex = new HashMap(numColumns);
        
        // save off column names in hash
        for (int i = 1; i <= numColumns; i++) 
        {
            columnName = metaData.getColumnLabel(i);
            
            // Labels are the keys of the name lookup, so a query returning two columns with the
            // same label, such as two "id" columns from a join, is rejected rather than
            // overwriting the earlier index.
            if (fieldIndex.containsKey(columnName)) 
            {
                throw new UnsupportedOperationException("Can't duplicate column named " + columnName + " in DBResultSet");
            }
            
            fieldIndex.put(columnName, new Integer(i));
        }
        
        // now copy in the data
        while (rs.next()) 
        {
        	
            Vector thisRow = new Vector(numColumns);
            
            for (int i = 1; i <= numColumns; i++) 
            {
            	if (metaData.getColumnType(i) == Types.TIMESTAMP)
            	{
            		// read the Timestamp in this.timeZone rather than the JVM default zone
            		thisRow.add(rs.getTimestamp(i, Calendar.getInstance(this.timeZone)));
            	}
            	else
            	{
            		thisRow.add(rs.getObject(i));
            	}
            }
            rows.add(thisRow);
        }
        
    }
    
    /**
     * Returns the map held by this object itself, so changes to it affect name lookups in
     * getObject(String).
     */
    public HashMap getFieldMap() 
    {
        return this.fieldIndex;
    }
    
    public int numRows() 
    {
        return rows.size();
    }

    public Vector getCurrentRow() 
    {
        return this.getRow(currentRow);
    }

    public String getString(int index) 
    {
        Object theObject = getObject(index);
        if (theObject instanceof java.sql.Clob) 
        {
            try 
            {
                String theString = ((Clob) theObject).getSubString(1,(int)((Clob)theObject).length());
                return theString;
            } 
            catch (SQLException se) 
            {
                return null;
            }
        }
        // Values that are not Strings fail this cast with ClassCastException; a null value returns
        // null.
        return (String) theObject;
    }
    
    /**
     * True while currentRow points at a copied row; a typical loop reads fields, then calls next,
     * until this returns false.
     */
    public boolean hasNext() 
    {
        return (currentRow < rows.size());
    }
    
    public boolean next() 
    {
        // next stops at numRows(), one past the last row; e.g. with 3 rows, three calls from row 0
        // reach index 3 and the fourth returns false.
        if (currentRow >= rows.size()) 
        {
            return false;
        }
        currentRow++;
        return true;
    }

    public byte[] getBlob(int index) 
    {
        final Object content = getObject(index);

        if (content instanceof Blob) // the driver may return the content as a Blob
        {
            Blob blob;
            try
            {
                blob = (Blob) content;
            
                // The Blob length is narrowed to int and bytes are fetched from position 1, since
                // JDBC Blob positions are 1-based.
                final int length = (int) blob.length();
                
                final byte[] bToReturn = blob.getBytes(1, length);
                
                return bToReturn;
            }
            catch (SQLException e)
            {
               e.printStackTrace();
               
               throw new RuntimeException("Failed to transfer blob into bytes");
            }
            
            
        }
        else // otherwise the content is expected to be a byte array
        {
            return (byte[]) getObject(index);
        }
    }
 
    public Object getObject(int index) 
    {
        // Column indexes are 1-based like JDBC; with 3 columns only 1 to 3 pass, and the stored
        // row is then read at index-1.
        if (index < 1 || index > this.fieldIndex.size()) 
        {
            throw new IndexOutOfBoundsException("Attempted getObject for invalid column index: " + index +  " (valid range 1 - " + fieldIndex.size() + ")");
        }

        Vector row = getCurrentRow();
        
        Object theObject = row.get(index-1);

        // Clob content is read whole into a String, so every getter built on getObject sees text
        // instead of a Clob.
        if (theObject instanceof java.sql.Clob) 
        {
            try 
            {
                String theString = ((Clob) theObject).getSubString(1,(int)((Clob)theObject).length());
                
                return theString;
            } 
            catch (SQLException se) 
            {
                throw new RuntimeException("Failed to read clob content", se);
            }
        }
        return theObject;
        
    }
    
    public Object getObject(String fieldName) 
    {
        // Lookup is by the exact label stored in initialize, using HashMap string equality, so the
        // case must match.
        Integer index = (Integer) fieldIndex.get(fieldName);
        
        if (index == null) 
        {
            throw new IllegalArgumentException("Attempted getObject for invalid column name: " + fieldName);
        }
        
        return getObject(index.intValue());
    }
    
    public int getInt(int index) 
    {
        // A null column value fails when unboxed here; getIntSafe maps null to 0 instead.
        Integer intValue =  (Integer)getObject(index);
        return intValue.intValue();
    }
    
    public int getIntSafe(int index) 
    {
        Object objValue =  getObject(index);
        return objValue == null? 0: ((Integer)objValue).intValue();
    }
    
    public int getInt(String fieldName) 
    {
        Integer intValue =  (Integer)getObject(fieldName);
        return intValue.intValue();
    }

    public Timestamp getTimestamp(int index) 
    {
        return (Timestamp)getObject(index);
    }
    
    public Timestamp getTimestamp(String fieldName) 
    {
        return (Timestamp)getObject(fieldName);
    }
    
    public Date getDateGMT(int index) 
    {
        Timestamp ts = getTimestamp(index);
        if (ts == null)
        {
            return null;
        }
        
        // The returned Date keeps the timestamp's instant in milliseconds; setting the calendar
        // zone to GMT changes how fields would be computed, not the value getTime returns.
        Calendar cal = new GregorianCalendar();
        cal.setTime(ts);
        cal.setTimeZone(DateTime.GMT);
        return cal.getTime();
    }
    
    public long getRawDBTimeInSeconds(String fieldName)
    {
        final Timestamp dbTimestamp = (Timestamp) this.getObject(fieldName);
        
        if (dbTimestamp == null)
        {
            return 0;
        }
        
        // The offsets come from the JVM default zone at the current moment, not at the timestamp's
        // date. Example: in a zone one hour ahead of GMT with no DST, a timestamp of 3,600,000 ms
        // gives (3,600,000 + 3,600,000) / 1000 = 7200 seconds.
        final Calendar calendar = Calendar.getInstance();
        
        return (dbTimestamp.getTime() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }
    
    public String getString(String fieldName) 
    {
        return (String)getObject(fieldName);
    }
    
    public boolean getBoolean(int index) 
    {
        Object object = getObject(index);
        // Besides Boolean, Integer columns count as true when non-zero; null and any other type
        // give false.
        if (object instanceof Boolean)
        {
            return ((Boolean)object).booleanValue();
        }
        else if (object instanceof Integer)
        {
            // numeric boolean column
            return ((Integer)object).intValue() != 0;
        }
        return false;
    }
    
    public boolean getBoolean(String fieldName) 
    {
        // Unlike getBoolean(int), this form accepts only Boolean values.
        return ((Boolean)getObject(fieldName)).booleanValue();
    }
    
    public boolean previous() 
    {
        // Row 0 is the lower bound, so previous never makes currentRow negative.
        if (currentRow == 0) 
        {
            return false;
        }
        currentRow--;
        return true;
    }

}
