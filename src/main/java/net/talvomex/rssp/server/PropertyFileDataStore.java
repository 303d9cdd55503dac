package net.talvomex.rssp.server;

import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.exceptions.PropertyFileDataStoreException;

/**
 * This abstract class defines the class constant "DATABASE", the one supported
 * type of data store. This value is used in the RSSP server configuration file.
 * The purpose of this abstract class is to fetch the properties of a sensor. This
 * class also defines a static factory method "createInstance(String dataStoreType)"
 * whose return type is of its object. The argument of this factory method
 * corresponds to the possible type of data stores. Based on the argument value it
 * will return either a database data store handler or null.
 *
 * To expose an <strong>abstract class</strong> as a reference type ( like interfaces )
 * is a common practice in java.
 */
public abstract class PropertyFileDataStore {
    // CONSTANTS

    /**
     * Defines the string "C_DATABASE" which defining type of the dataStore maintained
     * in database. This is used in the RSSP server configuration file.
     */
    public static final String DATABASE = "C_DATABASE";

    // Metjods
    /**
     * Factory method to create an instance of <b>PropertyFileDataStore</b> based on
     * the value of the parameter <b>dataStoreType</b>.
     *
     * @param dataStoreType The type of datastore of which the instance
     *                      need to be returned. Currently only the "DATABASE" datastore
     *                      is supported.
     *
     * @return A reference to a <b>PropertyFileDataStore</b> object if the
     *         parameter matches with any of the constants of this class or <b>null</b>
     * 		   if it does not match the "DATABASE" constants.
     */
    public static PropertyFileDataStore createInstance( String dataStoreType ) {
        // The comparison is exact and case-sensitive, and it is called on the argument, so a null
        // type throws a NullPointerException rather than returning null. Any other string,
        // including one that differs only in case or has surrounding spaces, falls through to the
        // null branch. Callers must check the result for null before use.
        if (dataStoreType.equals(PropertyFileDataStore.DATABASE ) )
            return new PropertyFileDataStoreDbImpl();
        else
            return null;
    }

    /**
     * This method returns the properties of a sensor given in the <b>SensorInfo </b>
     * object.
     *
     * @param si Instance of SensorInfo describing the sensor whose properties
     *                      are fetched.
     *
     * @return A <b>BinaryData</b> object. This BinaryData object will contain information
     *         about the properties data like content , checksum value , filename, Id,
     *         type of data and modified time.
     *
     * @exception net.talvomex.rssp.entity.exceptions.PropertyFileDataStoreException
     *                          When an error occurs in fetching the properties of a
     *                          particular sensor let it be a database exception or not.
     *
     * @see net.talvomex.rssp.entity.exceptions.PropertyFileDataStoreException
     */
    public abstract BinaryData getProperties( SensorInfo si ) throws PropertyFileDataStoreException;
}
