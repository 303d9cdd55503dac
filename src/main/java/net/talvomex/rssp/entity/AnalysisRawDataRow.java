/*
 * Wraps one positional Object[] of analysis data and exposes named accessors over fixed column
 * indices. Most string getters return "" for a null slot, the address getters cast the slot to
 * InetAddress and return its numeric text, and getDateTime returns null. The cleared flag is kept
 * twice: as "y"/"n" text inside the array, used by getClearedFlag and setClearedFlag, and as a
 * separate boolean set through setActualClearedFlagState, and nothing here keeps the two in step.
 * A totalAlertCount fixed at construction travels with the row apart from the ALERT_COUNT column.
 */
package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Date;

/**
 * A class representing one row of analysis data.  The setters and getters
 * provide easy access to the underlying row of data.
 * 
 */
public class AnalysisRawDataRow implements Serializable {
    /**
     * The constructor stores the caller's array itself, so writes made by setClearedFlag are
     * visible to any other holder of that array, and getFields hands back the same array.
     */
    private Object[] fieldValues;

    /**
     * The constants below cover indices 0 to 27, while slots 3, 4, 8, 9, 15 and 16 have no
     * accessor. The constructor does not check the array against this width, so a shorter array
     * fails with ArrayIndexOutOfBoundsException only when a getter reaches past its end.
     */
    public static final int COLUMN_COUNT = 28;
    
    private static final int SENSOR_DATA_ID = 0;
    private static final int DATE_TIME = 1;
    private static final int SENSOR_IP_ADDRESS = 2;
    private static final int SENSOR_DNS_NAME = 5;
    private static final int SENSOR_NAME = 6;
    private static final int SOURCE_IP_ADDRESS = 7;
    private static final int SOURCE_DNS_NAME = 10;
    private static final int SOURCE_PORT_NAME = 11;
    private static final int OBSERVANCE_TYPE_DESCRIPTION = 12;
    private static final int DESTINATION_PORT_NAME = 13;
    private static final int DESTINATION_IP_ADDRESS = 14;
    private static final int DESTINATION_DNS_NAME = 17;
    private static final int DESTINATION_OBJECT_TYPE = 18;
    private static final int DESTINATION_OBJECT_NAME = 19;
    private static final int PRIORITY = 20;
    private static final int TAG_NAME = 21;
    private static final int ALERT_NAME = 22;
    private static final int TAG_BRIEF_DESCRIPTION = 23;
    /**
     * These two indices are public, unlike the others, which lets outside code address these
     * columns through getField or getFields.
     */
    public static final int CLEARED_FLAG = 24;
    public static final int ALERT_COUNT = 25;
    private static final int USER_NAME = 26;
    private static final int DETAIL_ROW_ID = 27;

    //this var holds the total number of alerts for this row
    private int totalAlertCount = 0;
    
    //Actual value of the cleared field
    private boolean actualClearedFlagState = false;

    
    /**
     * Text written into the CLEARED_FLAG slot; getClearedFlag compares with the literal "y", which
     * matches CLEARED_FLAG_YES.
     */
    private static final String CLEARED_FLAG_YES = "y";
    private static final String CLEARED_FLAG_NO = "n";

    /**
     * totalAlertCount is only returned by getTotalAlertCount and does not touch the ALERT_COUNT
     * column.
     */
    public AnalysisRawDataRow(Object[] rowValues, int totalAlertCount) {
        fieldValues = rowValues;
        this.totalAlertCount = totalAlertCount;
    }

    public Object getField(int index) {
        return fieldValues[index];
    }

    public Object[] getFields() {
        return fieldValues;
    }
    
    /*
     * The row stores the cleared flag as a String ("y"/"n"), while the
     * actual state of the cleared flag is kept separately as a boolean.
     */
    public boolean getClearedFlag() {
        // Any stored object works, because its toString is compared case-sensitively with "y": "y"
        // gives true, while "n", "Y" or anything else gives false. A null slot throws
        // NullPointerException, so the slot must be filled before this is called.
        return fieldValues[CLEARED_FLAG].toString().compareTo("y") == 0;
    }
    
    public void setClearedFlag(boolean cleared) {
        if (cleared)
            fieldValues[CLEARED_FLAG] = CLEARED_FLAG_YES;
        else
            fieldValues[CLEARED_FLAG] = CLEARED_FLAG_NO;
    }

    /**
     * Only the boolean changes; the "y"/"n" text in the array stays as it was, so getClearedFlag
     * and getActualClearedFlagState can disagree.
     */
    public void setActualClearedFlagState(boolean cleared) {
    	actualClearedFlagState = cleared;
    }
    
    public boolean getActualClearedFlagState() {
    	return actualClearedFlagState;
    }
    
