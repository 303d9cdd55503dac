package net.talvomex.rssp.cas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;

import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * CsInfoGen is the class responsible for generating the Component Status Alerts,
 * once a rule matches a Component Status Message.
 *
 */
public class CsInfoGen {

  /**
   * Created lazily without synchronization, so the first getInstance call should finish before
   * other threads call it.
   */
  private static CsInfoGen s_instance = null;

  /**
   * Holds the list of CsResponse objects in an active state.
   */
  protected static LinkedList m_ActiveCsResponseList = new LinkedList();
  
  /**
   * Mutex for active CsResponse list
   */
  protected static Object s_ActiveCsResponseListMutex = new Object();
  
  /**
   * Holds the list of new CsResponse objects that are not active yet
   */
  protected static LinkedList m_NewCsResponseList = new LinkedList();
  
  /**
   * Mutex for new CsResponse list
   */
  protected static Object s_NewCsResponseListMutex = new Object();

  /**
   * An instance of the Logger class that can be used for trace/debug
   */
  protected transient Logger trace;

  /**
   * Parameter used to mark the end of a Component Status Alert
   */
  public static final String CAEventTerminator = "<<";
  
  /**
   * The sole purpose of this variable is to identify the type of the filter, which is "component".
   */
  public static final String COMPONENT_TYPE = "component";
  
	// *******************************************************************************************
  /**
   * 
   * @return The instance of the singleton object.
   */
  public static CsInfoGen getInstance() 
  {
      // Two threads that pass this check together would each build an instance.
      if( s_instance == null ) 
          s_instance = new CsInfoGen();
  
      return s_instance;
  }
	// *******************************************************************************************

  /**
   * Constructor
   */
  private CsInfoGen() 
  {
    trace = Logger.getLogger("net.talvomex.rssp.cas");
  }
	// *******************************************************************************************

  /**
   * setNewResponses method is responsible for setting up the responses list has been
   * received from a Policy Refresh.
   * @param componentElementList a List of the XMLElements that contains responses to be generated when a CS event matches.
   */
  public void setNewResponses(List componentElementList) 
  {
    // Output the following message on the Trace
    String msg = "Rule Engine received request to stage the new responses.";
    trace.debug(msg);

    // A null list throws here, before the mutex is taken.
    Iterator i = componentElementList.iterator();
    
    // The staging list is written while holding the active-list mutex, not its own mutex, so
    // staging and activation never overlap.
    synchronized (s_ActiveCsResponseListMutex) 
    {
    	int prevCnt = m_NewCsResponseList.size();
      // Each policy refresh replaces the staged responses completely; earlier staged entries are
      // dropped even if not yet activated.
      m_NewCsResponseList.clear();
      while (i.hasNext()) 
      {
    	  CsResponse aResponse = parseResponse((Element) i.next());
    	  // Rules that fail to parse are skipped, so the staged count can be lower than the number
    	  // of elements passed in.
    	  if(null != aResponse) m_NewCsResponseList.addLast(aResponse);
      }
      int presCnt = m_NewCsResponseList.size();

      msg = "["+prevCnt+", "+presCnt+"] responses are now staged.";
      trace.debug(msg);
      // Wakes any thread waiting on this mutex for a change in the response lists.
      s_ActiveCsResponseListMutex.notifyAll();
    }
  }
	// *******************************************************************************************

  /**
   * This method is intended to change the List of XML elements, captured in the
   * rule, to a CsResponse object
   * @param element FilterElement containing the response
   * @return CsResponse object, or null if the rule could not be processed
   */
  private CsResponse parseResponse(Element element) {
	  // Stays empty in the error log if the filterId attribute is missing.
	  String ruleId = "";
	  List caInfoList = new ArrayList();
	  
	  try {
	      // A missing filterId attribute throws here, and the whole rule is then skipped.
	      ruleId = element.getAttribute(CsConstants.FILTERID).getValue();
		  // The XPath is absolute from the document root, so the element must still belong to the
		  // policy document.
		  String caInfoElements = CsConstants.FILTERDEFINITION+ruleId+CsConstants.CAINFO;
	      List caInfoElementList = XPath.selectNodes(element, caInfoElements);
	      Iterator i = caInfoElementList.iterator();
	      // Only the first matching CAInfo element is used; any others are ignored.
	      if(i.hasNext())
	      {
	          Element anElement = (Element) (i.next());
	          List mycaInfoList = anElement. getChildren();
	          Iterator iterator = mycaInfoList.iterator();
	          while(iterator.hasNext())
	          {
	              // this is a tag, example IP, or sensorHostName
	              Element caInfoDecendent = (Element) iterator.next();
	              String elementName = caInfoDecendent.getName();
	              // so if there is an avp_ in there, it will be removed
	              String strippedName = stripAvpPrependedTag(elementName);
	              // Each child name becomes a message attribute name used later as a lookup key;
	              // for example avp_SensorGUID becomes SensorGUID before decoding.
	              caInfoList.add(XmlUtil.decodeXMLElementName(strippedName));
	          }
	      }
	  } catch (Exception e) {
	      String msg = "Failure in processing Rule with filterId=<"+ruleId+">. This rule is skipped!";
	      trace.error(msg, e);
	      e.printStackTrace();
	      return null;
	  }

	  // A rule with no CAInfo still gives a response, with an empty list, so it yields a CAInfo
	  // holding only the filterId and the terminator.
	  return new CsResponse(ruleId, caInfoList);
	}
	// *******************************************************************************************

