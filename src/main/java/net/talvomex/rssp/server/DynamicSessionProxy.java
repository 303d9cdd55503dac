/*
 * Wraps a delegate in a JDK dynamic proxy that runs each call in a JPA session while autoCommit is
 * true: it commits on success, rolls back on any throwable and then closes the session. The proxy
 * implements the delegate's interfaces plus TransactionControl. Callers can therefore cast it and
 * call autoCommit(false) to keep the session open across calls and manage it themselves.
 * Exceptions from the delegate are unwrapped from InvocationTargetException, so callers see the
 * original.
 */
package net.talvomex.rssp.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class DynamicSessionProxy implements InvocationHandler, TransactionControl {

  Object delegate;
  
  /**
   * Held per handler instance, so switching it affects every later call through this proxy.
   */
  Boolean autoCommit = Boolean.TRUE;
  
  public static Object newInstance(Object delegate) {
    return new DynamicSessionProxy(delegate).initialize();
  }
  
  // Hide constructor for creating proxy.
  private DynamicSessionProxy(Object delegate) {
    this.delegate = delegate;
  }
  
  public Object initialize() {
    
    // getInterfaces returns only the interfaces declared directly by the delegate's class, so
    // interfaces inherited from a superclass are not exposed by the proxy.
    Class[] implementedInterfaces = delegate.getClass().getInterfaces();
    
    // Add the TransactionControl interface too.
    Class[] interfaces = new Class[implementedInterfaces.length + 1];
    
    // Copy the existing interfaces
    System.arraycopy(implementedInterfaces, 0, interfaces, 0, implementedInterfaces.length);
    
    // Add the TransactionControl interface
    interfaces[interfaces.length-1] = TransactionControl.class;
    
    return Proxy.newProxyInstance(this.getClass().getClassLoader(), interfaces, this);
  }
  
  /* (non-Javadoc)
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
   */
  public Object invoke(Object proxy, Method method, Object[] args)
                                            throws ServiceException, Throwable {
    
    Object results = null;
    
    try {      
      // Calls to autoCommit run on this handler and return before any commit. The finally block
      // still runs and closes the session if autoCommit is true at that point.
      if(method.getName().equals("autoCommit")) {
        // Handle local control method
        return method.invoke(this, args);
      }
      
      // Invoke method on delegated object
      results = method.invoke(delegate, args);
      
      // Commit the current transaction by default
      if(autoCommit) {
        JpaSessionManager.commitTransaction();
      }
      
      return results;
      
    }
    catch(Throwable t) {
      
      if(autoCommit) {
        JpaSessionManager.rollbackTransaction();
      }
      if (t instanceof InvocationTargetException) {
        InvocationTargetException ite = (InvocationTargetException)t;
        // Rethrows the delegate's own exception rather than the reflection wrapper.
        throw ite.getTargetException();
      }
      throw t;
    }
    finally {
      if(autoCommit) {
        JpaSessionManager.closeSession();
      }
    }
  }

  /* (non-Javadoc)
   * @see net.talvomex.rssp.server.TransactionControl#autoCommit(java.lang.Boolean)
   */
  public void autoCommit(Boolean commit) {
    autoCommit = commit;
  }
}
