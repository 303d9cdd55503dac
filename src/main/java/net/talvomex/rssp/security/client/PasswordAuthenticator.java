/*
 * Logs a user in to an RMI server. It finds LoginHandler in the server's registry, asks the
 * supplied LoginRetrievalStrategy for credentials, and calls the matching login method, returning
 * the server's RemoteContext. Communication failures become AuthenticationCommunicationException,
 * with a message chosen according to the cause. A strategy that returns no credentials produces
 * AuthenticationFailedException.
 */
package net.talvomex.rssp.security.client;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLHandshakeException;

import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.security.AuthenticationCommunicationException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.AuthenticationFailedException;
import net.talvomex.rssp.security.Authenticator;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.LoginRetrievalStrategy;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.TwoFactorUserAuthentication;
import net.talvomex.rssp.security.UserAuthentication;
import net.talvomex.rssp.utils.LocalizedExceptionUtil;

public class PasswordAuthenticator implements Authenticator
{
  public static final String LOGIN_NOT_FOUND = "PasswordAuthenticator.LoginServiceNotFound";
  public static final String LOGIN_MSG_KEY = "PasswordAuthenticator.LoginMessage";
  public static final String MALFORMED_LOGIN_URL = "PasswordAuthenticator.LoginUrlMalformed";
  public static final String UNKNOWN_HOST = "ConsoleRemoteManager.UnknownHostException";
  
  private LoginRetrievalStrategy loginStrategy;

  public PasswordAuthenticator(LoginRetrievalStrategy aLoginStrategy)
  {
    loginStrategy = aLoginStrategy;
  }

  public RemoteContext authenticate(InetAddress hostName, int port,
      RMIClientSocketFactory csf, ConsoleConfig consoleConfig)
      throws AuthenticationException
  {
    Exception loginException = null;
    try
    {
      LoginHandler loginHandler = lookupLoginHandler(hostName, port, csf);
      // The registry lookup comes first, so the user is asked for credentials only after the login
      // service has been found.
      UserAuthentication auth = requestAuthentication(hostName, port, loginException);
      RemoteContext remoteContext;
      // Two-factor credentials are sent as a config id plus field values. Otherwise domain, user
      // name and password are sent.
      if (auth instanceof TwoFactorUserAuthentication)
      {
        TwoFactorUserAuthentication auth2fa = (TwoFactorUserAuthentication)auth;
        remoteContext = loginHandler.login(auth2fa.getConfigID(), auth2fa.getFields(), consoleConfig);       
      }
      else
      {
        remoteContext = loginHandler.login(auth.getDomain(), auth.getUserName(),
            auth.getPassword(), consoleConfig);
      }
      return remoteContext;
    }
    catch (RemoteException e)
    {
      if (e.getCause() instanceof UnknownHostException)
      {
        String ip = hostName.getHostAddress();
        String name = hostName.getHostName();
        if (ip.equals(name))
        {
          Object[] arr = new Object[] {e.getCause().getMessage()};
          LocalizedMessage msg = new LocalizedMessage(
                  "PasswordAuthenticator.UnknownHost", arr);
          throw new AuthenticationCommunicationException(msg, e);
        }
      }
      else if ((e.getCause() instanceof SSLHandshakeException) &&
          e.getCause().getCause()!=null &&
          (e.getCause().getCause() instanceof CertificateException))
      {
        Object[] arr = new Object[] {e.getCause().getCause().getMessage()};
        LocalizedMessage msg = new LocalizedMessage(
                "ConsoleRemoteManager.CertificateException", arr);
        throw new AuthenticationCommunicationException(msg, e);
      }
      LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
      // Only the first of the bundle messages is passed on.
      throw new AuthenticationCommunicationException(arr[0], e);
    }
    catch (NotBoundException e)
    {
      // A registry with no LoginHandler binding is reported with the malformed-login-URL message.
      LocalizedMessage bundle = new LocalizedMessage(MALFORMED_LOGIN_URL);
      throw new AuthenticationCommunicationException(bundle, e);
    }
  }

  private LoginHandler lookupLoginHandler(InetAddress hostname, int port, RMIClientSocketFactory csf)
      throws RemoteException, NotBoundException
  {
    Registry reg;
    // getRegistry only builds a local stub, so connection failures appear later, at lookup, as
    // RemoteException.
    if (csf != null)
    {
      reg = LocateRegistry.getRegistry(hostname.getHostAddress(), port, csf);
    }
    else
    {
      reg = LocateRegistry.getRegistry(hostname.getHostAddress(), port);
    }
    return (LoginHandler)reg.lookup("LoginHandler");
  }

  private UserAuthentication requestAuthentication(InetAddress hostName,
      int port, Exception exception) throws AuthenticationFailedException
  {
    UserAuthentication auth;
    auth = loginStrategy.getLogin(hostName, port, exception);
    // A null from the strategy is treated as a failed authentication rather than passed on to
    // login.
    if (auth == null)
    {
      throw new AuthenticationFailedException(null, true);
    }
    return auth;
  }
}
