/*
 * Unchecked exception whose message constructor also logs the message at error level through
 * log4j.
 */
package net.talvomex.rssp.cas;

import org.apache.log4j.Logger;

public class PolicyFileFormatException extends RuntimeException
{
   protected static Logger trace = Logger.getLogger("net.talvomex.rssp.cas");

   public PolicyFileFormatException()
   {
   }

   public PolicyFileFormatException(String s)
   {
      super(s);
      trace.error(s);
   }
}
