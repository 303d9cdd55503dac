/*
 * Holds shared strings for building analysis filters over observance data: SQL operator tokens,
 * SQL column or aggregate expressions, spaced display names such as DBSensorIP, and a second set
 * of DBValue expressions. Because this is an interface, every field is implicitly public, static
 * and final, and implementing classes can use the names unqualified. RESTRICTED_COLUMNS and
 * STATIC_COLUMNS split display names into two sets that share no entry.
 */
package net.talvomex.rssp.constants;

import java.util.Arrays;
import java.util.List;

public interface AnalysisFilterConstants {

	/**
	 * Each operator constant holds only the SQL keyword or symbol, with no surrounding spaces.
	 */
	public static final String GREATER_THAN = ">";
	public static final String LESS_THAN = "<";
	public static final String NOT_IN = "NOT IN";
	public static final String IN = "IN";
	public static final String BETWEEN = "BETWEEN";
	public static final String NOT_BETWEEN = "NOT BETWEEN";
	/**
	 * AND and OR join conditions; in standard SQL, AND also separates the two bounds of BETWEEN
	 * and NOT BETWEEN.
	 */
	public static final String AND = "AND";
	public static final String OR = "OR";
	public static final String NOT_EQUAL = "!=";
	public static final String GREATER_THAN_OR_EQUAL = ">=";
	public static final String LESS_THAN_OR_EQUAL = "<=";
	public static final String LIKE = "LIKE";
	public static final String NOT_LIKE = "NOT LIKE";
	/**
	 * SQL wildcard for any run of characters, used with LIKE and NOT LIKE; for example, %abc%
	 * matches any text containing abc.
	 */
	public static final String LIKE_TOKEN = "%";
	public static final String EQUAL = "=";
	public static final String ISNULL = "IS NULL";
	public static final String NOT_NULL = "NOT NULL";
	
