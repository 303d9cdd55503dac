package net.talvomex.rssp.cas.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.talvomex.rssp.cas.server.CAInfo;
import net.talvomex.rssp.cas.server.CentralAlertingInfoProcessingService;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * This class represents the Information Generation engine. This class
 * receives the matched rules from the Rule Engine and then generates
 * CAInfo and forwards them to the CAInfo processing service.
 *
 */
public class CsInfoGen {

	/**
	 * Lazily created singleton; getInstance is not synchronized.
	 */
	private static CsInfoGen s_instance = null;

	/** This is used for storing the list of active responses. */
	protected static LinkedList m_ActiveCsResponseList = new LinkedList();

	/** Mutex for the active response list */
	protected static Object s_ActiveCsResponseListMutex = new Object();

	/** This is used for storing the list of new responses. */
	protected static LinkedList m_NewCsResponseList = new LinkedList();

	/** Mutex for the new response list */
	protected static Object s_NewCsResponseListMutex = new Object();

	/** Trace Logger */
	protected transient Logger trace = Logger
	.getLogger("net.talvomex.rssp.cas");

	/**
	 *  Denotes the end of an Alert element.
	 */
	public static final String CAEventTerminator = "<<";
	
	public static final String COMPONENT_TYPE = "component";
	
	
	/**
	 * Creates and returns the single instance of an CsInfoGen.
	 * The instance is accessible via s_instance. This approach
	 * prevents multiple instances of the class from being created.
	 */
	public static CsInfoGen getInstance() {
		if (s_instance == null) {
			s_instance = new CsInfoGen();
		}
		return s_instance;
	}

	/**
	 * Constructor.
	 */
	private CsInfoGen() {
	}

	/**
	 * Stage the new responses.
	 * 
	 */
	public void setNewResponses(List componentElementList) {
		String msg = "Rule Engine received request to stage the new responses.";
		trace.debug(msg);

		// Staged responses are kept apart from the active ones until CsClient calls
		// activateNewCsResponses, so matching never sees a partly built list.
		Iterator i = componentElementList.iterator();

		//	lock the active responses list object
		synchronized(s_ActiveCsResponseListMutex) {
			//	count the previously staged responses
			int prevCnt = m_NewCsResponseList.size();
			//	clear the old entires of the list
			m_NewCsResponseList.clear();
			// Responses that fail to parse are left out, so one bad filter does not block the
			// others from being staged.
			while( i.hasNext() ) {
				//	Now extract the ruleId and caInfo members
				CsResponse aResponse = parseResponse((Element)i.next());
				//	if there is a problem in processing the response, parseResponse will return null.
				//	do not add such entries into the response list
				if ( null != aResponse) {
					//	add this entry into the list of the new responses
					m_NewCsResponseList.addLast(aResponse);
				}
			}
			int presCnt = m_NewCsResponseList.size();
			msg = "["+prevCnt+", "+presCnt+"] responses are now staged.";
			trace.debug(msg);
			//	notify all the processing thread about the presence of the new rules
			s_ActiveCsResponseListMutex.notifyAll();
		}
	}

	//	parse the filter element f to the effect that the ruleId and the caInfo become selectable
	private CsResponse parseResponse(Element element) {
		String ruleId = "";
		List caInfoList = new ArrayList(); // List of all needed caInfo elements
		try {
			//	get the rule id of the filter definition and also the CAINFO
			ruleId = element.getAttribute(CsConstants.FILTERID).getValue();
			//	create the path to select all the CAInfo elements
			String caInfoElements = CsConstants.FILTERDEFINITION+ruleId+CsConstants.CAINFO;
			//	get the list of the CAInfo element list
			List caInfoElementList = XPath.selectNodes(element, caInfoElements);
			//	only the first CAInfo element is used.
			Iterator i = caInfoElementList.iterator();
			// Only the first matching CAInfo element is read; any later ones for the same filter
			// ID are ignored.
			if ( i.hasNext() ) {
				//	get the next element
				Element anElement = (Element)i.next();
				//	get the descendent of this element
				List mycaInfoList = anElement.getChildren();
				//	iterate the children
				for( Iterator iterator = mycaInfoList.iterator(); iterator.hasNext() ; ) {
					//	get the attribute in the list
					Element caInfoDecendent = (Element)iterator.next();
					//	the element
					String elementName = caInfoDecendent.getName();
					//	strip the avp_ prepended tag and get the original element
					String strippedName = stripAvpPrependedTag(elementName);
					//	add the returned one
					caInfoList.add(XmlUtil.decodeXMLElementName(strippedName));
				}

			}
		}
		//	catch all the exceptions and dismiss this rule.
		//	it is better to stay alive with some rules than die with all
		catch(Exception e) {
			String msg = "Failure in processing Rule with filterId=<"+ruleId+">. This rule is skipped!";
			trace.error(msg, e);
			e.printStackTrace();
			return null;	//	return null to indicate that this instance is bad
		}
		// A rule with no CAInfo element still produces a response, with an empty attribute list.
		return new CsResponse(ruleId, caInfoList);
	}

