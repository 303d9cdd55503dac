/*
 * Wraps a remote service in a dynamic proxy that sends each interface call through a SecureAdaptor
 * with a token, keeping the Swing window responsive and retrying when the lease or the remote
 * object is lost. newInstance builds the handler, and initialize asks the adaptor for the remote
 * interfaces, adding SecureProxy and BackgroundThreading, so the returned proxy implements all of
 * them. invoke runs a few setter-style methods on this object itself. Every other call disables
 * the blockable window, runs doRemoteCall through foxtrot when called on the event dispatch
 * thread, and re-enables the window afterwards. The purse's lease is set to null after token or
 * lease failures.
 */
package net.talvomex.rssp.security.client;

import foxtrot.Task;
import foxtrot.Worker;
import foxtrot.WorkerThread;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.rssp.console.Cancellable;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.RemoteSiteException;
import net.talvomex.rssp.security.AbstractSecureProxy;
import net.talvomex.rssp.security.LeaseExpiredException;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.SecureAdaptor;
import net.talvomex.rssp.security.SecureProxy;
import net.talvomex.rssp.utils.LocalizedExceptionUtil;
import net.talvomex.rssp.utils.techsupport.AppServer2ConsoleLogger;

import org.apache.log4j.Logger;

public class ThreadedSecureProxy extends AbstractSecureProxy implements InvocationHandler, BackgroundThreading {
    private static final Logger logger = Logger.getLogger(ThreadedSecureProxy.class);

    BlockableWindow blockable;
    WorkerThread    workerThread;

    String queryId;
    Integer uniqueTabId;

    public static SecureProxy newInstance(String remoteObjectName, BlockableWindow blockable, WorkerThread workerThread, SecureAdaptor adaptor, TokenPurse purse) throws RemoteException, RemoteSiteException {
        // Construction must come before initialize, because the constructor stores the purse and
        // adaptor that initialize uses to fetch the interface list. The cast holds because
        // initialize always adds SecureProxy to the proxy's interfaces.
        return (SecureProxy)new ThreadedSecureProxy(remoteObjectName, blockable, workerThread, adaptor, purse).initialize();
    }

    /**
     * Constructor.
     * @param remoteObjectName
     * @param blockable
     * @param workerThread
     * @param adaptor
     * @param purse
     */
    private ThreadedSecureProxy(String remoteObjectName, BlockableWindow blockable, WorkerThread workerThread, SecureAdaptor adaptor, TokenPurse purse) {
        super(remoteObjectName);
        setTokenPurse(purse);
        setSecureAdaptor(adaptor);
        this.blockable     = blockable;
        this.workerThread  = workerThread;
    }

    /**
     * Acquires the interface table from the remote server and builds the dynamic proxy.
     * @throws RemoteSiteException
     * @throws RemoteException
     */
    private Object initialize() throws RemoteSiteException, RemoteException {
        // The purse's current lease is used as it stands at this point.
        Class[] allInterfaces = getSecureAdaptor().getInterfaces(getTokenPurse().getLease());
        int length = allInterfaces.length;
        // Two extra slots make the proxy also answer to SecureProxy and BackgroundThreading; for
        // example, 3 remote interfaces give an array of 5, with those two at indexes 3 and 4.
        Class[] interfaces = new Class[length+2];

        for( int i=0; i < length; i++)
            interfaces[i] = allInterfaces[i];

        interfaces[length] = SecureProxy.class;
        interfaces[length+1] = BackgroundThreading.class;

        return Proxy.newProxyInstance(
                        this.getClass().getClassLoader(),
                        interfaces,
                        this);
    }
    
    /**
     * Invocation interceptor.
     * @param proxy
     * @param method 
     * @param args 
     * @return the response from the remote method invocation as a generic Object.
     * @throws Throwable
     */
    public Object invoke( Object proxy, Method method, Object[] args) throws Throwable {
        // The listed names run on this handler through reflection instead of going to the server.
        // An exception they throw reaches the caller wrapped in InvocationTargetException, and any
        // interface method with one of those names is also kept local.
        String methodName = method.getName();

        // Handle SecureProxy private methods locally..
        if(    methodName.equals("setTokenPurse")
            || methodName.equals("setSecureAdaptor")
            || methodName.equals("setRemoteManager")
            || methodName.equals("addRemoteExceptionHandler")
            || methodName.equals("runInBackground")
            || methodName.equals("setQueryId")
        ) return method.invoke( this, args);

        // formalArgs holds each parameter type's class name in declaration order; for example, a
        // (String, int) method gives {"java.lang.String", "int"} and a no-argument method gives an
        // empty array.
        String[] formalArgs = null;
        Class[] parameterTypes = method.getParameterTypes();
        // if the method has any parameters..
        if( parameterTypes != null){
            formalArgs = new String[parameterTypes.length];
            for( int i = 0; i <parameterTypes.length; i ++)
                formalArgs[i] = parameterTypes[i].getName();
        }
        // The window stays disabled for the whole call, retries included, and the finally
        // re-enables it even when the call throws or is cancelled.
        blockWindow();
        try { return callOffAwtThread(methodName, formalArgs, args);
        } finally { unblockWindow(); }
    }

