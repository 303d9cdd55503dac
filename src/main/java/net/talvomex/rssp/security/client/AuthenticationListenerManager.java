/*
 * Keeps an ordered list of authentication listeners and hands a login event to each of them, in
 * the order they were added.
 */
package net.talvomex.rssp.security.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.talvomex.rssp.security.AuthenticationListener;
import net.talvomex.rssp.security.LoginEvent;

public class AuthenticationListenerManager
{
  private List<AuthenticationListener> listeners = new ArrayList<>();
  
  public void addAuthenticationListener(AuthenticationListener listener) 
  {
    listeners.add(listener);
  } 
  
  /**
   * Calls login on each listener in turn. An exception from one listener ends the loop before any
   * later listener is reached.
   */
  public void notifyAuthenticationListeners(LoginEvent loginEvent) 
  {
    Iterator<AuthenticationListener> it = listeners.iterator();
    AuthenticationListener listener = null;
    while (it.hasNext()) 
    {
      listener = it.next();
      listener.login(loginEvent);
    }
  }
}
