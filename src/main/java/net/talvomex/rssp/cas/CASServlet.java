/*
 * Serves the Central Alerting endpoints, choosing one of four actions from the query string alone
 * for both GET and POST. Posted alert info is read line by line into a CAInfo and queued on
 * CAInfoProcessThread. Posted AM XML is parsed, and each message is published through the JMS
 * adapter. The policy checksum comes from CASPolicyContainer, and the policy itself is copied from
 * a temp file. init works out the policy schema versions from the sensor's settings documents,
 * starts the worker singletons and applies config, and destroy stops those workers; the version
 * fields and the policy file are static and shared by every instance.
 */
package net.talvomex.rssp.cas;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.talvomex.rssp.ccengine.applicationdata.SensorControllerJMSAdapter;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

public class CASServlet extends HttpServlet {

	/**
	 * Matched case-insensitively against the whole query string, and an entry's index is its
	 * action code, so the order must stay in step with the constants below; for example
	 * ?GETCAPOLICY picks index 2.
	 */
	static public final String s_actionStrings[] = {
			"postCAInfo",
			"getCAPolicyChecksum",
			"getCAPolicy",
			"postAMMsg",
		};
	/**
	 * Action code when no entry matches; doGet only logs a warning for it.
	 */
	static public final int _UNSUPPORTED = -1;

	// These values get matched with the indices of the corresponding spec actions
	// in the array s_actionStrings
	static final public int _POST_CA_INFO 		=  0;
	static final public int _GET_POLICY_CHECKSUM=  1;
	static final public int _GET_POLICY 		=  2;
	static final public int POST_AM_MSG =3;
	/**
	 * Type tag given to each CAInfo built from a posted event body.
	 */
	static final public String EVENT_TYPE	= "event";
	
	/**
	 * Byte cap per readLine call in receivedCAInfo, so a longer line arrives in pieces: a
	 * 2500-byte line becomes CAInfo lines of 1000, 1000 and 500 bytes.
	 */
	static final public int _EVENT_MAX_LINE_LENGTH = 1000;

	static public final String CA_POLICY_FILE_NAME = "CAPolicy.xml";

    /**
     * Namespaces looked up in the sensor's settings documents to find the schema version of each
     * policy.
     */
    static public final String	_Event_Filters_Namespace		= new String("http://www.talvomex.net/cml/CentralAlerting/securityEventsFilters");
    static public final String	_Global_Responses_Namespace		= new String("http://www.talvomex.net/cml/GlobalResponses");
    static public final String  _Network_Objects_Namespace   	= new String("http://www.talvomex.net/cml/NetworkObjects");
    
    /**
     * Filled by figureOutPolicyVersions and shared across instances; each stays null when its
     * namespace is not listed.
     */
    static public String 		EventFiltersPolicyVersion		= null;
    static public String 		GlobalResponsesPolicyVersion	= null;
    static public String		NetworkObjectsPolicyVersion		= null;
    
	// initialize the policy file
	private static File s_securityPolicyFile = new File(
			CASProcessor
					.getInstance().getTempAbsolutePath()
					+ CA_POLICY_FILE_NAME);

	protected transient Logger trace;
	/**
	 * Holds the parsed config flag; it stays null if the config bundle could not be read, and
	 * destory then treats the timeout thread as not started.
	 */
	protected Boolean m_isToStartRuleSatusTimeOutThread;

