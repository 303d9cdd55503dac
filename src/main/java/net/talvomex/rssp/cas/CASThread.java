/*
 * Base for the CAS worker threads: a subclass supplies callbackOnInterval, and run calls it
 * repeatedly on one named thread until the stop flag is set or the thread is interrupted.
 * startThread replaces any live thread before starting a new one, and stopThread sets the flag and
 * waits for the loop to end.
 */
package net.talvomex.rssp.cas;

import javax.servlet.ServletException;

import net.talvomex.rssp.i18n.LocalizedMessage;

import org.apache.log4j.Logger;

public abstract class CASThread implements Runnable {
	protected String m_threadName;

	protected Thread m_casThread;

	protected boolean m_isToStopThread;

	/**
	 * Pacing period in milliseconds; start and stop also wait this long plus ten seconds for the
	 * old thread.
	 */
	protected long m_threadInterval;

	// Next destination time system clock, accounts for
	// drifts and irregular loop startup time
	private long m_nextTickTime;

	public static final long HALF_A_MINUTE_IN_MILLIS = 30 * 1000;

	protected transient Logger trace;

	protected CASThread(String threadName, long threadInterval) {
		m_threadName = threadName;
		m_casThread = null;
		m_isToStopThread = false;
		m_threadInterval = threadInterval;
		trace = Logger.getLogger("net.talvomex.rssp.cas");
	}

	/**
	 * Does nothing while the stop flag is set. A live previous thread is asked to stop,
	 * interrupted if it has not ended within the wait, and then a new thread is started.
	 */
	public void startThread() throws ServletException {
		if (!m_isToStopThread) {
			if (m_casThread != null && m_casThread.isAlive()) {
				// if already started then we stop the old thread first.
				try {
					m_isToStopThread = true;
					m_casThread.join(m_threadInterval + 10000);
				} catch (Exception e) {
					Object[] args = { m_threadName };
					LocalizedMessage msg = new LocalizedMessage(
							"CAS.StartThreadException", args);
					trace.error(msg, e);
				}

				// sanity check
				if (m_casThread.isAlive())
					m_casThread.interrupt(); // Thread.destroy() left the JDK
			}
			m_isToStopThread = false;
			m_casThread = new Thread(this, m_threadName);
			m_casThread.start();

			if (m_casThread.isAlive()) {
				Object[] args = { m_threadName };
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Debug.ThreadIsStarted", args);
				trace.debug(msg);
			}

		}
	}

	/**
	 * The join is skipped when the worker calls this on itself, since a thread cannot wait for its
	 * own end.
	 */
	public void stopThread() {
		m_isToStopThread = true;
		if (m_casThread != null && m_casThread.isAlive()
				&& m_casThread != Thread.currentThread()) {

			try {
				Object[] args = { m_threadName };
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.Debug.WaitingThreadToStop", args);
				trace.debug(msg);
				m_casThread.join(m_threadInterval + 10000);
			} catch (InterruptedException e) {
				trace.error(e);
			}
		}
	}

	public void run() {
		while (!m_isToStopThread && !Thread.currentThread().isInterrupted()) {
			long currentTime = System.currentTimeMillis();
			// m_nextTickTime starts at zero, so the first pass resets to now and runs the callback
			// at once. After that, with a 1000 ms interval and a 300 ms callback, each pass sleeps
			// 700 ms and passes start 1000 ms apart.
			m_nextTickTime += m_threadInterval;
			long timeToSleep = m_nextTickTime - currentTime;
			if (timeToSleep < 0) {
				timeToSleep = 0;
				m_nextTickTime = currentTime;
				// missed ticks are not caught up; the callback
				// just runs again without sleeping.
			}

			try {
				callbackOnInterval();
				Thread.sleep(timeToSleep);
			} catch (Exception e) {
				// An interrupt during the callback or the sleep restores the flag and ends the
				// loop; any other failure is logged and followed by a 30 second pause.
				if (e instanceof InterruptedException) {
					Thread.currentThread().interrupt();
					break;
				}
				Object[] args = { m_threadName };
				LocalizedMessage msg = new LocalizedMessage(
						"CAS.ThreadRunningException", args);
				trace.error(msg, e);
				try {
					// avoid tight loop, sleep for a long while.
					Thread.sleep(HALF_A_MINUTE_IN_MILLIS);
				} catch (InterruptedException ie) {
					trace.error(ie);
					Thread.currentThread().interrupt();
					break;
				}

			}
		}
	}

	protected abstract void callbackOnInterval();
}