	/**
	 * Activate the new responses in the old response list.
	 * 
	 */
	public void activateNewCsResponses() {
		//  print status
		String msg = "Information Generator received request to activate the new responses.";
		trace.debug(msg);
		//	lock the list
		synchronized(s_ActiveCsResponseListMutex) {
			//	count the old entires of the list
			int prevCnt = m_ActiveCsResponseList.size();
			//	clear the old entires of the list
			m_ActiveCsResponseList.clear();
			//	activate the new entries in the list
			m_ActiveCsResponseList = (LinkedList)m_NewCsResponseList.clone();
			//	count the entries that are now active
			int presCnt = m_ActiveCsResponseList.size();
			msg = "<"+prevCnt+", "+presCnt+"> responses are active now.";
			trace.debug(msg);
			//	notify that the old rules and responses are replaced.
			s_ActiveCsResponseListMutex.notifyAll();
		}
	}

	/**
	 * Use the ruleID to look up a response in the list of responses.
	 * From each matching response, create a CAInfo message.
	 * 
	 */
	public void generateCAInfo(String ruleId, CsMessage csMessage) {
		String msg = "Generating CAInfo for ruleId=<"+ruleId+">";
		trace.debug(msg);

		//	check if there is a corresponding response for this ruleId
		//	lock the response
		synchronized(s_ActiveCsResponseListMutex) {
			Iterator iterator = m_ActiveCsResponseList.iterator();
			while( iterator.hasNext() ) {
				CsResponse csResponse = (CsResponse)iterator.next();
				// Every response with this rule ID is sent, not only the first, so duplicate
				// filter IDs produce duplicate CAInfo messages.
				if ( ruleId.compareTo(csResponse.getRuleId()) == 0 ) {
					//	we have found the response, so send CAInfo to the Processor thread
					try {
						// A failed send is logged and the loop goes on, so the other matching
						// responses are still sent.
						CentralAlertingInfoProcessingService.addCAInfo(createCAInfo(ruleId, csResponse, csMessage));
					}
					catch (Exception e) {
						msg = "ERROR: Failed to comunicate with CAInfo Processor Thread. No response will be generated for ruleId=<"+ruleId+">";
						trace.error(msg, e);
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Create a CA Info string for the CA Info Processor.
	 * 
	 */
	public CAInfo createCAInfo(String ruleId, CsResponse csResponse, CsMessage csMessage) {
		CAInfo caInfo = new CAInfo(CsInfoGen.COMPONENT_TYPE);
		//	append the attributes to the CAInfo for processing.
		List theResponseList = csResponse.getResponseList();
		//	debug
		String msg = "Number of elements in the Response list is=<"+theResponseList.size()+">";
		trace.debug(msg);
		String attributeName, attributeValue, aLine;
		// The filter ID always comes first, then one name=value line per response attribute, then
		// the terminator; with rule 7 and one attribute x the lines are filterId=7, x=..., <<.
		caInfo.addAttribute(CsConstants.FILTERID+"="+ruleId);
		for( Iterator iterator = theResponseList.iterator(); iterator.hasNext() ; ) {
			attributeName = (String)iterator.next();
			attributeValue = csMessage.getAttributeValue(attributeName);
			aLine = attributeName+"="+attributeValue;
			msg = "     "+aLine;
			trace.debug(msg);
			caInfo.addAttribute(aLine);
		}
		//	add the terminator element to separate out the current caInfo from the subsequent
		//	alerts.
		caInfo.addAttribute(CAEventTerminator);
		trace.debug(CAEventTerminator);
		return caInfo;
	}
	
	//	strip "avp_" from information elements containing avp elements.
	//	this avoids problems that might arise from a hyphen '-'
	//	in the XML tag of the form "avp_component-address".
	//	one caveat to note is that we are not chekcing information elements before "avp_string"
	//	for invalid tags.
	private String stripAvpPrependedTag(String tag) {
		if ( null != tag ) {
			if ( tag.startsWith( "avp_" ) ) {
				// 4 is the length of "avp_", so avp_component-address becomes component-address.
				return tag.substring( 4 );
			}
		}
		return tag;
	}




}
