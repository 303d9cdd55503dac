/*
 * Derives the unit counter key from the sensor types selected by the Entitlements path query. It
 * asks each sensor in list order and returns the first non-empty key. If none is selected or every
 * sensor returns an empty key, the empty string is returned.
 */
package net.talvomex.rssp.licensing;

import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.server.ServerSideRoleManager;

public class GetUnitCounterKeyFromSensorStrategy 
		implements GetUnitCounterKeyStrategy
{

	/* (non-Javadoc)
	 * @see net.talvomex.rssp.licensing.GetUnitCounterKeyStrategy#getUnitCounterKey(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public String getUnitCounterKey( String productType, 
									 String modelType, 
									 String moduleType, 
									 String moduleGroupType, 
									 String licensingModel)
	{
		List sensors = ServerSideRoleManager.getInstance().selectSensorTypes("/st:SensorType/st:Entitlements", new Object[0]);
		String key = "";					
		for( Iterator i = sensors.iterator() ; i.hasNext() ; )
		{
			Sensor s = (Sensor)i.next();		
			key = s.getUnitCounterKey( productType, modelType, moduleType, moduleGroupType, licensingModel );			
			if( key.length() > 0 )
			{
				break;
			}
		}
		return key;
	}
}
