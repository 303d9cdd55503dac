package net.talvomex.rssp.issdk;

import java.util.Vector;

import net.talvomex.rssp.server.ServerSideRoleManager;

/**
 *  This class contains parameters that define an RSSP server Sensor.
 *
 */
public class Sensor
{
    /**
     * Name and type start as "" and -1 until set, so a Sensor made with the no-argument
     * constructor carries these values.
     */
    private String m_strSensorName = "";
    private int m_iSensorType = -1;
    // UUID of the sensor
    private String m_strUUID = "";
    
    /**
     * Get the UUID of this sensor.
     * @return Returns a string of the UUID.
     */
    public String getGUID()
    {
    	return m_strUUID;
    }
    
    /**
     * Set the UUID of this sensor.
     *@param  strUUID the UUID.
     */
    public void setGUID(String strUUID)
    {
    	m_strUUID = strUUID;
    }

    /** Constructs a new, empty Sensor object.
     */
    public Sensor()
    {
    }

    /** Constructs a new Sensor object and initializes the Sensor name
     * and Sensor type parameters to the passed values.
     * @param strSensorName The name of the Sensor.
     * @param iType The Sensor type.
     */
    public Sensor(String strSensorName, int iType)
    {
        m_strSensorName = strSensorName;
        m_iSensorType = iType;
    }

    /** Gets the name of the Sensor for this object.
     * @return The name of this Sensor.
     */
    public String getSensorName()
    {
        return(m_strSensorName);
    }

    /** Gets the type of the Sensor for this object.
     * @return The Sensor type.
     */
    public int getSensorType()
    {
        return(m_iSensorType);
    }

    /** Sets the name of this Sensor to the passed name.
     * @param strSensorName The name for this Sensor.
     */
    public void setSensorName(String strSensorName)
    {
        m_strSensorName = strSensorName;
    }

    /** Sets the Sensor type for this Sensor object.
     * @param iType The Sensor type.
     */
    public void setSensorType(int iType)
    {
        m_iSensorType = iType;
    }

    /** Gets a vector (java.util.Vector) of Sensor objects that are currently
     * running on a particular host.
     * @param strHostIPAddress The IP address of the host being discovered.
     * @throws IssdkException An IssdkException is thrown if the host cannot be
     * contacted or any other error occurs.
     * @return A vector (java.util.Vector) of Sensor objects is returned. The
     * list may be empty if no Sensors are currently running on the host.
     */
    public static Vector getSensorsOnHost(String strHostIPAddress) throws
        IssdkException
    {
        long returnCode;
        Vector vecSensors = new Vector();

        // The daemon is closed and its native instance cleaned up on both the success and the
        // failure path before the method returns or throws.
        IssdkDaemon daemon = new IssdkDaemon();
        returnCode = daemon.openControlChannel(strHostIPAddress);
        // A return code of 0 means the control channel opened; any other value is passed to
        // getErrorMessage to build the exception text.
        if (returnCode == 0L)
        {
            // One Sensor is built per engine name, so an empty name array gives an empty Vector
            // rather than an exception.
            String[] sensorNames = daemon.getEngineNames();
            for (int i = 0; i < sensorNames.length; i++)
            {
            	Sensor aSensor = new Sensor();
                aSensor.setSensorName(sensorNames[i]);
                // The sensor type is the role id that ServerSideRoleManager maps from the engine's
                // type name, not a value read straight from the daemon.
                aSensor.setSensorType(
                	ServerSideRoleManager.getInstance().getRoleIdByEngineTypeName(daemon.getEngineTypeName(sensorNames[i]))
                );
                aSensor.setGUID(daemon.getEngineUUID(sensorNames[i]));
                vecSensors.add(aSensor);
            }
            // If any call inside the loop throws, these two cleanup calls are skipped.
            daemon.closeControlChannel();
            daemon.cleanupNativeInstance();
            return(vecSensors);
        }
        else
        {
            daemon.closeControlChannel();
            daemon.cleanupNativeInstance();
            throw new IssdkException(daemon.getErrorMessage(returnCode));
        }
    }
}
