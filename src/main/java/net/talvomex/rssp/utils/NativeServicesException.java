/*
 * Checked exception that carries a native error code and the host it concerns. The constants name
 * a few codes. getMessageEtc joins the message, the host and the code, separated by two spaces.
 */
package net.talvomex.rssp.utils;

public class NativeServicesException extends Exception {
    public static final int NERR_Success = 0; 
    public static final int ERROR_ACCESS_DENIED = 5;
    public static final int ERROR_BAD_NETPATH = 53;
    public static final int ERROR_INVALID_LEVEL = 124; 
  private int nativeErrorCode;
  private String host;

  public NativeServicesException(String msg, int error, String host) {
    super(msg);
    this.nativeErrorCode = error;
    this.host = host;
  }

  public int getNativeErrorCode() {
    return this.nativeErrorCode;
  }

  public String getHost() {
    return this.host;
  }

  public String getMessageEtc() {
    // Example: message 'Share failed', host 'srv' and code 53 give 'Share failed  srv  53'.
    return this.getMessage() + "  " + this.getHost() + "  " + this.getNativeErrorCode();
  }
}
