/*
 * Exception raised by the dashboard stored-procedure handler, carrying a localized message key and
 * optionally its cause; all behaviour comes from RemoteSiteException.
 */
package net.talvomex.rssp.load;

import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;

public class RemoteStoredProcedureException extends RemoteSiteException
{

  public RemoteStoredProcedureException(LocalizedMessage bundleMessage)
  {
     super(bundleMessage);
  }

  public RemoteStoredProcedureException(LocalizedMessage bundleMessage, Exception e)
  {
     super(bundleMessage, e);
  }
}