	/**
	 * The order matters: versions are fixed before the workers start, and the workers start before
	 * config is read, so a ConfigBundleException skips only the list size, timeout thread and
	 * email prefix settings and leaves the workers running.
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		super.init(servletConfig);
		trace = Logger.getLogger("net.talvomex.rssp.cas");
		figureOutPolicyVersions();

		// start up the db poll thread
		CASDbPollThread.getInstance().startThread();
		CAInfoProcessThread.getInstance().startThread();
		CsClient.getInstance().startThread();

		ConfigBundleFinder finder;

		try {
			finder = new PropertiesBundleFinder();
			ConfigBundle secureBundle = finder
					.find(PropertyBundleConstants
							.getConfigPropertiesFileName());				
			// The configured size can only raise the limit: with a current maximum of 100, a value
			// of 150 is applied, while 50 keeps 100 and logs both numbers.
			Integer caInfoListMaxSize = new Integer(secureBundle.getConfigProperty("iss.cas.CASCAInfoListMaxSize"));
			if (caInfoListMaxSize.intValue() > CAInfoProcessThread
					.getMaxInfoListSize()) {
				CAInfoProcessThread.setMaxInfoListSize(caInfoListMaxSize);
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Info.CASCAInfoListMaxSizeSetTo",
						caInfoListMaxSize);
				trace.info(msg);
			} else {
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Info.CASCAInfoListMaxSizeUseDefault",
						new Integer(CAInfoProcessThread.getMaxInfoListSize()),
						caInfoListMaxSize);
				trace.info(msg);
			}
			// new Boolean(String) is true only for "true" in any case, so a missing or different
			// value leaves the timeout thread unstarted.
			m_isToStartRuleSatusTimeOutThread = new Boolean(
					secureBundle.getConfigProperty("iss.cas.isToStartResponseObjectTimeOutThread"));
			if(m_isToStartRuleSatusTimeOutThread){
				ResponseRuleStatusTimeOutThread.getInstance().startThread();
			}
			// An absent prefix becomes the empty string.
			CASProcessor.getInstance().setEmailSubjectPrefix(secureBundle.getConfigProperty("iss.cas.email.subjectPrefix", ""));
		} catch (ConfigBundleException e) {
		}
	}




		/**
		 * figureOutPolicyVersions	Determines the policy versions from the settings documents
		 * of the Central Alerting sensor.
		 */
		static public void			figureOutPolicyVersions()
		{
			// Only EventFiltersPolicyVersion guards the early return, so if that namespace is
			// missing the lookup repeats on every call.
			if (EventFiltersPolicyVersion != null)
			{
				return;
			}
			// The namespace and schemaVersion lists are read as parallel lists, so the index of a
			// namespace picks its version from the second list.
			List nameSpaceList = ServerSideRoleManager.getInstance().getSensor("CentralAlertingModule").getValues("/SensorType/BinaryData/SettingsDocuments/Device/Document.namespace");
			List schemaVersionList = ServerSideRoleManager.getInstance().getSensor("CentralAlertingModule").getValues("/SensorType/BinaryData/SettingsDocuments/Device/Document.schemaVersion");
			int index = nameSpaceList.indexOf(_Event_Filters_Namespace);
			if (index != -1)
			{
				EventFiltersPolicyVersion = (String)schemaVersionList.get(index);
			}
			index = nameSpaceList.indexOf(_Global_Responses_Namespace);
			if (index != -1)
			{
				GlobalResponsesPolicyVersion = (String)schemaVersionList.get(index);
			}
			index = nameSpaceList.indexOf(_Network_Objects_Namespace);
			if (index != -1)
			{
				NetworkObjectsPolicyVersion = (String)schemaVersionList.get(index);
			}			
			
		}

		/**
		 * Stops the workers through destory, logs any ServletException it throws, then lets the
		 * base class finish.
		 */
		public void destroy() {
			try {
				destory();
			} catch (ServletException e) {
				trace.error(e.getMessage(), e);
			}
			super.destroy();
		}

