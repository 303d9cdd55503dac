/*
 * Holds one CA event parsed from a CAInfo: CAInfo.generateCAEvents builds it from the 'filterId='
 * line, passes each following line to setProperty, and calls setMature at the '<<' terminator.
 * setMature dates 'event' types from AlertDateTime and hands 'event' and 'component' types to
 * CASProcessor.onEvent. After that, getFormattedString and getArgumentString fill templates from
 * the property table. They use getPropertyValueFromConvertingInfoKeyToAVPKey to find stored names
 * and formatParameterAsNeeded to turn codes into display text.
 */
package net.talvomex.rssp.cas;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.StringUtil;

import org.apache.log4j.Logger;

/**
 * This class is used for processing CA event.
 */

public class CAEvent {
    // This set of public static strings indicate the AVP actual names for the
    // corresponding infoDetailString name.
    public static final String AVP_Priority = "AlertPriority";

    public static final String AVP_Action = "ResponseList";

    public static final String AVP_Protocol = "IANAProtocolId";

    public static final String AVP_VLANTag = "VLAN";

    public static final String AVP_PhysicalPort = "AdapterID";

    public static final String AVP_DestinationIPAddress = "DestinationAddress";

    public static final String AVP_SensorIPAddress = "SensorAddress";

    public static final String AVP_SourceIPAddress = "SourceAddress";

    protected String m_filterId;

    /**
     * Set only by setMature for the 'event' type and null otherwise; getTime needs it set.
     */
    protected Date m_eventDate;

    /**
     * Maps names to values taken from 'name=value' lines; it is created by the first setProperty
     * call whose line has an '=', so it stays null for an event that had no such line.
     */
    protected Hashtable m_propertyTable;

    protected transient Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

    private String type;

    public CAEvent (String filterId, String thisType) {
        m_filterId = filterId;
        m_eventDate = null;
        m_propertyTable = null;
        type = thisType;
    }

    /**
     * Splits at the first '=', so 'K=a=b' stores key 'K' with value 'a=b', and a repeated name
     * overwrites the earlier value. Lines with no '=' are skipped. A runtime exception, such as
     * one from a null line, becomes MalformedCAInfo, which CAInfoProcessThread catches to drop the
     * info.
     */
    public void setProperty (String aLine) {

        try {
            // Parse property here
            int indexOfEqualSign = aLine.indexOf("=");
            if (indexOfEqualSign == -1) {
                // An invalid tag is found. Do NOT throw exception here. Just return.
                return;
            }

            if (m_propertyTable == null) {
                m_propertyTable = new Hashtable(5, 0.5f);
            }

            m_propertyTable.put(aLine.substring(0, indexOfEqualSign),
                aLine.substring(indexOfEqualSign+1));
        } catch (Exception e) {
            // throw new MalformedCAInfo in any system or run-time exception
            throw new MalformedCAInfo(aLine, e);
        }
    }

    public String getType(){
        return type;
    }

    /**
     * Only the 'event' and 'component' types reach CASProcessor.onEvent. An 'event' whose
     * AlertDateTime is missing or empty returns early and is never dispatched, while a 'component'
     * is dispatched with m_eventDate still null.
     */
    public void setMature() {
        if (getType().equals("event") || getType().equals("component")) {
            if (getType().equals("event")) {
                String dateString = (String) m_propertyTable.get(CAInfo.AlertDateTime);
                if ((dateString != null) && (dateString.length() > 0)) {
                    m_eventDate = longStringToDate(dateString, null);
                }
                else return;
            }

            CASProcessor.getInstance().onEvent(this);
        }
        // Finalize a CA event, trigger the clients (rule processing thread).
        // This event should be queued for the rule processing thread.

    }

    /**
     * Gives whole seconds by integer division, e.g. 42750 ms gives 42.
     */
    public long getTime () {
        return (m_eventDate.getTime() / 1000);
    }
    public void reset () {
    }

