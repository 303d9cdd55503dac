/*
 * Creates, launches and tracks persisted action jobs that run commands on sensor components.
 * createActionJob turns an ActionDetails record into one job for a single component, or one job
 * per group member plus a monitoring job that reports the fan-out. launchJobThread2 finds the
 * component, checks its role and managed state, then reserves the component or parks the job in
 * the component's queue. It then enters the shared queue, waits for a pooled connection and starts
 * a worker thread whose run loop steps through the job states. When run ends, or checkIfJobStuck
 * fails a job, the reservation, queue entry and connection are released and the component's next
 * queued job is launched; in debug mode a window of recent jobs is mirrored to the diagnosis
 * table.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.CommandConstants;
import net.talvomex.rssp.constants.ComponentConstants;
import net.talvomex.rssp.constants.OptionFlag;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.BinaryDataDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.IssComponentDAO;
import net.talvomex.rssp.issdk.ScanStatus;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.utils.DateTime;
import net.talvomex.util.BundleMessage;
import net.talvomex.util.StringUtil;

/**
 * Persisted fields are held in the wrapped ActionJobDAO, and the getters and setters delegate to
 * it. A setter alone changes nothing in the database until update() or add() is called. Role,
 * arguments, action details, component and the cancel and pause flags live only in memory.
 */
public class ActionJob implements Runnable
{

    /**
     * Jobs that have reserved their component in launchJobThread2 and not yet finished.
     * sensorNameRunningXpuOnHost, adGroupJobExists, cancelJob and checkIfJobStuck scan it.
     */
    private static Vector mActionJobQueue = new Vector();
    /**
     * Guards additions to and removals from the queue. getActionJobQueue returns the shared Vector
     * itself, not a copy, so callers that need a stable view clone it, as
     * sensorNameRunningXpuOnHost and checkIfJobStuck do.
     */
    private static Object mJobQueueLock = new Object();

    public static Vector getActionJobQueue()
    {
        synchronized(mJobQueueLock)
        {
            return mActionJobQueue;
        }
    }

    public static void addActionJobIntoQueue(ActionJob job)
    {
        synchronized(mJobQueueLock)
        {
            // Called from launchJobThread2 once setBusy1 has succeeded. The entry stays until
            // run's finally block, a timeout path in launchJobThread2 or handleStuck removes it.
            mActionJobQueue.addElement(job);
        }
    }

    public static void removeFromActionJobQueue(ActionJob job)
    {
        synchronized(mJobQueueLock)
        {
            // Vector.removeElement drops only the first matching element and does nothing if the
            // job is absent, so a second removal for the same job has no effect.
            mActionJobQueue.removeElement(job);
        }
        job = null;
    }

    /**
     * Backing record for every persisted field. Each constructor assigns it, and every delegating
     * accessor assumes it is non-null.
     */
    private ActionJobDAO actionJobDAO = null;
    /**
     * Pooled worker thread that runs this job's state loop. It is created in launchJobThread2
     * under the name Job_<id>, and run's finally block or handleStuck removes that name from the
     * pool.
     */
    private Thread thread = null;
    /**
     * Sentinel for the run loop: a handler result below 15 makes run dispatch again on that
     * status, while 15 or more ends the loop.
     */
    public final int iStatusMax = 15;

    public String getJobStateString()
    {
        return ActionJobConstants.getJobStatusString(getJobState());
    }

    /**
     * ActionDetails the job was built from, held only in memory. Jobs built by the ID and DAO
     * constructors or by getAllActionJob have none until setActionDetails is called.
     */
    private ActionDetails mActionDetails = null;

    /**
     *Gets the actionJobID attribute of the ActionJob object
     *
     *@return     The actionJobID value
     */
    public int getActionJobID()
    {
        return actionJobDAO.getActionJobID();
    }

    /**
     *Sets the jobStartTime attribute of the ActionJob object
     *
     *@param strTime  The new jobStartTime value
     */
    public void setJobStartTime(String strTime)
    {
        actionJobDAO.setJobStartTime(strTime);
    }

    /**
     *Gets the jobStartTime attribute of the ActionJob object
     *
     *@return     The jobStartTime value
     */
    public String getJobStartTime()
    {
        return actionJobDAO.getJobStartTime();
    }

    /**
     *Sets the componentGroupID attribute of the ActionJob object
     *
     *@param id  The new componentGroupID value
     */
    public void setComponentGroupID(int id)
    {
        actionJobDAO.setComponentGroupID(id);
    }

    /**
     *True if componentGroupID is a number larger than 0, False otherwise.
     *
     *@return     True if componentGroupID is a number larger than 0, False otherwise
     */
    public boolean isGroupCommand()
    {
        // Jobs built by setValuesFromActionDetails copy the group ID from their details.
        // Per-member jobs from a group fan-out therefore also count as group commands here, not
        // only the monitoring job.
        return getComponentGroupID() > 0;
    }

    /**
     *Gets the componentGroupID attribute of the ActionJob object
     *
     *@return     The componentGroupID value
     */
    public int getComponentGroupID()
    {
        return actionJobDAO.getComponentGroupID();
    }

    /**
     *Sets the jobState attribute of the ActionJob object
     *
     *@param iState  The new jobState value
     */
    public void setJobState(int iState)
    {
        // The old state is read first so the status-changed message is published only on a real
        // change; setting the same state twice sends one message. The new state reaches the
        // database only on a later update().
        int iOldState = actionJobDAO.getJobState();
        actionJobDAO.setJobState(iState);
        if(iState != iOldState)
        {
            SensorControllerJMSAdapter.getInstance().publishActionJobStatusChangedMessage(this, iState);
        }
    }

    /**
     *Gets the jobState attribute of the ActionJob object
     *
     *@return     The jobState value
     */
    public int getJobState()
    {
        return actionJobDAO.getJobState();
    }

    /**
     *Sets the policyID attribute of the ActionJob object
     *
     *@param policyID  The new policyID value
     */
    public void setPolicyID(int policyID)
    {
        actionJobDAO.setPolicyID(policyID);
    }

    /**
     *Gets the policyID attribute of the ActionJob object
     *
     *@return     The policyID value
     */
    public int getPolicyID()
    {
        return actionJobDAO.getPolicyID();
    }

    /**
     *Gets the componentID attribute of the ActionJob object
     *
     *@return     The componentID value
     */
    public int getComponentID()
    {
        return actionJobDAO.getComponentID();
    }

    /**
     *Sets the componentID attribute of the ActionJob object
     *
     *@param componentID  The new componentID value
     */
    public void setComponentID(int componentID)
    {
        actionJobDAO.setComponentID(componentID);
    }

    /**
     *Sets the sensorType attribute of the ActionJob object
     *
     *@param sensorType  The new sensorType value
     */
    public void setSensorType(int sensorType)
    {
        actionJobDAO.setSensorType(sensorType);
    }

    /**
     *Gets the sensorType attribute of the ActionJob object
     *
     *@return     The sensorType value
     */
    public int getSensorType()
    {
        return actionJobDAO.getSensorType();
    }

    /**
     *Sets the actionType attribute of the ActionJob object
     *
     *@param actionType  The new actionType value
     */
    public void setActionType(int actionType)
    {
        actionJobDAO.setActionType(actionType);
    }

    /**
     *Sets the actionDetails attribute of the ActionJob object
     *
     *@param ad  The new actionDetails value
     */
    public void setActionDetails(ActionDetails ad)
    {
        mActionDetails = ad;
    }

    /**
     *Gets the actionDetails attribute of the ActionJob object
     *
     *@return     The actionDetails value
     */
    public ActionDetails getActionDetails()
    {
        return mActionDetails;
    }

    /**
     *Gets the actionType attribute of the ActionJob object
     *
     *@return     The actionType value
     */
    public int getActionType()
    {
        return actionJobDAO.getActionType();
    }

    /**
     *Sets the actionDetailsID attribute of the ActionJob object
     *
     *@param actionDetailsID  The new actionDetailsID value
     */
    public void setActionDetailsID(int actionDetailsID)
    {
        actionJobDAO.setActionDetailsID(actionDetailsID);
    }

    /**
     *Gets the actionDetailsID attribute of the ActionJob object
     *
     *@return     The actionDetailsID value
     */
    public int getActionDetailsID()
    {
        return actionJobDAO.getActionDetailsID();
    }

    /**
     *Gets the result attribute of the ActionJob object
     *
     *@return     The result value
     */
    public String getResult()
    {
        return actionJobDAO.getResult();
    }

    /**
     *Sets the result attribute of the ActionJob object
     *
     *@param result  The new result value
     */
    public void setResult(String result)
    {
        actionJobDAO.setResult(result);

        // In debug mode each result change redraws the diagnosis table, so the row shows the
        // latest message.
        if(CCEngine.DEBUG())
        {
            updateActionJobTable();
        }
    }

    /**
     * Debug-only window of the most recent jobs for the diagnosis table. It is separate from
     * mActionJobQueue and is bounded by DiagnosisGUI.getNumberOfActionJobsShown().
     */
    private static Vector vecScanJobs = new Vector();

    /**
     *  Clears action job table in debug mode
     */
    public static void clearActionJobTable()
    {
        // Outside debug mode this returns at once, as do the other table helpers below.
        if(!CCEngine.DEBUG())
        {
            return;
        }
        synchronized(vecScanJobs)
        {
            vecScanJobs.removeAllElements();
        }

        // Called after the lock is released; updateActionJobTable takes the same lock itself.
        updateActionJobTable();
    }

