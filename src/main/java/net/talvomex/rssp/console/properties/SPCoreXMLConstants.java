/*
 * Holds the names shared by the properties-to-XML and XML-to-properties converters: the XML
 * namespace, the properties section both of them read and write, and the element and attribute
 * names. It also holds the TraceLevel mapping between numeric levels in the properties file and
 * lowercase names in the XML. Both directions must use these same values for a round trip to line
 * up.
 */
package net.talvomex.rssp.console.properties;

import org.jdom.Namespace;

public class SPCoreXMLConstants {

	public static final String SEP = "\\";

	public static final Namespace ns = Namespace.getNamespace("http://www.talvomex.net/cml/SPCore/property");
	/**
	 * A backslash followed by config; every key the converters touch lives in this one section.
	 */
	public static final String PROPS_CONFIG_SECTION = SEP + "config";
	public static final String XML_POLICY_ELEMENT = "policy";
	public static final String XML_GENERAL_TAB_ELEMENT = "General";
	public static final String XML_GENERAL_ELEMENT = "GeneralProperties";
	public static final String ATTR_DAEMON_PORT = "daemonport";
	public static final String ATTR_MAX_CONNECTIONS = "MaxConcurrentConnections";
	public static final String XML_TRACING_ELEMENT = "Tracing";
	public static final String ATTR_SC_TRACE_LEVEL = "IssdkITraceLevel";
	public static final String ATTR_COMMUNICATIONS_TRACE_LEVEL = "CommTraceLevel";
	public static final String ATTR_LIBRARY_TRACE_LEVEL = "SDKTraceLevel";
	public static final String ATTR_LICENSING_TRACE_LEVEL = "LicenseTraceLevel";
	public static final String XML_XPU_TAB_ELEMENT = "XPU";
	public static final String XML_CATALOG_UPDATE_ELEMENT = "CatalogUpdate";
	public static final String ATTR_UPDATE_INTERVAL = "XPUUpdInterval";
	public static final String XML_DOWNLOAD_ELEMENT = "Download";
	public static final String ATTR_AUTO_DOWNLOAD = "XPUAutoDownload";
	public static final String ATTR_DOWNLOAD_FILES = "XPUAutoDownloadFiles";
	public static final String ATTR_DOWNLOAD_CATALOG = "XPUAutoDownloadCatalog";
	public static final String XML_UPDATE_MODE_ELEMENT = "UpdateMode";
	public static final String XML_NORMAL_MODE_ELEMENT = "NormalMode";
	/**
	 * Same text as the XPUSingleUpdateMode property key; the element's presence under UpdateMode
	 * stands for the flag being set.
	 */
	public static final String XML_SINGLE_MODE_ELEMENT = "XPUSingleUpdateMode";
	public static final String XML_XPU_TRACING_ELEMENT = "XPUTracing";
	public static final String ATTR_XPU_TRACE_LEVEL = "XPUTraceLevel";

	/**
	 * The constants are listed in level order, but both helpers map by explicit comparison rather
	 * than by ordinal, so reordering them changes nothing here.
	 */
	public enum TraceLevel{
		NONE,
		ERROR,
		WARN,
		NOTICE,
		INFO,
		DEBUG,
		FULL;

		/**
		 * return the integer value of a string representation of the trace level
		 */
		public static int getIntValue(String v){
			// Matching is exact and case-sensitive: "warn" gives 2, but "WARN" or "warning" falls
			// through to 0.
			if (v.equals("none"))
				return 0;
			if (v.equals("error"))
				return 1;
			if (v.equals("warn"))
				return 2;
			if (v.equals("notice"))
				return 3;
			if (v.equals("info"))
				return 4;
			if (v.equals("debug"))
				return 5;
			if (v.equals("full"))
				return 6;

			return 0; //default to none
		}

		/**
		 * return the string representation of the int value of the trace level
		 */
		public static String getStringValue(int v){
			// Inverse of getIntValue for 0 to 6; any other number, negative or above 6, yields
			// "none". So 2 becomes "warn" and then 2 again, but 7 comes back as 0.
			if (v == 0)
				return "none";
			if (v == 1)
				return "error";
			if (v == 2)
				return "warn";
			if (v == 3)
				return "notice";
			if (v == 4)
				return "info";
			if (v == 5)
				return "debug";
			if (v == 6)
				return "full";

			return "none"; //default to none
		}
	}

}
