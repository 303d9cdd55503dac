/*
 * Exception for IP address errors whose message can carry an extra detail string after a colon.
 */
package net.talvomex.rssp.utils;

public class IPException extends java.lang.Exception
{

  // standard constructor definitions
  public IPException()
  {
    super();
  }

  public IPException(String s)
  {
    super(s);
  }

  private String ipMessage = null;
  
  /**
   * IP Exception constructor.
   * Specialized IP Exception class.
   */  
  public IPException(String ipAddress, String message)
  {
    super("Invalid IP address: " + ipAddress + " - " + message);  
  }

  public void setIPMessage(String s, String newIPMessage)
  {
    ipMessage = newIPMessage;
  }

  public String getIPMessage()
  {
    return ipMessage;
  }

  /**
   * With a detail set the result is the base message, a colon, then the detail, e.g. "bad
   * input:octet 4".
   */
  public String getMessage()
  {
    if (ipMessage == null)
      return super.getMessage();
    else
      return super.getMessage() + ":" + ipMessage;
  }

}
