/*
 * Turns the settings held by a PropertiesParser into a JDOM policy document for the event
 * collector console. The constructor reads the properties from the given Reader and creates a root
 * policy element. It then fills four tabs in a fixed order (general, event sources, alerts,
 * database), so they appear as the root's children in that order. Every element gets
 * EventCollectorXMLConstants.ns as its namespace, and each value is copied from a section and key
 * into an attribute, some converted on the way: trace level to a name, bytes to megabytes, flags
 * to "true"/"false", priority digits to words. The document is built once; output and getXMLBytes
 * only serialize it.
 */
package net.talvomex.rssp.console.properties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class EventCollectorXMLProps {
  /**
   * Complete once the constructor returns; both serializers read it and nothing changes it
   * afterwards.
   */
  private Document doc = null;

  /**
   * Every tab builder queries this parser by section path and key, and getPropsParser hands out
   * this same instance.
   */
  PropertiesParser propsParser = null;

  /**
   * Supplied by the caller rather than read from the properties, and written as EventMgrIPAddress
   * in the general section.
   */
  private String ecIP = null;

  /**
   * Supplied by the caller and written as EventMgrVersion in the general section.
   */
  private String ecVersion = null;

  /**
   * The reader is consumed by PropertiesParser before any tab is built, because every builder
   * reads through propsParser. An exception from a builder, such as a NumberFormatException from
   * the log size, aborts construction.
   */
  public EventCollectorXMLProps(Reader reader, String ec_IP, String version) throws IOException {
    ecIP = ec_IP;
    ecVersion = version;
    propsParser = new PropertiesParser(reader);

    Element policyDoc = new Element("policy");
    doc = new Document(policyDoc);
    policyDoc.setAttribute("name", "EventCollector Properties");
    policyDoc.setAttribute("schema-version", "1.0.0");
    policyDoc.setAttribute("valid", "true");
    policyDoc.setAttribute("version", "1.0.0");
    policyDoc.setNamespace(EventCollectorXMLConstants.ns);

    buildGeneralTab(policyDoc);
    buildEventSourcesTab(policyDoc);
    buildAlertsTab(policyDoc);
    buildDBTab(policyDoc);
  }

  public PropertiesParser getPropsParser() {
    return propsParser;
  }

  /**
   * The stream starts at the policy element because the XML declaration is omitted.
   */
  public void output(OutputStream outputStream) throws IOException {
    Format format = Format.getPrettyFormat();
    format.setOmitDeclaration(true);
    XMLOutputter outputter = new XMLOutputter(format);
    outputter.output(doc, outputStream);
  }

  /**
   * Same formatting as output, but collected in memory; the pretty format encodes as UTF-8 by
   * default, so the returned bytes are UTF-8.
   */
  public byte[] getXMLBytes() throws IOException {
    Format format = Format.getPrettyFormat();
    format.setOmitDeclaration(true);
    XMLOutputter outputter = new XMLOutputter(format);
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    outputter.output(doc, outputStream);
    return outputStream.toByteArray();
  }

  /**
   * Builds generalTab with four child sections in this order: general, ECTracing, ECIPAddress and
   * ECLogging, all read from the top-level \Properties section.
   */
  private void buildGeneralTab(Element policyDoc) {
    // get the general tab subsection
    Element generalTab = new Element("generalTab");
    generalTab.setNamespace(EventCollectorXMLConstants.ns);
    policyDoc.addContent(generalTab);
    // put in the general section first
    Element generalSection = new Element("general");
    generalSection.setNamespace(EventCollectorXMLConstants.ns);
    generalTab.addContent(generalSection);

    // get the three attributes (EventStreamPort, EventMgrVersion, EventMgrIP)
    String port = propsParser.getProp("\\Properties", "EventStreamPort");
    generalSection.setAttribute("EventStreamPort", port);

    // Version and IP come from the constructor arguments, not from the properties.
    generalSection.setAttribute("EventMgrVersion", ecVersion);
    generalSection.setAttribute("EventMgrIPAddress", ecIP);

    // get the license key path
    String path = propsParser.getProp("\\Properties", "LicenseKeyPath");
    generalSection.setAttribute("LicenseKeyPath", path);

    // EC Tracing
    Element tracingSection = new Element("ECTracing");
    tracingSection.setNamespace(EventCollectorXMLConstants.ns);
    generalTab.addContent(tracingSection);
    // trace level, defaults to 0 if not a number
    String level = propsParser.getProp("\\Properties", "EmTraceLevel");
    // Stays 0 when the value is missing or not an integer, so "abc" yields the name for level 0.
    int intLevel = 0;
    try {
      intLevel = Integer.parseInt(level);
    } catch (NumberFormatException e) {

    }
    // EventCollectorXMLToProps turns this name back into the number with getIntValue.
    String sLevel = EventCollectorXMLConstants.TraceLevel.getStringValue(intLevel);
    tracingSection.setAttribute("EmTraceLevel", sLevel);

    // trace path
    path = propsParser.getProp("\\Properties", "EmTracePath");
    tracingSection.setAttribute("EmTracePath", path);
    // max rotating files
    String num = propsParser.getProp("\\Properties", "MaxRotatingFiles");
    tracingSection.setAttribute("MaxRotatingFiles", num);
    // rotate daily
    boolean rotateDaily = propsParser.getBooleanProp("\\Properties", "RotatingLogs");
    // The flag is carried by which empty child element is present, not by an attribute: true gives
    // RotateDaily, false gives RotateAtRestart. The reverse conversion only checks for
    // RotateDaily.
    Element rotateElement = new Element((rotateDaily ? "RotateDaily" : "RotateAtRestart"));
    rotateElement.setNamespace(EventCollectorXMLConstants.ns);
    tracingSection.addContent(rotateElement);

    // EC IP Address
    Element ipSection = new Element("ECIPAddress");
    ipSection.setNamespace(EventCollectorXMLConstants.ns);
    generalTab.addContent(ipSection);
    String ip = propsParser.getProp("\\Properties", "EventCollectorIPOverride");
    // A missing override is written as an empty attribute instead of passing null.
    ip = ip == null ? "" : ip;
    ipSection.setAttribute("EventCollectorIPOverride", ip);

    // EC Logging Section
    Element loggingSection = new Element("ECLogging");
    loggingSection.setNamespace(EventCollectorXMLConstants.ns);
    generalTab.addContent(loggingSection);
    // enable logging
    boolean enabled = propsParser.getBooleanProp("\\Properties", "EnableLogging");
    loggingSection.setAttribute("EnableLogging", (enabled ? "true" : "false"));
    // log path
    path = propsParser.getProp("\\Properties", "LogFilePath");
    loggingSection.setAttribute("LogFilePath", path);
    // max log file size, converted from bytes to MB
    num = propsParser.getProp("\\Properties", "MaxLogFileSize");
    // Unlike the trace level, this parse has no fallback, so a missing or non-numeric size throws
    // NumberFormatException out of the constructor.
    int intNum = Integer.parseInt(num);
    // Integer division truncates: 10485760 bytes gives 10, while 1500000 bytes gives 1, so any
    // remainder below a megabyte is lost.
    int MB = intNum / (1024 * 1024);
    loggingSection.setAttribute("MaxLogFileSize", Integer.toString(MB));
    // max log file interval
    num = propsParser.getProp("\\Properties", "MaxLogFileInterval");
    loggingSection.setAttribute("MaxLogFileInterval", num);
    // log maint
    enabled = propsParser.getBooleanProp("\\Properties", "EnableLogMaint");
    loggingSection.setAttribute("EnableLogMaint", (enabled ? "true" : "false"));
    // max log dir size
    num = propsParser.getProp("\\Properties", "MaxLogDirSize");
    loggingSection.setAttribute("MaxLogDirSize", num);
    // max log file age
    num = propsParser.getProp("\\Properties", "MaxLogFileAge");
    loggingSection.setAttribute("MaxLogFileAge", num);
  }

  /**
   * Builds eventSourcesTab with one sensorChannel element. It holds the RS60 channel settings and
   * one EventSources child per sensor subsection.
   */
  private void buildEventSourcesTab(Element policyDoc) {
    // get the event sources tab subsection
    Element eventSourcesTab = new Element("eventSourcesTab");
    eventSourcesTab.setNamespace(EventCollectorXMLConstants.ns);
    policyDoc.addContent(eventSourcesTab);

    // build the sensor channel section
    Element sensorChannelSection = new Element("sensorChannel");
    sensorChannelSection.setNamespace(EventCollectorXMLConstants.ns);
    eventSourcesTab.addContent(sensorChannelSection);

    // get the two attributes
    String num = propsParser.getProp("\\Properties\\sources\\RS60", "EventChannelReconnectInterval");
    sensorChannelSection.setAttribute("EventChannelReconnectInterval", num);

    num = propsParser.getProp("\\Properties\\sources\\RS60", "SensorHeartbeat");
    sensorChannelSection.setAttribute("SensorHeartbeat", num);

    // loop through the children, building the sub elements
    ArrayList<String> sections = propsParser.getChildSections("\\Properties\\sources\\RS60");
    Iterator<String> iter = sections.iterator();
    while (iter.hasNext()) {
      String sectionPath = iter.next();
      Element eventSourcesSection = new Element("EventSources");
      eventSourcesSection.setNamespace(EventCollectorXMLConstants.ns);
      sensorChannelSection.addContent(eventSourcesSection);

      // get the four attributes
      String s = propsParser.getProp(sectionPath, "SensorName");
      eventSourcesSection.setAttribute("SensorName", s);

      s = propsParser.getProp(sectionPath, "SensorIP");
      eventSourcesSection.setAttribute("SensorIP", s);

      s = propsParser.getProp(sectionPath, "EventChannelDestPort");
      eventSourcesSection.setAttribute("EventChannelDestPort", s);

      s = propsParser.getProp(sectionPath, "EventChannelSrcPort");
      eventSourcesSection.setAttribute("EventChannelSrcPort", s);
    }
  }

  private void buildAlertsTab(Element policyDoc) {
    // get the alerts tab subsection
    Element alertsTab = new Element("alertsTab");
    alertsTab.setNamespace(EventCollectorXMLConstants.ns);
    policyDoc.addContent(alertsTab);
    // get the options for each detector type
    createDetectorSection(alertsTab, "Error");
    createDetectorSection(alertsTab, "Warning");
    createDetectorSection(alertsTab, "Info");
  }

  /**
   * Writes EC_Error, EC_Warning or EC_Info from the matching DetectorError_*, DetectorWarning_* or
   * DetectorInfo_* keys, so sectionName forms both the element name and the key prefix.
   */
  private void createDetectorSection(Element alertsTab, String sectionName) {
    Element section = new Element("EC_" + sectionName);
    section.setNamespace(EventCollectorXMLConstants.ns);
    alertsTab.addContent(section);
    // get the fields for this detector from the properties file
    // enabled
    boolean enabled = propsParser.getBooleanProp("\\Properties", "Detector" + sectionName + "_Enabled");
    section.setAttribute("enabled", (enabled ? "true" : "false"));
    // priority
    String s = propsParser.getProp("\\Properties", "Detector" + sectionName + "_Priority");
    section.setAttribute("priority", getPriority(s));
    // display response
    s = propsParser.getProp("\\Properties", "Detector" + sectionName + "_DisplayRsp");
    // A response key counts as on when its value is non-empty, whatever the text; an empty string
    // gives "false". The reverse conversion writes "Default" for true and an empty string for
    // false.
    String val = (s.length() == 0) ? "false" : "true";
    section.setAttribute("notifyConsole", val);
    // log response
    s = propsParser.getProp("\\Properties", "Detector" + sectionName + "_LogRsp");
    val = (s.length() == 0) ? "false" : "true";
    section.setAttribute("logToDB", val);
    // snmp response
    s = propsParser.getProp("\\Properties", "Detector" + sectionName + "_SNMPRsp");
    val = (s.length() == 0) ? "false" : "true";
    section.setAttribute("sendSNMP", val);
  }

  /**
   * Maps priority digits to words: "1" gives high, "2" gives medium, and anything else, including
   * null and "3", gives low.
   */
  private String getPriority(String s) {
    String priority = "low";
    s = (s == null) ? "3" : s;
    if (s.equals("1")) {
      priority = "high";
    } else if (s.equals("2")) {
      priority = "medium";
    }
    return priority;
  }

  /**
   * Builds dbTab with serverConfig, dbReconnect and eventFiltering. Server and filter keys come
   * from \Properties\database\SQLServer, the reconnect interval from \Properties.
   */
  private void buildDBTab(Element policyDoc) {
    // get the db tab subsection
    Element dbTab = new Element("dbTab");
    dbTab.setNamespace(EventCollectorXMLConstants.ns);
    policyDoc.addContent(dbTab);
    // build the db config section
    Element serverConfigSection = new Element("serverConfig");
    serverConfigSection.setNamespace(EventCollectorXMLConstants.ns);
    dbTab.addContent(serverConfigSection);
    // get the three attributes
    String s = propsParser.getProp("\\Properties\\database\\SQLServer", "DataSource");
    serverConfigSection.setAttribute("DataSource", s);

    s = propsParser.getProp("\\Properties\\database\\SQLServer", "Databasename");
    serverConfigSection.setAttribute("Databasename", s);

    s = propsParser.getProp("\\Properties\\database\\SQLServer", "Username");
    serverConfigSection.setAttribute("Username", s);
    // the password is always masked
    String pwd = "*****";
    serverConfigSection.setAttribute("EncryptedPassword", pwd);
    // get the db reconnect section
    Element dbReconnectSection = new Element("dbReconnect");
    dbReconnectSection.setNamespace(EventCollectorXMLConstants.ns);
    dbTab.addContent(dbReconnectSection);
    s = propsParser.getProp("\\Properties", "ECDatabaseReconnectInterval");
    dbReconnectSection.setAttribute("ECDatabaseReconnectInterval", s);
    // get the filtering options section
    Element filteringtSection = new Element("eventFiltering");
    filteringtSection.setNamespace(EventCollectorXMLConstants.ns);
    dbTab.addContent(filteringtSection);
    // get the events to drop attributes
    boolean enable = propsParser.getBooleanProp("\\Properties\\database\\SQLServer", "DropFirewallRuleEvents");
    filteringtSection.setAttribute("DropFirewallRuleEvents", (enable ? "true" : "false"));

    enable = propsParser.getBooleanProp("\\Properties\\database\\SQLServer", "DropFirewallVpnEvents");
    filteringtSection.setAttribute("DropFirewallVpnEvents", (enable ? "true" : "false"));
  }

  /**
   * Adds a cobraTab whose serverConfig dataSource is the literal below rather than a property
   * value.
   */
  private void buildCobraTab(Element policyDoc) {
    // get the cobra tab subsection
    Element dbTab = new Element("cobraTab");
    dbTab.setNamespace(EventCollectorXMLConstants.ns);
    policyDoc.addContent(dbTab);
    // build the server config section
    Element serverConfigSection = new Element("serverConfig");
    serverConfigSection.setNamespace(EventCollectorXMLConstants.ns);
    dbTab.addContent(serverConfigSection);
    // stubbed data source
    String source = "1.2.3.4";
    serverConfigSection.setAttribute("dataSource", source);

  }

}
