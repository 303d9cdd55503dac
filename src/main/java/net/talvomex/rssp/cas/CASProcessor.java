package net.talvomex.rssp.cas;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.ServletException;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * CASProcessor is responsible for the following tasks.
 *
 * - retrieve associated config properties for the application server this is running in
 * - on the arrival of a CAAnalyzerEvent, determine if the event corresponds to an instance of a CARule
 * - if the above determination was successful, then update the corresponding response rule status.
 * - relay responses (mail, SNMP traps, user specified commands) to the response generator.
 */

public class CASProcessor
{
	public final static String SQL_QUERY_VULN_STATUS="select vulnstatus from vulnstatus";
	public final static String SQL_QUERY_VULN_STATUS_DESC="select vulnstatusdesc from vulnstatus";

	public final static String SQL_QUERY_SEVERITY_ID="select severityID from severity";
	public final static String SQL_QUERY_SEVERITY_DESC="select severitydesc from severity";

	public final static String SQL_QUERY_ALERT_TYPE_ID="select AlertTypeId from AlertType";
	public final static String SQL_QUERY_ALERT_TYPE_DESC="select Description from AlertType";

	public final static String SQL_QUERY_PRODUCT_ID="select ProductId from Products";
	public final static String SQL_QUERY_PRODUCT_NAME="select ProdName from Products";

	public final static String SQL_QUERY_OBJECT_TYPE="select ObjectType from ObjectType";
	public final static String SQL_QUERY_OBJECT_TYPE_DESC="select ObjectTypeDesc from ObjectType";

	/**
	 * Path to Application Server Temp Directory, relative to the install base.
	 */
	public static final String PATH_TO_APP_SERVER_TEMP_DIR = "\\temp\\CentralResponsesServer\\";

	public static final String INSTALL_BASE_CONFIG_PROP_KEY = "iss.install.base";

	/**
	 * Path for the app server temp directory
	 */
	private File pathToAppServerTemp = null;

	private transient Logger trace;

	private HashMap ruleStatusMap;
	private Object ruleStatusMapMutex = new Object();


	private CASResponseGenerator responseGen;

	/**
	 * The time that this processor was created.
	 */
	private Date caStartTime = new Date();

	private DatabaseStaticTable vulnStatus;
	private DatabaseStaticTable severity;
	private DatabaseStaticTable m_alertType;
	private DatabaseStaticTable m_products;
	private DatabaseStaticTable m_objectType;

	private static CASProcessor instance = null;
	private String emailSubjectPrefix;

	/**
	 * Constructor of CASProcessor.
	 */
	protected CASProcessor()
	{
		trace = Logger.getLogger("net.talvomex.rssp.cas");
		// The small initial size and 0.5 load factor make the map grow once it holds more than 5
		// entries.
		ruleStatusMap = new HashMap(10,.5f);
		emailSubjectPrefix = new String();
	}

	/**
	 * Return singleton instance of this class.  The class creates one
	 * and only one instance of itself.
	 *
	 * @return instance of this class
	 */
	public static CASProcessor getInstance()
	{
		// This lazy creation is unsynchronized, so two threads calling it at the same time could
		// each construct an instance.
		if (instance == null)
			instance = new CASProcessor();

		return instance;
	}

	/**
	 * Return this class's trace object.
	 *
	 * @return the log4j Logger object held by this class.
	 */
	public Logger getTraceObject()
	{
		return trace;
	}

	/**
	 * Return CA ( Central Adapter) Server start time.
	 *
	 * @return date object representing when this processor was created.
	 */
	public Date getCAStartTime()
	{
		return caStartTime;
	}



	/**
	 * Part of initialization.  Creates the response generator used to send out responses.
	 */
	public void init() throws javax.servlet.ServletException
	{
		responseGen = new CASResponseGenerator();
	}

	/**
	 * Return config bundle for the servlet context object.
	 *
	 * @throws ConfigBundleException
	 * @return the ConfigBundle object.
	 */
	public ConfigBundle getConfigBundle()
		throws ConfigBundleException
	{
		ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
		ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			return configBundle;
	}

