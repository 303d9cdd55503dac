/*
 * Exposes the sensor readings attached to a ticket on top of the data store inherited from
 * TicketAppendedData. Keys come from getAVPKeys and values from getAVPValues or getAVPValue, while
 * new pairs go in through addAttributeValuePair; all of these delegate to getData(). A static list
 * names the fixed columns, and getNonFixedColumnList subtracts it from the stored keys to find the
 * rest.
 */
package net.talvomex.rssp.ticketing.service.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sensor data attached to a ticket, held as attribute/value pairs.
 * The constants name the fixed columns.
 */
public class TicketSensorData extends TicketAppendedData {

	/**
	 * Returned by getIdentifier to tag this kind of appended data.
	 */
	private final String IDENTIFIER = "SENSORDATA";
	public static final String TICKET_ID = "Ticket ID";
	public static final String ROW_ID = "Row ID";
	public static final String SENSORDATA_ID = "SensorData ID";
	public static final String TIME = "Time";
	public static final String TAG_NAME = "Tag Name";
	public static final String COUNT = "Count";
	public static final String VULN_STATUS = "Vulnerability Status";
	public static final String SEVERITY = "Severity";
	public static final String SOURCE_IP = "Source IP";
	public static final String TARGET_IP = "Target IP";
	public static final String SENSOR_DNS_NAME = "Sensor DNS Name";
	public static final String OBJECT_TYPE = "Object Type";
	public static final String OBJECT_NAME = "Object Name";
	public static final String USER_NAME = "User Name";
	public static final String DETAIL_SOURCE_PORT = "Detail Source Port";
	public static final String SENSOR_DATA_ATTRIBUTE_NAME = "AttributeName";
	public static final String SENSOR_DATA_ATTRIBUTE_TYPE = "AttributeDataType";
	public static final String SENSOR_DATA_ATTRIBUTE_VALUE = "AttributeValue";
	public static final String SENSOR_DATA_ATTRIBUTE_BLOB = "AttributeBlob";

	/**
	 * Built once when the class loads and shared by every instance. It holds eleven of the column
	 * names above, in this order.
	 */
	private static List<String> fixedColumnList = new ArrayList<>();

	static {
		fixedColumnList.add(TIME);
		fixedColumnList.add(TAG_NAME);
		fixedColumnList.add(COUNT);
		fixedColumnList.add(VULN_STATUS);
		fixedColumnList.add(SEVERITY);
		fixedColumnList.add(SOURCE_IP);
		fixedColumnList.add(TARGET_IP);
		fixedColumnList.add(SENSOR_DNS_NAME);
		fixedColumnList.add(OBJECT_TYPE);
		fixedColumnList.add(USER_NAME);
		fixedColumnList.add(DETAIL_SOURCE_PORT);
	}

	/**
	 * Returns the shared static list itself, so adding or removing entries through it changes the
	 * fixed set for every caller.
	 */
	public static List<String> getFixedColumnList() {
		return fixedColumnList;
	}

	public String getIdentifier() {
		return IDENTIFIER;
	}

	public List<String> getNonFixedColumnList() {
		// removeAll drops each key equal to any fixed column name. For stored keys Time, Severity
		// and Port, the result is just Port.
		List<String> list = getAVPKeys();
		list.removeAll(getFixedColumnList());
		return list;
	}

	public List<String> getAVPKeys() {
		return getData().getAttributes();
	}

	public List getAVPValues() {
		// Copies the stored values into a new list, so changing the result does not touch the
		// stored data. Order follows the iteration order of getData().values().
		List avpValues = new ArrayList();
		Collection coll = getData().values();
		avpValues.addAll(coll);
		return avpValues;
	}

	public Object getAVPValue(String attrName) {
		return getData().get(attrName);
	}

	public void addAttributeValuePair(String attributeName, Object data) {
		getData().addAttributeValuePair(attributeName, data);
	}
}