    /**
     * Reads longString as seconds; the optional second value is divided by 1,000,000 and added as
     * milliseconds, so '10' and '5000000' give 10005 ms, while '999999' adds 0. A null longString
     * gives the current time. A failed parse of longString is logged and yields the epoch; if only
     * the precision fails, the seconds value already assigned is kept.
     */
    public Date longStringToDate(String longString, String longAdditionalPrecisionString) {
        if (longString == null) {
            return (new Date());
        }

        long eventDateTime = 0;
        try {
            eventDateTime = (new Long(longString) * 1000);
            
            long eventTimeAdditionalPrecision = 0;
            if (longAdditionalPrecisionString != null) {
                eventTimeAdditionalPrecision = new Long(longAdditionalPrecisionString);
            }

            eventDateTime += (eventTimeAdditionalPrecision / 1000000);
        } catch (Exception e) {
            Object [] args = {longString};
            LocalizedMessage msg = new LocalizedMessage("CAS.ConvertLongToDateException", args);
            trace.error(msg, e);
        }

        return (new Date(eventDateTime));
    }

    public String getEventFilterId() {
        return m_filterId;
    }
    /**
     * For each field in order, replaces every '<Field>' tag in format, with spaces allowed inside
     * the brackets. A field with no value or a blank value is replaced by its own tag, so the tag
     * stays visible. Example: 'Port < SourcePort > open' with SourcePort=80 gives 'Port 80 open'.
     * A null or empty format gives an empty string.
     */
    public String getFormattedString (String format, Vector infoFields) {
        if ((format != null) && (!format.equals(""))) {
            if (infoFields != null) {
                for (int j = 0; j < infoFields.size(); j++  ) {
                    String infoField = (String) infoFields.elementAt(j);
                    if ( infoField.equals( "Source_Port" ))
                    	infoField = "SourcePort";
                    String replacement = getPropertyValueFromConvertingInfoKeyToAVPKey(infoField);
                    if ((replacement == null) || (replacement.trim().equals(""))) {
                        replacement = "<" + infoField + ">";
                    }
                    replacement = formatParameterAsNeeded(infoField, replacement);

                    String pattern = "<\\x20*+" + StringUtil.escapeRegex(infoField) + "\\x20*+" + ">";
                    try{
                        // Limit -1 keeps trailing empty pieces; without it, a tag at the very end,
                        // as in 'to <X>', would leave one piece and its replacement would be
                        // dropped.
                        String splits[] = format.split (pattern, -1);
                        StringBuffer result = new StringBuffer (splits[0]);
                        for (int i = 1; i < splits.length; i++) {
                            result.append(replacement);
                            result.append(splits[i]);
                        }
                        format = result.toString();
                    } catch (PatternSyntaxException pse) {
                        // Just in case "infoField" has some weird characters
                        Object [] args = {pattern};
                        LocalizedMessage msg = new LocalizedMessage("CAS.patternSyntaxException", args);
                        trace.error(msg, pse);

                    }
                }
                return format;
            } else { //infoField == null -- return original string
                return format;
            }
        } else {
            return (new String(""));
        }
        
    }

