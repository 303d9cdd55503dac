/*
 * Turns alert templates and raw event attribute values into readable notification text. The
 * subject and body are cut out of a template by regex, and `<param>` placeholders are collected
 * once each. `format` converts attribute values: epoch seconds become time and date strings, and
 * numeric ids become names or descriptions. Most descriptions come from database tables, which
 * `populateMap` loads into per-instance maps on first use. These caches and the configured subject
 * prefix last as long as the shared instance returned by `getInstance`.
 */
package net.talvomex.rssp.cas.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.PropertiesBundleFinder;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.DAOCommon;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.server.ServerSideRoleManager;

import org.apache.log4j.Logger;

public class ResponseUtil {
    protected static Logger logger = Logger.getLogger("net.talvomex.rssp.cas");

	/**
	 * Shared instance, created lazily by getInstance and reused on later calls, so the caches
	 * below are kept between calls.
	 */
	public static ResponseUtil util;
	
	/**
	 * Matches any angle-bracketed token with no '>' inside, closing tags included, so "</body>"
	 * yields "/body".
	 */
	private static String PARAM_REGEX = "<([^>]+)>";
	/**
	 * DOTALL lets the capture span newlines, and the greedy group runs from the first opening tag
	 * to the last closing tag.
	 */
	private static String SUBJECT_REGEX = "<subject>(.+)</subject>";
	private static String BODY_REGEX = "<body>(.+)</body>";
	/**
	 * Both formats are built with only a pattern, so they use the JVM's default time zone and
	 * locale.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Id-to-description caches; each is filled on first lookup and is queried again while it stays
	 * empty.
	 */
	private HashMap<Integer, String> vulnStatuses;
	private HashMap<Integer, String> severity;
	private HashMap<Integer, String> alertTypes;
	private HashMap<Integer, String> products;
	private HashMap<Integer, String> objectTypes;
	/**
	 * Null until first read; set to "" when the configuration cannot be loaded, so the load is not
	 * retried.
	 */
	private String emailSubjectPrefix;
	
	
	/**
	 * Accessor method to this class (Singleton pattern).
	 * 
	 * @return Instance of ResponseUtil
	 */
	public static ResponseUtil getInstance()
	{
		if(util == null)
			util = new ResponseUtil();
		return util;
	}

	/**
	 *  Private constructor for ResponseUtil
	 */
	private ResponseUtil() {
		
	}

	/**
	 * Returns "" when the template has no subject section, e.g. "<subject>Alert
	 * <Priority></subject><body>x</body>" gives "Alert <Priority>".
	 */
	public String getSubjectContent(String content)
	{
		Pattern subjectRegexPattern = Pattern.compile(SUBJECT_REGEX, Pattern.DOTALL);
		Matcher subjectRegexMatch = subjectRegexPattern.matcher(content);
		String subjectContent = "";
		if (subjectRegexMatch.find() && subjectRegexMatch.groupCount() == 1)
		{
			subjectContent = subjectRegexMatch.group(1);
		
			if(subjectContent == null)
			{
				subjectContent = "";
			}
		}
		
		if(logger.isDebugEnabled()){
			logger.debug("subjectContent.toString() = " + subjectContent.toString());
		}
		
		return subjectContent;
	}
	
