/*
 * Applies an SP Core policy XML document back onto a loaded set of properties so they can be
 * written out in properties format. The constructor parses the XML from the reader, walks the
 * General and XPU subtrees under the root, and calls setProp on the supplied PropertiesParser for
 * each config key. Trace-level names are turned back into numbers through TraceLevel, and boolean
 * attributes into 1 or 0. All updating happens during construction; write only hands the updated
 * parser to the given writer.
 */
package net.talvomex.rssp.console.properties;

import static net.talvomex.rssp.console.properties.SPCoreXMLConstants.*;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import net.talvomex.util.FileUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class SPCoreXMLToProps {

	private PropertiesParser propsParser = null;
	/**
	 * The parser is supplied by the caller, as main does with one read from a properties file, and
	 * is modified in place.
	 */
	public SPCoreXMLToProps(Reader reader, PropertiesParser propsParser) throws JDOMException, IOException {
		this.propsParser = propsParser;
        SAXBuilder builder = new SAXBuilder();
        // External general and parameter entities and external DTD loading are turned off, so the
        // document is built only from what the reader supplies.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = builder.build(reader);

        Element rootPolicyElement = doc.getRootElement();
        setGeneralProps(rootPolicyElement, propsParser);
        setXPUProps(rootPolicyElement, propsParser);
	}

	public void write(BufferedWriter writer) throws IOException {
		propsParser.write(writer);
	}

	/**
	 * sets the general properties defined in sp core, on the propsParser
	 */
	private void setGeneralProps(Element rootPolicyElement, PropertiesParser props) {
		// Every lookup uses the shared namespace, matching what SPCorePropsToXML writes. Each of
		// these elements must be present, since getChild returns null for a missing one and the
		// next line calls a method on the result.
		Element generalTab = rootPolicyElement.getChild(XML_GENERAL_TAB_ELEMENT, ns);

		Element generalSection = generalTab.getChild(XML_GENERAL_ELEMENT, ns);

		String val = generalSection.getAttributeValue(ATTR_DAEMON_PORT);
		// Port and connection limit are passed through as text, with the same "L" code the trace
		// levels use.
		props.setProp(PROPS_CONFIG_SECTION, "daemonport", val, "L");

		val = generalSection.getAttributeValue(ATTR_MAX_CONNECTIONS);
		props.setProp(PROPS_CONFIG_SECTION, "MaxConcurrentConnections", val, "L");

		Element tracingSection = generalTab.getChild(XML_TRACING_ELEMENT, ns);

		// Names go back to numbers, e.g. "notice" is stored as "3"; an unknown name is stored as
		// "0".
		val = tracingSection.getAttributeValue(ATTR_SC_TRACE_LEVEL);
		int ival = TraceLevel.getIntValue(val);
		props.setProp(PROPS_CONFIG_SECTION, "IssdkITraceLevel", Integer.toString(ival), "L");

		val = tracingSection.getAttributeValue(ATTR_COMMUNICATIONS_TRACE_LEVEL);
		ival = TraceLevel.getIntValue(val);
		props.setProp(PROPS_CONFIG_SECTION, "CommTraceLevel", Integer.toString(ival), "L");

		val = tracingSection.getAttributeValue(ATTR_LIBRARY_TRACE_LEVEL);
		ival = TraceLevel.getIntValue(val);
		props.setProp(PROPS_CONFIG_SECTION, "SDKTraceLevel", Integer.toString(ival), "L");

		val = tracingSection.getAttributeValue(ATTR_LICENSING_TRACE_LEVEL);
		ival = TraceLevel.getIntValue(val);
		props.setProp(PROPS_CONFIG_SECTION, "LicenseTraceLevel", Integer.toString(ival), "L");
	}

	private void setXPUProps(Element rootPolicyElement, PropertiesParser props) {
		Element xpuTab = rootPolicyElement.getChild(XML_XPU_TAB_ELEMENT, ns);

		Element catalogUpdate = xpuTab.getChild(XML_CATALOG_UPDATE_ELEMENT, ns);
		String val = catalogUpdate.getAttributeValue(ATTR_UPDATE_INTERVAL);
		props.setProp(PROPS_CONFIG_SECTION, "XPUUpdInterval", val, "L");

		Element download = xpuTab.getChild(XML_DOWNLOAD_ELEMENT, ns);
		// Only the exact string "true" maps to 1; "TRUE", "yes" or any other text is stored as 0.
		val = download.getAttributeValue(ATTR_AUTO_DOWNLOAD);
		/*
		 * the props file stores the flag as true == 1, false == 0
		 */
		props.setProp(PROPS_CONFIG_SECTION, "XPUAutoDownload", val.equals("true") ? "1" : "0", "B");

		val = download.getAttributeValue(ATTR_DOWNLOAD_FILES);
		/*
		 * the props file stores the flag as true == 1, false == 0
		 */
		props.setProp(PROPS_CONFIG_SECTION, "XPUAutoDownloadFiles", val.equals("true") ? "1" : "0", "B");

		val = download.getAttributeValue(ATTR_DOWNLOAD_CATALOG);
		/*
		 * the props file stores the flag as true == 1, false == 0
		 */
		props.setProp(PROPS_CONFIG_SECTION, "XPUAutoDownloadCatalog", val.equals("true") ? "1" : "0", "B");

		Element updateMode = xpuTab.getChild(XML_UPDATE_MODE_ELEMENT, ns);
		// Single mode is inferred only from whether an XPUSingleUpdateMode child exists under
		// UpdateMode. NormalMode itself is not read, so an UpdateMode with no child also yields 0.
		Element singleMode = updateMode.getChild(XML_SINGLE_MODE_ELEMENT, ns);
		/*
		 * the props file stores the flag as true == 1, false == 0
		 */
		props.setProp(PROPS_CONFIG_SECTION, "XPUSingleUpdateMode", singleMode != null ? "1" : "0", "B");

		Element tracingSection = xpuTab.getChild(XML_XPU_TRACING_ELEMENT, ns);
		val = tracingSection.getAttributeValue(ATTR_XPU_TRACE_LEVEL);
		// Same name-to-number mapping as the General trace levels, with unknown names stored as 0.
		int ival = TraceLevel.getIntValue(val);
		props.setProp(PROPS_CONFIG_SECTION, "XPUTraceLevel", Integer.toString(ival), "L");
		/*
		<CatalogUpdate XPUUpdInterval="60"/>
		<Download XPUAutoDownload="false" XPUAutoDownloadFiles="false" XPUAutoDownloadCatalog="false"/>
		<UpdateMode>
			<NormalMode/>
		</UpdateMode>
		<XPUTracing XPUTraceLevel="none"/>
		*/
	}

	/**
	 * Ad hoc driver that parses an XML file and a properties file from fixed local paths, applies
	 * the XML to the properties and prints the result to standard out.
	 */
	public static void main(String[] args) throws IOException, JDOMException {
		File file = new File("C:\\Users\\sampleuser\\Desktop\\SPCore.xml");
		ByteArrayInputStream inputStream = new ByteArrayInputStream(FileUtil.readFile(file));
		InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

		File file1 = new File("C:\\Users\\sampleuser\\Desktop\\SPCore.properties");
		ByteArrayInputStream inputStream1 = new ByteArrayInputStream(FileUtil.readFile(file1));
		InputStreamReader reader1 = new InputStreamReader(inputStream1, "UTF-8");
		SPCoreXMLToProps xmlToProps = new SPCoreXMLToProps(reader,new PropertiesParser(reader1));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(System.out));
		xmlToProps.write(out);
	}
}
