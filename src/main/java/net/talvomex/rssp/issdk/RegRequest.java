package net.talvomex.rssp.issdk;

/**
 * A request of a sensor to be registered with the site, as the deployment manager reports it.
 * The native side fills the fields of the instances it adds to the vector of
 * IssdkDeploymentManager.getRegRequests.
 */
public class RegRequest
{
    long m_lRequestID;
    String m_strSensorName;
    String m_strSensorIP;
    String m_strSensorType;
    String m_strSensorUUID;
    String m_strStatus;
    String m_strMessage;

    public RegRequest()
    {
    }

    public long getRequestID()
    {
        return m_lRequestID;
    }

    public String getSensorName()
    {
        return m_strSensorName;
    }

    public String getSensorIP()
    {
        return m_strSensorIP;
    }

    /**
     * @return the engine type name of the sensor
     */
    public String getSensorType()
    {
        return m_strSensorType;
    }

    public String getSensorUUID()
    {
        return m_strSensorUUID;
    }

    public String getStatus()
    {
        return m_strStatus;
    }

    public String getMessage()
    {
        return m_strMessage;
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Request ID:" + getRequestID());
        buffer.append(",Sensor Name:" + getSensorName());
        buffer.append(",Sensor IP:" + getSensorIP());
        buffer.append(",Sensor Type:" + getSensorType());
        buffer.append(",Sensor UUID:" + getSensorUUID());
        buffer.append(",Status:" + getStatus());
        buffer.append(",Message:" + getMessage());
        return buffer.toString();
    }
}
