/*
 * Wraps one parsed XML request: the constructor reads an InputStream into a JDOM Document, then
 * caches the root's namespace, its extra namespace declarations, its schemaLocation attribute, and
 * a numeric request type found by matching the root element's name against the request-tag table.
 * Matching the type also stores the paired response tag, which EssResponse later uses with the
 * namespace data to build a reply root that mirrors the request. Accessors read attributes and
 * child elements off the root, and asString serialises the document with an XML declaration and
 * CRLF line ends.
 */
package net.talvomex.rssp.ess;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

import net.talvomex.util.XmlUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class EssRequest implements Serializable{
  
  
  /**
   * Root element names of incoming requests, each looked up through ESS_REQUEST_STRINGS.
   */
  public static final String REGISTER_PUBLISHER_REQUEST = "register-publisher-request";
  public static final String UNREGISTER_PUBLISHER_REQUEST = "unregister-publisher-request";
  public static final String ADD_EVENT_STREAM_REQUEST = "add-event-stream-request";
  public static final String UPDATE_EVENT_STREAM_REQUEST = "update-event-stream-request";
  public static final String REMOVE_EVENT_STREAM_REQUEST = "remove-event-stream-request";
  public static final String GET_EVENT_STREAM_STATUS_REQUEST = "get-event-stream-status-request";
  public static final String REMOVE_EVENT_STREAM_STATUS_REQUEST = "remove-event-stream-status-request";
  public static final String SET_EVENT_STREAM_STATUS_REQUEST = "set-event-stream-status-request";
  
  
  /**
   * Root element names for replies, chosen from ESS_RESPONSE_STRINGS at the index where the
   * request name matched.
   */
  public static final String REGISTER_PUBLISHER_RESPONSE = "register-publisher-response";
  public static final String UNREGISTER_PUBLISHER_RESPONSE = "unregister-publisher-response";
  public static final String ADD_EVENT_STREAM_RESPONSE = "add-event-stream-response";
  public static final String UPDATE_EVENT_STREAM_RESPONSE = "update-event-stream-response";
  public static final String REMOVE_EVENT_STREAM_RESPONSE = "remove-event-stream-response";
  public static final String EVENT_STREAM_NOTIFICATION_RESPONSE = "event-stream-notification-response";
  public static final String GET_EVENT_STREAM_STATUS_RESPONSE = "get-event-stream-status-response";
  public static final String REMOVE_EVENT_STREAM_STATUS_RESPONSE = "remove-event-stream-status-response";
  public static final String SET_EVENT_STREAM_STATUS_RESPONSE = "set-event-stream-status-response";
  
  public static final String CHECK_ERROR_MESSAGE_REQUEST = "check-error-request";
  public static final String CHECK_ERROR_MESSAGE_RESPONSE = "check-error-response";
  
  
  public static final String EVENT_STREAM_FILTER = "event-stream-filter";
  public static final String ANNOTATE_EVENT = "AnnotateEvent";
  public static final String ADD_FILTER_ID = "addFilterId";
  public static final String ADD_PARAM = "AddParam";
  public static final String FILTER_DEFINITION = "FilterDefinition";
  public static final String FILTER_ID = "filterId";
  public static final String AVP = "AVP";
  public static final String PARAMETER = "parameter";
  public static final String VALUE = "value";
    
   public static final String EVENT_STREAM_SETTINGS = "event-stream-settings";
   public static final String SUBSCRIBER_LIST = "subscriber-list";
   public static final String CONTROLLER_LIST = "controller-list";
   public static final String CONTROLLER_INFO = "controller-info";
   public static final String FIRST_TIME_TRUST = "first-time-trust";
   public static final String TRUST_ALL = "trust-all";
   public static final String TRUST_LEVEL = "trust-level";
   public static final String HOST_NAME = "host-name";
   public static final String PORT = "port";
   public static final String PROXY_HOST = "proxy-host";
   public static final String PROXY_PORT = "proxy-port";
   public static final String NAME = "name";
   public static final String MSS = "MSS";
   public static final String USER_NAME = "user-name";
   public static final String STREAM_ID = "stream-id";
   public static final String PASSWD = "passwd";
   public static final String SENSOR_GUID = "SensorGUID";
   public static final String COMPONENT_ID = "component-id";
   public static final String EVENT_STREAM_STATUS = "event-stream-status";
  
   // Indexed by request type; each entry pairs with the response tag at the same index
   public static final String ESS_REQUEST_STRINGS [] = 
     { REGISTER_PUBLISHER_REQUEST,
       UNREGISTER_PUBLISHER_REQUEST,
       ADD_EVENT_STREAM_REQUEST,
       UPDATE_EVENT_STREAM_REQUEST,
       REMOVE_EVENT_STREAM_REQUEST,
       "event-stream-notification",
       GET_EVENT_STREAM_STATUS_REQUEST,
       REMOVE_EVENT_STREAM_STATUS_REQUEST,
       SET_EVENT_STREAM_STATUS_REQUEST,
       CHECK_ERROR_MESSAGE_REQUEST
     };
    
   /**
    * Must keep the same length and order as ESS_REQUEST_STRINGS, since getRequestType reads this
    * array with the index it found in that one.
    */
   public static final String ESS_RESPONSE_STRINGS [] = 
     { REGISTER_PUBLISHER_RESPONSE,
       UNREGISTER_PUBLISHER_RESPONSE,
       ADD_EVENT_STREAM_RESPONSE,
       UPDATE_EVENT_STREAM_RESPONSE,
       REMOVE_EVENT_STREAM_RESPONSE,
       EVENT_STREAM_NOTIFICATION_RESPONSE,
       GET_EVENT_STREAM_STATUS_RESPONSE,
       REMOVE_EVENT_STREAM_STATUS_RESPONSE,
       SET_EVENT_STREAM_STATUS_RESPONSE,
       CHECK_ERROR_MESSAGE_RESPONSE
     };
    
   /**
    * Each value equals the index of its tag in both tag arrays, so the index returned by the
    * lookup can be compared directly with these; -1 marks a root name with no match.
    */
   public static final int UNSUPPORTED_REQUEST = -1;
   public static final int REGISTER_PUBLISHER = 0;
   public static final int UNREGISTER_PUBLISHER = 1;
   public static final int ADD_EVENT_STREAM = 2;
   public static final int UPDATE_EVENT_STREAM = 3;
   public static final int REMOVE_EVENT_STREAM = 4;
   public static final int EVENT_STREAM_NOTIFICATION = 5;
   public static final int GET_EVENT_STREAM_STATUS = 6;
   public static final int REMOVE_EVENT_STREAM_STATUS = 7;
   public static final int SET_EVENT_STREAM_STATUS = 8;
   public static final int CHECK_ERROR_MESSAGE = 9;
   
   /**
    * Empty until a request name matches, so an unsupported request leaves it empty.
    */
   private String responseTag = "";
   public String getResponseTag() {
     return responseTag;
   }

   public void setResponseTag(String strTag) {
     this.responseTag = strTag;
   }
  
    /**
     * Scans the request tags in order, ignoring case, and returns the first matching index,
     * storing the response tag at that index as a side effect; for example a root named
     * ADD-EVENT-STREAM-REQUEST returns 2 and sets the tag to add-event-stream-response. No match
     * returns UNSUPPORTED_REQUEST and leaves the tag unchanged.
     */
    private int getRequestType(String strRequestType) {
      for (int i = 0; i < ESS_REQUEST_STRINGS.length; i++) {
        if (ESS_REQUEST_STRINGS[i].equalsIgnoreCase(strRequestType)) {
          setResponseTag(ESS_RESPONSE_STRINGS[i]);
          return i;
        }
      }
      return UNSUPPORTED_REQUEST;
    }
  
    /**
     * Set once in the constructor; stays UNSUPPORTED_REQUEST if the root name matched no entry.
     */
    private int requestType = UNSUPPORTED_REQUEST;
    public int getRequestType() {
      return requestType;
    }

    
    /**
     * The parsed request, held for the object's lifetime; the namespace fields below are read from
     * its root in the constructor.
     */
    Document document = null;
    org.jdom.Namespace  namespace = null;
    List additionalNamespace = null;
    
    public org.jdom.Namespace getNamespace(){
       return namespace;
    }
    
    public List getAdditionalNamespace() {
      return additionalNamespace;
    }
    
    private Attribute schemaLocation = null;
    
    public org.jdom.Attribute getSchemaLocation() {
      return schemaLocation;
    }
    
    public EssRequest(InputStream in) throws IOException, JDOMException {
      
      // Reads the whole stream through XmlUtil.parse; any IOException or JDOMException from
      // parsing propagates and no object is made.
      document = net.talvomex.util.XmlUtil.parse(in);
      namespace = document.getRootElement().getNamespace();
      additionalNamespace = document.getRootElement().getAdditionalNamespaces();
      setSchemaLocation(document.getRootElement().getAttributes());
      
      String strRequestType = document.getRootElement().getName();
      
      // This lookup also fills responseTag, so getResponseTag is meaningful only once construction
      // finishes.
      requestType = this.getRequestType(strRequestType);
    }
    
    /**
     * Keeps the first root attribute whose local name is schemaLocation, whatever its namespace; a
     * null or empty list, or no match, leaves the field null.
     */
    private void setSchemaLocation(List list) {
      if (list == null || list.isEmpty()) {
        return;
      }
      for (int i = 0; i < list.size(); i++) {
        Attribute attr = (Attribute) list.get(i);
        if (attr.getName().equals("schemaLocation")) {
          schemaLocation = attr;
          break;
        }
      }
    }
    
    /**
     * Looks up the root attribute by name in no namespace, returning null when absent.
     */
    public Attribute getAttribute(String strAttrName) {
      return (asDocument().getRootElement().getAttribute(strAttrName));
    }
    
    /**
     * Requires the attribute to exist on the root, since getValue is called on the lookup result
     * directly.
     */
    public String getAttibuteValue(String strAttrName) {
      return (asDocument().getRootElement().getAttribute(strAttrName).getValue());
    }
    
    /**
     * Searches only direct children of the root, and only in the root's own namespace; a child in
     * another namespace is not found.
     */
    public Element getElement(String strElementName) {
      return (asDocument().getRootElement().getChild(strElementName, getNamespace()));
    }

    public Document asDocument() {
      return document;
    }
    
    /**
     * Writes the declaration and CRLF line ends but sets no indent, unlike EssResponse.asString
     * which indents by two spaces.
     */
    public String asString() {
      XMLOutputter theOutputter = new XMLOutputter();
      Format theFormat = theOutputter.getFormat();
      theFormat.setOmitDeclaration(false);
      theFormat.setLineSeparator("\r\n");
      theOutputter.setFormat(theFormat);
      return theOutputter.outputString(asDocument());
    }

    /**
     * Like asString() but with strEncoding set as the format's encoding, which the written
     * declaration reports.
     */
    public String asString(String strEncoding) {
      XMLOutputter theOutputter = new XMLOutputter();
      Format theFormat = theOutputter.getFormat();
      theFormat.setOmitDeclaration(false);
      theFormat.setLineSeparator("\r\n");
      theFormat.setEncoding(strEncoding);
      theOutputter.setFormat(theFormat);
      return theOutputter.outputString(asDocument());
    }
    
}
