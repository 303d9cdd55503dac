package net.talvomex.rssp.cas;

import org.apache.log4j.Logger;

public class PolicyFileAccessException extends RuntimeException
{
   protected static Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

   public PolicyFileAccessException()
   {
   }

   /**
    * The message is logged as an error when the exception is built; the no-argument form logs
    * nothing.
    */
   public PolicyFileAccessException(String s)
   {
      super(s);
      trace.error(s);
   }

   /**
    * Finds the root cause of the exception.  This means traversing
    * down through nested chains of exceptions until the initial
    * exception is found.
    * @return Throwable
    */
   public Throwable getRootCause()
   {
      Throwable currentThrowable = this;
      // Stops if a cause points back to this exception, which would otherwise loop forever; longer
      // cycles are not detected.
      while(currentThrowable.getCause() != null &&
            currentThrowable.getCause() != this)
         currentThrowable = currentThrowable.getCause();

      return currentThrowable;
   }
}
