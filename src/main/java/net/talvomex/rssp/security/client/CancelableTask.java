/*
 * A foxtrot Task that a blocking panel can cancel. The constructor looks up Task's declared
 * setCompleted and setThrowable methods by reflection. cancel then uses them to mark the task
 * completed, with a RuntimeException as its outcome.
 */
package net.talvomex.rssp.security.client;

import foxtrot.Task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.talvomex.util.BlockingPanelCancelListener;

public abstract class CancelableTask extends Task implements BlockingPanelCancelListener
{
  Method setCompletedMethod;
  Method setThrowableMethod;
  
  public CancelableTask()
  {
    try
    {
      setCompletedMethod = Task.class.getDeclaredMethod("setCompleted", new Class[] {Boolean.TYPE});
      setCompletedMethod.setAccessible(true);
      setThrowableMethod = Task.class.getDeclaredMethod("setThrowable", new Class[] {Throwable.class});
      setThrowableMethod.setAccessible(true);
    }
    catch (NoSuchMethodException e)
    {
      // A failed lookup is rethrown unchecked, so construction fails rather than leaving the
      // Method fields null.
      handleException(e);
    }
  }

  private void handleException(Exception e)
  {
    e.printStackTrace();
    throw (RuntimeException)new RuntimeException("CancelableTask failed").initCause(e);
  }

  public void cancel()
  {
    try
    {
      // Completion is set before the throwable. abort behaves exactly like cancel.
      setCompletedMethod.invoke(this, new Object[] {Boolean.TRUE});
      setThrowableMethod.invoke(this, new Object[] {new RuntimeException("Cancel")});
    }
    catch (IllegalAccessException e)
    {
      handleException(e);
    }
    catch (IllegalArgumentException e)
    {
      handleException(e);
    }
    catch (InvocationTargetException e)
    {
      handleException(e);
    }
  }
  
  public void abort()
  {
    cancel();
  }
}
