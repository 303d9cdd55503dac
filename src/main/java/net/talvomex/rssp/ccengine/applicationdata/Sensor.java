/*
 * Holds one sensor's component ID, name, DNS name, IP address and type. These are assigned once in
 * the constructor and exposed only through getters. The 0 and empty-string defaults are always
 * overwritten by the constructor arguments, null included.
 */
package net.talvomex.rssp.ccengine.applicationdata;

class Sensor {
      private int m_iComponentID = 0;
      private String m_strSensorName = "";
	  private String m_strDNS = "";
	  private String m_strIP = "";
	  private String m_strSensorType = "";
      public int getComponentID() { return m_iComponentID; };
      public String getSensorName() { return m_strSensorName; };
	  public String getDNS() { return m_strDNS; };
	  public String getIP() { return m_strIP; };
	  public String getSensorType() { return m_strSensorType; };

	public Sensor(int iComponentID,
                String sensorName,
				String dns,
				String ip,
				String sensorType) {
      m_iComponentID = iComponentID;
      m_strSensorName = sensorName;
		m_strDNS = dns;
		m_strIP = ip;

		m_strSensorType = sensorType;
	}
}
