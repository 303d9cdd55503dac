package net.talvomex.rssp.cas;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is used for processing CA info (event, status, component)
 */

public class CAInfo {

    // These are the public static strings for the names of info details fields
    // which are the possible conditions used by CA mechanism.
    public static final String CAEventTerminator = "<<";

    public static final String TagDelimeter = "=";

    // This set of public static strings stand for certain tags. With matching '=", they
    // make up CA event tags.
    public static final String FilterSetId = "FilterSetID";

    /**
     * Tags are matched as prefixes including "=", so "filterIdX=" does not start an event.
     */
    public static final String FilterSetIdPlusTagDelimeter = FilterSetId + TagDelimeter;

    public static final String FilterIdPlusTagDelimeter = "filterId" + TagDelimeter;

    public static final String AlertDateTime = "AlertDateTime";

    public static final String AlertTimePrecision = "AlertTimePrecision";

    public static final String VulnStatus = "VulnStatus";

    public static final String Priority = "Priority";

    public static final String AlertType = "AlertType";

    public static final String Action = "Action";

    public static final String Protocol = "Protocol";

    public static final String DestinationIPAddress = "DestinationIPAddress";

    public static final String SensorIPAddress = "SensorIPAddress";

    public static final String SourceIPAddress = "SourceIPAddress";

    public static final String ProductID = "ProductID";

    public static final String ObjectType = "ObjectType";

    public static final String VLANTag = "VLANTag";

    public static final String PhysicalPort = "PhysicalPort";

    public static final String SENSOR_ROLE_ID = "SensorRoleID";

    public static final String NEW_STATUS_ID = "NewStatusID";
    
    public static final String LAST_CONTACT_TIME = "LastContactTime";
    
    public static final String OLD_STATUS_ID = "OldStatusID";

    protected Vector m_infoDetails;

    private String infoType;

    protected int m_getIndex;

    public CAInfo( String type ) {
        m_infoDetails = new Vector();
        m_getIndex = 0;
        infoType = type;
    }

    public String getInfoType(){
        return infoType;
    }

    public void addLine( String aLine ) {
        // For debug or parsing purpuse, may want to keep a bill of materials
        // record of all input before consuming it.

        m_infoDetails.add( aLine );
    }
    public String getLine ( ) {
        // For parsing purpose, retrieve one line CAInfo from the container.

        if( m_getIndex < getNumOfLines() ) {
            return (String)m_infoDetails.elementAt( m_getIndex++ );
        }

        return null;
    }
    public int getNumOfLines () {
        // Retrieve how many pieces of information details are contained
        // in this alert information number.

        return m_infoDetails.size();
    }

    /**
     * Lines before the first "filterId=" and lines after a "<<" without a new filterId are added
     * to the last event, or dropped when no event exists yet. An event with no "<<" is never
     * matured. Always returns true; a malformed line throws MalformedCAInfo out of this method.
     */
    public boolean generateCAEvents ( ) {
        // This function is called when the CAInfo has matured, that is, it has
        // one or more complete sets of events. CAInfo stores events in the container,
        // we only process it here when requested.

        // 1. Each CA event is started with a filterId, filterId=n where n is
        // a number, and is closed by the "<<" terminator.
        // 2. In general, the alert information sent from the CA consists of 0-n
        // event tags.
        // 3. Tags are put in column one by one, "=" separating tag name and value.

        Enumeration enumeration = m_infoDetails.elements();
        CAEvent currentEvent = null;
        String aLine = null;
        while( enumeration.hasMoreElements() ) {
            aLine = (String)enumeration.nextElement();
            aLine = aLine.trim();

            // Parse for property, property format example: name=value
            if( aLine.startsWith( FilterIdPlusTagDelimeter )) {
                currentEvent =
                    new CAEvent( aLine.substring( FilterIdPlusTagDelimeter.length() ), getInfoType() );
            } else if( ( currentEvent != null ) && CAEventTerminator.equals( aLine )) {
                // Current event has just matured
                currentEvent.setMature();
            } else if( currentEvent != null ) {
                // Add property into this event
                currentEvent.setProperty( aLine );
            }
        }

        return true;
    }
}