  /**
   * Replace the "New" List of CsResponse with the exisiting CsResponse List
   */
  public void activateNewCsResponses() 
  {
    // Output the following message on the Trace
    String msg = "Information Generator received request to activate the new responses.";
    trace.debug(msg);

    synchronized (s_ActiveCsResponseListMutex) 
    {
      int prevCnt = m_ActiveCsResponseList.size();
      m_ActiveCsResponseList.clear();
      
      // The clone is shallow, so active and staged lists share the same CsResponse objects.
      // Restaging later does not alter the active list.
      m_ActiveCsResponseList = (LinkedList)m_NewCsResponseList.clone();
      
      int presCnt = m_ActiveCsResponseList.size();
 
      msg = "<"+prevCnt+", "+presCnt+"> responses are active now.";
      trace.debug(msg);
      s_ActiveCsResponseListMutex.notifyAll();
    }

  }
	// *******************************************************************************************

  /**
   * This is the method responisble for generating the traps 
   * @param ruleId Id of the rule whose match triggered the generation of a Alert.
   * @param csMessage the Component Status Message that matched the rule.
   */
  public void generateCAInfo(String ruleId, CsMessage csMessage)
  {
    String msg = "Generating CAInfo for ruleId=<" + ruleId +">";
    trace.debug(msg);

    synchronized (s_ActiveCsResponseListMutex) 
    {
      // The mutex is held while CAInfo items are queued, so activation waits until generation has
      // finished.
      Iterator iterator = m_ActiveCsResponseList.iterator();
      
      while(iterator.hasNext())
      {
        CsResponse csResponse = (CsResponse)iterator.next();
        // Every response carrying this rule id gets a CAInfo, so a duplicate id gives duplicate
        // alerts. A null ruleId throws here.
        if(ruleId.compareTo(csResponse.getRuleId()) == 0)
        {
          try
          {
        	  CAInfoProcessThread.getInstance().addCAInfo(createCAInfo(ruleId, csResponse, csMessage));  
          } catch (ServletException e) {
            msg = "ERROR: Failed to comunicate with CAInfo Processor Thread." +
                  " No response will be generated for ruleId=<" + ruleId + ">";
            trace.error(msg, e);
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * This is a convenience method responsible for creating a CA information using the component Status response
   * supplied by the response parameter, and the Component Status message supplied by the
   * csMessage parameter.
   * @param ruleId the id of the rule related to the response
   * @param response a list of the response elements to be included in the CAInfo
   * @param csMessage the Component Status Message that is matched by the rule
   * @return a CAInfo object
   */
  public CAInfo createCAInfo(String ruleId, CsResponse response, CsMessage csMessage)
  {
    CAInfo caInfo = new CAInfo(COMPONENT_TYPE);
    
    List theResponseList = response.getResponseList();
    
    String msg = "Number of elements in the Response list is=<"+theResponseList.size()+">";
    trace.debug(msg);
    // The filterId line always comes first in each CAInfo.
    caInfo.addLine("filterId="+ruleId);
    String attributeName = null;
    String attributeValue = null;
    String aLine = null;
    
    Iterator iterator = theResponseList.iterator();
    
    while(iterator.hasNext())
    {
    	attributeName = (String)iterator.next();
    	// Attributes missing from the message give an empty value, so the line becomes "name=".
    	attributeValue = csMessage.getAttributeValue(attributeName);

    	aLine = attributeName+"="+attributeValue;
    	msg = "     "+aLine;
    	trace.debug(msg);
    	caInfo.addLine(aLine);
    }
    
    // The terminator always ends the CAInfo, even when the response list is empty.
    caInfo.addLine(CAEventTerminator);
    trace.debug(CAEventTerminator);
    return caInfo;
  }
  // *******************************************************************************************
  /**
   * There are certain resrved names for attributes, such as GUID.
   * since these names conflic with our naming scheme, we need to distinguish 
   * these and our parameter names, using a prepended tag, which we have specified.
   * this routine strips this prepended tag
   */
  private String stripAvpPrependedTag(String tag)
  {
	  if(null != tag)
	  {
		  // The prefix is case sensitive and only one is removed: avp_avp_x becomes avp_x.
		  if(tag.startsWith("avp_"))
		  {
			  return tag.substring("avp_".length());
		  }
	  }
	  return tag;
  }
  // *******************************************************************************************
}