    public Date getDateTime() {
        // The slot must hold a java.util.Date or a subclass such as java.sql.Timestamp, or the
        // cast throws ClassCastException. Unlike the string getters, an empty slot gives null
        // rather than an empty value.
        if (fieldValues[DATE_TIME] != null)
            return (Date)fieldValues[DATE_TIME];

        return null;
    }

    public String getDestinationDNSName() {
        if (fieldValues[DESTINATION_DNS_NAME] != null)
            return fieldValues[DESTINATION_DNS_NAME].toString();

        return "";
    }

    public String getDestinationIPAddress() {
        if (fieldValues[DESTINATION_IP_ADDRESS] != null) {
            return ((InetAddress)(fieldValues[DESTINATION_IP_ADDRESS])).getHostAddress();
        }
        
        return "";
    }

    public String getDestinationPortName() {
        if (fieldValues[DESTINATION_PORT_NAME] != null)
            return fieldValues[DESTINATION_PORT_NAME].toString();

        return "";
    }

    public String getPriority() {
        // The slot is turned into text through toString whatever its type, so a numeric priority 3
        // comes back as "3".
        if (fieldValues[PRIORITY] != null)
            return fieldValues[PRIORITY].toString();

        return "";
    }

    public String getSensorDataID() {
        if (fieldValues[SENSOR_DATA_ID] != null) {
            return fieldValues[SENSOR_DATA_ID].toString();
        }
        
        return "";
    }

    public String getSensorDNSName() {
        if (fieldValues[SENSOR_DNS_NAME] != null) {
            return fieldValues[SENSOR_DNS_NAME].toString();
        }
        
        return "";
    }

   
    public String getSensorIPAddress() {
        if (fieldValues[SENSOR_IP_ADDRESS] != null) {
            return ((InetAddress)(fieldValues[SENSOR_IP_ADDRESS])).getHostAddress();
        }
        
        return "";
    }
    
    public String getSensorName() {
        if (fieldValues[SENSOR_NAME] != null) {
            return fieldValues[SENSOR_NAME].toString();
        }
        
        return "";
    }

    public String getSourceDNSName() {
        if (fieldValues[SOURCE_DNS_NAME] != null) {
            return fieldValues[SOURCE_DNS_NAME].toString();
        }
        
        return "";
    }

    public String getSourceIPAddress() {
        if (fieldValues[SOURCE_IP_ADDRESS] != null) {
            return ((InetAddress)(fieldValues[SOURCE_IP_ADDRESS])).getHostAddress();
        }
        
        return "";
    }

    public String getSourcePortName() {
        if (fieldValues[SOURCE_PORT_NAME] != null) {
            return fieldValues[SOURCE_PORT_NAME].toString();
        }
        
        return "";
    }

    public String getTagBriefDescription() {
        if (fieldValues[TAG_BRIEF_DESCRIPTION] != null)
            return fieldValues[TAG_BRIEF_DESCRIPTION].toString();
        
        return "";
    }
    
    public String getAlertName() {
        if (fieldValues[ALERT_NAME] != null)
            return fieldValues[ALERT_NAME].toString();

        return "";
    }

    public String getTagName() {
        if (fieldValues[TAG_NAME] != null)
            return fieldValues[TAG_NAME].toString();

        return "";
    }

    public String getObservanceTypeDescription() {
        if (fieldValues[OBSERVANCE_TYPE_DESCRIPTION] != null)
            return fieldValues[OBSERVANCE_TYPE_DESCRIPTION].toString();
        
        return "";
    }

    public String getDestinationObjectType() {
        if (fieldValues[DESTINATION_OBJECT_TYPE] != null)
            return fieldValues[DESTINATION_OBJECT_TYPE].toString();
        
        return "";
    }

    public String getDestinationObjectName() {
        if (fieldValues[DESTINATION_OBJECT_NAME] != null)
            return fieldValues[DESTINATION_OBJECT_NAME].toString();
        
        return "";
    }
    
    public String getAlertCount() {
        // This reads the ALERT_COUNT column as text; the count given to the constructor is
        // returned separately by getTotalAlertCount.
        if (fieldValues[ALERT_COUNT] != null)
            return fieldValues[ALERT_COUNT].toString();
        
        return "";
    }
    
    public String getUserName(){
    	if (fieldValues[USER_NAME] != null)
            return fieldValues[USER_NAME].toString();
        return "";
    }
    
    public int getTotalAlertCount(){
        return totalAlertCount;
    }

    public String getDetailRowID() {
        if (fieldValues[DETAIL_ROW_ID] != null)
            return fieldValues[DETAIL_ROW_ID].toString();

        return "";
    }
}