	/**
	 * Setting the path explicitly bypasses the config lookup, and the directories are created
	 * immediately.
	 */
	public void setTempAbsolutePath(String path)
	{
		pathToAppServerTemp = null;
		pathToAppServerTemp = new File(path);
		pathToAppServerTemp.mkdirs();
	}

	/**
	 * Return path to the application server temp directory
	 *
	 * @return A file object referring to the App servers temp directory
	 */
	private File getPathToAppServerTemp()
	{
		// On a ConfigBundleException the field stays null and this method returns null, so
		// getTempAbsolutePath will then fail with a NullPointerException.
		if (this.pathToAppServerTemp == null)
		{
			try
			{
				pathToAppServerTemp = new File(getConfigBundle().getConfigProperty("iss.install.base"), "temp" + File.separator + "CentralResponsesServer");
			}
			catch (ConfigBundleException ce)
			{
				LocalizedMessage msg = new LocalizedMessage("CAS.ReadConfigPropertiesFailure");
				trace.error(msg);
			}
		}
		return pathToAppServerTemp;
	}

	public String getTempAbsolutePath()
	{
		getPathToAppServerTemp().mkdirs();
		// A trailing separator is appended so callers can concatenate a file name directly.
		return getPathToAppServerTemp().getAbsolutePath() + File.separator;
	}

	/**
	 * This method is the entry point of event processing in the Central Adapter Server (CAS).
	 * This function determines if a CARule corresponds
	 * to the event.  If it does, then the corresponding RuleResponseStatus object is created/updated.
	 * (Within the RuleResponseStatus's method onMatchingEventFound, the decision if response needed to
	 * be sent out for the rule is made.)
	 *
	 * @param caEvent
	 */
	public void onEvent(CAEvent caEvent)
	{
		LocalizedMessage msg = new LocalizedMessage("CAS.Debug.CASProcessorOnEvent");
		trace.debug(msg);

		// The event's filter id is the key both for the policy lookup and for ruleStatusMap.
		CARule eventRule = CASPolicyContainer.getInstance().getFilter(caEvent.getEventFilterId());
		if (eventRule == null)
		{
			Object[] args = new Object[] { caEvent.getEventFilterId()};
			msg = new LocalizedMessage("CAS.Info.NoMatchingRuleCAInfo", args);

			// An event whose rule no longer exists drops the rule's accumulated status, so a rule
			// re-added under the same id starts counting from zero.
			synchronized (getRuleStatusMapMutex())
			{
				ruleStatusMap.remove(caEvent.getEventFilterId());
			}

			trace.info(msg);
			return;
		}

		//now check for auxillary constraints other than the event threshold (which has become an integral
		//part of the response status already.)
		if (!eventRule.areAuxillaryRuleConstraintsSatisfied(caEvent))
		{
			Object[] args = new Object[] { caEvent.getEventFilterId(), "Auxillary conditions were not satisfied"};
			msg = new LocalizedMessage("CAS.Info.AuxillaryConstraintsFailedCAInfo", args);

			// Failing the auxiliary constraints also discards the accumulated status, so threshold
			// counting restarts on the next qualifying event.
			synchronized (getRuleStatusMapMutex())
			{
				ruleStatusMap.remove(caEvent.getEventFilterId());
			}

			trace.info(msg);
			return;
		}

		ResponseRuleStatus ruleStatus = null;
		synchronized (getRuleStatusMapMutex())
		{
			//if no rule status object exists yet for the rule corresponding to the event just received,
			//create a new rule status object and add it to map.
			ruleStatus = (ResponseRuleStatus) ruleStatusMap.get(caEvent.getEventFilterId());
			if (ruleStatus == null)
			{
				ruleStatus = new ResponseRuleStatus(caEvent.getEventFilterId(), eventRule.getCoreContentString());
					ruleStatusMap.put(caEvent.getEventFilterId(), ruleStatus);
			}
		}

		// Called outside the mutex, so the map lock is not held while the status decides on and
		// sends responses. Any thread safety of the status object itself lies with
		// ResponseRuleStatus.
		ruleStatus.onMatchingEventFound(caEvent);

	}//end of function

