/*
 * Loads, once per cache map, the data InstanceUnitCounter needs: the rows from the
 * iss_Licensing_Counts_Get stored procedure and the sensor types that carry entitlements.
 * getInstance stores the instance under a fixed key, so later counters that share the same map
 * reuse it without querying the database again.
 */
package net.talvomex.rssp.licensing;

import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.CallableStatementOption;
import net.talvomex.rssp.db.DBAccessManager;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 * A {@link UnitCounterCache} for {@link InstanceUnitCounter}s.
 */
public class InstanceUnitCounterCache implements UnitCounterCache
{
	private static final String m_name = "INSTANCES";
	
	DBResultSet m_productsResultSet = null;
	List m_sensors = null;
	
	/**
	 * Column positions within each result-set row, read by InstanceUnitCounter: role id, model
	 * description, licensing model and count in use.
	 */
	public static final int ROLE_ID_IDX = 0;
	public static final int MODEL_DESC_IDX = 1;
	public static final int LICENSING_MODEL_IDX = 2;
	public static final int COUNT_IDX = 3;
	
	public static UnitCounterCache getInstance(Map unitCounterCacheMap) throws net.talvomex.rssp.db.EntityNotFoundException, net.talvomex.rssp.db.DataAccessException
	{
		UnitCounterCache cacheObject = (UnitCounterCache) unitCounterCacheMap.get(m_name);
		if (cacheObject != null)
		{
			return cacheObject;
		}
		else
		{
			// The constructor runs both queries, so a database failure propagates from here and
			// nothing is stored in the map.
			cacheObject = new InstanceUnitCounterCache();
			unitCounterCacheMap.put(m_name, cacheObject);
			return cacheObject;
		}
	}
	
	public InstanceUnitCounterCache() throws net.talvomex.rssp.db.EntityNotFoundException, net.talvomex.rssp.db.DataAccessException
	{
		CallableStatementOption callableStatement = new CallableStatementOption("iss_Licensing_Counts_Get");
		m_productsResultSet = DBAccessManager.executeQuery(callableStatement);
		
		m_sensors = ServerSideRoleManager.getInstance().selectSensorTypes("/st:SensorType/st:Entitlements", null);
	}
	
	public List getSensors()
	{
		return m_sensors;
	}
	
	public DBResultSet getResultSet()
	{
		return m_productsResultSet;
	}
}
