package net.talvomex.rssp.console.export;

import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * This class defines a failure in the data exporting/print
 * routines.
 */
public class DataExportingException extends LocalizedException {

  /**
   * This and the Throwable constructor both use the generic exporting message and differ only in
   * the declared cause type.
   */
  public DataExportingException(Exception e) {
    super(new LocalizedMessage("dataExportingError"), e);
  }

  /**
   * This is the constructor that takes the underlying cause.
   * @param e the cause
   */
  public DataExportingException(Throwable e) {
    super(new LocalizedMessage("dataExportingError"), e);
  }

  /**
   * This is the constructor that takes a LocalizedMessage object.
   * @param message Base Message
   */
  public DataExportingException(LocalizedMessage message) {
    super(message);
  }

  /**
   * This is the constructor that takes a LocalizedMessage and an exception -- generally,
   * the base message, followed by the exception that caused it to be thrown.
   * @param message LocalizedMessage
   * @param exception Exception
   */
  public DataExportingException(LocalizedMessage message, Exception exception) {
    super(message, exception);
  }
}