	/**
	 * Expressions here are SQL Table.Column references or aggregates over them; Count sums
	 * ObservanceCount rather than counting rows.
	 */
	public static final String Count ="SUM(Observances.ObservanceCount)";
	public static final String ObservanceType = "Observances.ObservanceType";
	public static final String SensorDNSName = "SensorHost.SensorDNSName";
	public static final String SensorIP = "SensorHost.SensorIPAddress";
	public static final String SensorOS = "SensorHost.SensorOSName";
	public static final String Severity = "Observances.SeverityID";
	public static final String SourceDNSName = "SourceHost.SourceDNSName";
	public static final String SourceIP = "SourceHost.SourceIPAddress";
	public static final String SourceOS = "SourceHost.SourceOSName";
	/**
	 * Holds the SecChkID column itself; DBValueTagBriefDescription below reads
	 * SecurityChecks.ChkBriefDesc instead.
	 */
	public static final String TagBriefDescription = "Observances.SecChkID";
	public static final String TagName  = "SecurityChecks.TagName";
	public static final String TargetDNSName = "TargetHost.TargetDNSName";
	public static final String TargetIP = "TargetHost.TargetIPAddress";
	public static final String TargetOS = "TargetHost.TargetOSName";
	public static final String Time = "Observances.ObservanceTime";
	public static final String SensorName = "SensorHost.SensorName";
	public static final String ClearedCount = "SUM(Observances.ClearedCount)";
	/**
	 * COUNT(distinct ...) counts each source or target id once, so a host seen in many observances
	 * adds one to AttackingHosts or TargetedHosts.
	 */
	public static final String AttackingHosts = "COUNT(distinct Observances.SourceID)";
	public static final String TargetedHosts = "COUNT(distinct Observances.TargetID)";
	public static final String TargetedHostId = "Observances.TargetID";
	/**
	 * VulnerabilityStatus and VulnStatusId hold the same expression, as do PortCount, PortName and
	 * PortNumber below.
	 */
	public static final String VulnerabilityStatus = "Observances.VulnStatus";
	public static final String VulnStatusId = "Observances.VulnStatus";
	public static final String PortCount = "Observances.TargetPortNbr";
	public static final String ObjectCount = "COUNT(distinct Observances.ObjectID)";
	public static final String MaxObservanceDate ="MAX(Observances.ObservanceTime)";
	public static final String MinObservanceDate ="MIN(Observances.ObservanceTime)";
	public static final String TagCount = "COUNT(distinct Observances.SecChkID)";
	/**
	 * In SQL Server, CHARINDEX returns the 1-based position of its first argument inside the
	 * second, or 0 when absent, so a row whose SeverityDesc is High is weighted by 1 and a Low row
	 * by 0. Example: a High row with count 3 and a Low row with count 5 give HighCount 3*1 + 5*0 =
	 * 3.
	 */
	public static final String HighCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'High'))";
	public static final String MediumCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'Medium'))";
	public static final String LowCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'Low'))";
	public static final String CategoryType = "ObservanceSiteFiltersView.SiteFilterType";
	public static final String CategoryName = "ObservanceSiteFiltersView.SiteFilterName";
	public static final String CategoryDesc = "ObservanceSiteFiltersView.SiteFilterDesc";
	public static final String ObjectName = "ObjectView.ObjectName";
	public static final String ObjectType = "ObjectView.ObjectType";
	public static final String LastVulnerabilityStatus = "LastVulnStatus.VulnStatusDesc";
	public static final String DetailSourcePort = "SensorData.SourcePort";
	public static final String UserName = "EventUser.UserName";
	public static final String ApplianceAdapter = "Observances.SensorInterfaceID";
	/**
	 * The three CVSS values take MAX over the grouped rows, so a group reports its highest score.
	 */
	public static final String CvssBase = "MAX(ObservanceCVSS.CVSSBase)";
	public static final String CvssTemporal = "MAX(ObservanceCVSS.CVSSTemporal)";
	public static final String CvssScore = "MAX(ObservanceCVSS.CVSSScore)";
	public static final String PortName = "Observances.TargetPortNbr";
	public static final String PortNumber = "Observances.TargetPortNbr";
	public static final String VLAN = "VLAN.VLAN";
	public static final String VirtualSensorName = "VirtualSensor.VirtualSensorName";
	public static final String TargetNBName = "TargetHost.TargetNBName";
	public static final String SensorNBName = "SensorHost.SensorNBName";
	public static final String SourceNBName = "SourceHost.SourceNBName";
	public static final String UserCount = "COUNT(distinct Observances.EventUserID)";

	/**
	 * Each host table stores an IPv6 address as two columns, High and Low; the _1 constant names
	 * High and _2 names Low.
	 */
	public static final String SensorIPv6_1 = "SensorHost.IPv6High";
	public static final String SensorIPv6_2 = "SensorHost.IPv6Low";
	public static final String SourceIPv6_1 = "SourceHost.IPv6High";
	public static final String SourceIPv6_2 = "SourceHost.IPv6Low";
	public static final String TargetIPv6_1 = "TargetHost.IPv6High";
	public static final String TargetIPv6_2 = "TargetHost.IPv6Low";
	
	/**
	 * These fragments compose the IPv6 display names below: DBSensorIP + DBv6 gives Sensor IPv6,
	 * and DBSensorIP + DBIPv6_HIGH gives Sensor IPv6 High, which equals DBSensorIPv6_1.
	 */
	public static final String DBIP = "IP";
	public static final String DBv6 = "v6";
	public static final String DBIPv6_HIGH = "v6 High";
	public static final String DBIPv6_LOW = "v6 Low";
	
	/**
	 * Display names are written with spaces, and many pair with an expression constant of the same
	 * stem, such as DBCount with Count and DBValueCount.
	 */
	public static final String DBCount ="Count";
	public static final String DBObservanceType = "Observance Type";
	public static final String DBSensorDNSName = "Sensor DNS Name";
	public static final String DBSensorIP = "Sensor IP";
	public static final String DBSensorIPv6_1 = "Sensor IPv6 High";
	public static final String DBSensorIPv6_2 = "Sensor IPv6 Low";

	public static final String DBSensorOS = "Sensor OS";
	public static final String DBSeverity = "Severity";
	public static final String DBSourceDNSName = "Source DNS Name";
	public static final String DBSourceIP = "Source IP";
	public static final String DBSourceIPv6_1 = "Source IPv6 High";
	public static final String DBSourceIPv6_2 = "Source IPv6 Low";
	
	public static final String DBSourceOS = "Source OS";
	public static final String DBTagBriefDescription = "Tag Brief Description";
	public static final String DBTagName  = "Tag Name";
	public static final String DBTargetDNSName = "Target DNS Name";
	public static final String DBTargetIP = "Target IP";
	public static final String DBTargetIPv6_1 = "Target IPv6 High";
	public static final String DBTargetIPv6_2 = "Target IPv6 Low";
	public static final String DBTargetOS = "Target OS";
	public static final String DBTime = "Time";
	public static final String DBSensorName = "Sensor Name";
	public static final String DBClearedCount = "Cleared Count";
	public static final String DBAttackingHosts = "Attacking Hosts";
	public static final String DBTargetedHosts = "Targeted Hosts";
	public static final String DBTargetHostId = "Target Host Id";
	public static final String DBVulnerabilityStatus = "Vulnerability Status";
	public static final String DBPortCount = "Port Count";
	public static final String DBObjectCount = "Object Count";
	public static final String DBMaxObservanceDate ="Max Observance Date";
	public static final String DBMinObservanceDate ="Min Observance Date";
	public static final String DBTagCount = "Tag Count";
	public static final String DBHighCount = "High Count";
	public static final String DBMediumCount = "Medium Count";
	public static final String DBLowCount = "Low Count";
	public static final String DBCategoryType = "Category Type";
	public static final String DBCategoryName = "Category Name";
	public static final String DBCategoryDesc = "Category Desc";
	public static final String DBObjectName = "Object Name";
	public static final String DBObjectType = "Object Type";
	public static final String DBLastVulnerabilityStatus = "Last Vulnerability Status";
	public static final String DBVulnStatusSort = "VulnStatus Sort";
	public static final String DBCategoryCreatedBy = "Category CreatedBy";
	public static final String DBDetailSourcePort = "Detail Source Port";
	public static final String DBUserName = "User Name";
	public static final String DBCvssBase = "CVSS Base";
	public static final String DBCvssTemporal = "CVSS Temporal";
	public static final String DBCvssScore = "CVSS Score";
	public static final String DBScanName = "Scan Name";
	public static final String DBStandardCode = "Standard Code";
	public static final String DBBulletin = "Bulletin";
	public static final String DBXforceCategory = "X-Force Category";
	public static final String DBPortName = "Port Name";
	public static final String DBPortNumber = "Port Number";
	public static final String DBVLAN = "VLAN";
	/**
	 * The label differs from the identifier: the VirtualSensorName column is labelled Protection
	 * Domain.
	 */
	public static final String DBVirtualSensorName = "Protection Domain";
	public static final String DBTargetNBName = "Target NB Name";
	public static final String DBSensorNBName = "Sensor NB Name";
	public static final String DBSourceNBName = "Source NB Name";
	public static final String DBUserCount = "User Count";
	public static final String DBApplianceAdapter = "Sensor Adapter";

	
	
	/**
	 * Each of the twelve entries is a display name whose DBValue expression is an aggregate (SUM,
	 * COUNT, MIN or MAX), and none of them appears in STATIC_COLUMNS.
	 */
	public static final String RESTRICTED_COLUMNS[] = {
		DBClearedCount,
		DBCount,
		DBAttackingHosts,
		DBTargetedHosts,
		DBObjectCount,
		DBTagCount,
		DBHighCount,
		DBMediumCount,
		DBLowCount,
		DBMinObservanceDate,
		DBMaxObservanceDate,
		DBUserCount
	};
	
	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
	 * UnsupportedOperationException and set changes the one shared list; it holds 28 display
	 * names.
	 */
	public static final List STATIC_COLUMNS = Arrays.asList(new String[] {		
		DBSensorName,
		DBSensorDNSName,		
		DBSensorIP,				
		DBSensorOS,
		DBSeverity,		
		DBSourceDNSName,
		DBSourceIP,
		DBSourceOS,
		DBTagBriefDescription,
		DBTagName,
		DBTargetDNSName,		
		DBTargetIP,
		DBTargetOS,						
		DBObservanceType,
		DBVulnerabilityStatus,
		DBCategoryType,
		DBCategoryName,
		DBObjectName,
		DBObjectType,
		DBTime,
		DBVLAN,
		DBVirtualSensorName,
		DBUserName,
		DBSensorNBName,
		DBSourceNBName,
		DBTargetNBName,
		DBApplianceAdapter,
		DBScanName  		
	});
	
	/**
	 * DBValueCount matches Count exactly, and many other entries here repeat the first group's
	 * expression under a DBValue name.
	 */
	public static final String DBValueCount ="SUM(Observances.ObservanceCount)";
	/**
	 * Unlike ObservanceType, this reads the Desc column of the ObservanceType table rather than a
	 * column on Observances. VulnerabilityStatus, TagBriefDescription, ApplianceAdapter and
	 * PortName differ between the two groups in the same way.
	 */
	public static final String DBValueObservanceType = "ObservanceType.ObservanceTypeDesc";
	public static final String DBValueSensorDNSName = "SensorHost.SensorDNSName";
	public static final String DBValueSensorIP = "SensorHost.SensorIPAddress";
	public static final String DBValueSensorOS = "SensorHost.SensorOSName";
	public static final String DBValueSeverity = "Observances.SeverityID";
	public static final String DBValueSourceDNSName = "SourceHost.SourceDNSName";
	public static final String DBValueSourceIP = "SourceHost.SourceIPAddress";
	public static final String DBValueSourceOS = "SourceHost.SourceOSName";
	public static final String DBValueTagBriefDescription = "SecurityChecks.ChkBriefDesc";
	public static final String DBValueTagName  = "SecurityChecks.TagName";
	public static final String DBValueTargetDNSName = "TargetHost.TargetDNSName";
	public static final String DBValueTargetIP = "TargetHost.TargetIPAddress";
	public static final String DBValueTargetOS = "TargetHost.TargetOSName";
	public static final String DBValueTime = "Observances.ObservanceTime";
	public static final String DBValueSensorName = "SensorHost.SensorName";
	public static final String DBValueClearedCount = "SUM(Observances.ClearedCount)";
	public static final String DBValueAttackingHosts = "COUNT(distinct Observances.SourceID)";
	public static final String DBValueTargetedHosts = "COUNT(distinct Observances.TargetID)";
	public static final String DBValueTargetedHostId = "Observances.TargetID";
	public static final String DBValueVulnerabilityStatus = "VulnStatus.VulnStatusDesc";
	public static final String DBValuePortCount = "Observances.TargetPortNbr";
	public static final String DBValueObjectCount = "COUNT(distinct Observances.ObjectID)";
	public static final String DBValueMaxObservanceDate ="MAX(Observances.ObservanceTime)";
	public static final String DBValueMinObservanceDate ="MIN(Observances.ObservanceTime)";
	public static final String DBValueTagCount = "COUNT(distinct Observances.SecChkID)";
	/**
	 * Uses the same CHARINDEX weighting as HighCount, each sum tested against its own severity
	 * word.
	 */
	public static final String DBValueHighCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'High'))";
	public static final String DBValueMediumCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'Medium'))";
	public static final String DBValueLowCount = "SUM(Observances.ObservanceCount*CHARINDEX(Severity.SeverityDesc,'Low'))";
	
	public static final String DBValueCategoryType = "ObservanceSiteFiltersView.SiteFilterType";
	public static final String DBValueCategoryName = "ObservanceSiteFiltersView.SiteFilterName";
	public static final String DBValueCategoryDesc = "ObservanceSiteFiltersView.SiteFilterDesc";
	
	public static final String DBValueObjectName = "ObjectView.ObjectName";
	public static final String DBValueObjectType = "ObjectView.ObjectType";
	public static final String DBValueLastVulnerabilityStatus = "LastVulnStatus.VulnStatusDesc";
	
	public static final String DBValueDetailSourcePort = "SensorData.SourcePort";
	
	public static final String DBValueUserName = "EventUser.UserName";
	public static final String DBValueCvssBase = "MAX(ObservanceCVSS.CVSSBase)";
	public static final String DBValueCvssTemporal = "MAX(ObservanceCVSS.CVSSTemporal)";
	public static final String DBValueCvssScore = "MAX(ObservanceCVSS.CVSSScore)";
	public static final String DBValueVLAN = "VLAN.VLAN";
	public static final String DBValueVirtualSensorName = "VirtualSensor.VirtualSensorName";
	public static final String DBValueTargetNBName = "TargetHost.TargetNBName";
	public static final String DBValueSensorNBName = "SensorHost.SensorNBName";
	public static final String DBValueSourceNBName = "SourceHost.SourceNBName";
	public static final String DBValueUserCount = "COUNT(distinct Observances.EventUserID)";
	public static final String DBValueApplianceAdapter = "SensorInterface.SensorInterfaceName";
	public static final String DBValueSensorIPv6_1 = "SensorHost.IPv6High";
	public static final String DBValueSensorIPv6_2 = "SensorHost.IPv6Low";
	public static final String DBValueSourceIPv6_1 = "SourceHost.IPv6High";
	public static final String DBValueSourceIPv6_2 = "SourceHost.IPv6Low";
	public static final String DBValueTargetIPv6_1 = "TargetHost.IPv6High";
	public static final String DBValueTargetIPv6_2 = "TargetHost.IPv6Low";

	/**
	 * Only the DBValue group has expressions for the Standard Code, Bulletin and X-Force Category
	 * display names.
	 */
	public static final String DBValueStandardCode = "StdView.StdCode";
	public static final String DBValueBulletin = "MSKBA.MSKBA";

	public static final String DBValueXforceCategory = "CategoriesView.CategoryName";
	/**
	 * The first two name the attribute name and value columns of SensorDataAVP; DBAVPFilter is a
	 * bare label with no table prefix.
	 */
	public static final String DBAVPName = "SensorDataAVP.AttributeName";
	public static final String DBAVPValue = "SensorDataAVP.AttributeValue";
	public static final String DBAVPFilter = "AVPFilter";
	
	/**
	 * DBValuePortName reads Port.PortName, while DBValuePortNumber and the first group's PortName
	 * both use Observances.TargetPortNbr.
	 */
	public static final String DBValuePortName = "Port.PortName";
	public static final String DBValuePortNumber = "Observances.TargetPortNbr";

	/**
	 * Bare labels with no table prefix or spaces, unlike the column constants above.
	 */
	public static final String Host = "Host";
	public static final String HostGroup = "HostGroup";
	public static final String Sensor = "Sensor";
	public static final String SensorGroup = "SensorGroup";
	
	
	
}