	/**
	 * Same extraction as getSubjectContent, but for the body section; "" when absent.
	 */
	public String getBodyContent(String content)
	{
		Pattern bodyRegexPattern = Pattern.compile(BODY_REGEX, Pattern.DOTALL);
		Matcher bodyRegexMatch = bodyRegexPattern.matcher(content);
		String bodyContent = "";
		if (bodyRegexMatch.find() && bodyRegexMatch.groupCount() == 1)
		{
			bodyContent = bodyRegexMatch.group(1);
		
			if(bodyContent == null)
			{
				bodyContent = "";
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("bodyContent.toString() = " + bodyContent.toString());
		}
		
		
		return bodyContent;		
	}
	
	/**
	 * Returns placeholder names in first-seen order without repeats, e.g. "<A> < B ><A>" gives [A,
	 * B].
	 */
	public List<String> getParamMatches(String paramList)
	{
		List parsedParamList = new ArrayList<String>();
		Pattern paramRegexPattern = Pattern.compile(PARAM_REGEX);
		Matcher paramRegexMatch = paramRegexPattern.matcher(paramList);
		
		while (paramRegexMatch.find())
		{
			String param = paramRegexMatch.group();
			if(logger.isDebugEnabled()){logger.debug("param = " + param);}
			// Drops the brackets, then surrounding spaces, so "< B >" and "<B>" count as the same
			// parameter.
			param = param.substring(1, param.length() -1).trim();
			// Avoid duplicated param values
			if(!parsedParamList.contains(param)){
				parsedParamList.add(param);
			}
		}		
		return parsedParamList;
	}
	
	
	/**
	 * Replaces the "[responseName]" token in the configured prefix and adds a trailing space when
	 * needed, e.g. prefix "CAS [responseName]:" with "Mail" gives "CAS Mail: ". An empty prefix
	 * returns "" with no space.
	 */
	protected String getSubjectPrefix(String responseName) {
		if (emailSubjectPrefix == null) {
			try {
				ConfigBundleFinder finder = new PropertiesBundleFinder();
				ConfigBundle secureBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
				emailSubjectPrefix = secureBundle.getConfigProperty("iss.cas.email.subjectPrefix", "");
			} catch (ConfigBundleException e) {
				if (logger.isDebugEnabled())
					logger.debug("Unable to get email subject prefix: ", e);
				emailSubjectPrefix = "";
			}
		}
		String subjectWithPrefix = emailSubjectPrefix.replace("[responseName]", responseName);
		// Ensures the prefix is separated from the subject text that follows it.
		if (subjectWithPrefix.length()>0 && !subjectWithPrefix.endsWith(" ")) {
			subjectWithPrefix = subjectWithPrefix + " ";
		}
		return subjectWithPrefix;
	}
	
	/**
	 * Chooses a conversion by attribute name. Any exception falls back to the raw value, for
	 * example a NumberFormatException from a non-numeric id, or a null attribute. Names not listed
	 * are returned unchanged.
	 */
	public String format(String attribute, String value) {
		String formattedValue = "";
		
		try {
			if(attribute.equals("AlertDateTime") || attribute.equals("LastContactTime"))
			{
				// value is in seconds since the epoch
				Date alertTime = new Date(Long.valueOf(value)*1000);
				// The seconds are multiplied by 1000 in long arithmetic, which silently overflows
				// for very large inputs.
				formattedValue = getFormattedDate(alertTime);				
			}
			else if(attribute.equals("VulnStatus"))
			{
				formattedValue = getVulnStatus(Integer.valueOf(value));
			}
			else if(attribute.equals("Priority"))
			{
				formattedValue = getSeverity(Integer.valueOf(value));
			}
			else if(attribute.equals("AlertType"))
			{
				formattedValue = getAlertType(Integer.valueOf(value));
			}
			else if(attribute.equals("ProductID"))
			{
				formattedValue = getProductName(Integer.valueOf(value));
			}
			else if(attribute.equals("ObjectType"))
			{
				formattedValue = getObjectTypeDesc(Integer.valueOf(value));
			}
			else if(attribute.equals("NewStatusID") || attribute.equals("OldStatusID"))
			{
				int status = Integer.valueOf(value);
				// Sensor status ids are mapped by ComponentConstants, not by a database table.
				formattedValue = ComponentConstants.getSensorStatusString(status);
			}
			else if(attribute.equals("SensorRoleID") || attribute.equals("ComponentType") || attribute.equals("ComponentTypeID"))
			{
				int sensorId = Integer.valueOf(value);
				// Role and component type ids are resolved to the sensor role's name through the
				// role manager.
				formattedValue = ServerSideRoleManager.getInstance().getSensor(sensorId).getName();
			}
			else {
				formattedValue = value;
			}
		} catch (Exception e) {
			if(logger.isDebugEnabled()){
				logger.debug("Ignored Exception: ", e);
			}
			formattedValue = value;
		}
		return formattedValue;
	}
	
	private String getSeverity(Integer id)
	{
		String query = "select severityId, severityDesc from Severity";
		// A query that failed or returned no rows leaves the map empty, so the table is queried
		// again on the next call.
		if(severity == null || severity.size() == 0)
		{
			severity = new HashMap<Integer, String>();
			populateMap(query, severity);
		}
		
		//If there is an exception while extracting from the database
		//Just return the number if all that available
		return (severity.get(id) == null)? id.toString() : severity.get(id);
	}
	
	private String getAlertType(Integer id)
	{
		String query = "select AlertTypeID, AlertTypeName from AlertType";
		if(alertTypes == null || alertTypes.size() == 0)
		{
			alertTypes = new HashMap<Integer, String>();
			populateMap(query, alertTypes);
		}
		
		//If there is an exception while extracting from the database
		//Just return the number if all that available
		return (alertTypes.get(id) == null)? id.toString() : alertTypes.get(id);		
	}
	
	private String getProductName(Integer id)
	{
		String query = "select ProductId, ProdName from Products";
		if(products == null || products.size() == 0)
		{
			products = new HashMap<Integer, String>();
			populateMap(query, products);
		}
		
		//If there is an exception while extracting from the database
		//Just return the number if all that available
		return (products.get(id) == null)? id.toString() : products.get(id);				
	}
	
	protected String getObjectTypeDesc(Integer id)
	{
		String query = "select ObjectType, ObjectTypeDesc from ObjectType";
		if(objectTypes == null || objectTypes.size() == 0)
		{
			objectTypes = new HashMap<Integer, String>();
			populateMap(query, objectTypes);
		}
		
		//If there is an exception while extracting from the database
		//Just return the number if all that available
		return (objectTypes.get(id) == null)? id.toString() : objectTypes.get(id);
	}
	
	/**
	 * Public variant of the same cached lookup, used by format for "VulnStatus".
	 */
	public String getVulnStatus(Integer code)
	{
		String query= "select vulnstatus, vulnstatusdesc from vulnstatus";
		if(vulnStatuses == null || vulnStatuses.size() == 0)
		{
			vulnStatuses = new HashMap<Integer, String>();
			populateMap(query, vulnStatuses);
		}
		
		//If there is an exception while extracting from the database
		//Just return the number if all that available
		return (vulnStatuses.get(code) == null)? code.toString() : vulnStatuses.get(code);
		
	}

	/**
	 * Populate the valuesMap with integer key values and description fields based on the query
	 * provided.
	 * 
	 * @param query
	 * @param valuesMap
	 * 
	 */
	public Map<Integer, String> populateMap(String query, Map<Integer, String> valuesMap)
	{
		// Runs the query and stores column 1 as an int key with column 2 as its text; a repeated
		// key keeps the last row. On SQLException the error is logged and the map is returned with
		// whatever rows were read. A null map is replaced by a new one, so callers must use the
		// return value in that case.
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		if(valuesMap == null)
			valuesMap = new HashMap<Integer, String>();
		
		try 
		{
			conn = DBSManager.getConnection();
			stmt = conn.createStatement();
			stmt.execute(query);
			rs = stmt.getResultSet();
			while(rs.next())
			{
				valuesMap.put(rs.getInt(1), rs.getString(2));				
			}			
			
		}
		catch (SQLException sqle) 
		{
			logger.error(new LocalizedMessage("CAS.DBAcessExceptionInGettingVulnStatus"), sqle);
			
		} finally {
			// Runs on success and failure alike, so the result set, statement and connection are
			// always passed for closing.
			DAOCommon.close(rs, stmt, conn);
		}
		
		return valuesMap;
	}
	
	/**
	 * Output is time first, then date, as "HH:mm:ss yyyy-MM-dd".
	 */
	public String getFormattedDate(Date date) {
		return timeFormat.format(date) + " " + dateFormat.format(date);
	}	
}