    /**
     * Queues the runnable on the given foxtrot WorkerThread and returns at once without waiting;
     * the Task's null result is discarded.
     */
    public void runInBackground(final Runnable runnable) {
        workerThread.postTask(
                            new Task() {
                                public Object run() throws Exception {
                                    runnable.run();
                                    return null;
                                }});
    }        

    private void unblockWindow() {
        if( blockable != null )
            blockable.enableRootPane();
    }

    private void blockWindow() {
        if( blockable != null )
            blockable.disableRootPane();
    }

    private Object callOffAwtThread(final String methodName, final String[] formalArgs, final Object[] args) throws Exception {
            // Posting to the background thread.
            CancelableTask task = new CancelableTask() {
                public Object run() throws Exception {
                    return doRemoteCall( methodName, formalArgs, args);
                }
            };
            // On the event dispatch thread, Worker.post runs the task on a foxtrot worker while
            // events keep being pumped, then returns its result or rethrows its exception. The
            // task is the window's cancel listener only for that span. Off that thread the task
            // runs directly on the caller's thread with no cancel listener.
            if( SwingUtilities.isEventDispatchThread() ) {
                try {
                    if( blockable != null )
                        blockable.addCancelListener(task);
                    return Worker.post( task);
                }finally{
                    if( blockable != null )
                        blockable.removeCancelListener(task);
                }
            } else {
                return task.run();
            }
    }

    private Object doRemoteCall( String methodName, String[] formalArgs, Object[] args) throws LocalizedException, InterruptedException {
        // Loops until a call returns or a non-retryable exception leaves. Token and lease failures
        // null the lease and NoSuchObjectException resets the adaptor, each followed by a 2 second
        // pause and another attempt, with no limit on attempts. Any other RemoteException resets
        // the adaptor and leaves as a RemoteSiteException.
        for(;;) {
            try{
                if( AppServer2ConsoleLogger.isDebugEnabled())
                    AppServer2ConsoleLogger.debug(MessageFormat.format("{0}.{1}(), BEGIN", getName(), methodName));
                // When the window is Cancellable, the call also sends its tab id and a query id;
                // an id set through setQueryId takes precedence over the window's own.
                if( (blockable != null) && (blockable instanceof Cancellable) ) {
                    Cancellable cancellable = (Cancellable)blockable;
                    Integer uniqueTabId = cancellable.getTabContext().getUniqueTabId();
                    String queryId = getQueryId() == null?  cancellable.getUniqueQueryId(): getQueryId();
                    return getSecureAdaptor().invoke( methodName, formalArgs, args, getValidToken(), uniqueTabId, queryId);
                }else{
                    return getSecureAdaptor().invoke( methodName, formalArgs, args, getValidToken());
                }
            }catch( NoTokenForThreadException e) {
                logger.warn(e, e);
                getTokenPurse().setLease(null);         // clears the lease so that a new one is acquired before retrying.
            }catch( LeaseExpiredException e) {
                logger.info(e, e);
                getTokenPurse().setLease(null);
            }catch( NoSuchObjectException e) {
                logger.error(e, e);
                resetConnection();
            }catch( RemoteException e) {
                logger.error(e, e);
                resetConnection();
                // The first two entries from getBundleMessageFor become the two messages of the
                // RemoteSiteException, in that order.
                LocalizedMessage[] msg = LocalizedExceptionUtil.getBundleMessageFor(e);
                throw new RemoteSiteException( msg[0], msg[1], e);
            }finally{
                // END is logged after every attempt, including those that are retried, so a
                // retried call shows several BEGIN/END pairs.
                if( AppServer2ConsoleLogger.isDebugEnabled())
                    AppServer2ConsoleLogger.debug(MessageFormat.format("{0}.{1}(), END", getName(), methodName));
            }
            // Reached only after a retryable failure; an interrupt during the pause ends the loop
            // with InterruptedException.
            Thread.sleep(2000);
        }
    }

    /**
     * Stores null, then stores back what getSecureAdaptor answers right after that. A
     * RemoteSiteException from this step escapes doRemoteCall from inside its catch blocks.
     */
    private void resetConnection() throws RemoteSiteException {
        setSecureAdaptor(null);
        setSecureAdaptor(getSecureAdaptor());
    }
    
    public String getQueryId() {
        return queryId;
    }
    /**
     * Once set, every later remote call through this proxy sends this id instead of the window's
     * query id, until it is set back to null.
     */
    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }
}
