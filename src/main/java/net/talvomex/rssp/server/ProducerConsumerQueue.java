/*
 * Runs submitted Runnables on a pool of daemon worker threads, each task under the identity of the
 * user who queued it. add records the current user, appends the pair to a shared FIFO list and
 * wakes waiting workers; each worker loops in run, blocking in removeFirst until work arrives,
 * binding that user's token, running the task and unbinding afterward. The methods that touch the
 * list are synchronized on this queue. Workers leave their loop on InterruptedException, which
 * stop triggers by interrupting each thread.
 */
package net.talvomex.rssp.server;

import java.util.Iterator;
import java.util.LinkedList;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;

import org.apache.log4j.Logger;

/**
 * maintains a queue of objects for producer-consumer pattern
 *
 */
public class ProducerConsumerQueue implements Runnable
{
   private static final Logger trace = Logger.getLogger(ProducerConsumerQueue.class.getName());

   LinkedList queue = new LinkedList();
   LinkedList threadList = new LinkedList();
   String name;
   int threadPool;

   UserSecurityManager securityManager;

   protected class UserRunnablePair
   {
      public UserRunnablePair(Runnable runnable, User user)
      {
         this.runnable = runnable;
         this.user = user;
      }

      public Runnable runnable;
      public User user;
   }

   public ProducerConsumerQueue(String name, int threadPool, UserSecurityManager securityManager)
   {
      this.name = name;
      this.threadPool = threadPool;
      this.securityManager = securityManager;
   }

   public synchronized void start()
   {
      trace.info("Starting background queue");
      threadList.clear();
      for (int i = 0; i < threadPool; i++)
      {
         Thread thread = new Thread(this, name + "-" + i);
         thread.setDaemon(true);
         thread.start();
         threadList.add(thread);
      }
   }

   public synchronized void stop()
   {
      trace.info("Stopping background queue");
      for (Iterator i = threadList.iterator(); i.hasNext();)
      {
         Thread thread = (Thread)i.next();
         thread.interrupt();
      }
   }

   public synchronized void add(Runnable obj)
   {
      // The pool starts lazily on the first add; stop does not clear threadList, so an add after
      // stop does not start new workers.
      if (threadList.isEmpty()) // start if not already running
         start();

      // The user is read here, on the submitting thread, because the worker thread later has to
      // run the task as that user.
      User user = User.getCurrentUser();
      queue.addLast(new UserRunnablePair(obj, user));
      notifyAll();
   }

   public synchronized UserRunnablePair removeFirst() throws InterruptedException
   {
      while (queue.isEmpty())
      {
         // A loop rather than an if, because notifyAll wakes every worker and another one may take
         // the item first.
         wait();
      }

      return (UserRunnablePair)queue.removeFirst();
   }

   public void run()
   {
      while (true)
      {
         try
         {
            UserRunnablePair pair = removeFirst();
            trace.debug("Received a runnable for background execution.");
            securityManager.matchThreadToToken(pair.user);

            pair.runnable.run();

            trace.debug("Done with execution.");

         }
         catch (InterruptedException e)
         {
            trace.info("Thread interrupted.  Shutting down.");
            break;
         }
         catch (Throwable t)
         {
            trace.error("Received an error while trying to runnable.", t);
         }
         finally
         {
            try
            {
               // This runs on every pass, including the break, so a token is never left bound for
               // the next task.
               securityManager.unmatchThreadToToken();
            }
            catch (NoTokenForThreadException e)
            {
               // ignore
               trace.warn("Ignored: No token for background thread.", e);
            }
         }
      }
   }
}
