/*
 * Implements an event-type policy rule: addElement records each event element as an (original
 * name, name) pair, and getEvent later resolves a pair to the matching child of the rule's
 * EventConfiguration element. elementsToString, ipsToString and portsToString each build an
 * XML-like fragment from that policy tree. These fragments leave out wildcard values such as '*'
 * event names, '0' priorities, AnyAddress and AnyPort. reset empties the pair list, and
 * getRuleType reports 'event'.
 */
package net.talvomex.rssp.cas;

import java.util.ArrayList;
import java.util.Vector;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class CAEventRule extends CARule {
    /**
     * Kept in add order and null until the first addElement, so getEventsList can return null;
     * elementsToString treats that as no events.
     */
    protected ArrayList<ElementNameValue> m_eventList;

    public static final String EVENT_RULE_TYPE_TAG = "event";

    /**
     * Constructor.
     *
     * @param policyElement a PolicyElement for a rule
     */
    public CAEventRule (PolicyElement policyElement, CASPolicyContainer policyContainer) {
        super(policyElement, policyContainer);
        this.m_eventList = null;
    }

    @Override
    public void reset () {
    	// m_eventList is created only by addElement, so it is still null when a rule is reset
    	// before any element is added.
    	super.reset();
        if (m_eventList != null) {
            m_eventList.clear();
        }
    }

    @Override
    public void addElement(PolicyElement policyElement) {
        if (m_eventList == null) {
            m_eventList = new ArrayList<ElementNameValue>();
        }
        
        // The pair's value is the element's name, which getEvent uses as the child key under
        // EventConfiguration.
        ElementNameValue elementNameValueObj = new ElementNameValue(policyElement.getOriginalName(), policyElement.getName());
        m_eventList.add(elementNameValueObj);
    }

    /**
     * Returns null for an object that is not an ElementNameValue, for a pair not in the list
     * (membership goes through ArrayList.contains, so ElementNameValue.equals decides it), or when
     * the rule has no policy element. Otherwise it looks up the child by the pair's value.
     */
    public PolicyElement getEvent(Object obj) {
        if (obj instanceof ElementNameValue) {
            ElementNameValue elementNameValueObj = (ElementNameValue)obj;

            if ((m_eventList != null) && (m_eventList.contains(elementNameValueObj))) {
                PolicyElement policyElem = getPolicyElement();

                if (policyElem != null) {
                    return policyElem.getChild("EventConfiguration").getChild(elementNameValueObj.getValue());
                }
            }

            return null;
        } else {
            return null;
        }
    }
    
    public ArrayList<ElementNameValue> getEventsList() {
        return m_eventList;
    }

    /**
     * Always includes eventId. Drops eventName when EventDetail's eventName trims to '*', and
     * drops priority when EventPriority's priority trims to '0'; a missing child keeps its
     * attribute. Example: name '*' and priority '3' give [eventId, priority].
     */
    public String [] getEventAttributesAfterSpecialProcessing(PolicyElement eventPolicyElement) { 
        boolean isToOverlookPriority = false; 
        boolean isToOverlookEventName = false; 

        PolicyElement eventDetailElement = eventPolicyElement.getChild( "EventDetail" ); 
        if ( eventDetailElement != null ) { 
            if ( eventDetailElement.getAttributeValue( "eventName" ).trim().equals("*")) 
                isToOverlookEventName = true; 
        } 

        PolicyElement eventPriorityElement = eventPolicyElement.getChild( "EventPriority" ); 
        if ( eventPriorityElement != null ) { 
            if ( eventPriorityElement.getAttributeValue( "priority" ).trim().equals("0")) 
                isToOverlookPriority = true; 
        } 
         
        Vector eventAttributes = new Vector( 3 ); 
        eventAttributes.add( "eventId" ); 
        if ( isToOverlookEventName != true ) 
            eventAttributes.add( "eventName" ); 
        if ( isToOverlookPriority != true ) 
            eventAttributes.add( "priority" ); 

        String [] eventAttributeArray = new String[eventAttributes.size()];
        for ( int i = 0; i < eventAttributes.size(); i++ ) { 
            eventAttributeArray[i] = new String((String)eventAttributes.elementAt( i )); 
        }
        return eventAttributeArray;

    }

    /**
     * Emits, for each stored event, the opening tag with a non-empty eventId. Next come the
     * eventName and priority pairs when isEventNameSpecified and isEventPrioritySpecified allow
     * them, and EventStatus='...' when the query for 'enabled'='true' children yields text. Each
     * event ends with '>' and its closing tag. A null event list gives ''.
     */
    @Override
    public String elementsToString() { 
        ArrayList<ElementNameValue> keys = getEventsList(); 

        if((keys == null)) { return ""; } 

        StringBuffer sb = new StringBuffer(""); 

        PolicyElement eventPolicyElement = null; 

        for(int i=0; i < keys.size(); i++) { 
            eventPolicyElement = getEvent(keys.get(i)); 

            String eventStatusString = eventPolicyElement.getSpecifiedAttributeChildrenNameWithCommaSeperated(
                "enabled", "true"); 
            sb.append(eventPolicyElement.getBeginningXMLStringWithSpecifiedAttributesNoEmptyValue(
                new String[]{"eventId"}, false)); 

            sb.append(" "); 

            PolicyElement eventDetailElement = eventPolicyElement.getChild( "EventDetail" ); 
            if ( isEventNameSpecified( eventDetailElement )) {
                sb.append( eventDetailElement.getAttributeValuePairXml( "eventName", true ));
                sb.append( " " );
            }

            PolicyElement eventPriorityElement = eventPolicyElement.getChild( "EventPriority" );
            if ( isEventPrioritySpecified( eventPriorityElement )) {
                sb.append( eventPriorityElement.getAttributeValuePairXml( "priority", true ));
                sb.append( " " );
            }
            if (eventStatusString != null && eventStatusString.length() > 0) {
                sb.append("EventStatus");
                sb.append("='");
                sb.append(eventStatusString);
                sb.append("'");
            }
            sb.append(">\n");
            sb.append(eventPolicyElement.getEndingXMLString()); 
        }

        return sb.toString(); 
    } 

    /**
     * Unlike getEventAttributesAfterSpecialProcessing, this treats a missing element as not
     * specified, and it also treats '0' as not specified; isEventNameSpecified does the same for a
     * missing element or '*'.
     */
    private boolean isEventPrioritySpecified( PolicyElement eventPriorityElement ) {
        if ( eventPriorityElement != null ) {
            if ( eventPriorityElement.getAttributeValue( "priority" ).trim().equals( "0" ))
                return false;
            return true;
        } else 
            return false;
    }

    private boolean isEventNameSpecified( PolicyElement eventDetailElement ) {
        if ( eventDetailElement != null ) {
            if ( eventDetailElement.getAttributeValue( "eventName" ).trim().equals( "*" ))
                return false;
            return true;
        } else 
            return false;
    }
    
    
    /**
     * Converts the first child of TargetConfiguration/TargetIP through the inherited
     * getNetworkObjectIPStringFromName; returns null when there is no TargetIP element.
     */
    public String getTargetIpString() {
        PolicyElement pe = getPolicyElement().getChild("TargetConfiguration").getChild("TargetIP"); 

        if (pe != null) {
            return getNetworkObjectIPStringFromName(pe.getAChild());
        }

        return null;
    }

    /**
     * Writes TargetIP unless it is null or 'AnyAddress', then writes SourceIP under the rules
     * below; an empty result means neither address is restricted.
     */
    @Override
    public String ipsToString() { 
        StringBuffer sb = new StringBuffer(); 
        
        String targetIp = getTargetIpString();
        if ((targetIp != null) && (!targetIp.equals( "AnyAddress" ))) {
            sb.append("<"); 
            sb.append("TargetIP"); 
            sb.append("\n    value='"); 
            sb.append(targetIp);
            sb.append("' />\n"); 
        }    

                
        PolicyElement pe = getPolicyElement().getChild( "SourceConfiguration" ).getChild( "SourceIP" );
        
        if ( pe != null ) {
            boolean isAnySpecified = false;
            boolean isNotFromSpecified = false;
            boolean isInvalidSourceSpecified = false;
            
            PolicyElement peSourceAddressChoices = null;
            String sourceOp = null;

            PolicyElement peAnyAddress = pe.getChild("AnyAddress"); 

            // An AnyAddress child writes nothing. Without it, a SourceAddressChoices child is
            // required; its absence is logged at debug level with the rule's filterId and also
            // writes nothing. sourceOp is written only when it is 'NotFrom', e.g. <SourceIP
            // sourceOp='NotFrom' value='...' />.
            if ( peAnyAddress != null ) {
                isAnySpecified = true;
            } else {
                peSourceAddressChoices = pe.getChild( "SourceAddressChoices" );
                if ( peSourceAddressChoices == null ) {
                    Object [] args = {getPolicyElement().getAttributeValue("filterId") };
                    LocalizedMessage msg = new LocalizedMessage("CAS.Debug.InvalidSourceIp", args);
                    trace.debug(msg);
                    isInvalidSourceSpecified = true;
                } else {
                    sourceOp = peSourceAddressChoices.getAttributeValue( "sourceOp" );
                    if (( sourceOp != null ) && sourceOp.equals( "NotFrom" ))
                        isNotFromSpecified = true;
                }
            }

            if (( isAnySpecified != true ) && ( isInvalidSourceSpecified != true )) {
                String ipString = getNetworkObjectIPStringFromName( peSourceAddressChoices.getAChild() );
                // "AnyAddress" is treated as a special case and omitted.
                if (( ipString != null ) && ( ! ipString.equals( "AnyAddress" ))) {
                    sb.append("<");
                    sb.append("SourceIP");
                    if ( isNotFromSpecified == true ) {
                        sb.append(" sourceOp='"); 
                        sb.append(sourceOp);
                        sb.append("'");
                    }
                    sb.append(" value='"); 
                    sb.append(ipString);
                    sb.append("' />\n");
                }
            } 
        } 

        return sb.toString(); 
    }

    /**
     * An element whose original name is 'PortName' names a port list in the network objects policy
     * and is expanded to that list's children joined by commas. If the list is not found, or for
     * any other element, the element's own name is returned. Null input gives null.
     */
    public String getNetworkObjectPortStringFromName(PolicyElement pe) {
        if (pe == null) {
            return null;
        }

        String originalName = pe.getOriginalName();
        if ((originalName != null) && (originalName.equals("PortName"))) {
            PolicyElement portList = m_policyContainer.getNetworkObjectsPolicy().getNetworkObjectPortList(pe.getName());

            if (portList != null) {
                return portList.getChildrenNameWithCommaSeparated();
            }
        }

        return pe.getName();
    }

    /**
     * Writes TargetPort then SourcePort; each is skipped when its element is absent or resolves to
     * 'AnyPort', and the value is resolved a second time when appended.
     */
    @Override
    public String portsToString() {
        StringBuffer sb = new StringBuffer();

        PolicyElement pe = getPolicyElement()
                               .getChild( "TargetConfiguration" )
                               .getChild( "TargetPort" );
        
        if ( pe != null ) {
            String portValue = getNetworkObjectPortStringFromName(pe.getAChild());

            if (!portValue.equals("AnyPort")) {
                sb.append("<"); 
                sb.append("TargetPort");
                sb.append("\n    value='"); 
                sb.append(getNetworkObjectPortStringFromName(pe.getAChild()));
                sb.append("' />\n"); 
            }
        }

        pe = getPolicyElement()
                .getChild( "SourceConfiguration" )
                .getChild( "SourcePort" );
        
        if ( pe != null ) {
            String portValue = getNetworkObjectPortStringFromName(pe.getAChild());

            if (!portValue.equals("AnyPort")) {
                sb.append("<"); 
                sb.append("SourcePort"); 
                sb.append("\n    value='"); 
                sb.append(getNetworkObjectPortStringFromName(pe.getAChild()));
                sb.append("' />\n"); 
            }
        }

        return sb.toString();
    }

    @Override
    public String getRuleType() {
        return EVENT_RULE_TYPE_TAG;
    }

    // Overriden for event rule, do nothing here for event rule -- event rule does NOT need renaming
    @Override
    public void renameRule(PolicyElement policyElement) {
    }
}
