/*
 * Sorts by the text a sensor model is shown with. A SensorInfo becomes the localized text of its
 * model description, or its role's own text when it has no description or no translation. Any
 * other object becomes its toString, and the two strings are compared.
 */
package net.talvomex.rssp.console.agent;

import java.util.Comparator;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * This class is used to compare Sensor Model elements and sort their in the correct order.
 */
public class SensorModelColumnComparator implements Comparator {

	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object oneObj, Object theOtherObj) {
		String one = toString(oneObj);
		String theOther = toString(theOtherObj);
		// Plain String.compareTo, so the order is case-sensitive and not locale-aware; a null
		// argument fails in toString.
		return one.compareTo(theOther);
	}
	
	public String toString(Object aInObj) {
		if (aInObj instanceof SensorInfo) {
			SensorInfo sensorInfo = (SensorInfo)aInObj;		
			
			String modelDesc = sensorInfo.getModelDescription();
			
			if (modelDesc != null) {
				// The role must be a Sensor here, or the cast throws.
				Sensor sensor = (Sensor)sensorInfo.getRole();
				String modelText = sensor.getI18nProperty(modelDesc);
				if (modelText == null) {
					modelText = sensor.toString();
				}
				return modelText;
			} else {
				return ((Sensor)sensorInfo.getRole()).toString();
			}					
		} else {
			return aInObj.toString();
		}		
	}
	
}
