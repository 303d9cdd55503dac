package net.talvomex.util;

/**
 * Description:
 * Support for java.util.ResourceBundle integration
 * with application-wide standard Throwable
 * class constructor usage patterns.
 */
public abstract class RuntimeBundleException extends RuntimeException {

  /**
   * Leaves message and cause null, for subclasses that set their own.
   */
  protected RuntimeBundleException() {
    // Do nothing.
  }

  /**
   * Constructs a new runtime exception with the specified detail message.
   *
   * @param bundleMessage The detail message. The detail message is saved for
   *                      later retrieval by the getMessage method.
   */
  public RuntimeBundleException(BundleMessage bundleMessage) {
    // bundleMessage must not be null; its rendered text becomes the fixed message.
    super(bundleMessage.safeRenderMessage());
  }

  /**
   * Constructs a new runtime exception with the specified detail message and cause.
   *
   * @param bundleMessage The detail message (which is saved for later retrieval by the getMessage() method).
   * @param t             the cause (which is saved for later retrieval by the getCause() method).
   *                      (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
   */
  public RuntimeBundleException(BundleMessage bundleMessage, Throwable t) {
    super(bundleMessage.safeRenderMessage(), t);
  }

  /**
   * Returns the cause of this exception or <tt>null</tt> if the we don't know the cause.
   *
   * @return the cause or <tt>null</tt>
   */
  public Throwable getNestedException() {
    // Same as getCause, so the nested exception is exactly the cause passed in.
    return getCause();
  }

}