	/**
	 * Go through the list of all rule status objects, and check for any changes that may have been made in the
	 * rules, which need to be reflected in the corresponding response status object.
	 *
	 * <ul>
	 *   <li> Delete rule status objects whose associated
	 *   rule obects cannot be found in CASPolicyContainer singleton.
	 *   <li> Reset the response status of a rule whose core content has changed.
	 *   <li> Reset the threshold information when the event or response threshold of a rule has changed.
	 *   <li> Update the rule name held by the response status when the rule's name has changed.
	 * </ul>
	 */
	public void updateAllRuleResponseStatus()
	{

		LocalizedMessage msg = new LocalizedMessage("CAS.Debug.CASProcessorStartUpdateAllRuleResponseStatus");
		trace.debug(msg);

		// The whole pass holds the mutex, so onEvent cannot add or remove entries while the values
		// view is being iterated.
		synchronized (getRuleStatusMapMutex())
		{

			Collection ruleStatusObjects = ruleStatusMap.values();
			if (ruleStatusObjects.size() == 0)
				return;

			// Ids to delete are collected first and removed after the loop. Removing from the map
			// while iterating its values view would throw ConcurrentModificationException.
			Iterator iter = ruleStatusObjects.iterator();
			Vector ruleStatusToBeRemoved = new Vector();

			String eventFilterId = null;
			CARule eventRule = null;
			ResponseRuleStatus ruleStatus = null;

			while (iter.hasNext())
			{
				ruleStatus = (ResponseRuleStatus) iter.next();
				eventFilterId = ruleStatus.getRuleId();
				//get the CARule object corresponding to this rule id and update the response thresholds.
				eventRule = CASPolicyContainer.getInstance().getFilter(eventFilterId);
				if (eventRule == null)
				{
					ruleStatusToBeRemoved.add(eventFilterId);
					continue;
				}

				//check to see whether the rule core has changed.  If yes, then just reset the response status so far to 0.
				if (!eventRule.getCoreContentString().equals(ruleStatus.getRuleCoreString()))
				{
					ruleStatus.reset(eventRule.getCoreContentString());
					Object[] args = new Object[] {eventRule.getName()};
					msg = new LocalizedMessage("CAS.Debug.ResetCountOnModifiedRule",args);
					trace.debug(msg);
				}

				//a check is made to see if the event and response thresholds have changed for the rule.
				//if yes, a reset is invoked on the threshold information in the rule status.
				if (eventRule.getEventThreshold() != null && !eventRule.getEventThreshold().equals(ruleStatus.getEventThreshold()))
				{
					ruleStatus.getAndSetEventThresholdInfo();
					Object[] args = new Object[] {eventFilterId};
					msg = new LocalizedMessage("CAS.Debug.EventThresholdInfoIsReset", args);
					trace.debug(msg);

				}

				if (eventRule.getResponseThreshold() != null && !eventRule.getResponseThreshold().equals(ruleStatus.getResponseThreshold()))
				{
					ruleStatus.getAndSetResponseThresholdInfo();
					Object[] args = new Object[] {eventFilterId};
					msg = new LocalizedMessage("CAS.Debug.ResponseThresholdInfoIsReset", args);
					trace.debug(msg);

				}

				// The status name is compared against the rule's filterName attribute, which is
				// the value shown in the removal log message below.
				if (!eventRule.getPolicyElement().getAttributeValue("filterName").equals(ruleStatus.getRuleName()))
				{
					ruleStatus.getAndSetRuleName();
				}
			}//end of while loop


			// Each id in the list came from a status object found in the map during this pass,
			// under the same lock, so remove returns that object here.
			for (int i = 0; i < ruleStatusToBeRemoved.size(); i++)
			{
				ruleStatus = (ResponseRuleStatus) ruleStatusMap.remove(ruleStatusToBeRemoved.elementAt(i));
					Object[] args = new Object[] {ruleStatus.getRuleName()};
				msg = new LocalizedMessage("CAS.Debug.RemovedDeletedRule",args);
				trace.debug(msg);
			}
		}

		msg = new LocalizedMessage("CAS.Debug.CASProcessorDoneUpdateAllRuleResponseStatus");
		trace.debug(msg);
	}

