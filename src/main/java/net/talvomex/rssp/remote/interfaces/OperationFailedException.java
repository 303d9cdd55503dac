/*
 * A ServiceException subclass built from a LocalizedMessage, optionally with a cause.
 */
package net.talvomex.rssp.remote.interfaces;

import net.talvomex.rssp.i18n.LocalizedMessage;

public class OperationFailedException
      extends ServiceException   {

   public OperationFailedException(Exception exc) {
      // Wraps any exception under the fixed message key serviceException.
      super(new LocalizedMessage("serviceException"), exc);
   }

   public OperationFailedException(LocalizedMessage bundleMessage) {
      super(bundleMessage);
   }

   public OperationFailedException(LocalizedMessage bundleMessage,
                                   Throwable t) {
      super(bundleMessage, t);
   }


}