    /**
     *Adds actionJob to a Vector<br>
     *Used in debug mode only, the number of actionJob displayed 
     *is determined by the number of actionJobsshown in diagnosis GUI.
     */
    private static void addActionJob(ActionJob job)
    {
        if(!CCEngine.DEBUG())
        {
            return;
        }

        synchronized(vecScanJobs)
        {
            // Sliding window: when full, the oldest entry at index 0 is dropped before appending.
            // For example, with 10 shown and 10 held, adding an eleventh job evicts the first.
            if(vecScanJobs.size() >= DiagnosisGUI.getNumberOfActionJobsShown())
            {
                vecScanJobs.removeElementAt(0);
            }

            vecScanJobs.addElement(job);
        }

        updateActionJobTable();
    }

    /**
     *  Updates current action job state
     *
     *@param state
     */
    public static void updateActionJobState(int ID, int state)
    {
        if(!CCEngine.DEBUG())
        {
            return;
        }
        synchronized(vecScanJobs)
        {
            int size = vecScanJobs.size();
            ActionJob job = null;
            for(int i = 0; i < size; i++)
            {
                job = (ActionJob)vecScanJobs.elementAt(i);
                // Matches by job ID, so only the first entry with that ID is updated. An ID not in
                // the window is ignored, but the table is still redrawn.
                if(job.getActionJobID() == ID)
                {
                    job.setJobState(state);
                    break;
                }
            }
        }

        updateActionJobTable();
    }

    /**
     *  Updates Action Job information table in debug mode
     */
    private static void updateActionJobTable()
    {
        if(!CCEngine.DEBUG())
        {
            return;
        }

        // Every row built below has the same eight columns as this header, in the same order,
        // because DiagnosisGUI.updateScanJob receives both as parallel vectors.
        Vector vecHeader = new Vector();
        Vector vecJobs = new Vector();
        synchronized(vecScanJobs)
        {
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.ActionJobID"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.ScheduleID"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.SensorID"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.SensorType"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.ActionType"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.StartTime"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.JobState"));
            vecHeader.addElement(CCEngine.getResourceBundle().getString("ActionJob.StateDescription"));

            int size = vecScanJobs.size();
            // Walks the window from the end, so the newest job appears first in the table.
            for(int i = size - 1; i >= 0; i--)
            {
                Vector oneRow = new Vector();
                ActionJob job = (ActionJob)vecScanJobs.elementAt(i);

                oneRow.addElement(Integer.toString(job.getActionJobID()));

                // The ScheduleID column holds the ActionDetails ID.
                oneRow.addElement(Integer.toString(job.getActionDetailsID()));

                int componentID = job.getComponentID();
                // A component ID of zero or less, as on a group monitoring job, shows the NotSet
                // text instead of a number.
                if(componentID <= 0)
                {
                    oneRow.addElement(CCEngine.getResourceBundle().getString("ActionJob.NotSet"));
                }
                else
                {
                    oneRow.addElement(Integer.toString(job.getComponentID()));
                }

                // The SensorType column shows the sensor name that ServerSideRoleManager resolves
                // from the job's in-memory role ID.
                oneRow.addElement(ServerSideRoleManager.getInstance().getSensor(job.getRoleID()).getName());
                oneRow.addElement(CommandConstants.getName(job.getActionType()));
                oneRow.addElement(job.getJobStartTime());
                oneRow.addElement(job.getJobStateString());
                oneRow.addElement(job.getResult());

                vecJobs.addElement(oneRow);
            }
        }
        // The GUI is updated after the lock is released, so a slow redraw does not hold up
        // addActionJob or updateActionJobState callers.
        DiagnosisGUI.updateScanJob(vecHeader, vecJobs);
    }

