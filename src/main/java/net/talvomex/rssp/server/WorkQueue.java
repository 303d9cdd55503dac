package net.talvomex.rssp.server;

import java.util.LinkedList;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;

/**
 * Work queue thread that receives runnables and executes them in a queue fashion, order of addition = order of execution.
 */
public class WorkQueue implements Runnable {

    private static final Logger log = Logger.getLogger(WorkQueue.class.getName());

    // The thread safe wait to thread synchronization means.
    // Using wait(), notifyAll(), and the synchronized keyword.
    UserSecurityManager userSecurityManager;
    /**
     * Holds Pair(Runnable, User). Its own monitor guards both the list and the wait/notify
     * handshake.
     */
    LinkedList taskQueue;

    /**
     * Creates a working queue with the number of initial threads.
     *
     * @param userSecurity User security handler to hold user ids
     * @param nThreads     Number of initial threads in the queue
     */
    public WorkQueue(UserSecurityManager userSecurity, int nThreads) {
        userSecurityManager = userSecurity;
        taskQueue = new LinkedList();
        // Start n number of threads.
        for (int i = 0; i < nThreads; i++) {
            // Workers start from the constructor and are daemons, so they never keep the JVM
            // alive. With more than one thread, tasks start in queue order but may run
            // concurrently.
            Thread t = new Thread(this, "WorkQueue-Worker-" + i);
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * Adds a <code>Runnable</code> object to the tail of the queue.
     * This method always succeeds.  Also, keeps track of the currently logged in user so we can <code>run</code> the
     * task on the other thread.
     *
     * @param r The <code>Runnable</code>
     */
    public void addTask(Runnable r) {
        // The user stays null when the adding thread has no token; the task then runs without any
        // identity matched.
        User user = null;
        try {
            user = UserSecurityManager.getUser();
        } catch (NoTokenForThreadException e) {
            Logger.getLogger(getClass()).warn(e);
        }
        synchronized (taskQueue) {
            taskQueue.add(new Pair(r, user));
            // notifyAll wakes every waiting worker. Any that find the queue emptied again go back
            // to waiting in take().
            taskQueue.notifyAll();
        }
    }

    /**
     * Removes a task from the head of the queue.
     * If the queue is empty, it will block and wait until something is added to the queue.
     * Method should be private so that no outsiders can take Runnables from the queue.
     *
     * @return Pair The <code>Runnable</code> and the user who added it
     */
    private Pair take() throws InterruptedException {
        // We have to sync on queue.

        synchronized (taskQueue) {
            // Wait inside a while loop not an if statement.
            while (taskQueue.isEmpty()) {
                // If nothing on the queue, wait for addTask().
                taskQueue.wait();
            }
            // Found something.
            // Return it to run().
            // Note other threads waiting on this queue are blocked until we release the lock.
            return (Pair) taskQueue.removeFirst();
        }
    }


    /**
     * Method that continuously takes <code>Runnable</code> objects from the head of the queue and runs them one at a time
     * in a block of code free of synchronization.
     */
    public void run() {
        // Loop until the thread is interrupted.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Get Runnable from the queue.
                // Block and wait if nothing in the queue to run.
                final Pair taskUser = take();
                Runnable task = (Runnable) taskUser.getFirst();
                // Get user in charge
                User user = (User) taskUser.getSecond();
                // The worker adopts the submitter's identity for the length of this task.
                if (user != null)
                    userSecurityManager.matchThreadToToken(user);
                // Run the task outside of any sync block so the producer
                // thread only need wait for Runnable to be added to the queue.
                // Multiple work threads are blocked waiting to take Runnables from queue.
                task.run();
            } catch (InterruptedException ie) {
                log.info(Thread.currentThread().getName() + " thread was interrupted.");
                // An interrupt ends this worker for good; the finally block still runs before the
                // loop exits.
                break;
            } catch (Throwable t) {
                // Any problem in executing the work unit is logged and contained.
                log.error(t.getMessage(), t);
            } finally {
                try {
                    // Always clears the identity so the next task on this thread cannot inherit
                    // it. The exception from a thread with no token is ignored.
                    userSecurityManager.unmatchThreadToToken();
                } catch (NoTokenForThreadException ignored) {
                }
            }
        }
    }
}