	/**
	 * Send out an email response in plain text.
	 *
	 * @param aMailGateway - smtp server host
	 * @param fromPerson - email's from account
	 * @param toPerson - full email address that the mail needs to be sent out to
	 * @param subject - subject of the mail
	 * @param content - body of the mail message
	 * @param ruleName - name of the response causing this email to be sent out
	 */
	public void sendMail(String aMailGateway, String fromPerson, String toPerson, String subject, String content, String ruleName)
	{
		responseGen.sendMail(aMailGateway, fromPerson, toPerson, subject, content, ruleName);
	}

	/**
	 * Send out SNMP traps to a target host with the given content.
	 *
	 * @param managerIp - IP/host name of target host running SNMP Trap receiver
	 * @param community - the community of the receiver that trap needs to be sent out to.
	 * @param agentAddress -  IP / host name of  SNMP Trap sender
	 * @param responseName - name of the response causing this trap to be sent out.
	 * @param time - time of the alert.
	 * @param alertPriority - priority of the alert which is sent along in the trap body.
	 * @param snmpParameters - array containing values of the parameters that the SNMP trap will be substituted with.
	 * @param trapVersion - versio of the trap to be sent out.
	 */

	public void sendSNMPTrap(String managerIp, String community, String agentAddress, String responseName, String time,
			int alertPriority, String[] snmpParameters, String trapVersion)
	{
		responseGen.sendSNMPTrap(managerIp, community, agentAddress, responseName, time, alertPriority,
			snmpParameters, trapVersion);
	}

	/**
	 * Send out a user specified command with the given arguments.
	 *
	 * @param aFullPathToCommand - path to the command
	 * @param userSpecifiedCommandArgs - arguments to be passed to user specified executable file.
	 */

	public void sendUserSpecifiedCommand(String aFullPathToCommand, String userSpecifiedCommandArgs)
	{
		responseGen.sendUserSpecifiedCommand(aFullPathToCommand, userSpecifiedCommandArgs);
	}

	/**
	 * Return the ruleStatusMapMutex.
	 *
	 * @return ruleStatusMapMutex
	 */
	public Object getRuleStatusMapMutex()
	{
		return ruleStatusMapMutex;
	}

	/**
	 * The null check is not synchronized, so concurrent first calls may each build a table. Each
	 * table loads its own data, and the last assignment wins.
	 */
	public void initVulnStatus()
	{
		if (vulnStatus == null)
		{
			vulnStatus = new DatabaseStaticTable(SQL_QUERY_VULN_STATUS, SQL_QUERY_VULN_STATUS_DESC);
		}
	}

	public String getVulnStatusStringForCode(int vulnStatus)
	{
		initVulnStatus();
		return this.vulnStatus.getStringForCode(vulnStatus);
	}

	public int getNumOfVulnStatuses()
	{
		initVulnStatus();
		return vulnStatus.getNumOfCodes();
	}

	public void initSeverity()
	{
		if (severity == null)
		{
			severity = new DatabaseStaticTable(SQL_QUERY_SEVERITY_ID, SQL_QUERY_SEVERITY_DESC);
		}
	}

	public String getSeverityStringForCode(int severity)
	{
		initSeverity();
		return this.severity.getStringForCode(severity);
	}

	public int getNumOfSeverities()
	{
		initSeverity();
		return severity.getNumOfCodes();
	}

	public void initObjectType()
	{
		if (m_objectType == null)
		{
			m_objectType = new DatabaseStaticTable(SQL_QUERY_OBJECT_TYPE, SQL_QUERY_OBJECT_TYPE_DESC);
		}
	}

	public String getObjectTypeDescFromObjectType(int objectType)
	{
		initObjectType();
		return this.m_objectType.getStringForCode(objectType);
	}

	public int getObjectTypeFromIndex(int index)
	{
		initObjectType();
		return m_objectType.getCodeFromIndex(index);
	}

	public int getNumOfObjectTypes()
	{
		initObjectType();
		return m_objectType.getNumOfCodes();
	}

	public void initProducts()
	{
		if (m_products == null)
		{
			m_products = new DatabaseStaticTable(SQL_QUERY_PRODUCT_ID, SQL_QUERY_PRODUCT_NAME);
		}
	}

	public String getProductNameFromId(int productId)
	{
		initProducts();
		return this.m_products.getStringForCode(productId);
	}

	public int getProductIdFromIndex(int index)
	{
		initProducts();
		return m_products.getCodeFromIndex(index);
	}

