/*
 * Client-side gateway to an RMI server. It logs in through the supplied Authenticator, stores the
 * resulting token in a token purse, and looks up named remote objects in the server's registry,
 * caching each one by name. Looked-up objects are wrapped in a CachedSecureAdaptor and handed out
 * as threaded proxies. These proxies run calls on one shared worker pool and carry the registered
 * exception handlers. setRemoteHost must run before any lookup or login, because it is the only
 * place hostAddress and port are set. A lookup logs in first whenever the purse is empty.
 */
package net.talvomex.rssp.security.client;

import foxtrot.Task;
import foxtrot.Worker;
import foxtrot.WorkerThread;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.security.Permission;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;
import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.entity.ConsoleConfig;
import net.talvomex.rssp.entity.ServerConfig;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.AuthenticationException;
import net.talvomex.rssp.security.Authenticator;
import net.talvomex.rssp.security.IdentificationToken;
import net.talvomex.rssp.security.InstantiateRemoteManagerException;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.LoginHandler;
import net.talvomex.rssp.security.RemoteContext;
import net.talvomex.rssp.security.RemoteManager;
import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.security.TokenLease;
import net.talvomex.rssp.utils.ExceptionHandler;
import net.talvomex.rssp.utils.LocalizedExceptionUtil;

public class ConsoleRemoteManager implements RemoteManager
{
  public static final String REMOTE_SERVICE_MALFORMED_URL = "ConsoleRemoteManager.RemoteServiceUrlMalformed";
  public static final String EXCEPTION_WITH_SERVER = "ConsoleRemoteManager.ExceptionTryingToLookup";

  /**
   * One pool shared by every instance. Its size comes from the system property iss.threadpool and
   * defaults to 7 threads.
   */
  private static WorkerThread workerThread = new MultiWorkerThread(
      Integer.getInteger("iss.threadpool", 7).intValue());

  /**
   * Maps a service name to its looked-up adaptor. setRemoteHost clears it.
   */
  private HashMap remoteObjectMap;
  private InetAddress hostAddress;
  private int port;
  private final TokenPurse tokenPurse;

  private RemoteContext remoteContext;
  /**
   * Handlers are copied into each proxy when decorateAdaptor builds it. A handler added later
   * reaches only proxies built after that.
   */
  private LinkedList exceptionHandlerList;
  private Authenticator authenticatorDelegate;
  private RMIClientSocketFactory clientSocketFactory = null;

  public ConsoleRemoteManager(Authenticator anAuthenticator)
  {
    remoteObjectMap = new HashMap();
    remoteObjectMap.clear();
    tokenPurse = new TokenPurseImpl();
    exceptionHandlerList = new LinkedList();
    authenticatorDelegate = anAuthenticator;
    initWorkerThread();
  }

  /**
   * Starts the pool and installs it as foxtrot's worker thread only when foxtrot is not already
   * using it. Repeated construction therefore does not restart the threads.
   */
  public static void initWorkerThread()
  {
    if (Worker.getWorkerThread() != workerThread)
    {
      workerThread.start();
      Worker.setWorkerThread(workerThread);
    }
  }

  public User getUser()
  {
    // Needs a completed login: remoteContext is null before login() and again after setRemoteHost.
    return remoteContext.getUser();
  }

  public IdentificationToken getTokenId()
  {
    // Puts the logged-in user's login name on the id the purse returns. Before a user is known,
    // the id is returned as the purse gives it.
    IdentificationToken id = tokenPurse.getTokenId();
    User user = remoteContext.getUser();
    if (user != null)
    {
      id.setName(user.getLogin());
    }
    return id;
  }

  public boolean isPermissionGranted(Permission perm)
  {
    return true;
  }

  public Remote getRemoteObject(String name) throws RemoteSiteException
  {
    return getRemoteObject((BlockableWindow) null, name);
  }

  public Remote getRemoteObject(Class clazz) throws RemoteSiteException
  {
    // Class lookups use the simple class name; for example, a.b.FooService is looked up as
    // FooService.
    return getRemoteObject(stripOffPackage(clazz.getName()));
  }

  public Remote getRemoteObject(BlockableWindow aWindow, String name)
      throws RemoteSiteException
  {
    // Only the first request for a name goes to the registry; later requests reuse the cached
    // adaptor. Each call still wraps it in a new proxy.
    if (!remoteObjectMap.containsKey(name))
    {
      remoteObjectMap.put(name, getRmiObject(name));
    }
    Remote remote = (Remote)remoteObjectMap.get(name);
    if (remote instanceof SecureAdaptor)
    {
      return decorateAdaptor(name, aWindow, (SecureAdaptor)remote);
    }
    return remote;
  }

