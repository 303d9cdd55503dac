/*
 * Builds the rows of a two-column attribute/value table describing one agent. Rows come from one
 * of two sources. One is a pre-built Vector of attribute/value vectors. The other is a fixed set
 * of localized labels filled from a ComponentInfo and a SensorInfo. updateComponentInfo stores all
 * three inputs and rebuilds the list, which setList then hands to the table. Missing values are
 * shown as a localized Unknown text, and non-positive port numbers as a given default label. Each
 * row is an AttributeValuePair.
 */
package net.talvomex.rssp.console.properties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.TableEntity;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.LicenseConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.entity.ComponentInfo;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.utils.ComponentUtil;
import net.talvomex.util.StringUtil;

class AgentDetailsTableModel extends EntityTableModel 
{
	/**
	 * Column headers are localized once when the class loads and are shared by every instance.
	 */
	static List columns = new ArrayList(2);
	SensorInfo sensorInfo;
	ComponentInfo agentCompInfo;
	/**
	 * When non-null this supplies the rows directly. Each element is a Vector holding the
	 * attribute at index 0 and the value at index 1.
	 */
	Vector detailsVectorFromSensorController;
	
	static
	{
		columns.add(I18n.getInstance().getI18n("iss.properties.agentDetails.attribute"));
		columns.add(I18n.getInstance().getI18n("iss.properties.agentDetails.value"));
	}

	
	public AgentDetailsTableModel(Vector detailsVectorFromSensorController)
	{
		// The constructor loads no rows; the table stays empty until updateComponentInfo is
		// called.
		super(columns, false );
		this.detailsVectorFromSensorController = detailsVectorFromSensorController;
	}

	public void updateComponentInfo(ComponentInfo theAgentCompInfo, SensorInfo theSensorInfo, Vector detailsVectorFromSensorController)
	{
		this.agentCompInfo = theAgentCompInfo;
		this.sensorInfo = theSensorInfo;
		this.detailsVectorFromSensorController = detailsVectorFromSensorController;
		
		// Rows are rebuilt only after all three fields are replaced, so reloadData never mixes old
		// and new inputs.
		reloadData();
	}

