/*
 * A foxtrot worker that runs posted tasks on a fixed number of daemon threads sharing one queue.
 * postTask appends a task to a singly linked list under this object's lock, and wakes waiting
 * threads when the list was empty. Each thread loops in takeTask, waiting while the list is empty
 * and taking tasks from the head in posting order. start must run before isWorkerThread, because
 * the thread array is created there.
 */
package net.talvomex.rssp.security.client;

import foxtrot.AbstractWorkerThread;
import foxtrot.Task;

import org.apache.log4j.Logger;

public class MultiWorkerThread extends AbstractWorkerThread implements Runnable
{
  private static Logger trace = Logger.getLogger(MultiWorkerThread.class.getName());

  private Thread[] threads = null;
  private int maximumThreads;
  /**
   * Head of the pending-task list. null means no task is waiting.
   */
  private Link current;

  public MultiWorkerThread(int max)
  {
    this.maximumThreads = max;
  }

  public void start()
  {
    trace.debug("[MultiWorkerThread] Starting");
    this.threads = new Thread[this.maximumThreads];
    for (int i = 0; i < this.threads.length; i++)
    {
      if ((this.threads[i] != null) && (this.threads[i].isAlive()))
      {
        stop(i);
      }
      // Every thread runs this object's run method, so all of them take from the same queue.
      this.threads[i] = new Thread(this, getThreadName(i));
      // Daemon threads do not keep the JVM running once all non-daemon threads have ended.
      this.threads[i].setDaemon(true);
      this.threads[i].start();
    }
  }

  protected String getThreadName(int i)
  {
    return "Foxtrot Default Worker Thread (" + i + ")";
  }

  private void stop(int threadIndex)
  {
    if (trace.isDebugEnabled())
    {
      trace.debug("[MultiWorkerThread] Ending " + this.threads[threadIndex]);
    }
    this.threads[threadIndex].interrupt();
  }

  public boolean isAlive()
  {
    if (this.threads == null)
      return false;
    for (int threadIndex = 0; threadIndex < this.threads.length; threadIndex++)
    {
      if (this.threads[threadIndex].isAlive())
      {
        return true;
      }
    }
    return false;
  }

  public boolean isWorkerThread()
  {
    for (int threadIndex = 0; threadIndex < this.threads.length; threadIndex++)
    {
      if (Thread.currentThread() == this.threads[threadIndex])
      {
        return true;
      }
    }
    return false;
  }

  public void postTask(Task t)
  {
    synchronized (this)
    {
      if (hasTasks())
      {
        if (trace.isDebugEnabled())
        {
          trace.debug("[MultiWorkerThread] Task queue not empty, enqueueing task:" + t);
        }
        Link item = this.current;
        // Appending walks to the tail, so each post costs time proportional to the number of
        // waiting tasks.
        while (item.next != null)
        {
          item = item.next;
        }
        item.next = new Link(t);
      }
      else
      {
        if (trace.isDebugEnabled())
        {
          trace.debug("[MultiWorkerThread] Task queue empty, adding task:" + t);
        }
        this.current = new Link(t);
        // notifyAll wakes every waiting thread. Threads that lose the race find the list empty
        // again and go back to waiting.
        notifyAll();
      }
    }
  }

  protected Task takeTask() throws InterruptedException
  {
    Task t;
    synchronized (this)
    {
      // The loop rechecks after each wakeup, because another thread may have taken the task first
      // or the wakeup may be spurious.
      while (!hasTasks())
      {
        trace.debug("[MultiWorkerThread] Task queue empty, waiting for tasks");

        wait();
      }
      t = this.current.task;
      this.current = this.current.next;
    }
    return t;
  }

  private boolean hasTasks()
  {
    // Java locks are reentrant, so callers that already hold the lock can call this without
    // blocking.
    synchronized (this)
    {
      return this.current != null;
    }
  }

  public void run()
  {
    if (trace.isDebugEnabled())
    {
      trace.debug("[MultiWorkerThread] Started " + Thread.currentThread());
    }
    executeTask();
  }

  private void executeTask()
  {
    // A thread leaves the loop when interrupted, whether the interrupt is seen here or thrown out
    // of wait. Any other throwable from a task is logged, and the thread carries on.
    while (!Thread.currentThread().isInterrupted())
    {
      try
      {
        Task t = takeTask();

        if (trace.isDebugEnabled())
        {
          trace.debug("[MultiWorkerThread] Dequeued Task " + t);
        }
        runTask(t);
      }
      catch (InterruptedException x)
      {
        if (trace.isDebugEnabled())
        {
          trace.debug("[MultiWorkerThread] Interrupted " + Thread.currentThread());
        }
        break;
      }
      catch (Throwable t)
      {
        trace.error("[MultiWorkerThread] received an error while processing task.", t);
      }
    }
  }

  private static class Link
  {
    private MultiWorkerThread.Link next;
    private Task task;

    private Link(Task task)
    {
      this.task = task;
    }
  }
}
