/*
 * Checked exception type that callers throw, with or without message.
 */
package net.talvomex.rssp.ess;

public class EssException extends Exception {

  public EssException() {
    super();
  }

  public EssException(String errorMsg) {
    super(errorMsg);
  }
}