    /**
     * Formats second-count times as dates and looks up numeric codes as names. Each conversion has
     * its own empty catch, so a non-numeric value such as the '<Priority>' placeholder, or a
     * failed lookup, keeps the text unchanged. Fields not listed here pass through as they are.
     */
    private String formatParameterAsNeeded(String infoField, String replacement) {
        if ( infoField.equals( CAInfo.AlertDateTime ) || infoField.equals( CAInfo.LAST_CONTACT_TIME )) {
            try {
                Date alertTime =  new Date( new Long(replacement).longValue() * 1000 );
                
                replacement = ResponseRuleStatus.getFormatString( alertTime ); 
            } catch (Exception ex) {}
        } else if ( infoField.equals( CAInfo.VulnStatus )) {
            try{
                replacement = CASProcessor.getInstance().getVulnStatusStringForCode(new Integer(replacement));
            } catch (Exception ex) {}
        } else if ( infoField.equals( CAInfo.Priority )) {
            try{
                replacement = CASProcessor.getInstance().getSeverityStringForCode(new Integer(replacement));
            } catch (Exception ex) {}
        } else if ( infoField.equals( CAInfo.AlertType )) {
            try{
                replacement = CASProcessor.getInstance().getAlertTypeStringForCode(new Integer(replacement));
            } catch (Exception ex) {}
        } else if ( infoField.equals( CAInfo.ProductID)) {
            try{
                replacement = CASProcessor.getInstance().getProductNameFromId(new Integer(replacement));
            } catch (Exception ex) {}
        } else if ( infoField.equals( CAInfo.ObjectType)) {
            try{
                replacement = CASProcessor.getInstance().getObjectTypeDescFromObjectType(new Integer(replacement));
            } catch (Exception ex) {}
        } else if ( infoField.equals(CAInfo.NEW_STATUS_ID) || infoField.equals(CAInfo.OLD_STATUS_ID)) {
            try {
                int status = (Integer.valueOf( replacement)).intValue();
                replacement = ComponentConstants.getSensorStatusString(status);
            } catch( Exception ex ){}
        } else if (infoField.equals( CAInfo.SENSOR_ROLE_ID )
                 || infoField.equals( "ComponentType" ) || infoField.equals( "ComponentTypeID" )) {
            try {
                int sensorId = (Integer.valueOf( replacement)).intValue();
                replacement = ServerSideRoleManager.getInstance().getSensor(sensorId).getName();
            } catch (Exception ex) {}
        } 
        return replacement;
    }

    /**
     * Uses format only to check that it is non-empty, and returns the field values joined by '!',
     * with none after the last. Missing values become '*Field*'. Example: fields [A, B] with A=x
     * and B absent give 'x!*B*'.
     */
    public String getArgumentString (String format, Vector infoFields) {
        if ((format != null) && (!format.equals(""))) {
            if (infoFields != null) {
                StringBuffer result = new StringBuffer ();
                for (int j = 0; j < infoFields.size(); j++  ) {
                    String infoField = (String) infoFields.elementAt(j);
                    if ( infoField.equals( "Source_Port" ))
                    	infoField = "SourcePort";

                    String replacement = getPropertyValueFromConvertingInfoKeyToAVPKey(infoField);
                    if ((replacement == null) || (replacement.trim().equals(""))) {
                        replacement = "*" + infoField + "*";
                    }
                    replacement = formatParameterAsNeeded(infoField, replacement);

                    result.append(replacement);
                    if ( j < (infoFields.size() -1) ) {
                        result.append("!");
                    } 
                }
                return result.toString();
            } else { //infoField == null -- return original string
                return format;
            }
        } else {
            return (new String(""));
        }

    }

   /**
    * Takes an info field name and reads the stored value: eight names map to the AVP_ constants,
    * 'ComponentType' reads SensorRoleID, and any other name is used as given. Returns null if the
    * value is absent; m_propertyTable must already exist.
    */
   public String getPropertyValueFromConvertingInfoKeyToAVPKey (String avpKey) {
        if (avpKey.equals(CAInfo.Priority)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_Priority));
        } else if (avpKey.equals(CAInfo.Action)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_Action));
        } else if (avpKey.equals(CAInfo.Protocol)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_Protocol));
        } else if (avpKey.equals(CAInfo.DestinationIPAddress)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_DestinationIPAddress));
        } else if (avpKey.equals(CAInfo.SensorIPAddress)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_SensorIPAddress));
        } else if (avpKey.equals(CAInfo.SourceIPAddress)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_SourceIPAddress));
        } else if (avpKey.equals(CAInfo.VLANTag)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_VLANTag));
        } else if (avpKey.equals(CAInfo.PhysicalPort)) {
            return ((String)m_propertyTable.get(CAEvent.AVP_PhysicalPort));
        } else if ( avpKey.equals( "ComponentType" )) {
            return ((String)m_propertyTable.get(CAInfo.SENSOR_ROLE_ID));
        } else {
            return ((String)m_propertyTable.get(avpKey));
        }
    }
}