	public int getNumOfProductIds()
	{
		initProducts();
		return m_products.getNumOfCodes();
	}

	public void initAlertType()
	{
		if (m_alertType == null)
		{
			m_alertType = new DatabaseStaticTable(SQL_QUERY_ALERT_TYPE_ID, SQL_QUERY_ALERT_TYPE_DESC);
		}
	}

	public String getAlertTypeStringForCode(int alertTypeId)
	{
		initAlertType();
		return this.m_alertType.getStringForCode(alertTypeId);
	}

	public int getAlertTypeIdFromIndex(int index)
	{
		initAlertType();
		return m_alertType.getCodeFromIndex(index);
	}

	public int getNumOfAlertTypes()
	{
		initAlertType();
		return m_alertType.getNumOfCodes();
	}

	/**
	 * This table is a lazily loaded code-to-description lookup, filled on first use from two
	 * single-column queries.
	 */
	class DatabaseStaticTable
	{
		protected String m_codesQuery;
		protected String m_descQuery;
		protected int[] m_codes;
		protected String[] m_desc;

		public DatabaseStaticTable(String theCodesQuery, String theDescQuery)
		{
			m_codesQuery = theCodesQuery;
			m_descQuery = theDescQuery;
		}

		protected void retrieveInfo()
		{
			// Only a null code array triggers a fetch. A successful load is cached for the life of
			// the table, so later database changes are not seen. After a ServletException the
			// arrays stay null and the next call tries again.
			if (m_codes == null)
			{
				try
				{
					m_codes = CASDbPollThread.getInstance().getIntsForCodes(m_codesQuery);
					// Codes and descriptions come from two separate queries and are matched by
					// position. Both queries have no ORDER BY, so this relies on the database
					// returning rows in the same order each time.
					m_desc = CASDbPollThread.getInstance().getStringsForCodes(m_descQuery);
				}
				catch (ServletException se)
				{

				}
			}
		}

		public String getStringForCode(int code)
		{
			retrieveInfo();

			// When the table could not be loaded, the code itself is shown as text. For example,
			// code 3 yields "3".
			if (m_codes == null)
				return new Integer(code).toString();

			// An exception in the loop, such as a description array shorter than the code array,
			// also falls back to the numeric text instead of propagating.
			try
			{
				for (int i = 0; i < getNumOfCodes(); i++)
				{
					if (code == m_codes[i])
						return m_desc[i];
				}

				return new Integer(code).toString();
			}
			catch (Exception e)
			{
				return new Integer(code).toString();
			}
		}

		public int getCodeFromIndex(int index)
		{
			retrieveInfo();

			// With no loaded table the index is returned unchanged as the code. With a loaded
			// table an out-of-range index throws ArrayIndexOutOfBoundsException.
			if (m_codes == null)
				return index;

			return m_codes[index];
		}

		public int getNumOfCodes()
		{
			retrieveInfo();

			if (m_codes == null)
				return 0;

			return m_codes.length;
		}
	}

	/**
	 * The result has the form "<status count>, <queue size>", for example "4, 17". The map size is
	 * read without taking the mutex.
	 */
	public String getStatisticsString()
	{
		StringBuffer sb = new StringBuffer();

		//number of rules in RuleResponseStatus Map
		sb.append(ruleStatusMap.size());
		sb.append(", ");

		//CAInfo objects currently in the process q
		sb.append(CAInfoProcessThread.getCAInfoListSize());

		return sb.toString();
	}

	public static void main(String[] args)
	{
		// The constructor is called directly here rather than through getInstance, so this object
		// is not the shared singleton.
		CASProcessor p = new CASProcessor();
		try
		{
			p.init();
		}
		catch (ServletException se)
		{

		}
	}

	/**
	 * Returns the emailSubjectPrefix.
	 * @return String
	 */
	public String getEmailSubjectPrefix()
	{
		return emailSubjectPrefix;
	}

	/**
	 * Sets the emailSubjectPrefix.
	 * @param emailSubjectPrefix The emailSubjectPrefix to set
	 */
	public void setEmailSubjectPrefix(String emailSubjectPrefix)
	{
		this.emailSubjectPrefix = emailSubjectPrefix;
	}

}
