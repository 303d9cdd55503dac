package net.talvomex.rssp.console.properties;

import org.jdom.Namespace;

/**
 * Names of the Event Collector property document. Its trace levels are those of the SP Core
 * property document, inherited from SPCoreXMLConstants; only the namespace differs.
 */
public class EventCollectorXMLConstants extends SPCoreXMLConstants {

	public static final Namespace ns = Namespace.getNamespace("http://www.talvomex.net/cml/EventCollector/property");

}