    /**
     *  Checks ActionJob type, creates a job and add it to job queue.
     *
     *@param ad
     *@throws  DBSException
     */
    public static void createActionJob(ActionDetails ad) throws DBSException
    {
        // The steps are: resolve the target component, reuse or create the pending job record,
        // then either launch one job on the component or fan out one job per group member under a
        // monitoring job.
        int componentID = ad.getComponentID();

        // For these action types the job runs on the SP core component, whatever component the
        // details named.
        if((ad.getActionType() == 15)
           || (ad.getActionType() == 22)
           || (ad.getActionType() == 24)
           || (ad.getActionType() == 21)
           || (ad.getActionType() == 14)
        )
        {
            // In effect componentID always ends up equal to the core ID, because a value that
            // already matches is left unchanged.
            if((componentID <= 0) || (componentID != CCEngine.getSPCoreComponentID()))
            {
                componentID = CCEngine.getSPCoreComponentID();
            }
        }
        // For this subset of types the core ID is also written back into the ActionDetails record,
        // so later reads of the details see the core component.
        if((ad.getActionType() == 15)
           || (ad.getActionType() == 22)
           || (ad.getActionType() == 24)
        )
        {
            ad.setComponentID(CCEngine.getSPCoreComponentID());
            ad.update();
        }

        int componentGroupID = ad.getComponentGroupID();

        // With neither a component nor a group there is nothing to run on. The error is logged and
        // the method returns before any job record is created.
        if((componentID <= 0) && (componentGroupID <= 0))
        {
            Object[] noComponent =
            {
                new Integer(ad.getActionDetailsID())
            };

            BundleMessage noComponentMsg = new BundleMessage( CCEngine.getBundleFileName(),  "ActionJob.NoComponentNorComponentGroupID", noComponent);
            CCEngine.error(noComponentMsg.renderMessage());

            return;
        }

        ActionJob pendingJob = null;
        // A pending record already stored for these details is reused. Otherwise a new PENDING
        // record stamped with the current GMT time is inserted, so pendingJob is non-null from
        // here on.
        ActionJobDAO dao = ad.getPendingActionJob();

        if(dao == null)
        {
            dao = new ActionJobDAO();
            dao.setJobState(ActionJobConstants.STATUS_PENDING);
            dao.setJobStartTime(DateTime.getGMTCurrentDateTime());
            dao.setActionDetailsID(ad.getActionDetailsID());
            dao.add();
        }
        pendingJob = new ActionJob(dao);

        if(componentID > 0)
        {
            // handle recurring schedule
            ActionJob job = null;
            // Recurrent details with a next run date: the existing pending record is reloaded by
            // ID and becomes the job to run now, and a fresh PENDING record dated at the next run
            // date is added for the following occurrence.
            if((ad.isRecurrent()) && (ad.getNextRunDate() != null))
            {
                if(pendingJob != null)
                {
                    // Loading by ID gives a separate ActionJob over a freshly read DAO. Its start
                    // time is set to now and saved before the fields are overwritten below.
                    job = new ActionJob(pendingJob.getActionJobID());
                    job.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                    job.update();
                }

                pendingJob = new ActionJob();
                pendingJob.setJobState(ActionJobConstants.STATUS_PENDING);
                pendingJob.getActionJobDAO().setJobStartDateTimeCalendar(ad.getNextRunDate());
                pendingJob.setActionDetailsID(ad.getActionDetailsID());
                pendingJob.getActionJobDAO().add();
            }
            else
            {
                // A non-recurring run turns the pending record itself into the running job.
                job = pendingJob;
            }

            if(job == null)
            {
                job = new ActionJob();
                job.setValuesFromActionDetails(ad, ActionJobConstants.STATUS_INITIALIZING, componentID); 
                job.add();
            }
            else
            {
                // The reused record is overwritten with the details' fields, state INITIALIZING
                // and the resolved component, and its start time is set to now before saving.
                job.setValuesFromActionDetails(ad, ActionJobConstants.STATUS_INITIALIZING, componentID);
                job.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                job.update();
            }


            // Only one AD group population job may sit in the shared queue at a time. A second one
            // is stored as FAILED with the ADGroupJobExists text and is never launched.
            if(job.getActionType() == CommandConstants.AD_GROUP_POPULATION)
            {
                if(adGroupJobExists())
                {
                    job.setJobState(ActionJobConstants.STATUS_FAILED);
                    job.setResult(CCEngine.getResourceBundle().getString("ActionJob.ADGroupJobExists"));
                    job.update();
                }
                else
                {
                	// Added to the debug window before launch, so the table shows the job from
                	// INITIALIZING onward.
                	addActionJob(job);

                    Object[] errors =
                    {
                        new Integer(job.getActionJobID())
                    };
                    BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "ActionJob.NewActionJobCreated", errors);
                    CCEngine.debug(job, message.renderMessage());

                    // Returns at once; component lookup, reservation and the connection wait all
                    // happen on a new thread.
                    job.launchJobThread();
                }
            }
            else
            {
            	addActionJob(job);

                Object[] errors =
                {
                    new Integer(job.getActionJobID())
                };
                BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "ActionJob.NewActionJobCreated", errors);
                CCEngine.debug(job, message.renderMessage());

                job.launchJobThread();
            }
        }
        else if(componentGroupID > 0)
        {
            //handle component group
            Group componentGroup = new Group(componentGroupID);
            // Member IDs are resolved for the details' role and principal list. The result may be
            // null or empty, which is handled below.
            Vector vecComponentIDs = componentGroup.getAllComponentIDs(ad.getRoleID(), ad.getPrincipalIdList());

            // for group policy operation we only apply to current level of components
            if(ad.getActionType() == CommandConstants.APPLY_POLICY)
            {
                // The group being changed is the details' own component group, and
                // Group.updateGroupPolicy takes the policy from the details' item ID.
                int iPolicyGroupID = ad.getComponentGroupID();

                // first, update group relations in DB
                Group.updateGroupPolicy(iPolicyGroupID, ad.getRoleID(), ad.getItemID());

                if(StringUtil.isNullOrEmpty(ad.getArguments()))
                {
                    // if argument is null means clear policy
                    Vector vecFilteredIDs = new Vector();
                    // Filters a copy so that only members whose stored policy group equals this
                    // group are cleared; members whose policy came from another group are left
                    // out. Each member costs one IssComponentDAO read.
                    Vector tempVector = (Vector)vecComponentIDs.clone();
                    int iSize = tempVector.size();
                    for(int i = 0; i < iSize; i++)
                    {
                        Integer ID = (Integer)tempVector.elementAt(i);
                        IssComponentDAO comp = new IssComponentDAO(ID.intValue());
                        if(comp.getPolicyGroupID() == ad.getComponentGroupID())
                        {
                            vecFilteredIDs.add(ID);
                        }
                    }

                    vecComponentIDs = vecFilteredIDs;
                }
                else
                {
                    // delete child group policy mappings, so that when new component join, they also inherit policy
                    Group.deleteChildGroupPolicy(iPolicyGroupID, ad.getRoleID(), ad.getScheduledBy());
                    // update policyGroup in SensorInstance table
                    IssComponent.updatePolicyGroupID
                        (vecComponentIDs, iPolicyGroupID);
                }
            }

            ActionJob monitorJob = null;
            // Same split as the recurring single-component case, but any non-null next run date
            // triggers it, whether or not the details are marked recurrent.
            if(ad.getNextRunDate() != null)
            {
                if(pendingJob != null)
                {
                    monitorJob = new ActionJob(pendingJob.getActionJobID());
                    monitorJob.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                    monitorJob.update();
                }

                // this is to handle group command with nextRunDate
                pendingJob = new ActionJob();
                pendingJob.setJobState(ActionJobConstants.STATUS_PENDING);
                pendingJob.getActionJobDAO().setJobStartDateTimeCalendar(ad.getNextRunDate());
                pendingJob.setActionDetailsID(ad.getActionDetailsID());
                pendingJob.getActionJobDAO().add();
            }
            else
            {
                // Without a next run date the pending record itself becomes the monitoring job.
                monitorJob = pendingJob;
            }

            if(monitorJob == null)
            {
                monitorJob = new ActionJob();
                monitorJob.setJobState(ActionJobConstants.STATUS_PROCESSING);
                monitorJob.setJobStartTime(DateTime.getGMTCurrentDateTime());
                monitorJob.setActionDetailsID(ad.getActionDetailsID());
                monitorJob.add();
            }

            // The monitoring job has no component of its own; it only reports fan-out progress
            // through its state and result.
            monitorJob.setActionDetails(ad);

            // An empty or null member list completes the monitoring job at once with a
            // NoComponentInGroup message, and no per-member jobs are created.
            if((vecComponentIDs == null) || (vecComponentIDs.size() == 0))
            {
                String groupPath = null;
                try
                {
                    // If the path lookup throws ServiceException, the exception is ignored and the
                    // message is rendered with a null path.
                    groupPath =  Group.getGroupPath(componentGroup.getGroupID());
                }
                catch(ServiceException ex)
                {}
                BundleMessage msg = new BundleMessage
                    (
                     CCEngine.getBundleFileName(),
                     "ActionJob.NoComponentInGroup",
                     new Object[] {groupPath}
                    );
                CCEngine.debug(msg.safeRenderMessage());

                monitorJob.setJobState(ActionJobConstants.STATUS_COMPLETED);
                monitorJob.setResult(msg.safeRenderMessage());
                monitorJob.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                monitorJob.update();
            }
            else
            {
                ActionJob aJob = null;
                int iJobLaunched = 0;

                // For user-defined-file sends, the binary data named in the arguments gets its
                // delete reference count updated with the member count, for example 5 for a
                // five-member group. A failure here is logged and the fan-out continues.
                if(ad.getActionType() == CommandConstants.SEND_USER_DEFINED_FILE)
                {
                    // update the delete reference count for the component group command
                    try
                    {
                        BinaryDataDAO.updateDeleteRefCount
                            (ad.getArguments(), vecComponentIDs.size());
                    }
                    catch(Exception e)
                    {
                        CCEngine.error("Exception while updating DeleteRefCount" +
                                       " for group Apply-User-Defined job.", e);
                    }
                }
                // The monitoring job is set to PROCESSING before the loop, so readers see the
                // fan-out as in progress.
                monitorJob.setJobState(ActionJobConstants.STATUS_PROCESSING);
                // now invoke each component to fulfill action command

                for(Iterator iter = vecComponentIDs.iterator(); iter.hasNext(); )
                {
                    // Each pass shows progress on the monitoring job, then creates, persists,
                    // registers and launches one INITIALIZING job for the member.
                    int id = ((Integer)iter.next()).intValue();
                    aJob = null;

                    try
                    {
                        Object[] bmObjects =
                        {
                            new Integer(id)
                        };

                        BundleMessage bm = new BundleMessage
                            (
                             CCEngine.getBundleFileName(), "ActionJob.LaunchingJobOnSensor", bmObjects
                            );
                        // The progress message naming the current member is saved on every pass,
                        // so the stored result always names the last member reached.
                        monitorJob.setResult(bm.safeRenderMessage());
                        monitorJob.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                        monitorJob.update();

                        aJob = new ActionJob();
                        aJob.setValuesFromActionDetails(ad, ActionJobConstants.STATUS_INITIALIZING, id); 
                        aJob.add();

                        addActionJob(aJob);

                        Object[] errors =
                        {
                            new String(String.valueOf(aJob.getActionJobID()))
                        };
                        BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "ActionJob.NewActionJobCreated", errors);
                        CCEngine.debug(aJob, message.renderMessage());

                        aJob.launchJobThread();

                        // Counted once launchJobThread returns. Failures later in the launched
                        // thread, such as a missing component or a busy sensor, do not lower this
                        // count.
                        iJobLaunched++;
                    }
                    catch (Throwable t)
                    {
                        // aJob is null if the throw came before the new ActionJob was assigned.
                        if(aJob != null)
                        {
                            // A job that was created but failed to persist or launch is stored as
                            // FAILED, with the member ID and the exception message in its result.
                            aJob.setJobState(ActionJobConstants.STATUS_FAILED);

                            Object[] bmObjects =
                            {
                                new Integer(id), t.getMessage()
                            };

                            BundleMessage bm = new BundleMessage
                                (
                                 CCEngine.getBundleFileName(), "ActionJob.FailedToLaunchJobOnSensor", bmObjects
                                );
                            aJob.setResult(bm.safeRenderMessage());
                            aJob.update();
                        }
                    }
                } // end of each component iteration
                // The monitoring job completes only when every member was launched. For example, 4
                // launched out of 5 gives FAILED with a message carrying 4 and 5.
                if(iJobLaunched == vecComponentIDs.size())
                {
                    monitorJob.setJobState(ActionJobConstants.STATUS_COMPLETED);

                    Object[] bmObjects =
                    {
                        new Integer(iJobLaunched)
                    };

                    BundleMessage bm = new BundleMessage
                        (
                         CCEngine.getBundleFileName(), "ActionJob.GroupJobCompleted", bmObjects
                        );
                    monitorJob.setResult(bm.safeRenderMessage());
                }
                else
                {
                    monitorJob.setJobState(ActionJobConstants.STATUS_FAILED);

                    Object[] bmObjects =
                    {
                        new Integer(iJobLaunched), new Integer(vecComponentIDs.size())
                    };

                    BundleMessage bm = new BundleMessage
                        (
                         CCEngine.getBundleFileName(), "ActionJob.GroupJobFailed", bmObjects
                        );
                    monitorJob.setResult(bm.safeRenderMessage());
                }

                // The final state and result are persisted together with a fresh start time.
                monitorJob.getActionJobDAO().setJobStartDateTimeCalendar(Calendar.getInstance());
                monitorJob.update();
            }
        }
    }

    /**
     * Linear scan of the live shared queue for any AD group population job, whatever its state.
     */
    private static boolean adGroupJobExists()
    {
        Vector vecTemp = getActionJobQueue();
        for(int i = 0; i < vecTemp.size(); i++)
        {
            ActionJob job = (ActionJob)(vecTemp.get(i));
            if(job.getActionType() == CommandConstants.AD_GROUP_POPULATION)
            {
                return true;
            }

        }

        return false;
    }

    /**
     *  Handles a completed job.
     *
     *@return    iStatusMax, ending the processing loop.
     */
    private int handleCompleted()
    {
        // The completion text is stored as the result, which in debug mode also redraws the table.
        // Returning the sentinel ends run's loop.
        Object[] info =
        {
            new Integer(getActionJobID())
        };
        BundleMessage msg = new BundleMessage
            (
             CCEngine.getBundleFileName(), "ActionJob.JobIsCompleted", info
            );

        setResult(msg.renderMessage());

        CCEngine.debug(this, msg.renderMessage());

        return iStatusMax;
    }

    /**
     *  Handles an actionJob with the job state of failed.
     *
     *@return    iStatusMax, ending the processing loop.
     */

    private int handleFailed()
    {
        // Only logs; unlike handleCompleted it keeps whatever result the failing code already
        // stored.
        int istatReturn = iStatusMax;

        Object[] info =
        {
            new Integer(getActionJobID())
        };
        BundleMessage msg = new BundleMessage
            (
             CCEngine.getBundleFileName(), "ActionJob.JobIsFailed", info
            );

        CCEngine.debug(this, msg.renderMessage());

        return istatReturn;
    }

    /**
     *  Moves an initializing job to the processing state.
     *
     *@return    The processing state.
     */
    private int handleInitializing()
    {
        // PROCESSING is persisted before it is returned, so run's next pass dispatches to
        // handleProcessing.
        int iStatusReturn = ActionJobConstants.STATUS_PROCESSING;
        updateJobState(ActionJobConstants.STATUS_PROCESSING);

        return iStatusReturn;
    }

    /**
     *  Handles a killed actionJob.
     *
     *@return    iStatusMax, ending the processing loop.
     */
    private int handleKilled()
    {
        // Ends the loop without writing any state or result.
        int istatReturn = iStatusMax;

        return istatReturn;
    }

    /**
     *  Marks the job as interrupted because the sensor controller exits.
     */
    public void quit() //shutdown is called from SCE control when user shuts down SCE
    {
        //for those jobs running directly from action details (server side jobs), we don't interrupt (cancel)...
        if((getActionDetails() != null)
           && (getActionDetails().getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE))
        {
            // Jobs whose details, or else whose assigned component, belong to the SP core role are
            // left untouched. The details are checked first, and the component only when the
            // details are absent or have another role.
            return;
        }
        else if((getComponentAssigned() != null)
                && (getComponentAssigned().getRoleID() == ComponentConstants.Roles.ROLE_SP_CORE))
        {
            return;
        }

        // Every other job is marked UNKNOWN, and the exit notice is put in front of the existing
        // result; for example, a result of X becomes the notice text followed by X.
        setJobState(ActionJobConstants.STATUS_UNKNOWN);

        setResult(CCEngine.getResourceBundle().getString("ActionJob.SensorControlExitedWhileJobInProcess") + getResult());
        update();
        updateActionJobTable();
    }

    /**
     *  A job that is on hold or queued goes back to processing.
     *
     *@return    The processing state.
     */
    private int handleOnHold()
    {
        // Queued or on-hold jobs that reach run are sent back to PROCESSING. Nothing is persisted
        // here, because handleProcessing does that.
        int istatReturn = iStatusMax;
        istatReturn = ActionJobConstants.STATUS_PROCESSING;
        return istatReturn;
    }

    /**
     *  When the actionJob is being processed. 
     *
     *
     *@return    istatReturn
     */
    private int handleProcessing()
    {
        // Action type 1 needs checkForBestKey on the assigned component to pass for this job.
        // Without it the job fails before any cancellation check.
        if((getActionType() == 1)
           &&
           !getComponentAssigned().checkForBestKey(getActionJobID()))
        {

            setResult(CCEngine.getResourceBundle().getString("ActionJob.NoLicenseToLaunchScan"));
            setJobState(ActionJobConstants.STATUS_FAILED);
            update();
            // updateActionJobState already returns at once outside debug mode, so this guard only
            // skips the call.
            if(CCEngine.DEBUG())
            {
                updateActionJobState(this.getActionJobID(), ActionJobConstants.STATUS_FAILED);
            }

            return ActionJobConstants.STATUS_FAILED;
        }

        // A cancel that arrived while the job waited to start ends it here, before the component
        // is touched.
        if(isCancelled())
        {
            return ActionJobConstants.STATUS_CANCELLED;
        }

        // The wait message and the PROCESSING state are persisted before the control channel is
        // opened, so status readers see the job as waiting.
        setResult(CCEngine.getResourceBundle().getString("ActionJob.WaitForJobToComplete"));
        updateJobState(ActionJobConstants.STATUS_PROCESSING);

        int istatReturn = iStatusMax;

        Object[] info =
        {
            new Integer(getActionJobID())
        };
        BundleMessage msg = new BundleMessage
            (
             CCEngine.getBundleFileName(), "ActionJob.JobIsBeingProcessed", info
            );
        CCEngine.debug(this, msg.renderMessage());

        try
        {
            // The component records this as its current job before the channel opens. The success
            // path and both catch blocks clear it again.
            getComponentAssigned().setCurrentJob(this);
            // Blocks until the control channel is open or the wait fails; false leads to the
            // failure branch below.
            if(getComponentAssigned().waitForOpenControlChannelComplete(getActionJobID()))
            {
                // Cancellation is checked again after the possibly long wait, so a job cancelled
                // meanwhile never reaches processJob.
                if(isCancelled())
                {
                    return ActionJobConstants.STATUS_CANCELLED;
                }

            	// checkIfJobStuck measures from this start stamp. It is set just before
            	// processJob, and the end stamp just after.
            	setJobProcessingStarted();
                int jobReturn = getComponentAssigned().processJob(this);
                setJobProcessingEnded();
                getComponentAssigned().clearCurrentJob();

                // processJob's code 0 persists COMPLETED, 1 CANCELLED and 2 FAILED. Code 3 and any
                // other value leave the stored state as it is and end the loop at once.
                switch(jobReturn)
                {
                    case 0: // succeeded
                    {
                    	BundleMessage msg2 = new BundleMessage
    	                (
	                     CCEngine.getBundleFileName(), "ActionJob.JobIsCompleted", info
    	                );
    	                // info still holds this job's ID from the message built above.
    	                setResult(msg2.renderMessage());

    	            	updateJobState(ActionJobConstants.STATUS_COMPLETED);
    	                istatReturn = ActionJobConstants.STATUS_COMPLETED;
                    	break;
                    }

	                case 1: // cancelled
	                {
	                	updateJobState(ActionJobConstants.STATUS_CANCELLED);
	                    istatReturn = ActionJobConstants.STATUS_CANCELLED;
	                	break;
	                }

                    case 2: // failed
                    {
		            	updateJobState(ActionJobConstants.STATUS_FAILED);
		                istatReturn = ActionJobConstants.STATUS_FAILED;
                    	break;
                    }

                    case 3:
                    {
                        istatReturn = iStatusMax;
                    	break;
                    }

                    default:
                    {
                        istatReturn = iStatusMax;
                    	break;
                    }
                }
            }
            else // failed to open the control channel.
            {
                // A cancel during the channel wait is reported as CANCELLED without any failed
                // state being written.
                if(!isCancelled())
                {
                    // mark the port as already failed, so that later when we
                    // update status, it won't overwrite failed status
                    if(getActionType() == CommandConstants.XPRESSUPDATE)
                    {
                        getComponentAssigned().setFailedXpuStatus();
                    }
                    // FAILED is set and persisted here because run's loop only logs in
                    // handleFailed and does not write state.
                    setJobState(ActionJobConstants.STATUS_FAILED);
                    istatReturn = ActionJobConstants.STATUS_FAILED;

                    update();
                    //for debug purpose
                    updateActionJobState(this.getActionJobID(), ActionJobConstants.STATUS_FAILED);
                }
                else // the job was cancelled while waiting.
                {
                    istatReturn = ActionJobConstants.STATUS_CANCELLED;
                }
            }
        }
        catch (DBSException dbse)
        {
            // Database errors differ from other failures only in the log text. Both paths stamp
            // the end time, clear the component's current job and persist FAILED with the
            // exception message as the result.
            CCEngine.error(this, "DBSException in ActionJob.handleProcessing()." + dbse.getMessage(), dbse);
            setJobProcessingEnded();
            getComponentAssigned().clearCurrentJob();
            setResult(dbse.getMessage());
            setJobState(ActionJobConstants.STATUS_FAILED);
            istatReturn = ActionJobConstants.STATUS_FAILED;
            update();
            //for debug purpose
            updateActionJobState(this.getActionJobID(), ActionJobConstants.STATUS_FAILED);
        }
        catch (Throwable e)
        {
        	setJobProcessingEnded();
            getComponentAssigned().clearCurrentJob();
            String strError = e.getMessage();
            CCEngine.error(this, strError, e);
            setResult(strError);
            setJobState(ActionJobConstants.STATUS_FAILED);
            istatReturn = ActionJobConstants.STATUS_FAILED;
            update();
            //for debug purpose
            updateActionJobState(this.getActionJobID(), ActionJobConstants.STATUS_FAILED);
        }
        return istatReturn;
    }

    /**
     * Component the job runs on. launchJobThread2 sets it only after the lookup, role and managed
     * checks pass, so it stays null for jobs rejected by those checks.
     */
    private IssComponent component = null;

    /**
     *  Gets the component attribute.
     *
     *@return    The componentAssigned value
     */
    public IssComponent getComponentAssigned()
    {
        return component;
    }

    public void setComponentAssigned(IssComponent component)
    {
        this.component = component;
    }

    /**
     *  Looks for a component in a order.
     *
     *@return    The component value
     */
    private IssComponent foundComponentAssigned()
    {
        // Prefers the live IssComponent held by CCEngine, so busy state and queues are shared with
        // other jobs. A new instance is built from the database only when none matches.
        IssComponent component = null;

        int componentID = getComponentID();

        //check if IssComponent on the list
        Vector vector = CCEngine.getIssComponentVector();

        IssComponent comp = null;
        boolean found = false;
        for(Iterator i = vector.iterator(); i.hasNext(); )
        {
            comp = (IssComponent)i.next();
            if(comp.getComponentID() == componentID)
            {
                found = true;

                component = comp;
                break;
            }
        }

        if(!found)
        {
            try
            {
                IssComponentDAO      dao = new IssComponentDAO(componentID);
                // A database error, like a deleted component, leaves the result null, which
                // launchJobThread2 reports as ComponentNotFound.
                comp = IssComponentFactory.createIssComponent(dao);
                //we do not allow adding deleted component...
                if(!comp.isDeleted())
                {
                    component = comp;
                }
            }
            catch (DBSException dbse) {}
        }

        return component;
    }

    //now locate component associated with this job based on job's componentID

    public void launchJobThread()
    {
        // Runs the launch on a plain new thread so callers such as createActionJob and
        // startNextQueuedJob return at once. This local thread is not the thread field, which
        // holds the pooled worker started later.
        Thread thread = new Thread()
        {
            public void run()
            {
                launchJobThread2();
            }
        };
        thread.start();
    }

    public void launchJobThread2()
    {
        // Launch sequence: find the component, check role and managed state, handle RESTART
        // preemption, reserve or queue, wait for any upgrade on the same host, take a pooled
        // connection, then start the worker. Each failing step persists FAILED with a message and
        // returns.
        IssComponent component = foundComponentAssigned();
        if(component == null)
        {
            Object[] error =
            {
                new Integer(this.getComponentID())
            };
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "ActionJob.ComponentNotFound", error);
            CCEngine.error(this, message.renderMessage());
            setResult(message.renderMessage());

            // updateJobState persists the state and also redraws the debug window.
            updateJobState(ActionJobConstants.STATUS_FAILED);
            return ;
        }

        int jobRoleID = this.getRoleID();
        int componentRoleID = component.getRoleID();

        // A job role of 4 is accepted for any component; any other job role must equal the
        // component's role.
        if((jobRoleID != 4) && (jobRoleID != componentRoleID))
        {
            Object[] error =
            {
                new Integer(this.getActionJobID()), new Integer(component.getComponentID())
            };
            BundleMessage message = new BundleMessage(CCEngine.getBundleFileName(), "ActionJob.RoleIDNotMatch", error);
            CCEngine.error(component, message.renderMessage() + " job role=" + jobRoleID + ",component role=" + componentRoleID);
            setResult(message.renderMessage());

            updateJobState(ActionJobConstants.STATUS_FAILED);
            return ;
        }

        // jobs are not run on components that are not managed or deleted, except for roles 25 and 27
        if(notSuitableForActionJob(component))
        {
        	// The result names the sensor and the not-managed flag text, even when the component
        	// was rejected for being deleted.
        	setResult(component.getSensorNameWithID() + " - " + OptionFlag.NOT_MANAGED.getShortDescription());
            updateJobState(ActionJobConstants.STATUS_FAILED);
            return;
        }

        // Assigned only after every check has passed, so run and handleProcessing can use it
        // without a null check.
        setComponentAssigned(component);

        // A RESTART on a busy component may take it over only when the running job is a remote
        // scan; any other running job makes the restart fail.
        if(getActionType() == CommandConstants.RESTART)
        {
            IssComponent comp = getComponentAssigned();

            if(comp.isBusy())
            {
                ActionJob currentJob = comp.getCurrentJob();
                if(currentJob.getActionType() != CommandConstants.REMOTE_SCAN)
                {
                    setResult(CCEngine.getResourceBundle().getString("ActionJob.AnotherNonScanJobIsRunning"));
                    setJobState(ActionJobConstants.STATUS_FAILED);
                    update();
                    return;
                }
                else  // if current job is scan job, cancel current scan job
                {
                    String strCanceling = CCEngine.getResourceBundle().getString("ActionJob.CancelingPreviousJobs");
                    CCEngine.debug(this, strCanceling);
                    setResult(strCanceling);
                    update();

                    // first cancel queued jobs
                    Vector vecQueuedJobs = (Vector)comp.getQueuedJobs().clone();
                    // The cancel message names this restart job's ID and is shared by every job
                    // cancelled below.
                    Object[] bmObjects =
                    {
                        new Integer(getActionJobID())
                    };

                    BundleMessage bm = new BundleMessage
                        (
                         CCEngine.getBundleFileName(), "ActionJob.JobCanceledByRestartJob", bmObjects
                        );
                    String canceledMsg = bm.safeRenderMessage();

                    // Walks a clone because removeQueuedJob changes the component's own queue.
                    // cancel() sets the flag only on cancelable jobs, but state, result and the
                    // database record are written regardless.
                    for(int i = 0; i < vecQueuedJobs.size(); i++)
                    {
                        ActionJob job = (ActionJob)(vecQueuedJobs.get(i));
                        job.cancel();
                        job.setJobState(ActionJobConstants.STATUS_CANCELLED);
                        job.setResult(canceledMsg);
                        job.update();
                        // now remove the job from the queue
                        comp.removeQueuedJob(job);
                    }

                    // second cancel the running job
                    comp.getCurrentJob().cancel();
                    // The running scan is flagged and stored as CANCELLED. Its own thread must
                    // notice the flag and finish before the component stops being busy.
                    comp.getCurrentJob().setJobState(ActionJobConstants.STATUS_CANCELLED);
                    comp.getCurrentJob().setResult(canceledMsg);
                    comp.getCurrentJob().update();

                    // wait for previous running job is completed, wait for unbusy
                    int iMilliSecondsWait = 0;
                    // Polls isBusy every 5 seconds, adding the measured sleep time, until the
                    // component is free or the total passes CCEngine.getActionCommandTimeOut().
                    // For example, with a limit of 12000, the loop stops after the third sleep at
                    // about 15000.
                    int iInterval = 5000;
                    while(comp.isBusy())
                    {
                        if(iMilliSecondsWait > CCEngine.getActionCommandTimeOut())
                        {
                            break;
                        }

                        try
                        {
                            long lTimeStartSleep = System.currentTimeMillis();
                            Thread.sleep(iInterval);
                            long lTimeStopSleep = System.currentTimeMillis();
                            long lTimeWaitMillis = lTimeStopSleep - lTimeStartSleep;

                            iMilliSecondsWait += lTimeWaitMillis;
                        }
                        catch (InterruptedException ie) {}
                    }

                    // Passing the limit fails the restart before the component is reserved, so
                    // nothing needs releasing.
                    if(iMilliSecondsWait > CCEngine.getActionCommandTimeOut())
                    {
                        setResult(CCEngine.getResourceBundle().getString("ActionJob.TimeoutWaitingCancelPreviousJobs"));
                        setJobState(ActionJobConstants.STATUS_FAILED);
                        update();
                        return;
                    }
                }
            }
        }

        // setBusy1 reserves the component for this job and returns false when it is already held.
        // shouldBeQueued then chooses between failing with SensorIsBusy and parking the job as
        // QUEUED in the component's queue.
        if(!component.setBusy1(this)) // check if the sensor is busy or not
        {
            if(!component.shouldBeQueued(this))
            {
                Object[] errors =
                {
                    component.getSensorNameWithID()
                };

                BundleMessage message = new BundleMessage
                    (
                     CCEngine.getBundleFileName(), "IssComponent.SensorIsBusy", errors
                    );

                CCEngine.error(this.getComponentAssigned(), message.renderMessage());
                setResult(message.renderMessage());
                updateJobState(ActionJobConstants.STATUS_FAILED);
            }
            else
            {
                // A parked job is relaunched through launchJobThread by startNextQueuedJob when
                // the component's current job ends.
                component.setQueuedJob(this);
                setJobState(ActionJobConstants.STATUS_QUEUED);
                setResult(CCEngine.getResourceBundle().getString("ActionJob.QueuedToBePreocessed"));
                update();
            }

            return ;
        }

        // now job can be launched, we add Job to Action Job Queue
        addActionJobIntoQueue(this);

        // Only one upgrade (xpu) job may run on a host at a time.
        // If another xpu job is running on the same host, sleep for 20 seconds
        // and check again, for at most 7200 seconds.
        if(getActionType() == CommandConstants.XPRESSUPDATE)
        {
            IssComponent tempComponent = getComponentAssigned();
            String sensorName = sensorNameRunningXpuOnHost(tempComponent.getHostID());
            int iXpuJobOnHold = 7200;
            int iInterval = 20; // seconds, sleep interval before check again
            int iWaitForXpuToComplete = 0;
            long lTimeWaitInSeconds = 0;

            // The loop also stops when the sensor found is this job's own.
            // sensorNameRunningXpuOnHost returns the first upgrade job on the host, and this job
            // is already in the queue.
            while((sensorName != null)
                  && (iWaitForXpuToComplete <= iXpuJobOnHold))
            {
                if(sensorName.equals(tempComponent.getSensorName()))
                {
                    break;
                }

                // The message shows the remaining hold time; for example, after 60 seconds waited
                // it shows timeFormat(7140), which is 01:59:00.
                Object[] bmObjects =
                {
                    sensorName, timeFormat(iXpuJobOnHold - iWaitForXpuToComplete)
                };

                BundleMessage bm = new BundleMessage
                    (
                     CCEngine.getBundleFileName(), "ActionJob.UpgradeJobExists", bmObjects
                    );
                String errorMessage = bm.safeRenderMessage();

                // log error on ISSComponent status on SCM
                tempComponent.getXpuStatus().setStatusCode(XpuStatus.STATUS_PROCESSING);
                // The component's upgrade status shows the waiting message and stays
                // non-terminated, while the job itself is stored as ONHOLD.
                tempComponent.getXpuStatus().setOverallStatus(errorMessage);
                tempComponent.getXpuStatus().setTerminated(false);
                setJobState(ActionJobConstants.STATUS_ONHOLD);
                setResult(errorMessage);
                update();

                long lTimeStartSleep = System.currentTimeMillis();
                try
                {
                    Thread.sleep(iInterval * 1000);
                }
                catch (InterruptedException ie) {}
                long lTimeStopSleep = System.currentTimeMillis();
                // Actual elapsed seconds are counted, truncated to whole seconds, so an
                // interrupted sleep adds less than 20.
                lTimeWaitInSeconds = (lTimeStopSleep - lTimeStartSleep) / 1000;

                iWaitForXpuToComplete += lTimeWaitInSeconds;
                sensorName = sensorNameRunningXpuOnHost(tempComponent.getHostID());
            }

            // check if timeout is reached
            if(iWaitForXpuToComplete > iXpuJobOnHold)
            {
                // On timeout the job undoes the queue entry and the reservation taken above, then
                // hands the component to its next queued job.
                String errorMessage = "Timeout while waiting for upgrade job running on " +
                    sensorName + " on the same host to be completed.";

                // log error on ISSComponent status on SCM
                tempComponent.getXpuStatus().setStatusCode(-1);
                tempComponent.getXpuStatus().setOverallStatus(errorMessage);
                tempComponent.getXpuStatus().setTerminated(true);
                setJobState(ActionJobConstants.STATUS_FAILED);
                setResult(errorMessage);
                update();
                removeFromActionJobQueue(this);
                component.setNotBusy1(this);
                startNextQueuedJob(component);

                return ;
            }
        }

        //Take one connection from Connection Pool
        boolean bHasGotConnection = false;
        int secondsHasBeenWaiting = 0;
        // Up to 3600 seconds of 2-second polls for a pool connection. Event collectors, deployment
        // managers and core components skip the pool entirely.
        int timeOutInSeconds = 3600;

        if(component.isEventCollector() || (component.getRoleID() == ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER) || (component.isCoreComponent()))
        {
            bHasGotConnection = true;
        }

        long lTimeWaitInSeconds = 0;
        while((!bHasGotConnection)
              && (secondsHasBeenWaiting <= timeOutInSeconds))
        {
            // Takes one connection for this component and marks the component as holding it; run's
            // finally block later returns it for the same roles.
            if(ConnectionPool.getInstance().hasConnectionAvailable(1))
            {
                ConnectionPool.getInstance().takeOneConnection(component, 1);
                bHasGotConnection = true;
                component.setHasTakenConnection(true);
                break;
            }

            // The message shows the time left of the hour; for example, after 10 seconds it shows
            // 00:59:50.
            Object[] bmObjects =
            {
                timeFormat(timeOutInSeconds - secondsHasBeenWaiting)
            };

            BundleMessage bm = new BundleMessage
                (
                 CCEngine.getBundleFileName(), "ActionJob.WaitingForConnection", bmObjects
                );
            String message = bm.safeRenderMessage();

            setResult(message);
            CCEngine.debug(component, message);
            // While waiting, the job is persisted as QUEUED each round, and in debug mode the
            // table is redrawn.
            updateJobState(ActionJobConstants.STATUS_QUEUED);

            if(getActionType() == CommandConstants.XPRESSUPDATE)
            {
                IssComponent tempComponent = getComponentAssigned();
                tempComponent.getXpuStatus().setStatusCode(XpuStatus.STATUS_PROCESSING);
                tempComponent.getXpuStatus().setOverallStatus(message);
                tempComponent.getXpuStatus().setTerminated(false);
            }

            updateActionJobTable();

            // after 2 seconds, check if connection has been obtained
            long lStartSleep = System.currentTimeMillis();
            try
            {
                Thread.sleep(2*1000);
            }
            catch (InterruptedException ie) {}
            long lStopSleep = System.currentTimeMillis();
            lTimeWaitInSeconds = (lStopSleep - lStartSleep) / 1000;
            secondsHasBeenWaiting += lTimeWaitInSeconds;
        }

        if(bHasGotConnection)
        {
            // launch a new action job thread
            if(thread == null)
            {
            	// The pooled thread is registered as Job_<id>, the same name run and handleStuck
            	// use to remove it, and receives this job as its Runnable.
            	thread = ThreadPool.getInstance().getNewThread(this, "Job_"+getActionJobID());
            }
            thread.start();
        }
        else // didn't get connection and timeout happened
        {
            // Without a connection the job fails and gives back what it took above; no worker
            // thread is started.
            setResult(CCEngine.getResourceBundle().getString("ActionJob.TimeoutGettingConnection"));

            //now abandon the thread
            updateJobState(ActionJobConstants.STATUS_FAILED);
            // On a connection timeout the job leaves the global queue and the sensor's busy
            // reservation from setBusy1 is released.
            removeFromActionJobQueue(this);
            component.setNotBusy1(this);
            startNextQueuedJob(component);

            if(getActionType() == CommandConstants.XPRESSUPDATE)
            {
                IssComponent tempComponent = getComponentAssigned();
                // For upgrade jobs the component's upgrade status also records the connection
                // timeout and is marked terminated.
                tempComponent.getXpuStatus().setStatusCode(-1);
                tempComponent.getXpuStatus().addStatus
                (new XpuStatus
                 (
                  0,
                  CCEngine.getResourceBundle().getString("ActionJob.TimeoutGettingConnection")
                 )
                );
                tempComponent.getXpuStatus().setTerminated(true);
            }
        }
    }

    /**
     * True when the component is not managed or is deleted, and its role is neither update server
     * nor event archiver.
     */
    private boolean notSuitableForActionJob(IssComponent component)
    {
        // components of roles 25 and 27 may run jobs even when not managed or deleted
        return (component.isNotManaged() || component.isDeleted()) && (component.getRoleID() != ComponentConstants.Roles.ROLE_UPDATE_SERVER) && (component.getRoleID() != ComponentConstants.Roles.ROLE_EVENT_ARCHIVER);
    }

    public void run()
    {
        // State machine: each handler returns the next status, and a value of iStatusMax or more
        // stops the loop. A typical path is INITIALIZING, then PROCESSING, then COMPLETED, whose
        // handler returns the sentinel.
        boolean bContinue = true;

        // Starts from the stored state: INITIALIZING for a job created by createActionJob, or
        // QUEUED after a connection wait or relaunch from a component queue.
        int iStatus = getJobState();

        // Read once before the loop; the finally block releases this component.
        IssComponent comp = getComponentAssigned();

        try
        {
            while(bContinue)
            {
                switch(iStatus)
                {
                        case ActionJobConstants.STATUS_INITIALIZING:
                        {
                            iStatus = handleInitializing();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        case ActionJobConstants.STATUS_PROCESSING:
                        {
                            iStatus = handleProcessing();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        case ActionJobConstants.STATUS_COMPLETED:
                        {
                            iStatus = handleCompleted();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        case ActionJobConstants.STATUS_CANCELLED:
                        {
                            iStatus = handleKilled();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        case ActionJobConstants.STATUS_FAILED:
                        {
                            iStatus = handleFailed();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        case ActionJobConstants.STATUS_ONHOLD:
                        case ActionJobConstants.STATUS_QUEUED:
                        {
                            iStatus = handleOnHold();
                            bContinue = iStatus < this.iStatusMax;
                            break;
                        }

                        default:
                        {
                            // An unrecognised state ends the loop at once.
                            bContinue = false;
                            iStatus = this.iStatusMax;
                        }
                }
            } // end of while bContinue
        }
        catch (Exception e)
        {
            // Handler exceptions are only logged; the finally block still releases everything.
            CCEngine.error(this,  "Exception while processing actionjob #" + this.getActionJobID() + ":" + e.getMessage(), e);
        }
        finally
        {
            // Release order: the component reservation, the pooled thread name, the shared queue
            // entry, the pool connection for roles that took one, then the next queued job.
            comp.setNotBusy1(this);
            if(thread != null)
            {
            	ThreadPool.removeThread("Job_" + getActionJobID());
            }

            removeFromActionJobQueue(this);
            // Uses the same role test as launchJobThread2, so a connection is released only by
            // roles that took one.
            if(!comp.isCoreComponent() && !comp.isEventCollector() && (comp.getRoleID() != ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER))
            {
                ConnectionPool.getInstance().releaseConnection(this.getComponentAssigned());
            }

            // The next queued job goes through the normal launch, which reserves the sensor,
            // enters the global queue and takes a pooled connection before its thread starts.
            startNextQueuedJob(comp);
        }
    }

    private void startNextQueuedJob(IssComponent comp)
    {
        // The next parked job is relaunched from scratch through launchJobThread, so it repeats
        // the role, busy and connection steps.
        if(comp.hasQueuedJob())
        {
            ActionJob queuedJob = comp.getQueuedJob();
            if(queuedJob != null)
            {
                queuedJob.launchJobThread();
            }
        }
    }

    public void updateJobState(int iStatus)
    {
        // Sets the state and publishes it if it changed, then redraws the debug window and
        // persists. update() logs a database error rather than throwing it.
        setJobState(iStatus);
        updateActionJobState(getActionJobID(), iStatus);
        update();
    }

    //contsructors
    public ActionJob() throws DBSException
    {
        // The fresh DAO reaches the database only when add() is called.
        actionJobDAO = new ActionJobDAO();
    }

    public ActionJob(int actionJobID) throws DBSException
    {
        // Loads a stored job record by ID. In-memory fields such as role, arguments, action
        // details and component start unset.
        this(new ActionJobDAO(actionJobID));
    }

    public ActionJob(ActionJobDAO dao) throws DBSException
    {
        actionJobDAO = dao;
    }

    //accessors

    public void add() throws DBSException
    {
        actionJobDAO.add();
    }

    public void delete() throws DBSException
    {
        actionJobDAO.delete();
    }

    public Calendar getJobStartDateTimeCalendar()
    {
        return actionJobDAO.getJobStartDateTimeCalendar();
    }

    public void update()
    {
        try
        {
            // A database failure is logged with the ErrorUpdatingStatus text and not rethrown, so
            // callers carry on as if the write had succeeded.
            actionJobDAO.update();
        }
        catch (DBSException dbse)
        {
            CCEngine.error(this, CCEngine.getResourceBundle().getString("ActionJob.ErrorUpdatingStatus"), dbse);
        }

    }

    public static Vector getAllActionJob() throws DBSException
    {
        Vector vecAllActionJob = new Vector();
        // Wraps each stored record. The resulting jobs have no action details, component or role.
        Vector vecDAOs = ActionJobDAO.getAllActionJobDAO();
        for(Iterator iterator = vecDAOs.iterator(); iterator.hasNext(); )
        {
            vecAllActionJob.add(new ActionJob((ActionJobDAO)iterator.next()));
        }
        return vecAllActionJob;
    }

    public String toString()
    {
        return actionJobDAO.toString();
    }

    /**
     * Taken from the action details and held only in memory; launchJobThread2 compares it with the
     * component's role.
     */
    private int m_iRoleID = 0;

    public void setRoleID(int roleID)
    {
        m_iRoleID = roleID;
    }

    public int getRoleID()
    {
        return m_iRoleID;
    }

    /**
     * Raw argument text copied from the action details; parseBinaryDataIDs splits it into binary
     * data IDs.
     */
    private String m_strArguments = null;

    /**
     * Sets the arguments attribute of the ActionJob object
     * 
     * @param arg
     *            The new arguments value
     */
    public void setArguments(String arg)
    {
        m_strArguments = arg;
    }

    /**
     * Gets the arguments attribute of the ActionJob object
     * 
     * @return The arguments value
     */
    public String getArguments()
    {
        return m_strArguments;
    }

    /**
     * get the sensor name, running xpu on the host
     * @param hostID the host id
     * @return the first sensor name running xpu, if not found, return null.
     */
    public static String sensorNameRunningXpuOnHost(int hostID)
    {
        // Scans a clone of the shared queue in insertion order. It reads each job's assigned
        // component, which launchJobThread2 sets before adding a job to the queue.
        Vector vecJobs = (Vector)getActionJobQueue().clone();

        for(int i = 0; i < vecJobs.size(); i++)
        {
            ActionJob tempJob = (ActionJob)vecJobs.get(i);
            if((hostID == tempJob.getComponentAssigned().getHostID())
               && (tempJob.getActionType() == CommandConstants.XPRESSUPDATE))
            {
                return tempJob.getComponentAssigned().getSensorName();
            }
        }

        return null;
    }

    public static String timeFormat(int totalSeconds)
    {
        // Splits seconds into zero-padded fields; for example, 3725 gives 1 hour, 2 minutes and 5
        // seconds, printed as 01:02:05. Hours are not capped, so 360000 prints 100:00:00.
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds - hours * 3600) / 60;
        int seconds = totalSeconds - hours * 3600 - minutes * 60;

        String strHours = String.valueOf(hours);
        if(hours < 10)
        {
            strHours = "0" + strHours;
        }

        String strMinutes = String.valueOf(minutes);
        if(minutes < 10)
        {
            strMinutes = "0" + strMinutes;
        }
        String strSeconds = String.valueOf(seconds);
        if(seconds < 10)
        {
            strSeconds = "0" + strSeconds;
        }

        return strHours + ":" + strMinutes + ":" + strSeconds;
    }

    /**
     * The hh:mm:ss form of timeFormat, with nothing localised, for values put into messages.
     */
    public static String rawTimeFormat(int totalSeconds)
    {
        // Same output as timeFormat.
        return timeFormat(totalSeconds);
    }

    public void setJobStartTime()
    {
        // Stamps the start time with the local Calendar and persists it at once, unlike the String
        // setter, which waits for update().
        Calendar currentTime = Calendar.getInstance();
        actionJobDAO.setJobStartDateTimeCalendar(currentTime);
        update();
    }

    /**
     * -1 means not yet recorded; checkIfJobStuck only considers jobs whose start stamp is
     * positive.
     */
    private long m_lJobProcessingStartedAt = -1;
    private long m_lJobProcessingEndedAt = -1;

    private void setJobProcessingEnded()
	{
    	m_lJobProcessingEndedAt = System.currentTimeMillis();
	}

	public long getJobProcessingEnded()
	{
		return m_lJobProcessingEndedAt;
	}

    public void setJobProcessingStarted()
	{
		m_lJobProcessingStartedAt = System.currentTimeMillis();
	}

	public long getJobProcessingStartedAt()
	{
		return m_lJobProcessingStartedAt;
	}

	
	/**
	 * Null until launchJobThread2 obtains a connection. handleStuck uses it to decide whether to
	 * remove the pool entry.
	 */
	public Thread getJobThread()
	{
		return thread;
	}

    /**
     * Milliseconds a PROCESSING job may run after its start stamp before it is treated as stuck.
     */
    private static long m_lJobStuckTimeOut = 60L*60L*1000; //default 1 hour
    
    public static long getJobStuckTimeOut()
    {
    	return m_lJobStuckTimeOut; 
    }
    
    public static void setJobStuckTimeOut(int minutes)
    {
    	// Clamped to at least 20 minutes; for example, 5 becomes 20, stored as 1,200,000 ms.
    	if(minutes < 20)
    		minutes = 20;
    	m_lJobStuckTimeOut = minutes*60*1000;
    }

    /**
     * Throttle: calls within one minute of the last full check return without scanning.
     */
    private static long m_lCheckStuckJobMinimalInterval = 60L*1000; //check stuck job interval min 1 minute
    private static long m_lLastCheckStuckJobsAt = 0;

    /**
     * check if any job is stuck.
     */
    public static void checkIfJobStuck()
    {
        try
        {
        	long lCurrentTimeMillis = System.currentTimeMillis();
        	if(lCurrentTimeMillis - m_lLastCheckStuckJobsAt < m_lCheckStuckJobMinimalInterval)
        		return;
        	m_lLastCheckStuckJobsAt = lCurrentTimeMillis;

            Vector actionJobQueue = (Vector)getActionJobQueue().clone();

            // only jobs in processing state are checked
            for(Iterator it = actionJobQueue.iterator(); it.hasNext();)
            {
                ActionJob job = (ActionJob)(it.next());
 
	        	int iJobType = job.getActionType();
	        	// These action types are skipped however long they run.
	        	if(iJobType == 1 ||
	        			iJobType == 14 ||
	        			iJobType == 22 ||
	        			iJobType == 21 ||
	        			iJobType == 24 ||
	        			iJobType == 28 ||
	        			iJobType == 27
	        			)
	        		continue; //these job types are not checked
	        	
            	// A job is stuck when it is PROCESSING with a recorded start stamp older than the
            	// timeout. With the 1-hour default, a job that entered processJob 61 minutes ago
            	// is failed.
            	if(job.getJobState() == ActionJobConstants.STATUS_PROCESSING 
            			&& job.getJobProcessingStartedAt() > 0
            			&& System.currentTimeMillis() - job.getJobProcessingStartedAt() > ActionJob.getJobStuckTimeOut()
            	){
                    job.handleStuck();
                }
            }
        }
        catch (Throwable t)
        {
            CCEngine.error("Exception while checking stuck jobs." + t.getClass().getName() + ":" + t.getMessage(),t);
        }
    }

    /**
     *  When job is stuck.
     *
     */

    public void handleStuck()
    {
        try
        {
            // Fails the job and repeats run's finally releases, and also clears the component's
            // current job and closes its control channel. This frees the component for the next
            // queued job; the worker thread itself is not stopped here.
            String strJobStuck = CCEngine.getResourceBundle().getString("ActionJob.JobIsStuck");
            CCEngine.debug(this, strJobStuck);

            setJobState(ActionJobConstants.STATUS_FAILED); 
            setResult(strJobStuck);
            update(); 

            IssComponent comp = getComponentAssigned();
            comp.setNotBusy1(this);
			comp.clearCurrentJob();
			comp.closeControlChannel(-1);

	        if(getJobThread() != null){
	      	  ThreadPool.removeThread("Job_"+getActionJobID());
	        }
            
            //now handle queued jobs if any
            removeFromActionJobQueue(this);

            if(!comp.isCoreComponent() && !comp.isEventCollector() && comp.getRoleID() != ComponentConstants.Roles.ROLE_DEPLOYMENT_MANAGER)
            {
                ConnectionPool.getInstance().releaseConnection(comp);
            }

            startNextQueuedJob(comp);
        }
        catch (Throwable t)
        {
            CCEngine.error("Exception while checking stuck jobs." + t.getClass().getName() + ":" + t.getMessage(),t);
        }
    }

    public String getInformation()
    {
    	return actionJobDAO.getInformation();
    }

    public void setInformation(String info)
    {
    	actionJobDAO.setInformation(info);
    }
    
	/**
	 * Polled by handleProcessing before and after the control channel wait. cancel() sets it only
	 * while the job is cancelable.
	 */
	private SynchronizedBoolean m_bCancelled = new SynchronizedBoolean(false);
    
    public boolean isCancelled()
    {
        return m_bCancelled.getValue();
    }

    public boolean cancel()
    {
    	// Holds the cancelable flag's monitor across the test and the set. When the job is not
    	// cancelable it returns false and leaves the cancelled flag alone.
    	synchronized(m_bCancelable)
    	{
	    	if(m_bCancelable.getValue())
	    	{
		        setCancelled(true);
	    		return true;
	    	}
	    	else
	    		return false;
    	}
   }

    public void setCancelled(boolean trueOrFalse)
    {
        m_bCancelled.setValue(trueOrFalse);
    }

    public static boolean cancelJob(int iActionJobID)
    {
        // A job in the shared queue is cancelled in memory and stored as CANCELLED; the first
        // entry with a matching ID decides the result.
        boolean bDeleted = false;

        Vector allJobs = ActionJob.getActionJobQueue();
        for(int i = 0; i < allJobs.size(); i++)
        {
            ActionJob job = (ActionJob)(allJobs.get(i));
            if(job.getActionJobID() == iActionJobID)
            {
                if(!job.cancel())
                {
                    CCEngine.debug(job, "Job is in a state which cannot be cancelled.");
                    bDeleted = false;
                }
                else
                {
                    bDeleted = true;
                    job.updateWithCancelled();
                }

                return bDeleted;
            }
        }

        // A job not in the queue is loaded from the database. CANCELLED or DELETED already count
        // as done, a PENDING job is cancelled by deleting its ActionDetails record, and any other
        // state returns false.
        try
        {
            ActionJob job = new ActionJob(iActionJobID);

            int jobState = job.getJobState();
            if((jobState == ActionJobConstants.STATUS_CANCELLED)
               || (jobState == ActionJobConstants.STATUS_DELETED))
            {
                bDeleted = true;
            }
            else if(jobState == ActionJobConstants.STATUS_PENDING)
            {
                ActionDetailsDAO add = new ActionDetailsDAO(job.getActionDetailsID());
                add.delete();

                bDeleted = true;
            }
        }
        catch (DBSException dbse)
        {
            String msg = "Exception while cancelling job." + dbse.getMessage();
            CCEngine.error(msg, dbse);
        }
        catch (Throwable t)
        {
            CCEngine.error(t.getMessage(), t);
        }

        return bDeleted;
    }

    private SynchronizedBoolean m_bCancelable = new SynchronizedBoolean(true);
    
    public boolean isCancelable()
    {
        return m_bCancelable.getValue();
    }

    public void setCancelable(boolean trueOrFalse)
    {
    	m_bCancelable.setValue(trueOrFalse);
    }

    /**
     *  Updates Cancelled job state to SCM
     */
    public void updateWithCancelled()
    {
        setJobState(ActionJobConstants.STATUS_CANCELLED);

        String strJobIsCancelled = CCEngine.getResourceBundle().getString("ActionJob.JobIsCanceled");
        // For this role the existing result is parsed as a scan status. If it is valid, it is
        // rewritten in scan status form instead of being replaced by the plain cancelled text.
        if(getActionDetails().getRoleID() == ComponentConstants.Roles.ROLE_INTERNET_SCANNER_CML)
        {
            ScanStatus status = ScanStatus.parseActionJobResutl(getResult());
            if(status.isValid())
            {
                setResult(status.toActionJobResultString());
            }
            else
            {
                setResult(strJobIsCancelled);
            }
        }
        else
        {
            setResult(strJobIsCancelled);
        }

        update();
    }

    /**
     *  Gets the actionJobDAO attribute of the ActionJob object
     *
     *@return     The actionJobDAO value
     */
    public ActionJobDAO getActionJobDAO()
    {
        return actionJobDAO;
    }

    /**
     * BinaryDataDAO objects built by parseBinaryDataIDs; null until that method runs.
     */
    private Vector m_vecArgumentsVector = null;

    //returns a vector containing binary data files relative to this ActionJob
    public Vector getArgumentsVector()
    {
        return m_vecArgumentsVector;
    }

    /**
     * Sets the argumentsVector attribute of the ActionJob object  
     *
     * @param v  The new argumentsVector value
     */
    public void setArgumentsVector(Vector v)
    {
        m_vecArgumentsVector = v;
    }

    /**
     *  Takes the binary data file ID(s) one after another on the string given as argument in the arguments field,
     *  queries the DB to retrieve the corresponding object and adds it to the vector.
     */
    public void parseBinaryDataIDs()
    {
        Vector vecTempBinaryData = new Vector();
        // IDs may be separated by commas or any whitespace; for example, "12, 15" loads records 12
        // and 15. A token that is not a number, or fails to load, is logged and skipped, so the
        // vector may be shorter than the token count.
        String strDelimiter = ", \t\n\r\f"; //using whitespace and comma as delimiters
        StringTokenizer tokens = new StringTokenizer(getArguments(), strDelimiter);

        BinaryDataDAO bdd = null;

        while(tokens.hasMoreTokens())
        {
            String aToken = tokens.nextToken();
            try
            {
                bdd = new BinaryDataDAO(Integer.parseInt(aToken));
                vecTempBinaryData.add(bdd);
            }
            catch (Throwable e)
            {
                CCEngine.error(this, "Excetpion loading temporary binary file for apply-user-defined-file.", e);
            }
        }
        // Replaces any earlier vector rather than appending to it.
        setArgumentsVector(vecTempBinaryData);
    }

    /**
     * Starts false; the pause and resume flags below are only stored and read through their
     * accessors in this class.
     */
    private SynchronizedBoolean m_bPaused = new SynchronizedBoolean(false);
    
    public boolean isPaused()
    {
    	return m_bPaused.getValue();
    }

    public void setPaused(boolean trueOrFalse)
    {
    	m_bPaused.setValue(trueOrFalse);
    }
    
    private SynchronizedBoolean m_bIsResumed = new SynchronizedBoolean(false);

    public void setIsResumed(boolean trueOrFalse)
    {
    	m_bIsResumed.setValue(trueOrFalse);
    }

    public boolean isResumed()
    {
    	return m_bIsResumed.getValue();
    }

    private SynchronizedBoolean m_bIsResumeAndCanceled = new SynchronizedBoolean(false);

    public void setIsResumeAndCanceled(boolean trueOrFalse)
    {
    	m_bIsResumeAndCanceled.setValue(trueOrFalse);
    }

    public boolean isResumeAndcanceled()
    {
    	return m_bIsResumeAndCanceled.getValue();
    }

    private SynchronizedBoolean m_bStatusUpdated = new SynchronizedBoolean(false);

    public boolean isStatusUpdated()
    {
    	return m_bStatusUpdated.getValue();
    }
    
    public void setStatusUpdated(boolean trueOrFalse)
    {
    	m_bStatusUpdated.setValue(trueOrFalse);
    }

    public void setValuesFromActionDetails(ActionDetails ad, int iJobStatus, int iComponentID)
    {
    	// Copies the details onto this job: item ID as policy ID, product ID as sensor type, and
    	// the current GMT time as start time. The component ID comes from the caller, because a
    	// group fan-out gives each member its own.
    	this.setArguments(ad.getArguments());
        this.setActionDetails(ad);
        this.setPolicyID(ad.getItemID());
        this.setActionDetailsID(ad.getActionDetailsID());
        this.setJobStartTime(DateTime.getGMTCurrentDateTime());
        this.setSensorType(ad.getProductID());
        this.setRoleID(ad.getRoleID());
        this.setActionType(ad.getActionType());
        this.setComponentGroupID(ad.getComponentGroupID());
        this.setComponentID(iComponentID);
        // State is set last, so the status message is published with every other field already
        // filled. Nothing is persisted; callers follow with add() or update().
        this.setJobState(iJobStatus);
    }
    
    /**
     * Upgrade subtype held only in memory, 0 by default.
     */
    private int xpuType = 0;

    public void setXpuType(int type){
    	xpuType = type;
    }

    public int getXpuType(){
    	return xpuType;
    }
}
