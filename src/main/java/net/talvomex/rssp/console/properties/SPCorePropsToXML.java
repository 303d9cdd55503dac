/*
 * Turns the config section of an SP Core properties file into a JDOM policy document and
 * serializes it as XML. The constructor reads the properties through a PropertiesParser and
 * creates the root policy element with fixed name and version attributes. It then fills a General
 * subtree (port, connection limit, four trace levels) and an XPU subtree (update interval,
 * download flags, update mode, XPU trace level) from that parser. Once built, the tree can be
 * written to a stream with output or returned as bytes with getXMLBytes, and SPCoreXMLToProps
 * reads the same element and attribute names back.
 */
package net.talvomex.rssp.console.properties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import net.talvomex.util.FileUtil;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SPCorePropsToXML {

	/**
	 * Built once in the constructor and only read afterwards, so both serializers emit the same
	 * tree.
	 */
	private Document doc = null;
	PropertiesParser propsParser = null;
	public SPCorePropsToXML(Reader reader) throws IOException {
		// The parser must be assigned before the build methods run, because every attribute value
		// they write is read from it.
		propsParser = new PropertiesParser(reader);
		Element policyDoc = new Element(SPCoreXMLConstants.XML_POLICY_ELEMENT);
		doc = new Document(policyDoc);
		policyDoc.setAttribute("name", "SP Core Properties");
		policyDoc.setAttribute("schema-version", "1.0.0");
		policyDoc.setAttribute("valid", "true");
		policyDoc.setAttribute("version", "1.0.0");

		// The root and each child element are placed in this same namespace; SPCoreXMLToProps
		// looks every child up by this namespace, so an element left out of it would not be found
		// on the way back.
		policyDoc.setNamespace(SPCoreXMLConstants.ns);
		// General is added before XPU, which fixes their order in the output.
		buildGeneralTab(policyDoc);
		buildXPUTab(policyDoc);

	}
	
	public PropertiesParser getPropsParser() {
		return propsParser;
	}

	public void output(OutputStream outputStream) throws IOException {

		Format format = Format.getPrettyFormat();
		// Pretty-printed, with no XML declaration line at the top.
		format.setOmitDeclaration(true);
		XMLOutputter outputter = new XMLOutputter(format);
		outputter.output(doc, outputStream);
	}

	/**
	 * Uses the same formatting as output, but collects the result in memory and returns the
	 * encoded bytes.
	 */
	public byte[] getXMLBytes() throws IOException {
		Format format = Format.getPrettyFormat();
		format.setOmitDeclaration(true);
		XMLOutputter outputter = new XMLOutputter(format);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		outputter.output(doc, outputStream);
		return outputStream.toByteArray();
	}
	/*
	 * <policy 
	 * name="SP Core Properties" 
	 * schema-version="1.0.0" 
	 * valid="true" 
	 * version="1.0.0">
	 * 
	 * <General> <GeneralProperties daemonport="443" MaxConcurrentConnections="25"/>
	 * <Tracing IssdkITraceLevel="none" CommTraceLevel="none" SDKTraceLevel="none" LicenseTraceLevel="none"/> </General>
	 *
	 *The above is the eg. of what we want to generate
	 */
	private void buildGeneralTab(Element policyDoc) {
		Element generalTab = new Element(SPCoreXMLConstants.XML_GENERAL_TAB_ELEMENT);
		generalTab.setNamespace(SPCoreXMLConstants.ns);
		policyDoc.addContent(generalTab);
		Element generalSection = new Element(SPCoreXMLConstants.XML_GENERAL_ELEMENT);
		generalSection.setNamespace(SPCoreXMLConstants.ns);
		generalTab.addContent(generalSection);

		// Port and connection limit are copied as the raw property strings, with no numeric check.
		String port = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "daemonport");
		generalSection.setAttribute(SPCoreXMLConstants.ATTR_DAEMON_PORT, port);

		String maxConnections = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "MaxConcurrentConnections");
		generalSection.setAttribute(SPCoreXMLConstants.ATTR_MAX_CONNECTIONS, maxConnections);

		Element tracingSection = new Element(SPCoreXMLConstants.XML_TRACING_ELEMENT);
		tracingSection.setNamespace(SPCoreXMLConstants.ns);
		generalTab.addContent(tracingSection);

		// Each trace level is stored as a number, which is parsed and mapped to its name, e.g. "3"
		// becomes "notice". A missing or non-numeric value makes parseInt throw
		// NumberFormatException, which falls back to 0 ("none"); a number outside 0 to 6, such as
		// "9", parses but getStringValue also returns "none".
		String scLevel = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "IssdkITraceLevel");
		int intLevel = 0;
		try {
			intLevel = Integer.parseInt(scLevel);
		} catch (NumberFormatException e) {
			intLevel = 0;
		}
		String sLevel = SPCoreXMLConstants.TraceLevel.getStringValue(intLevel);
		tracingSection.setAttribute(SPCoreXMLConstants.ATTR_SC_TRACE_LEVEL, sLevel);

		// The same parse-and-map steps are repeated for the communications, library and licensing
		// levels.
		String communicationsLevel = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "CommTraceLevel");
		intLevel = 0;
		try {
			intLevel = Integer.parseInt(communicationsLevel);
		} catch (NumberFormatException e) {
			intLevel = 0;
		}
		sLevel = SPCoreXMLConstants.TraceLevel.getStringValue(intLevel);
		tracingSection.setAttribute(SPCoreXMLConstants.ATTR_COMMUNICATIONS_TRACE_LEVEL, sLevel);

		String libraryLevel = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "SDKTraceLevel");
		intLevel = 0;
		try {
			intLevel = Integer.parseInt(libraryLevel);
		} catch (NumberFormatException e) {
			intLevel = 0;
		}
		sLevel = SPCoreXMLConstants.TraceLevel.getStringValue(intLevel);
		tracingSection.setAttribute(SPCoreXMLConstants.ATTR_LIBRARY_TRACE_LEVEL, sLevel);

		String licensingLevel = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "LicenseTraceLevel");
		intLevel = 0;
		try {
			intLevel = Integer.parseInt(licensingLevel);
		} catch (NumberFormatException e) {
			intLevel = 0;
		}
		sLevel = SPCoreXMLConstants.TraceLevel.getStringValue(intLevel);
		tracingSection.setAttribute(SPCoreXMLConstants.ATTR_LICENSING_TRACE_LEVEL, sLevel);
	}

	/*
	 * <XPU> <CatalogUpdate XPUUpdInterval="60"/> <Download XPUAutoDownload="false" XPUAutoDownloadFiles="false" XPUAutoDownloadCatalog="false"/> <UpdateMode>
	 * <NormalMode/> </UpdateMode> <XPUTracing XPUTraceLevel="none"/> </XPU>
	 */
	private void buildXPUTab(Element policyDoc) {
		Element xpuTab = new Element(SPCoreXMLConstants.XML_XPU_TAB_ELEMENT);
		xpuTab.setNamespace(SPCoreXMLConstants.ns);
		policyDoc.addContent(xpuTab);

		Element catalogUpdate = new Element(SPCoreXMLConstants.XML_CATALOG_UPDATE_ELEMENT);
		catalogUpdate.setNamespace(SPCoreXMLConstants.ns);
		xpuTab.addContent(catalogUpdate);
		String updateInterval = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUUpdInterval");
		catalogUpdate.setAttribute(SPCoreXMLConstants.ATTR_UPDATE_INTERVAL, updateInterval);

		Element download = new Element(SPCoreXMLConstants.XML_DOWNLOAD_ELEMENT);
		download.setNamespace(SPCoreXMLConstants.ns);
		xpuTab.addContent(download);

		boolean autoDownload = propsParser.getBooleanProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUAutoDownload");
		// Flags are written as the strings "true" or "false"; SPCoreXMLToProps compares against
		// exactly "true" when converting back.
		download.setAttribute(SPCoreXMLConstants.ATTR_AUTO_DOWNLOAD, new Boolean(autoDownload).toString());
		boolean downloadFiles = propsParser.getBooleanProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUAutoDownloadFiles");
		download.setAttribute(SPCoreXMLConstants.ATTR_DOWNLOAD_FILES, new Boolean(downloadFiles).toString());
		boolean downloadCatalog = propsParser.getBooleanProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUAutoDownloadCatalog");

		download.setAttribute(SPCoreXMLConstants.ATTR_DOWNLOAD_CATALOG, new Boolean(downloadCatalog).toString());

		Element updateMode = new Element(SPCoreXMLConstants.XML_UPDATE_MODE_ELEMENT);
		updateMode.setNamespace(SPCoreXMLConstants.ns);
		xpuTab.addContent(updateMode);

		// The mode is encoded by which child UpdateMode holds: an XPUSingleUpdateMode element when
		// the flag is set, otherwise NormalMode, so exactly one of the two is added.
		boolean sMode = propsParser.getBooleanProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUSingleUpdateMode");
		if(sMode) {
			Element singleMode = new Element(SPCoreXMLConstants.XML_SINGLE_MODE_ELEMENT);
			singleMode.setNamespace(SPCoreXMLConstants.ns);
			updateMode.addContent(singleMode);
		} else {
			Element normalMode = new Element(SPCoreXMLConstants.XML_NORMAL_MODE_ELEMENT);
			normalMode.setNamespace(SPCoreXMLConstants.ns);
			updateMode.addContent(normalMode);
		}

		Element tracingSection = new Element(SPCoreXMLConstants.XML_XPU_TRACING_ELEMENT);
		tracingSection.setNamespace(SPCoreXMLConstants.ns);
		xpuTab.addContent(tracingSection);

		// Same fallback as the General trace levels: unparsable or missing input yields "none".
		String level = propsParser.getProp(SPCoreXMLConstants.PROPS_CONFIG_SECTION, "XPUTraceLevel");
		int intLevel = 0;
		try {
			intLevel = Integer.parseInt(level);
		} catch (NumberFormatException e) {
			intLevel = 0;
		}

		String sLevel = SPCoreXMLConstants.TraceLevel.getStringValue(intLevel);// get the string version of the trace level
		tracingSection.setAttribute(SPCoreXMLConstants.ATTR_XPU_TRACE_LEVEL, sLevel);
	}

	/**
	 * Ad hoc driver that reads a properties file from a fixed local path as UTF-8, converts it and
	 * prints the XML to standard out.
	 */
	public static void main(String[] args) throws IOException {
		File file = new File("C:\\Users\\sampleuser\\Desktop\\SPCore.properties");

		ByteArrayInputStream inputStream = new ByteArrayInputStream(FileUtil.readFile(file));
		InputStreamReader reader = new InputStreamReader(inputStream,"UTF-8");
		SPCorePropsToXML xmlProps = new SPCorePropsToXML(reader);
		byte[] bytes = xmlProps.getXMLBytes();
		String xml = XmlUtil.toString(bytes);
		System.out.println("xml = " + xml);
	}

}
