package net.talvomex.rssp.issdk;

/**
 * Event source information define the sources of the component to receive events
 * from.
 */
public class EventSource {

    /**
     * The status fields have no setters in this class, so they keep their default values (false,
     * 0, null) unless set from inside the package.
     */
    String m_strName;
    boolean m_bConnected;
    long m_ulStatus;
    String m_strStatus;

    /**
     * The five-argument constructor leaves this field at 0.
     */
    long m_ulComponentID;

    // The destination port of the event receiver listened.
    long m_ulEventDestPort;
    // the source port of the event sender sent from.
    long m_ulEventSrcPort;

    // the IP address where the event sender is located.
    String m_strSensorIP;
    // the sensor name of the event sender.
    String m_strSensorName;

    /**
     * Get an empty EventSource instance.
     */
    public EventSource() {
    }

    /**
     * Get an EventSource instance with detail information as specified.
     * @param name the EventSource Name
     * @param ip  the IP address where event sender located
     * @param sensorName the sensor name of the event sender
     * @param destPort the event destination port of the event receiver
     * @param srcPort the event source port of the event sender
     * @param componentID  the componend Id of the EventSource localted
     */
    public EventSource(String name, String ip, String sensorName, long destPort,
                       long srcPort,  long componentID) {
        m_strName = name;
        m_strSensorIP = ip;
        m_strSensorName = sensorName;
        m_ulEventDestPort = destPort;
        m_ulEventSrcPort = srcPort;
        m_ulComponentID = componentID;
    }

    /**
     * Get an EventSource instance with detail information as specified.
     * @param name the EventSource Name
     * @param ip  the IP address where event sender located
     * @param sensorName the sensor name of the event sender
     * @param destPort the event destination port of the event receiver
     * @param srcPort the event source port of the event sender
     */
    public EventSource(String name, String ip, String sensorName, long destPort,
                       long srcPort) {
        m_strName = name;
        m_strSensorIP = ip;
        m_strSensorName = sensorName;
        m_ulEventDestPort = destPort;
        m_ulEventSrcPort = srcPort;

    }

    /**
     * Get the name of the EventSource.
     * @return the Name of the EventSource
     */
    public String getName() {
        return m_strName;
    }

    /**
     * Get the sensor IP address which is used as the filter property.
     * @return The IP address from where the events will be received
     */
    public String getSensorIP() {
        return m_strSensorIP;
    }

    /**
     * Get the sensor name
     * @return The sensor name that the events will be received
     */
    public String getSensorName() {
        return m_strSensorName;
    }

    /**
     * Get the event destination port of the event receiver
     * @return the destination port of the event receiver will listen to
     */
    public long getEventDestPort() {
        return m_ulEventDestPort;
    }

    /**
     * Get the port of the event sender sent from
     * @return the source port of the event sender sent from
     */
    public long getEventSrcPort() {
        return m_ulEventSrcPort;
    }

    /**
     * Get the status number of the event source
     * @return the status number
     */
    public long getStatusNumber() {
        return m_ulStatus;
    }

    /**
     * Get the component id of the EventSource localted
     * @return the component ID
     */
    public long getComponentID() {
        return m_ulComponentID;
    }

    /**
     * Get status of the event source
     * @return the status
     */
    public String getStatus() {
        return m_strStatus;
    }

    /**
     * Check whether the event source is connecting
     * @return true, connected
     * @return false, disconnected
     */
    public boolean getConnected() {
        return m_bConnected;

    }

    /**
     * Set the name of the EventSource
     * @param name the name of the EventSource
     */
    public void setName(String name) {
        m_strName = name;
    }

    /**
     * Set the IP address where the event sender located
     * @param ip the IP address of the event sender located
     */
    public void setSensorIP(String ip) {
        m_strSensorIP = ip;
    }

    public void setSensorName(String sensorName) {
        m_strSensorName = sensorName;
    }

    /**
     * Set the event destination port of the event receiver
     * @param destPort the destination port of the event receiver
     */
    public void setEventDestPort(long destPort) {
        m_ulEventDestPort = destPort;
    }

    /**
     * Set the event sender port the sender sends to
     * @param srcPort the source port
     */
    public void setEventSrcPort(long srcPort) {
        m_ulEventSrcPort = srcPort;
    }

    public void setComponentID(long ulComponentID) {
        m_ulComponentID = ulComponentID;
    }

    /**
     * Get the event source instance infromation
     * @return the EventSource instance to a string
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Sensor IP:" + getSensorIP());
        buffer.append(",Sensor Name:" + getSensorName());
        buffer.append(",EventDestPort:" + getEventDestPort());
        buffer.append(",EventSrcPort:" + getEventSrcPort());
        // Connection and status values are printed as they are, even when the constructors never
        // set them.
        buffer.append(",Connected:" + getConnected());
        buffer.append(",StatusNumber:" + getStatusNumber());
        buffer.append(",StatusString:" + getStatus());
        buffer.append(",ComponentID:" + getComponentID());

        return buffer.toString();
    }

    /**
     * Compare with another object to see whether they are the same EventSource. They are equal
     * if they has same sensor name and same sensor IP address.
     * @param object The event source to be compared.
     * @return true, if they are equal
     * @return false, if not.
     */
    public boolean equals(Object object) {
        // The instanceof check already rejects null; the explicit null test is kept alongside it.
        if (object == null || !(object instanceof EventSource))
            return false;

        EventSource source = (EventSource) object;
        // Equality depends only on sensor name and IP, so sources with different ports or
        // component ids still compare equal. This throws NullPointerException when this object's
        // name or IP is null. hashCode is not overridden, so hash-based collections will not treat
        // equal sources as the same key.
        return getSensorName().equals(source.getSensorName()) &&
                getSensorIP().equals(source.getSensorIP());
    }

}
