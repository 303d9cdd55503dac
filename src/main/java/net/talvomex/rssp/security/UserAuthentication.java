/*
 * Holds a user's login credentials (user name, password, domain) and optionally the server and
 * port they target; port is -1 until one is given.
 */
package net.talvomex.rssp.security;

public class UserAuthentication implements Cloneable {
  private String userName;
  private char[] password;
  private String domain;
  private String server;
  private Integer port = new Integer(-1);

  public UserAuthentication(String server, Integer port, String userName,
    char[] password, String domain) {
    this(userName, password, domain);

    this.port = port;
    this.server = server;
  }

  public UserAuthentication(String userName, char[] password, String domain) {
    this.userName = userName;
    // Stores a copy, so later changes to the caller's array do not reach here; a null password
    // throws NullPointerException.
    this.password = password.clone();
    this.domain = domain;
  }

  public String getUserName() {
    return userName;
  }

  /**
   * Returns the stored array itself, not a copy.
   */
  public char[] getPassword() {
    return password;
  }

  public String getDomain() {
    return domain;
  }

  public String getServer() {
    return server;
  }

  public Integer getPort() {
    return port;
  }

  public void setPort(Integer port) {
    this.port = port;
  }

  public void setServer(String server) {
    this.server = server;
  }

  public String toString() {
    return userName + " *** " + domain + " " + server + " " + port;
  }

  /**
   * Clone using this class's constructor.
   */
  public Object clone() {
    // Goes through the five-argument constructor, so the copy gets its own password array.
    return new UserAuthentication(server, port, userName, password, domain);
  }
}