		/**
		 * Stops the rule-status timeout thread only when init set the flag to true, then stops the
		 * info, db poll and component status workers.
		 */
		public void destory() throws ServletException {
			LocalizedMessage msg = new LocalizedMessage(
					"CAS.Debug.CASServletDestroyIsCalled");
			trace.debug(msg);
			if(Boolean.TRUE.equals(m_isToStartRuleSatusTimeOutThread)){
				ResponseRuleStatusTimeOutThread.getInstance().stopThread();
			}
			CAInfoProcessThread.getInstance().stopThread();
			CASDbPollThread.getInstance().stopThread();		
			CsClient.getInstance().stopThread();			
		}
	
	
	protected void doPost(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {		
			// POST and GET share one dispatch, so the query string, not the HTTP method, picks the
			// action.
			doGet(httpServletRequest, httpServletResponse);
	}

	protected void doGet(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {

		// Logged before matching, so unknown queries also show up in the debug trace.
		Object[] args = { httpServletRequest.getQueryString() };
		LocalizedMessage msg = new LocalizedMessage(
				"CAS.Debug.ServletIsCalled", args);
		trace.debug(msg);

		try {
			int actionKind = _UNSUPPORTED;
			for (int i = 0; i < s_actionStrings.length; i++) {
				// A request with no query string throws here and gets the 500 from the catch
				// below.
				if (httpServletRequest.getQueryString().equalsIgnoreCase(
						s_actionStrings[i])) {
					actionKind = i;
					break;
				}
			}

			switch (actionKind) {
			case _POST_CA_INFO:
				receivedCAInfo(httpServletRequest, httpServletResponse);
				break;

			case _GET_POLICY_CHECKSUM:
				returnPolicyChecksum(httpServletRequest, httpServletResponse);
				break;

			case _GET_POLICY:
				returnPolicy(httpServletRequest, httpServletResponse);
				break;
			
			case POST_AM_MSG:
				postToJmsTopicFromAM(httpServletRequest, httpServletResponse);
				break;
			
			// An unknown action is only logged; no status or body is set here, so the container's
			// default response goes out.
			default:
				msg = new LocalizedMessage("CAS.Warn.ServletResourceUnknown",
						args);
				trace.warn(msg);
				break;
			}
		} catch (Exception e) {
			// Any exception from a handler becomes a 500 carrying the localized internal-error
			// text, and is logged with its stack.
			msg = new LocalizedMessage("CAS.InternalError");
			httpServletResponse.sendError(
					HttpServletResponse.SC_INTERNAL_SERVER_ERROR, msg
							.toString());

			trace.error(msg, e);
		}
	}
	private void postToJmsTopicFromAM(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception{
		LocalizedMessage msg = new LocalizedMessage(
				"CAS.Debug.postToJmsTopicFromAMIsCalled");
		trace.debug(msg);
		// Each request builds a fresh factory; if the parser does not recognize one of these
		// features, setFeature throws and doGet turns that into a 500.
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// keep the parser from resolving external entities in the posted body
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXParser parser = factory.newSAXParser();
		// The reader decodes the body with the request's character encoding.
		InputSource inputSource = new InputSource(httpServletRequest.getReader());
		AmMessages amMessages = new AmMessages();
		parser.parse(inputSource, amMessages);
		Iterator iter =amMessages.getMessageIterator();
		// Each message collected by the AmMessages handler is published twice, first as a central
		// alert and then as an AM agent status change.
		while(iter.hasNext()){
			String message = iter.next().toString();
			SensorControllerJMSAdapter.getInstance().publishCentralAlertMessage(message);
			SensorControllerJMSAdapter.getInstance().publishAMAgentStatusChangedMessage(message);
		}
		
	}

	/**
	 * Reads the whole body before queueing, so CAInfoProcessThread receives a complete CAInfo;
	 * nothing is written to the response.
	 */
	protected void receivedCAInfo(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws ServletException,
			IOException {
		LocalizedMessage msg = new LocalizedMessage(
				"CAS.Debug.receivedCAInfoIsCalled");

		trace.debug(msg);

		ServletInputStream inputStream = httpServletRequest.getInputStream();

		byte[] inputLine = new byte[_EVENT_MAX_LINE_LENGTH];
		int byteRead = 0;
		CAInfo caInfo = new CAInfo(EVENT_TYPE);
		while ((byteRead = inputStream.readLine(inputLine, 0,
				_EVENT_MAX_LINE_LENGTH)) != -1) {
			// readLine keeps the line terminator, and the bytes are decoded with the platform
			// default charset.
			caInfo.addLine(new String(inputLine, 0, byteRead));
			trace.debug("     " + new String(inputLine, 0, byteRead));
		}
		CAInfoProcessThread.getInstance().addCAInfo(caInfo);
	}

	/**
	 * Answers 200 text/plain with the container's current checksum.
	 */
	protected void returnPolicyChecksum(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ConfigBundleException, IOException {

		String checksum = CASPolicyContainer.getInstance().getChecksum();

		httpServletResponse.setContentType("text/plain");
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);
		httpServletResponse.getOutputStream().write(checksum.getBytes(), 0,
				checksum.length());
	}

	/**
	 * Sets 200 first; a missing policy or a runtime failure replaces it with 500.
	 */
	protected void returnPolicy(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse)
			throws ConfigBundleException, IOException {

		httpServletResponse.setContentType("text/plain");
		httpServletResponse.setStatus(HttpServletResponse.SC_OK);

		try {
			if (CASPolicyContainer.getInstance().exists()) {
				synchronized (CASPolicyContainer.getPolicyFileMutex()) {
					// at this point the file exists
					// server local lock so that the file does not get over
					// written while you are copying it down
					sendFile(s_securityPolicyFile, httpServletResponse
							.getOutputStream(), new byte[4096]);
				}
			} else {
				// the exists check failed, so send a 500
				httpServletResponse
						.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} catch (RuntimeException e) {
			httpServletResponse
					.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Copies the file in chunks the size of the buffer, and a missing file returns at once,
	 * leaving an empty body. A 10000-byte file goes out as 4096, 4096 and 1808 bytes before read
	 * returns -1.
	 */
	private void sendFile(File file, OutputStream stream, byte[] tempBuf)
			throws IOException {
		if (!file.exists())
			return;

		RandomAccessFile raf = new RandomAccessFile(file, "r");

		try {
			int len = -1;
			while ((len = raf.read(tempBuf, 0, tempBuf.length)) >= 0) {
				stream.write(tempBuf, 0, len);
			}
		} finally {
			// Closed in finally so the file handle is released even when writing to the client
			// fails.
			raf.close();
		}
	}

}
