package net.talvomex.rssp.cas.client;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

/**
 * Base for a background worker that calls callbackOnInterval roughly once per m_threadInterval
 * until stopThread sets m_isToStopThread; subclasses supply only the callback.
 */
abstract public class CASThread implements java.lang.Runnable {

	/** The thread's name */
	protected String m_threadName;

	/** Reference to the thread */
	protected Thread m_casThread;

	/** Whether to stop the thread */
	protected boolean m_isToStopThread;

	/** Interval in milliseconds between runs of the callback */
	protected long m_threadInterval;

	/** Next thread wakeup time */
	private long m_nextTickTime;

	/** Half a minute */
	public static final long HALF_A_MINUTE_IN_MILLIS = 30 * 1000;

	protected transient Logger trace;

	/**
	 * Constructor.
	 * 
	 * @param threadName
	 *            the thread's name
	 * @param threadInterval
	 *            the interval in milliseconds between runs of the callback
	 */
	protected CASThread(String threadName, long threadInterval) {
		m_threadName = threadName;
		m_casThread = null;
		m_isToStopThread = false;
		m_threadInterval = threadInterval;

		// Initialize Logger
		trace = Logger.getLogger("net.talvomex.rssp.cas");
	}

	/**
	 * Creates and starts the thread.
	 */
	public void startThread() throws ServletException {
		// A stop requested and not yet cleared makes this call do nothing, so startThread does not
		// restart a thread that is being stopped.
		if (m_isToStopThread == false) {
			//
			// ensure that any previous thread is stopped.
			//
			if (m_casThread != null && m_casThread.isAlive()) {
				try {
					// Asking the old thread to stop before joining lets its run loop exit on its
					// own; the join is bounded so startup cannot hang on a stuck callback.
					m_isToStopThread = true;
					//
					// wait for the thread to terminate or for the thread
					// interval plus 10 seconds, whichever comes first.
					//
					m_casThread.join(m_threadInterval + 10000);
				}
				catch (Exception e) {
					Object[] args = { m_threadName };
					LocalizedMessage msg = new LocalizedMessage(
							"CAS.StartThreadException", args);
					trace.error(msg, e);
				}
				//
				// Cancel it if it still exists
				//
				if (m_casThread.isAlive()) {
					// Runs only if the bounded join timed out and the old thread is still alive.
					m_casThread.interrupt(); // Thread.destroy() left the JDK
				}
			}

			// Cleared only after the old thread is gone, otherwise the old loop would keep running
			// alongside the new one.
			m_isToStopThread = false;
			m_casThread = new Thread(this, m_threadName);

			// After calling the start method, the new thread will execute the
			// run method defined by this class.
			m_casThread.start();

			if ( m_casThread.isAlive() ) {
				Object[] args = { m_threadName };
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Debug.ThreadIsStarted", args);
				trace.debug(msg);
			}
		}
	}

	/**
	 * Stops the thread.
	 */
	public void stopThread() {
		m_isToStopThread = true;
		// For those kinds of threads that only take action after some event,
		// they may be waiting and have to be notified to wake up and
		// discover isToStopThread is true.

		//
		// if the thread was not started then it will not be alive even though
		// the variable points to a valid thread object.
		//
		if ( m_casThread != null ) {
			// Joining the current thread would wait on itself until the timeout, so a stop issued
			// from inside the callback just sets the flag and returns.
			if ( ( m_casThread.isAlive() ) && ( m_casThread != Thread.currentThread() ) ) {
				try {
					Object[] args = { m_threadName };
					LocalizedMessage msg = new LocalizedMessage(
							"CAS.Debug.WaitingThreadToStop", args);
					trace.debug(msg);
					m_casThread.join(m_threadInterval + 10000);
				}
				catch (InterruptedException e) {
					trace.error(e);
				}
			}
		}
	}

	/**
	 * Invoked by Java to start the thread & execute this method. Calls the
	 * callback once per interval until the thread is asked to stop.
	 */
	public void run() {
		while (m_isToStopThread == false && !Thread.currentThread().isInterrupted()) {
			long timeToSleep;
			long currentTime = System.currentTimeMillis();

			// Calculate next thread wakeup time
			m_nextTickTime += m_threadInterval;
			timeToSleep = m_nextTickTime - currentTime;

			//
			// the thread tick has expired, do not sleep but reset the m_nextTickTime
			//
			if (timeToSleep < 0) {
				// A callback that overran its interval gets no sleep, and the schedule restarts
				// from now instead of trying to catch up on missed ticks.
				timeToSleep = 0;
				m_nextTickTime = currentTime;
			}
			try {
				// The sleep time is computed before the callback, so time spent in the callback is
				// not subtracted from the sleep.
				callbackOnInterval();
				Thread.sleep(timeToSleep);
			}
			catch (Exception e) {
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
				Object[] args = { m_threadName };
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.ThreadRunningException", args);
				trace.error(msg, e);

				// Sleep, in case the exception is occurring repeatedly.
				try {
					// Backs off for thirty seconds so a callback that fails every time does not
					// flood the log at the tick rate.
					Thread.sleep(HALF_A_MINUTE_IN_MILLIS);
				}
				catch (InterruptedException ie) {
					trace.error(ie);
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
	}

	/**
	 * Callback to process the thread's requirement.
	 */
	abstract protected void callbackOnInterval();

}
