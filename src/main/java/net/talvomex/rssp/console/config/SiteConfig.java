/*
 * Holds connection details for one site: server name, port, ip, username and HTTPS port, all set
 * once by the constructor and then only read.
 */
package net.talvomex.rssp.console.config;

public class SiteConfig {


  private int port;
  private String server;
  private String ip;
  private String username;
  private int httpsPort;

  /**
   * Argument order is server, port, ip, username, httpsPort.
   */
  public SiteConfig(String server, int port, String ip, String username, int httpsPort) {
    this.port = port;
    this.server = server;
    this.ip = ip;
    this.username = username;
    this.httpsPort = httpsPort;
  }

  public int getHttpsPort() {
    return httpsPort;
  }

  public int getPort() {
    return port;
  }

  public String getServer() {
    return server;
  }

  public String getIp() {
    return ip;
  }

  public String getUsername() {
    return username;
  }
}