	private void reloadData()
	{
		List data = new ArrayList();
		// A non-null pre-built vector wins, and agentCompInfo and sensorInfo are then ignored.
		if (detailsVectorFromSensorController != null)
		{
			Iterator iter = detailsVectorFromSensorController.iterator();
			while(iter.hasNext())
			{
				Vector attrValueVector = (Vector)iter.next();
				// Each inner Vector needs at least two elements, or get(1) throws.
				addAttributeValue(data, attrValueVector.get(0), attrValueVector.get(1));
			}
		}
		else
		{
			// This branch dereferences agentCompInfo and sensorInfo, so both must be non-null
			// whenever no pre-built vector was given.
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.Name"), agentCompInfo.getSensorName());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.Type"), sensorInfo.getRole().getName());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.Status"), ComponentUtil.getStatusString(agentCompInfo));
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.StateDescription"), ComponentUtil.getStateDescription(agentCompInfo, null));
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.Version"), agentCompInfo.getVersion());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.Host"), getDnsString());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.MasterConsole"), agentCompInfo.getMasterConsole());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.PolicyFilename"), agentCompInfo.getPolicyFileName());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.ResponseFilename"), agentCompInfo.getResponseFileName());
			
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.AvailableXPU"), agentCompInfo.getAvailableXPU());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.LicenseState"), LicenseConstants.getLicenserStatusString(agentCompInfo.getLicenseState()));
			
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.LoggingLevel"), getLoggingLevel());
			// Port values go through the int overload. For example, an event port of 0 shows the
			// localized Null text, while 8080 shows "8080".
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.EventPort"), agentCompInfo.getEventPort(), I18n.getInstance().getI18n("iss.properties.agentDetails.Null"));
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.EventSourcePort"), agentCompInfo.getEventSourcePort(), I18n.getInstance().getI18n("iss.properties.agentDetails.Null"));
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.ControlPort"), agentCompInfo.getDaemonPort(), I18n.getInstance().getI18n("iss.properties.agentDetails.Default"));
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.LastInstalledXPU"), agentCompInfo.getLastInstalledXPU());
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.LastModifiedBy"), agentCompInfo.getLastModifiedBy());
			// The concatenation always yields a non-null string, so a missing time shows as
			// "null(GMT)" rather than Unknown.
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.LastModifiedAt"), agentCompInfo.getLastModifiedAt() + "(GMT)");
			
			String eventCollector = agentCompInfo.getEventCollectorName();
			// The collector name is shown only when the collector ID is positive; otherwise the
			// no-collector label is used.
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.EventCollectorAssigned"), agentCompInfo.getEventCollectorID() > 0 ? eventCollector:I18n.getInstance().getI18n("iss.properties.agentDetails.NoECassigned"));
		
			// Collector rows appear for event collector agents and for any agent assigned to a
			// collector.
			if(agentCompInfo.getRoleID() == ComponentConstants.Roles.ROLE_EVENT_COLLECTOR || agentCompInfo.getEventCollectorID() > 0)
			{
				// Desktop and server protection roles skip the status row but still get the state
				// description row.
				if(agentCompInfo.getRoleID() != ComponentConstants.Roles.ROLE_DESKTOP_PROTECTION && agentCompInfo.getRoleID() != ComponentConstants.Roles.ROLE_SERVER_PROTECTION)
				{
					String eventCollectorStatus = ComponentConstants.getECStatusStringByID(agentCompInfo.getECStatus());
					addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.EventCollectorStatus"), eventCollectorStatus);
				}
				String noError = I18n.getInstance().getI18n("iss.properties.agentDetails.NoError");
				String ecStateDescription = agentCompInfo.getECStateDescription();
				addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.ECStateDescription"), 
									StringUtil.isNullOrEmpty(ecStateDescription) ? noError : ecStateDescription);
			}
			addAttributeValue(data, I18n.getInstance().getI18n("iss.properties.agentDetails.OptionFlag"), OptionFlag.getShortDescriptionByOption(agentCompInfo.getOptionFlag()));
			
			
		}
		// Replaces the whole table content with the freshly built rows.
		setList(data);
	}

	
	/**
	 * Null attributes or values are replaced by the localized Unknown text, so no cell holds null.
	 */
	private void addAttributeValue(List data, Object attribute, Object value)
	{
		if (attribute==null)
			attribute = I18n.getInstance().getI18n("iss.properties.agentDetails.Unknown");
		if (value==null)
			value = I18n.getInstance().getI18n("iss.properties.agentDetails.Unknown");
		AttributeValuePair aValuePair = new AttributeValuePair(attribute,value);
		data.add(aValuePair);
	}
	
	// non-positive values are shown as the given default
	private void addAttributeValue(List data, Object attribute, int intValue, Object defaultValue)
	{
		if (attribute==null)
			attribute = I18n.getInstance().getI18n("iss.properties.agentDetails.Unknown");
		
		// Only positive numbers are shown. For example, a control port of -1 shows the Default
		// label. The default itself is not checked for null.
		Object value = intValue > 0 ? String.valueOf(intValue) : defaultValue;
		
		AttributeValuePair aValuePair = new AttributeValuePair(attribute, value);
		data.add(aValuePair);
	}
	
	private String getDnsString()
	{
		String dnsName = sensorInfo.getHost().getDnsName();
		// Gives the IP followed by the DNS name in parentheses when one is known, for example "IP
		// (name)". The leading "" makes a null IP print as "null".
		return "" + agentCompInfo.getIPAddress() + (dnsName!=null ? " (" + dnsName + ")" : "");
	}
	
	private String getLoggingLevel()
	{
		int loggingLevelValue = agentCompInfo.getLoggingLevel();
		// The level number picks the resource key. For example, level 2 reads
		// "SensorLoggingLevel.2".
		return I18n.getInstance().getI18n("SensorLoggingLevel." + loggingLevelValue);
	}
	
	/**
	 * One table row, stored as a two-element array indexed by ATTR_INDEX and VALUE_INDEX.
	 */
	class AttributeValuePair implements TableEntity
	{
		public static final int ATTR_INDEX = 0;
		public static final int VALUE_INDEX = 1;
		private Object[] data;

		public AttributeValuePair(Object attribute, Object value)
		{
			data = new Object[]{attribute, value};
		}

		/* (non-Javadoc)
		 * @see net.talvomex.gui.table.TableEntity#getValue(int)
		 */
		public Object getValue(int column) {
			// Only columns 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
			return data[column];
		}

		/* (non-Javadoc)
		 * @see net.talvomex.gui.table.TableEntity#setValue(int, java.lang.Object)
		 */
		public void setValue(int column, Object value) {
			data[column] = value;
		}

		/* (non-Javadoc)
		 * @see net.talvomex.gui.table.TableEntity#getColumnCount()
		 */
		public int getColumnCount() {
			return data.length;
		}
		
		public Object getAttribute()
		{
			return data[ATTR_INDEX];
		}

		/**
		 * This no-argument form returns the value cell, unlike getValue(int), which takes a
		 * column.
		 */
		public Object getValue()
		{
			return data[VALUE_INDEX];
		}
	}
	
}
