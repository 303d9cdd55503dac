/*
 * Runs one background loop that, every five seconds, checks that a database connection can be
 * obtained and then dispatches due actions and looks for stuck jobs, unless a pause or stop has
 * been requested. Static flags are shared between the control methods and the loop. The control
 * methods only set these flags, so a pause or stop takes effect at the loop's next check, up to
 * about five seconds later. startDispatcher creates the instance if none exists, rolls forward
 * overdue schedules, then starts the thread. processOldJobs is a separate public pass that
 * rewrites job rows left in transient states.
 */
package net.talvomex.rssp.ccengine.dispatcher;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;

import net.talvomex.rssp.ccengine.applicationdata.ActionDetails;
import net.talvomex.rssp.ccengine.applicationdata.ActionJob;
import net.talvomex.rssp.ccengine.applicationdata.CCEngine;
import net.talvomex.rssp.ccengine.applicationdata.ThreadPool;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.DBSManager;
import net.talvomex.util.StringUtil;

/**
 * Background thread that periodically checks the database connection and
 * dispatches scheduled actions.
 */
public class ActionJobDispatcher implements Runnable {

	/**
	 * Created only when null and set back to null by run on stop, so the next start builds a new
	 * thread.
	 */
	private static Thread			thread					= null;
	private static ActionJobDispatcher	dispatcher				= null;
	/**
	 * Set true when run begins and false just before it returns on a stop request.
	 */
	private static boolean		m_bStarted				= false;
	private static boolean		m_bStopRequested		= false;
	private static boolean		m_bPauseRequested		= false;

	private void setStarted(boolean trueOrFalse) {
		m_bStarted = trueOrFalse;
	}
	
	/**
	 * Is the dispatcher started?
	 */
	public static boolean isDispatcherStarted() {
		return m_bStarted;
	}

	/**
	 * Stop it
	 */
    public static void stopDispatcher()  {
        // Only the loop clears this flag, on its way out, so a later start is not stopped at once.
        if ((dispatcher != null) && (!m_bStopRequested)) {
            m_bStopRequested = true;
        }
    }
    
    public static void pauseDispatcher() {
        // While paused, each pass still sleeps and probes the connection but skips dispatching;
        // resumeDispatcher clears the flag whether or not a dispatcher exists.
        if ((dispatcher != null) && (!m_bPauseRequested)) {
            m_bPauseRequested = true;
        }
    }
    
    public static void resumeDispatcher() {
        m_bPauseRequested = false;
    }
    
	/**
	 * Start it
	 */
    public static synchronized void startDispatcher() {
        if(dispatcher == null) {
            dispatcher = new ActionJobDispatcher();
        }
		// Overdue schedules are updated before the thread starts, so the loop's first dispatch
		// sees rolled-forward run dates.
		processOldSchedules();
        startThread();
    }

	private static void startThread() {
		if (thread == null) {
			thread = ThreadPool.getInstance().getNewThread(dispatcher,
					"ActionJobDispatcher");
		}
		CCEngine.debug("Starting ActionJobDispatcher thread");
		thread.start();
	}
	


