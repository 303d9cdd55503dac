package net.talvomex.rssp.server;

import java.util.List;
import java.util.Map;

import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.SensorDataStoreException;
import net.talvomex.rssp.security.AuthenticationException;

/**
 * An abstract base class sub-classed by implementation dependent classes that implement
 * persistent storage of IssComponent information.  The default implementation
 * uses an ISS DBS managed  database for storage.  In order to change the underlying
 * data store for issComponent information, one simply needs to subclass this
 * class and override the getSensorInfo and setSensorInfo methods to work
 * with the new underlying data store.
 */
public abstract class SensorDataStore
{
    public static final String DATABASE = "C_DATABASE";

    /**
     * Factory keyed on a type string; only the DATABASE type is recognised.
     */
    public static SensorDataStore createInstance(String dataStoreType)  throws SensorDataStoreException
    {
        // Any type string other than DATABASE yields null rather than an exception, so callers
        // must check the result; a null dataStoreType throws NullPointerException here.
        if (dataStoreType.equals(SensorDataStore.DATABASE))
            return new SensorDataStoreDbImpl();
        return null;
    }


    public abstract List getSensorInfoList(Integer hostId) throws SensorDataStoreException;
    public abstract List getSensorInfoListByRole(Integer roleId) throws SensorDataStoreException;

    public abstract SensorInfo getSensorInfo(Integer sensorId) throws SensorDataStoreException;
    public abstract List getSensorsForEventCollector(int eventCollectorId) throws SensorDataStoreException;
    /**
     * Adds the sensor when its component id is the invalid marker, otherwise updates it, and
     * returns the same SensorInfo.
     */
    public abstract SensorInfo setSensorInfo(SensorInfo sensorInfo) throws SensorDataStoreException, AuthenticationException;
    public abstract void deleteSensorInfo(SensorInfo sensorInfo) throws SensorDataStoreException;
    public abstract void updatePolicyGroup(List sensorInfoList, Integer groupId ) throws SensorDataStoreException;
    /**
     * Unlike the other accessors, these two let the database exception escape unwrapped.
     */
    public abstract Map getSensorCountByRole() throws DBSException;
    public abstract boolean foundAgentVersion(Integer roleId, String minVersionReq) throws DBSException;
}
