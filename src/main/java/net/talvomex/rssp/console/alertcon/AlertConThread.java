package net.talvomex.rssp.console.alertcon;

import org.apache.log4j.Logger;

/**
 * Generic class for threads used in AlertCon monitoring.
 */

public abstract class AlertConThread implements Runnable {
  protected String m_threadName;
  protected Thread m_alertConThread;
  /**
   * Read by the worker and written by other threads without volatile, so a stop may be seen late.
   */
  protected boolean m_isToStopThread;
  protected long m_threadInterval;
  /**
   * Starts at 0, so the first tick is always late and runs at once, then the schedule is anchored
   * to that moment.
   */
  private long m_nextTickTime;
  protected transient Logger trace;

  /* Constructors */

  /**
   * Initializes a class instance.
   */
  protected AlertConThread(String threadName, long threadInterval) {
    m_threadName = threadName;
    m_alertConThread = null;
    m_isToStopThread = false;
    m_threadInterval = threadInterval;
    trace = Logger.getLogger(AlertConThread.class);
  }

  /* Methods */

  /**
   * Starts the thread. If it's already running, the running thread is stopped
   * first and a new one is started. The request is ignored once a stop has been
   * requested.
   */
  public void startThread() {
    if (!m_isToStopThread) {
      if (m_alertConThread != null && m_alertConThread.isAlive()) {
        try {
          // Ends the old loop; the old thread can take up to one interval to wake, hence interval
          // plus 10 seconds for the join.
          m_isToStopThread = true;
          m_alertConThread.join(m_threadInterval + 10000);
        } catch (Exception e) {
          trace.error(e);
        }

        if (m_alertConThread.isAlive()) {
          // It would never happen, but for safety...
          m_alertConThread.interrupt();
        }
      }

      // Cleared before starting the new thread so its loop runs.
      m_isToStopThread = false;
      m_alertConThread = new Thread(this, m_threadName);
      m_alertConThread.setPriority(Thread.MIN_PRIORITY);
      m_alertConThread.start();

      if (m_alertConThread.isAlive()) {
        String msg = m_threadName + " succesfully started.";
        trace.debug(msg);
      }
    }
  }

  /**
   * Stops the thread by setting a boolean value that ends the while loop. Unless
   * called from the thread itself, the calling thread then waits up to one
   * second for this thread to terminate.
   */
  public void stopThread() {
    m_isToStopThread = true;

    if (m_alertConThread != null && m_alertConThread.isAlive()) {
      // Skips the join when called from the worker itself, which would otherwise wait on its own
      // termination.
      if (m_alertConThread != Thread.currentThread()) {
        try {
          m_alertConThread.join(1000);
        } catch (InterruptedException e) {
          trace.error(e);
        }
      }
    }
  }

  @Override
  public void run() {
    while (!m_isToStopThread) {
      long currentTime = System.currentTimeMillis();
      // Fixed-rate scheduling: each tick is one interval after the previous one, not after the
      // callback finished.
      m_nextTickTime += m_threadInterval;
      long timeToSleep = m_nextTickTime - currentTime;

      // When behind schedule the next tick is reset to now, so missed ticks are dropped rather
      // than run back to back.
      if (timeToSleep < 0) {
        // It is running late...
        timeToSleep = 0;
        m_nextTickTime = currentTime;
      }

      try {
        this.callbackOnInterval();
      } catch (Exception e) {
        String msg = m_threadName + " failed in callbackOnInterval() method.";
        trace.error(msg, e);
      }
      try {
        // The sleep is computed before the callback, so callback time eats into it; the sleep
        // still happens when the callback throws.
        Thread.sleep(timeToSleep);
      } catch (InterruptedException e) {
        trace.error(e);
      }
    }
  }

  /**
   * Implemented by the subclasses to perform their own logic on each interval.
   */
  protected abstract void callbackOnInterval();

}