	/**
	 * Marks jobs left over from a previous run as unknown or failed.
	 */
	public static void processOldJobs() {
		try {
			Iterator it = ActionJobDAO
					.getAllActionJobDAOWithState(ActionJobConstants.STATUS_PROCESSING).iterator();
			while (it.hasNext()) {
				ActionJobDAO job = (ActionJobDAO) it.next();
				ActionDetails ad = new ActionDetails(job.getActionDetailsID());
				// && binds tighter than ||, so this reads as (deployment manager role and details
				// action type 13) or (SP core role and job action type 8); the first test uses the
				// details' type, the second the job's.
				if (	ad.getRoleID() == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER
						&& ad.getActionType() == 13	
						|| (ad.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE 
								&& job.getActionType() == 8)) {
					// Jobs of these role/action combinations are left unchanged.
					continue;
				}
				// A processing job becomes unknown; its result is the localized message, plus the
				// last-known-status label and old result when that result is non-empty.
				job.setJobState(ActionJobConstants.STATUS_UNKNOWN);
				String strStatus = CCEngine
						.getResourceBundle()
						.getString("ScanJobDispather.SetProcessingJobToUnknown");
				if (!StringUtil.isNullOrEmpty(job.getResult())) {
					strStatus += CCEngine.getResourceBundle().getString(
							"ActionJobDispatcher.LastKnownStatus")
							+ job.getResult();
				}
				job.setResult(strStatus);
				job.update();
			}
			it = ActionJobDAO
					.getAllActionJobDAOWithState(ActionJobConstants.STATUS_INITIALIZING).iterator();
			while (it.hasNext()) {
				ActionJobDAO job = (ActionJobDAO) it.next();
				ActionDetails ad = new ActionDetails(job.getActionDetailsID());
				if (	ad.getRoleID() == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER
						&& ad.getActionType() == 13	
						|| (ad.getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE 
								&& job.getActionType() == 8)) {
					// Jobs of these role/action combinations are left unchanged.
					continue;
				}
				// Initializing jobs follow the same skip rule and message layout but are marked
				// failed.
				job.setJobState(ActionJobConstants.STATUS_FAILED);
				String strStatus = CCEngine
						.getResourceBundle()
						.getString("ScanJobDispather.SetProcessingJobToFailed");
				if (!StringUtil.isNullOrEmpty(job.getResult())) {
					strStatus += CCEngine.getResourceBundle().getString(
							"ActionJobDispatcher.LastKnownStatus")
							+ job.getResult();
				}
				job.setResult(strStatus);
				job.update();
			}
			it = ActionJobDAO
					.getAllActionJobDAOWithState(ActionJobConstants.STATUS_QUEUED).iterator();
			// Queued jobs have no role skip, and their old result is replaced rather than
			// appended.
			while (it.hasNext()) {
				ActionJobDAO job = (ActionJobDAO) it.next();
				job.setJobState(ActionJobConstants.STATUS_FAILED);
				job
						.setResult(CCEngine
								.getResourceBundle()
								.getString(
								"ActionJobDispatcher.SensorControllerRestartedWhileJobIsQueued"));
				job.update();
			}
			it = ActionJobDAO
				.getAllActionJobDAOWithState(ActionJobConstants.STATUS_PAUSING).iterator();
			while (it.hasNext()) {
				ActionJobDAO job = (ActionJobDAO) it.next();
				// Pausing jobs are treated like processing ones but without the role skip.
				job.setJobState(ActionJobConstants.STATUS_UNKNOWN);
				String strStatus = CCEngine
						.getResourceBundle()
						.getString("ScanJobDispather.SetProcessingJobToUnknown");
				if (!StringUtil.isNullOrEmpty(job.getResult())) {
					strStatus += CCEngine.getResourceBundle().getString(
							"ActionJobDispatcher.LastKnownStatus")
							+ job.getResult();
				}
				job.setResult(strStatus);
				job.update();
			}
			} catch (DBSException e) {
				// A DBSException ends all remaining passes; jobs already updated keep their new
				// state.
				CCEngine
						.error(
								CCEngine
										.getResourceBundle()
										.getString(
												"ScanJobDispatcher.DBSExceptionWhileProcessingOldJobs"),
								e);
			}

	}

	/**
	 * Schedules whose next run date passed while the CCEngine was not running
	 * get their next run date updated.
	 */
	private static void processOldSchedules() {
		try {
			Enumeration rv = ActionDetails.getAllActionDetails().elements();
			while (rv.hasMoreElements()) {
				ActionDetails ad = (ActionDetails) rv.nextElement();
				// Both times are compared in epoch milliseconds, and now is read again for each
				// schedule.
				long next = ad.getNextRunDate().getTime().getTime();
				long now = System.currentTimeMillis();
				if (next < now) {
					ad.updateNextRunDate(true);
				}
			}
		} catch (DBSException dbse) {
			// Don't report or log.
		}
	}

	public void run() {
		setStarted(true);
		boolean bConnectionFailureLogged = false;
		while (true) {
		    if (m_bStopRequested) {
		        setStarted(false);
		        try {
		            // The stop flag is checked before the sleep, so a stop request made during the
		            // sleep is acted on at the start of the next pass.
		            thread.join(1);
		            thread = null;
		        } catch (InterruptedException ie) {
		            // Ignore
		        }
		        m_bStopRequested = false;
		        return;
		    }
			try {
			    // An interrupt only shortens the wait; the loop carries on.
			    Thread.sleep(5000L);
			} catch (InterruptedException ie) {
			    // Ignore
			}
			Connection testConnection = null;
			try {
                testConnection = DBSManager.getConnection();
                // Reset on every successful call, so during an outage only the first failure is
                // logged, and the next outage is logged again.
                bConnectionFailureLogged = false;
                if (testConnection == null) {
                    continue;
                }
			} catch (Throwable t) {
			    if (!bConnectionFailureLogged) {
	                CCEngine.fatal("Exception getting a database connection", t);
	                bConnectionFailureLogged = true;
			    }
			    continue;
			}
			finally {
                // The connection only serves as a probe; this finally closes it on every path,
                // including the continue statements above.
                if (testConnection != null) {
                    try {
                        testConnection.close();
                        testConnection = null;
                    }
                    catch (Throwable t) {
                        // Ignore;
                    }
                }
			}
			try {
			    if (m_bPauseRequested) {
			        continue;
			    }
			    else if (m_bStopRequested) {
			        continue;
			    }
				ActionDetails.dispatchActions();
				ActionJob.checkIfJobStuck();
			} catch (DBSException dbse) {
				CCEngine.error(dbse.getMessage(), dbse);
				continue;
			} catch (Throwable t) {
				CCEngine.error("Exception in ActionJobDispatcher.run()" + t.getClass().getName(), t);
				continue;
			}
		}
		
	}
}