  public void executeAsynchronous(final Runnable runnable)
  {
    // Queues the runnable on the shared pool and returns without waiting for it. Any value the
    // task produces is discarded.
    workerThread.postTask(new Task()
    {
      public Object run() throws Exception
      {
        runnable.run();
        return null;
      }
    });
  }

  protected Remote decorateAdaptor(String name, BlockableWindow aWindow, SecureAdaptor adaptor)
      throws RemoteSiteException
  {
    try
    {
      // The proxy runs calls through the shared pool and reads the lease from the same purse. This
      // manager and the current exception handlers are attached afterwards.
      SecureProxy proxy = ThreadedSecureProxy.newInstance(name, aWindow,
                                                          workerThread, adaptor,
                                                          tokenPurse);
      proxy.setRemoteManager(this);
      setExceptionHandlers(proxy);
      return (Remote)proxy;
    }
    catch (RemoteException e)
    {
      LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
      throw new RemoteSiteException(arr[0], arr[1], e);
    }
    catch (LeaseExpiredException e)
    {
      // An expired lease leads to a fresh login and then a retry through getRemoteObject, so each
      // expiry adds one nested call.
      login();
      return getRemoteObject(aWindow, name);
    }
  }

  public Remote getRemoteObject(BlockableWindow aWindow, Class clazz)
      throws RemoteSiteException
  {
    return getRemoteObject(aWindow, stripOffPackage(clazz.getName()));
  }

  private String stripOffPackage(String fullyQualified)
  {
    // With no dot, lastIndexOf returns -1 and substring(0) keeps the whole name.
    int lastDot = fullyQualified.lastIndexOf(".");
    return fullyQualified.substring(lastDot + 1);
  }

  protected SecureAdaptor getRmiObject(final String name) throws RemoteSiteException
  {
    // A lookup needs a lease, so an empty purse forces a login before the registry is contacted.
    if (tokenPurse.isEmpty())
    {
      login();
    }
    try
    {
      // On the Swing event thread, the lookup is handed to Worker.post, which runs it on the
      // worker pool and returns its result. On any other thread it runs directly.
      if (SwingUtilities.isEventDispatchThread())
      {
        SecureAdaptor adaptor = (SecureAdaptor)Worker.post(new Task()
        {
          public Object run() throws Exception
          {
            return doRmiLookup(name);
          }
        });
        return adaptor;
      }
      else
      {
        return doRmiLookup(name);
      }
    }
    catch (MalformedURLException e)
    {
      LocalizedMessage bundle = new LocalizedMessage(
          REMOTE_SERVICE_MALFORMED_URL);
      throw new InstantiateRemoteManagerException(bundle, e);
    }
    catch (NotBoundException e)
    {
      LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
      throw new RemoteSiteException(arr[0], arr[1], e);
    }
    catch (RemoteException e)
    {
      // An SSL handshake failure caused by a CertificateException gets its own message, carrying
      // the certificate error's text. Every other remote failure uses the generic pair of bundle
      // messages.
      if ((e.getCause() instanceof SSLHandshakeException) &&
          e.getCause().getCause()!=null &&
          (e.getCause().getCause() instanceof CertificateException))
      {
        Object[] arr = new Object[] {e.getCause().getCause().getMessage()};
        LocalizedMessage msg = new LocalizedMessage(
                "ConsoleRemoteManager.CertificateException", arr);
        throw new RemoteSiteException(msg, e);
      }
      LocalizedMessage[] arr = LocalizedExceptionUtil.getBundleMessageFor(e);
      throw new RemoteSiteException(arr[0], arr[1], e);
    }
    catch (Exception e)
    {
      // Any failure not matched above is reported with the generic server-lookup message.
      LocalizedMessage bundle = new LocalizedMessage(EXCEPTION_WITH_SERVER);
      throw new RemoteSiteException(bundle, e);
    }
  }

  protected SecureAdaptor doRmiLookup(String name) throws NotBoundException,
      RemoteException
  {
    Registry reg = getRegistry();
    // Each lookup wraps the registry result so that its interface list is fetched from the server
    // at most once per cached entry.
    return new CachedSecureAdaptor((SecureAdaptor)reg.lookup(name));
  }

  private Registry getRegistry() throws RemoteException
  {
    Registry reg;
    // The registry stub is built with the socket factory that setRemoteHost supplied, if one was
    // given; otherwise the default sockets are used.
    if (clientSocketFactory!=null)
    {
      reg = LocateRegistry.getRegistry(hostAddress.getHostAddress(), port,
                                       clientSocketFactory);
    }
    else
    {
      reg = LocateRegistry.getRegistry(hostAddress.getHostAddress(), port);
    }
    return reg;
  }

