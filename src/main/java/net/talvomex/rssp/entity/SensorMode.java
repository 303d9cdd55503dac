package net.talvomex.rssp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.jdom.Element;

/**
 * Describes a sensor mode parsed from an XML element. The id attribute becomes the key, the label
 * is looked up in properties, the desc attributes of the Model children give the sensor models it
 * applies to, and DeviceDescriptor parses a default display memento. Equality and hashing use only
 * key and label, so changing the model list does not affect them.
 */
public class SensorMode implements Serializable 
{
	private String modeKey;
	private String modeLabel;

	private List sensorModels;

	private DocumentTypeMemento defaultDisplayMemento;

	public SensorMode(Element element, Properties modeProperties)
	{
		// If the id attribute is missing, getAttribute returns null and this line throws
		// NullPointerException.
		modeKey   = element.getAttribute("id").getValue();
		modeLabel = getModeLabel(modeProperties, modeKey);
		sensorModels = parseSensorModelsFromMode(element);

		defaultDisplayMemento = DeviceDescriptor.parseDefaultDisplayMemento(element);
	}

	private List parseSensorModelsFromMode(Element modeElement)
	{
		List list = new ArrayList();
		List models = modeElement.getChildren("Model", modeElement.getNamespace());
		for (Iterator it = models.iterator(); it.hasNext();) 
		{
			Element modelElement = (Element) it.next();
			String modelNum = modelElement.getAttribute("desc").getValue();
			list.add(modelNum);
		}
		return list;
	}

	/**
	 * With no properties the key doubles as the label, and with properties that lack an entry for
	 * the key the label is null.
	 */
	private String getModeLabel(Properties props, String key)
	{
		if (props == null) {
			return key;
		}
		return props.getProperty(key);
	}

	public String getModeKey()
	{
		return modeKey;
	}

	public String getModeLabel()
	{
		return modeLabel;
	}

	/**
	 * Matches by String equality against the desc values collected from the Model elements or
	 * added later.
	 */
	public boolean isModeApplicableToSensorModel(String modelNum)
	{
		return sensorModels.contains(modelNum);
	}

	public void setSensorModels(List list)
	{
		sensorModels = list;
	}

	public void addSensorModel(String model)
	{
		sensorModels.add(model);
	}

	public String toString()
	{
		return modeLabel;
	}

	public DocumentTypeMemento getDefaultDisplayMemento()
	{
		return defaultDisplayMemento;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SensorMode that = (SensorMode) o;

		if (modeKey != null ? !modeKey.equals(that.modeKey) : that.modeKey != null)
		{
			return false;
		}
		if (modeLabel != null ? !modeLabel.equals(that.modeLabel) : that.modeLabel != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result;
		result = (modeKey != null ? modeKey.hashCode() : 0);
		result = 29 * result + (modeLabel != null ? modeLabel.hashCode() : 0);
		return result;
	}

	/**
	 * Matches all in any letter case, such as ALL or All.
	 */
	public boolean isAll()
	{
		return modeKey.equalsIgnoreCase("all");
	}
	
}
