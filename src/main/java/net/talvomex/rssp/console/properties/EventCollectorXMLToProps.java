/*
 * Applies an edited console policy document back onto a PropertiesParser, reversing
 * EventCollectorXMLProps. The constructor parses the XML with SAXBuilder and walks the general,
 * event sources, alerts and database tabs. For each mapped attribute it calls setProp on the given
 * parser, tagging values "L" for numbers, "S" for text and "B" for "1"/"0" flags. Only the keys
 * set here change, so anything else in the parser, such as sensor subsections, the database server
 * fields and the password, keeps its value. write then serializes the updated parser.
 */
package net.talvomex.rssp.console.properties;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import net.talvomex.util.FileUtil;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class EventCollectorXMLToProps {
  /**
   * The caller's parser, changed in place by the constructor and later written out by write.
   */
  private PropertiesParser propsParser = null;

  /**
   * All conversion runs here, so write reflects the XML only after construction succeeds. A
   * missing tab or section makes getChild return null, and the next call on it throws
   * NullPointerException.
   */
  public EventCollectorXMLToProps(Reader reader, PropertiesParser propsParser) throws JDOMException, IOException {
    this.propsParser = propsParser;
    SAXBuilder builder = new SAXBuilder();
    // do not resolve external entities
    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    Document doc = builder.build(reader);
    Element rootPolicyElement = doc.getRootElement();

    setGeneralProps(rootPolicyElement, propsParser);
    setEventSourcesProps(rootPolicyElement, propsParser);
    setAlertsProps(rootPolicyElement, propsParser);
    setDBProps(rootPolicyElement, propsParser);
  }

  /**
   * Writes the parser's current contents, including the values the constructor set.
   */
  public void write(BufferedWriter writer) throws IOException {
    propsParser.write(writer);
  }

  private void setGeneralProps(Element rootPolicyElement, PropertiesParser props) {
    // get the basic element attributes for this policy type
    Element generalTab = rootPolicyElement.getChild("generalTab", EventCollectorXMLConstants.ns);

    Element generalSection = generalTab.getChild("general", EventCollectorXMLConstants.ns);
    String val = generalSection.getAttributeValue("EventStreamPort");
    props.setProp("\\Properties", "EventStreamPort", val, "L");

    val = generalSection.getAttributeValue("LicenseKeyPath");
    props.setProp("\\Properties", "LicenseKeyPath", val, "S");

    Element tracingSection = generalTab.getChild("ECTracing", EventCollectorXMLConstants.ns);
    // translate the level
    val = tracingSection.getAttributeValue("EmTraceLevel");
    // Turns the level name back into its number, the inverse of TraceLevel.getStringValue used
    // when building the XML.
    int ival = EventCollectorXMLConstants.TraceLevel.getIntValue(val);
    props.setProp("\\Properties", "EmTraceLevel", Integer.toString(ival), "L");

    val = tracingSection.getAttributeValue("EmTracePath");
    props.setProp("\\Properties", "EmTracePath", val, "S");

    val = tracingSection.getAttributeValue("MaxRotatingFiles");
    props.setProp("\\Properties", "MaxRotatingFiles", val, "L");
    // get which RotateAtRestart or RotateDaily
    Element section = tracingSection.getChild("RotateDaily", EventCollectorXMLConstants.ns);
    if (section != null) {
      props.setProp("\\Properties", "RotatingLogs", "1", "B");
    } else {
      props.setProp("\\Properties", "RotatingLogs", "0", "B");
    }

    Element ipSection = generalTab.getChild("ECIPAddress", EventCollectorXMLConstants.ns);
    val = ipSection.getAttributeValue("EventCollectorIPOverride");
    // Null becomes an empty string, so a missing override clears the property.
    val = (val == null) ? "" : val;
    props.setProp("\\Properties", "EventCollectorIPOverride", val, "S");

    Element loggingSection = generalTab.getChild("ECLogging", EventCollectorXMLConstants.ns);
    // EnableLogging is set only when the attribute exists; when it is absent the parser keeps its
    // earlier value.
    Attribute attr = loggingSection.getAttribute("EnableLogging");
    if (attr != null) {
      val = attr.getValue();
      props.setProp("\\Properties", "EnableLogging", (val.equals("true") ? "1" : "0"), "B");
    }
    val = loggingSection.getAttributeValue("LogFilePath");
    props.setProp("\\Properties", "LogFilePath", val, "S");

    val = loggingSection.getAttributeValue("MaxLogFileSize");
    // Converts megabytes back to bytes in int arithmetic, so 10 becomes 10485760, and values of
    // 2048 or more exceed Integer.MAX_VALUE and wrap. Since the other direction truncates, 1500000
    // bytes comes back as 1048576.
    ival = Integer.parseInt(val);
    ival *= (1024 * 1024); // convert to byte
    props.setProp("\\Properties", "MaxLogFileSize", Integer.toString(ival), "L");

    val = loggingSection.getAttributeValue("MaxLogFileInterval");
    props.setProp("\\Properties", "MaxLogFileInterval", val, "L");

    val = loggingSection.getAttributeValue("EnableLogMaint");
    props.setProp("\\Properties", "EnableLogMaint", (val.equals("true") ? "1" : "0"), "B");

    val = loggingSection.getAttributeValue("MaxLogDirSize");
    props.setProp("\\Properties", "MaxLogDirSize", val, "L");

    val = loggingSection.getAttributeValue("MaxLogFileAge");
    props.setProp("\\Properties", "MaxLogFileAge", val, "L");
  }

  /**
   * Only the two sensorChannel attributes are copied back; EventSources children are not read, so
   * per-sensor settings in the parser stay as they were.
   */
  private void setEventSourcesProps(Element rootPolicyElement, PropertiesParser props) {
    Element eventTab = rootPolicyElement.getChild("eventSourcesTab", EventCollectorXMLConstants.ns);
    // sensor channel section
    Element sensorChannel = eventTab.getChild("sensorChannel", EventCollectorXMLConstants.ns);
    String val = sensorChannel.getAttributeValue("EventChannelReconnectInterval");
    props.setProp("\\Properties\\sources\\RS60", "EventChannelReconnectInterval", val, "L");

    val = sensorChannel.getAttributeValue("SensorHeartbeat");
    props.setProp("\\Properties\\sources\\RS60", "SensorHeartbeat", val, "L");
  }

  private void setAlertsProps(Element rootPolicyElement, PropertiesParser props) {
    Element alertsTab = rootPolicyElement.getChild("alertsTab", EventCollectorXMLConstants.ns);

    // Error type
    setAlertTypeProps(alertsTab, props, "Error");
    // Warning type
    setAlertTypeProps(alertsTab, props, "Warning");
    // info type
    setAlertTypeProps(alertsTab, props, "Info");
  }

  /**
   * Reads EC_<type> and sets the Detector<type>_* keys: Enabled as a "1"/"0" flag and Priority as
   * a digit. Each response key becomes "Default" when its attribute is "true" and empty otherwise,
   * matching the non-empty test used when building the XML.
   */
  private void setAlertTypeProps(Element alertsTab, PropertiesParser props, String type) {
    Element error = alertsTab.getChild("EC_" + type, EventCollectorXMLConstants.ns);
    String val = error.getAttributeValue("enabled");
    props.setProp("\\Properties", "Detector" + type + "_Enabled", (val.equals("true") ? "1" : "0"), "B");

    val = error.getAttributeValue("priority");
    props.setProp("\\Properties", "Detector" + type + "_Priority", getPriority(val), "L");

    val = error.getAttributeValue("notifyConsole");
    props.setProp("\\Properties", "Detector" + type + "_DisplayRsp", (val.equals("true") ? "Default" : ""), "S");

    val = error.getAttributeValue("logToDB");
    props.setProp("\\Properties", "Detector" + type + "_LogRsp", (val.equals("true") ? "Default" : ""), "S");

    val = error.getAttributeValue("sendSNMP");
    props.setProp("\\Properties", "Detector" + type + "_SNMPRsp", (val.equals("true") ? "Default" : ""), "S");
  }

  /**
   * Inverse of the builder's mapping: "high" gives "1", "medium" gives "2", and anything else,
   * including null, gives "3".
   */
  private String getPriority(String s) {
    String priority = "3";
    s = (s == null) ? "low" : s;
    if (s.equals("high")) {
      priority = "1";
    } else if (s.equals("medium")) {
      priority = "2";
    }
    return priority;
  }

  /**
   * Only the reconnect interval and the two filter flags are written back; serverConfig is not
   * read, so the masked password never reaches the properties.
   */
  private void setDBProps(Element rootPolicyElement, PropertiesParser props) {
    Element dbTab = rootPolicyElement.getChild("dbTab", EventCollectorXMLConstants.ns);
    Element reconnect = dbTab.getChild("dbReconnect", EventCollectorXMLConstants.ns);
    String val = reconnect.getAttributeValue("ECDatabaseReconnectInterval");
    props.setProp("\\Properties", "ECDatabaseReconnectInterval", val, "L");

    Element filtering = dbTab.getChild("eventFiltering", EventCollectorXMLConstants.ns);
    val = filtering.getAttributeValue("DropFirewallRuleEvents");
    props.setProp("\\Properties\\database\\SQLServer", "DropFirewallRuleEvents", (val.equals("true") ? "1" : "0"), "B");
    val = filtering.getAttributeValue("DropFirewallVpnEvents");
    props.setProp("\\Properties\\database\\SQLServer", "DropFirewallVpnEvents", (val.equals("true") ? "1" : "0"), "B");
  }

  /**
   * Converts a fixed XML file against a fixed properties file, both read whole and decoded as
   * UTF-8, and prints the resulting properties to standard output.
   */
  public static void main(String[] args) throws IOException, JDOMException {
    File file = new File("C:\\Users\\sampleuser\\Desktop\\EventCollector.xml");
    ByteArrayInputStream inputStream = new ByteArrayInputStream(FileUtil.readFile(file));
    InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");

    file = new File("C:\\Users\\sampleuser\\Desktop\\EventCollector.properties");
    inputStream = new ByteArrayInputStream(FileUtil.readFile(file));
    InputStreamReader reader1 = new InputStreamReader(inputStream, "UTF-8");
    EventCollectorXMLToProps xmlToProps = new EventCollectorXMLToProps(reader, new PropertiesParser(reader1));
    BufferedWriter out = new BufferedWriter(new OutputStreamWriter(System.out));
    xmlToProps.write(out);
  }

}