  public final TokenLease getTokenLease()
  {
    return tokenPurse.getLease();
  }

  public void login() throws AuthenticationException
  {
    // Authenticates with the JVM's default locale and time zone, then stores the returned token in
    // the purse as its lease.
    ConsoleConfig consoleConfig = new ConsoleConfig(Locale.getDefault(),
                                                    TimeZone.getDefault());
    remoteContext = authenticatorDelegate.authenticate(hostAddress, port, clientSocketFactory, consoleConfig);
    tokenPurse.setLease(remoteContext.getToken());
  }

  public void logout() throws RemoteSiteException
  {
    try
    {
      Registry reg = getRegistry();
      // Logout looks up LoginHandler in the registry on each call, bypassing the object cache, and
      // passes it the current context.
      LoginHandler loginHandler = (LoginHandler)reg.lookup("LoginHandler");
      loginHandler.logout(remoteContext);
    }
    catch (RemoteException e)
    {
      throw new RemoteSiteException(e);
    }
    catch (NotBoundException e)
    {
      throw new RemoteSiteException(e);
    }
  }

  public InetAddress getHost()
  {
    return hostAddress;
  }

  public int getPort()
  {
    return port;
  }

  public void setRemoteHost(String host, int port,
      RMIClientSocketFactory clientSocketFactory) throws UnknownHostException
  {
    // Switching hosts drops the cached objects and the login context, but leaves the token purse
    // as it is.
    remoteObjectMap.clear();
    remoteContext = null;
    // The host name is resolved at this point. An unknown host throws UnknownHostException after
    // the cache and context have already been cleared.
    hostAddress = InetAddress.getByName(host);
    this.port = port;
    this.clientSocketFactory = clientSocketFactory;
  }

  public void addRemoteExceptionHandler(ExceptionHandler handler)
  {
    exceptionHandlerList.add(handler);
  }

  public SecureAdaptor lookupRemoteObject(String name) throws RemoteSiteException
  {
    // Forces a fresh registry lookup for the name. If the lookup throws, the name is left with no
    // cached entry.
    remoteObjectMap.remove(name);
    SecureAdaptor adaptor = getRmiObject(name);
    remoteObjectMap.put(name, adaptor);
    return adaptor;
  }

  protected void fireHandlers(RemoteException e)
  {
    Iterator i = exceptionHandlerList.iterator();
    while (i.hasNext())
    {
      ExceptionHandler handler = (ExceptionHandler)i.next();
      // Handlers are tried in the order they were added. The first one that returns true stops the
      // rest.
      if (handler.handleException(e) == true)
      {
        return;
      }
    }
  }

  protected void setExceptionHandlers(SecureProxy proxy)
  {
    Iterator i = exceptionHandlerList.iterator();
    while (i.hasNext())
    {
      proxy.addRemoteExceptionHandler((ExceptionHandler)i.next());
    }
  }

  public ServerConfig getServerConfig()
  {
    return remoteContext.getServerConfig();
  }

  // Delegates to the looked-up adaptor and caches its interfaces.
  protected static class CachedSecureAdaptor implements SecureAdaptor
  {
    SecureAdaptor adaptor;
    /**
     * Filled by the first getInterfaces call and returned on every later call, whatever lease is
     * passed.
     */
    Class[] interfaces; 

    public CachedSecureAdaptor(SecureAdaptor adaptor)
    {
      interfaces = null;
      this.adaptor = adaptor;
    }

    public Object invoke(String method, String[] formalArgs, Object[] args,
        TokenLease lease) throws RemoteException, LocalizedException,
        LeaseExpiredException
    {
      return adaptor.invoke(method, formalArgs, args, lease);
    }

    public Object invoke(String method, String[] formalArgs, Object[] args,
        TokenLease lease, Integer tabId, String queryId) throws RemoteException,
        LocalizedException, LeaseExpiredException
    {
      return adaptor.invoke(method, formalArgs, args, lease, tabId, queryId);
    }

    public SecureProxy toProxy(String name, TokenLease lease) throws RemoteException,
        LeaseExpiredException
    {
      return adaptor.toProxy(name, lease);
    }

    public Class[] getInterfaces(TokenLease lease) throws RemoteException,
        LeaseExpiredException
    {
      if (interfaces == null)
      {
        interfaces = adaptor.getInterfaces(lease);
      }
      return interfaces;
    }
  }
}
