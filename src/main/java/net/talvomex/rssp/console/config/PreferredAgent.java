/*
 * Value object that identifies an agent by role number, IPv4 address and hostname, built either
 * from explicit values or from a SensorInfo's role id and network interface.
 */
package net.talvomex.rssp.console.config;

import net.talvomex.rssp.entity.SensorInfo;

public class PreferredAgent {
  private String hostname;
  private int role;
  private String ip;


  public PreferredAgent(int role, String ip, String hostname) {
    this.role = role;
    this.ip = ip;
    this.hostname = hostname;
  }

  public PreferredAgent(SensorInfo sensorInfo) {
    role = sensorInfo.getRoleId().intValue();
    ip = sensorInfo.getNic().getIpv4address();
    hostname = sensorInfo.getNic().getHostname();
  }

  public String getHostname() {
    return hostname;
  }

  public int getRole() {
    return role;
  }

  public String getIp() {
    return ip;
  }

  public Integer getRoleAsInteger() {
    return new Integer( role );
  }

  /**
   * Role and ip must match. Hostnames are compared only when both sides have one, so a null
   * hostname matches any hostname. ip must be non-null here and in hashCode.
   */
  public boolean equals( Object o ) {
    if( this == o ) return true;
    if( o == null || getClass() != o.getClass() ) return false;

    final PreferredAgent that = ( PreferredAgent ) o;
    if( role != that.role ) return false;
    if( hostname != null && that.hostname != null && !hostname.equals( that.hostname ) ) return false;
    if( !ip.equals( that.ip ) ) return false;

    return true;
  }

  public int hashCode() {
    int result;
    // Combines hostname (0 when null), role and ip with multiplier 29.
    result = ( hostname != null ? hostname.hashCode() : 0 );
    result = 29 * result + role;
    result = 29 * result + ip.hashCode();
    return result;
  }

  /**
   * Produces text such as [3, ip, hostname], in role, ip, hostname order.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "[" );
    buffer.append( role );
    buffer.append( ", " );
    buffer.append( ip );
    buffer.append( ", " );
    buffer.append( hostname );
    buffer.append( "]" );
    return buffer.toString();
  }

}
