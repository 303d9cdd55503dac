/*
 * Counts licensed database instances for one entitlement and formats the total for display. count
 * gets a shared cache of sensor types and product-count rows, maps each sensor role to the record
 * identifiers that fit the entitlement, then sums the in-use quantity of each row whose role and
 * model match. getCount, convertValue and isQuantityLicensedExceeded read the m_count and m_error
 * left by the latest count call, so count has to run first.
 */
package net.talvomex.rssp.licensing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.db.DBResultSet;
import net.talvomex.rssp.entity.Sensor;

import org.apache.log4j.Logger;

/**
 * A {@link UnitCounter} for counting database instances.
 */
public class InstanceUnitCounter extends UnitCounter
{
	private static Logger log = Logger.getLogger(InstanceUnitCounter.class);
	
	/**
	 * Running total built by count and read by the display and limit methods.
	 */
	protected long m_count = 0;
	protected boolean m_error = false;
	protected static final int UNLIMITED_NUMBER = Integer.MAX_VALUE;
	
	public InstanceUnitCounter()
	{
		m_name = "DB_INSTANCES";
	}

	public void count(Map unitCounterCacheMap, Entitlement entitlement)
	{
		try
		{
			InstanceUnitCounterCache cache = (InstanceUnitCounterCache) InstanceUnitCounterCache.getInstance(unitCounterCacheMap);

			Map sensorDatabaseRecordsMap = new HashMap();

			List sensors = cache.getSensors();
			for (Iterator i = sensors.iterator(); i.hasNext();)
			{
				Sensor s = (Sensor) i.next();

				List databaseRecordIdentifiers = s.getDatabaseRecordIdentifiers(
					entitlement.getProductType(), 
					entitlement.getModelType(), 
					entitlement.getModuleType(), 
					entitlement.getModuleGroup(), 
					Integer.valueOf(entitlement.getLicensingModel()).toString());

				// A role with no fitting identifiers is left out of the map, so rows for that role
				// add nothing to the total.
				if (databaseRecordIdentifiers.size() > 0)
					sensorDatabaseRecordsMap.put(s.getRoleId(), databaseRecordIdentifiers);
			}
			
			// The reset comes after the identifier map is built, so a failure in the sensor loop
			// leaves the previous total in place.
			m_count = 0;
			
			DBResultSet productsResultSet = cache.getResultSet();
			for (int productIndex = 0; productIndex < productsResultSet.numRows(); productIndex++)
			{
				List row = productsResultSet.getRow(productIndex);
				
				Integer roleId = (Integer)   row.get(InstanceUnitCounterCache.ROLE_ID_IDX);
				String modelDesc = (String)        row.get(InstanceUnitCounterCache.MODEL_DESC_IDX);
				// The module description passed to matches is always the empty string.
				String moduleDesc = null;
				String licensingModel = ((Integer) row.get(InstanceUnitCounterCache.LICENSING_MODEL_IDX)).toString();
				Integer qtyInUse = (Integer)     row.get(InstanceUnitCounterCache.COUNT_IDX);
				
				List databaseRecordIdentifiers = (List) sensorDatabaseRecordsMap.get(roleId);
				
				if (databaseRecordIdentifiers != null)
				{
					for (Iterator i = databaseRecordIdentifiers.iterator(); i.hasNext();)
					{
						DatabaseRecordIdentifier databaseRecordIdentifier = (DatabaseRecordIdentifier) i.next();
						// Each matching identifier adds the row quantity again: if two identifiers
						// for a role both match a row with 3 in use, the total grows by 6.
						if (databaseRecordIdentifier.matches(
							modelDesc != null ? modelDesc : "", 
							moduleDesc != null ? moduleDesc : "", 
							licensingModel != null ? licensingModel : ""))
						{
							m_count += qtyInUse.intValue();
						}
					}
				}
			}

			// m_result changes only on success; after a failure m_error is set and getCount
			// returns the failure text instead.
			m_result = Long.toString(m_count);
			m_error = false;
		}
		catch (Exception e)
		{
			log.error("Error counting entitlement: " + entitlement.getSummary(), e);
			
			m_error = true;
		}
	}

	public String getCount()
	{
		if (isErrorPresent())
		{
			return I18n.getInstance().getI18n("UnitCounter." + "CountFailure");
		}
		else
		{
			// A total exactly equal to Integer.MAX_VALUE is shown as the unlimited-licenses text
			// rather than the number.
			if (m_count == UNLIMITED_NUMBER)
			{
				return I18n.getInstance().getI18n("InstanceUnitCounter." + "UnlimitedLicenses");
			}
			else
			{
				return m_result;
			}
		}
	}
	
	public String convertValue(long value)
	{
		if (value == UNLIMITED_NUMBER)
		{
			return I18n.getInstance().getI18n("InstanceUnitCounter." + "UnlimitedLicenses");
		}
		else
		{
			return Long.toString(value);
		}
	}
	
	public boolean isErrorPresent()
	{
		return m_error;
	}
	
	public boolean isQuantityLicensedExceeded(long quantityBought)
	{
		// Strict comparison: 5 counted against 5 bought is not exceeded, 6 counted is.
		return (m_count > quantityBought);
	}
}
