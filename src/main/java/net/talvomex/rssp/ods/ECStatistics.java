package net.talvomex.rssp.ods;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.talvomex.util.StringUtil;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class parses Event Stream Status retrieved from the Remote Analyzer
 * and contains the parsed data, HashMaps of statistics
 * and an array of these HashMaps - one for each Event Collector
 * Other classes should call the update(Document theDocument) method  
 * to parse and update the statistics
 */
public class ECStatistics implements Serializable {

    /**
     * One map per policy element in document order. Its size always matches
     * theNumberOfEventCollectors after a parse.
     */
    private List<HashMap<String, String>> theECStatsArrayList = null;
	// synchronization object to prevent entering parseStats() method
	// until the current work is completed
	private final transient Object parseLock = new Object();
	private int theNumberOfEventCollectors = 0;

	private static Logger log	 = Logger.getLogger(ECStatistics.class);

	/**
	 * Constructor
	 */
	public ECStatistics() {
		theECStatsArrayList = null;
		theNumberOfEventCollectors=0;
		if(theECStatsArrayList == null) {
			theECStatsArrayList = new ArrayList<HashMap<String, String>>();
		}
	}

	/**
	 * @return number of Event Collectors for which there are statistics
	 */
	public int getNumberOfEventCollectors() {
		return this.theNumberOfEventCollectors;
	}

	
	/**
	 * @return the reference to the array list of hashmaps of statistics 
	 * for all Event Collectors.
	 */
	public List<HashMap<String, String>> getStatisticsList() {
		// Returns the live list, which the next parse clears and refills.
		return this.theECStatsArrayList;
	}

	/**
	 * @param ecIndex index in the arrayList of EC statistics
	 * @return the reference to the hashmap with 
	 *         statistics of the specified Event Collector 
	 */
	public HashMap getStatisticsMap(int ecIndex) {
		// An index out of range is logged and returns null.
		HashMap ecMap = null;
		try {
			ecMap = this.theECStatsArrayList.get(ecIndex);
		} catch(IndexOutOfBoundsException e) {
			log.error("Error getting EC statistics:" + e.getMessage());
		} catch(Exception e) {
			log.error("Error getting EC statistics:" + e.getMessage());
		}
		return ecMap;
	}

	/**
	 * update() parses the given Document
	 * with the Event Collector statistics
	 */
	public void update(Document ecStatsDocument) {
        
		this.parseStats(ecStatsDocument);
		}


	
	/**
	 * 
	 * @param theDocument
	 * parses the xml document with Event Collector statistics
	 * and fills in the internal data structures with the parsed information
	 * 
	 */
	public void parseStats(Document theDocument) {
		synchronized(parseLock) {
			// A null document keeps the previous statistics.
			if (theDocument == null) {
				return;
			}
			try {
				// clear the data structures from the previous parsed document
				this.theECStatsArrayList.clear();
				this.theNumberOfEventCollectors=0;
				
				// traverse the xml hierarchy from the root
				Element root = theDocument.getRootElement();
				if (root ==null) {
					log.error("parseStats encountered null root in document: '" + theDocument + "'");
    				return;
    			}
				// get child: <event-stream-status stream-id = "xxx"
    			Element eventStreamStatus = root.getChild("event-stream-status");
    			if (eventStreamStatus ==null) {
					log.error("parseStats could not find " +
							"'event-stream-status'" +
							"in document: '" + theDocument + "'");
    				return;
    			}
    			// get attribute "stream-id" from <event-stream-status stream-id = "xxx"
        		String eventStreamId = eventStreamStatus.getAttributeValue("stream-id");
				if (eventStreamId == null) {
					log.error("parseStats could not find " +
							"'stream-id'" +
							"in document: '" + theDocument + "'");
    				return;
    			}

				// get all children -
				List<Element> policies = eventStreamStatus.getChildren();
				for (Element element : policies) {
					if(element.getName().equalsIgnoreCase("policy")) {
						// new array element - hashmap for the next Event Collector
						HashMap<String, String> ecMap = new HashMap<String, String>();
									
						// get child: <section name = "xxx"
						Element section = element.getChild("section", element.getNamespace());
						// get attribute "name" from <section name = "xxx"
		        		String ecName = section.getAttributeValue("name");
		        		// A param named "EC" or "EventStreamID" overwrites these entries, and a
		        		// repeated param name keeps the last value.
		        		ecMap.put("EC", ecName); // store Event Collector name in the hash map
						ecMap.put("EventStreamID", eventStreamId); // store EventStreamId
						
						// get children of the section <param name=... value=... />
						List<Element> params = section.getChildren();
						for (Element param : params) {
							if(param.getName().equalsIgnoreCase("param")) {
								// get "name" and "value" attributes
								String name = param.getAttributeValue("name");
								String value = param.getAttributeValue("value");
								// store them in the hash map 
								// blank out the value if it is 0x00000000
								if (!StringUtil.isNullOrEmpty(value) && value.equalsIgnoreCase("0x00000000")) {
									value ="";
								}
								ecMap.put(name, value);
							}
						} 
						// add the hashmap into array list and increment the number of Event Collectors
						this.theECStatsArrayList.add(ecMap);
						this.theNumberOfEventCollectors++;
					}
            	}
			} catch(Exception e) {
				// Logs only the cause, which is null for exceptions thrown without one.
				log.error("encountered error '" +
						e.getCause() +
						"parsing EC statistics document:'" + theDocument  + "'");
			}
		}
	}
	
			
	/**
	 * Converts all hashmaps in the array list into string 
	 */
	@Override
	public String toString(){
		// Builds text like "ecMap[0]:\n  EC = name\n". Entry order within a map follows HashMap
		// and is not fixed.
		String resultString ="";
		if(this.theECStatsArrayList == null) {
			return resultString;
		}
		try {
			for(int ec=0; ec < this.theECStatsArrayList.size(); ec++) {
				HashMap ecMap = this.theECStatsArrayList.get(ec);
				resultString += "ecMap[" + ec + "]:\n";
				// Set of all entries from the hashmap
				Set entries = ecMap.entrySet();

				// Get an iterator
				Iterator iter = entries.iterator();

				// print all entries
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry)iter.next();
					resultString += ("  " + entry.getKey() + " = " + entry.getValue() + "\n");
				}
			}
		}catch(IndexOutOfBoundsException e) {
			log.error("Error converting EC statistics to string: " + e.getMessage());
		} catch(Exception e) {
			log.error("Error converting EC statistics to string: " + e.getMessage());
		}
		return resultString;
	}
	
	/**
	 * This main method is just for test purposes only
	 * It parses file with Event Collector statistics 
	 * and prints content of the parsed statistics
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		try {
			Document document=null;
			String fullname = new String("C:/docs/ODS/getStreamStatusResponse1.xml");
			try {
				File xmlFile = new File(fullname);
				if(xmlFile.exists()){
					FileInputStream fis =  new FileInputStream(xmlFile);
					document = XmlUtil.parse(fis);
				}
			} catch(Exception e) {
				System.out.println("Exception loading config from file :" + fullname
								+ e.getMessage());
				return;
			}
			ECStatistics theECStatistics = new ECStatistics();
			theECStatistics.update(document);
			System.out.println(theECStatistics.toString());
		} catch(Exception e){
			System.out.println("Error testing ECStatistics.");
		}
	}
}
