/*
 * Runs one CommandExecution on the calling thread as a tracked job. It writes schedule, action
 * detail and job rows, opens a per-job log file, and calls execute with itself as the
 * CommandJobContext. While execute runs, the command calls back into setMaximum, setProgress and
 * the loader and visitor methods, which update the job row and publish messages on
 * "topic/CommandUpdate". run drives the sequence: executeCommandJob yields COMPLETED or FAILED, a
 * status-changed message is sent, and that state is stored. The job logger is set only while
 * executeCommandJob runs.
 */
package net.talvomex.rssp.server.commands;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.talvomex.jms.IssMessage;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.ActionJobConstants;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ActionDetailsDAO;
import net.talvomex.rssp.db.ActionJobDAO;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ResultSetProcessor;
import net.talvomex.rssp.db.ScheduleDAO;
import net.talvomex.rssp.db.ScheduleTranslator;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.CommandJobStatus;
import net.talvomex.rssp.entity.CommandJobStatusChanged;
import net.talvomex.rssp.entity.CommandProgressUpdate;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.JobIssued;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.UnsupportedRoleException;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SessionManagedFacade;
import net.talvomex.util.IpConversion;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;

public class SingleTaskRunner implements Runnable, CommandJobContext {

    /**
     * Formats the last-modified timestamp written to the action detail, at second precision in the
     * JVM's default time zone.
     */
    private static final DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final long MILLIS_IN_SECOND = 1000l;
    private static final long MILLIS_IN_MINUTE = 60l * MILLIS_IN_SECOND;
    private static final long MILLIS_IN_HOUR = 60l * MILLIS_IN_MINUTE;
    
    private File actionDetailsDirectory;
    private CommandExecution execution;
    private ActionJobDAO actionJob;      // Current in-flight jobs
    private ActionDetailsDAO actionDetail;  // Static details about a job
    private Logger commandJobLogger;
    /**
     * Stays null until setMaximum. getProgressInfo handles null, but shouldBroadcastProgress and
     * broadcastProgress read it directly, so setMaximum must come before any broadcasting progress
     * call.
     */
    private Integer maximumProgress = null;
    private FileAppender jobAppender;
    private ServiceFacade facade;
    private I18n i18n = I18n.getInstance();
    /**
     * A single message object is reused for every progress broadcast: its identifier is set once
     * the job ID exists, and its payload is overwritten on each call.
     */
    private CommandProgressUpdate jmsStatusMessage;
    private ConfigBundle configBundle;
    
    public SingleTaskRunner(File actionDetailsDirectory, CommandExecution execution, ServiceFacade aFacade, ConfigBundle configBundle) {
    	//This facade is used to allow the Single Task Runner to be run in a new thread,
    	//but have session entity managers be managed by something other than the thread local
        this.facade = new SessionManagedFacade(aFacade);
        this.actionDetailsDirectory = actionDetailsDirectory;
        this.execution = execution;
        this.configBundle = configBundle;
        this.jmsStatusMessage = new CommandProgressUpdate(null, null);
    }
    
    public void run() {
        int finalState = executeCommandJob();
        // The finished notification is sent before the final state is written, so listeners can
        // receive it before the job row changes.
        jmsCommandFinishedExecuting(finalState);
        try {
            actionJob.setJobState(finalState);
            // Persists the final state together with the result that executeCommandJob stored on
            // actionJob.
            actionJob.update();
        }catch (DBSException ex) {
            commandJobLogger.error(ex.getMessage(), ex);
        }
    }

    private void jmsCommandFinishedExecuting(int finalState) {
        // Carries the job ID and the final state passed in by run.
        CommandJobStatusChanged executionFinished = new CommandJobStatusChanged(new CommandJobStatus(actionJob.getActionJobID(), finalState));
        try {
            facade.getJMSSender().sendObjectMessage("topic/CommandUpdate", executionFinished, "JobStatusUpdated");
        } catch (Exception e) {
            commandJobLogger.error(e.toString());
        }
        
    }
    
    protected void jmsCommandIssued() {
        try {
            JobIssued jobIssued = new JobIssued();
            // Called from executeCommandJob after the job row has been added; a send failure is
            // only logged.
            facade.getJMSSender().sendObjectMessage("topic/CommandUpdate", jobIssued, "JobIssued");
        } catch (Exception e) {
            commandJobLogger.error(e.toString());
        }
    }
    
	private int executeCommandJob() {
		try {			
            User user = null;  
            try {
                user = UserSecurityManager.getUser();
            } catch (NoTokenForThreadException e) {
                // With no security token on the thread, the user is looked up by the SID "Internal
                // system use only", and that user's name and groups are recorded as the scheduler.
                user = UserDAO.findBySID("Internal system use only"); 
            }
            // The start time is taken before any database writes, so the reported duration
            // includes setup.
            long start = System.currentTimeMillis();
			actionDetail = new ActionDetailsDAO();
			actionDetail.setDeleted(false);
			actionDetail.setComponentID(-1);
			actionDetail.setFreqType(6);
			actionDetail.setNextRunDate(null);
			actionDetail.setScheduledBy(user.getName());
			actionDetail.setPrincipalIdList(user.getGroupsString());
			actionDetail.setLastModifiedAt(dateFormatter.format(new Date()));
			actionDetail.setLastModifiedBy(user.getName());
			
			// Builds a run-once-immediately schedule in the default time zone and translates it to
			// its database form.
			CommandSchedule cmdSched = new CommandSchedule(TimeZone.getDefault());
			cmdSched.setRunOnceImmediately(true);
			ScheduleTranslator schedXlate = new ScheduleTranslator(cmdSched.getSchedule());
            ScheduleDAO actSched = schedXlate.translateToDBSchedule();

            actSched.setRunOnceImmediately(cmdSched.runOnceImmediately());
            // The schedule row is added first so that its generated ID can be linked into the
            // action detail.
            actSched.add();

			actionDetail.setScheduleID(actSched.getScheduleID());
			
			// get command specific details
			execution.updateActionDetail(actionDetail);
			
			// Store the action detail and create its job
			actionJob = actionDetail.add();

            jmsCommandIssued();
            
			// Done after actionDetail.add(), because the log file name uses the generated
			// ActionDetailsID.
			setupCommandJobLogger(actionDetail.getActionDetailsID());
			// Marks the job as processing and saves it before the command starts.
			actionJob.setJobState(ActionJobConstants.STATUS_PROCESSING);
			actionJob.update();
			if (commandJobLogger.isInfoEnabled()) {
                commandJobLogger.info(
				    "Starting command.  ActionDetailID=" + actionDetail.getActionDetailsID() +
					" ActionJobID=" + actionJob.getActionJobID());
            }
            // From here on, progress broadcasts carry this job's ID.
            jmsStatusMessage.setIdentifier(actionJob.getActionJobID());
			// Runs the command synchronously. Any exception it throws skips to the catch, so the
			// job ends FAILED.
			execution.execute(this);
			long duration = System.currentTimeMillis() - start;
			// The result is the localized duration followed by the execution's own messages; for
			// example, ReportJobExecution adds an empty string.
			StringBuffer result = new StringBuffer(computeResult(duration));
            result.append(execution.getCommandExecutionMessages());
			actionJob.setResult(result.toString());
			commandJobLogger.info(result);
			
			return ActionJobConstants.STATUS_COMPLETED;
		}catch (Exception e) {
			// The exception message becomes the job result, and run later persists it along with
			// STATUS_FAILED.
			actionJob.setResult(e.getMessage());
			commandJobLogger.error(e, e);
			return ActionJobConstants.STATUS_FAILED;
		}finally{
		    JpaSessionManager.closeSession();
			// Closing the appender flushes its buffered output to the job file. The fields are
			// then cleared, so getCommandJobLogger returns null after the job ends.
			jobAppender.close();

			commandJobLogger = null;
			jobAppender = null;
		}
	}

    /** 
     * This method is used to calculate how long a running task took to complete.
     * @param duration the elapsed time in milliseconds
     * @return the formatted duration
     */
	private String computeResult(long duration) {
		// For example, 3,723,456 ms gives 1 hour, then 123,456 % 3,600,000 / 60,000 = 2 minutes,
		// 3,456 / 1,000 = 3 seconds, and 456 millis.
		Long hours = new Long(duration / MILLIS_IN_HOUR);
		Long mins = new Long((duration % MILLIS_IN_HOUR) / MILLIS_IN_MINUTE);
		Long seconds = new Long((duration % MILLIS_IN_MINUTE) / MILLIS_IN_SECOND);
		Long millis = new Long(duration % MILLIS_IN_SECOND);
		String pattern = i18n.getI18n("SingleTaskRunner.pattern"); //$NON-NLS-1$
		// The localized pattern receives hours, minutes, seconds and millis as arguments 0 to 3,
		// in that order.
		return MessageFormat.format(pattern, hours, mins, seconds, millis);
	}
	
	private void setupCommandJobLogger(int actionDetailId) {
	    // For example, actionDetailId 42 writes to Job-42.log inside actionDetailsDirectory.
	    File outputFile = new File(actionDetailsDirectory, "Job-" + actionDetailId + ".log");

	    // The logger name is the class's toString plus the ID, so each job gets its own logger and
	    // this appender is attached only to it.
	    commandJobLogger = Logger.getLogger(SingleTaskRunner.class + "." + actionDetailId);
	    jobAppender = new FileAppender();
	    // With buffered IO, records reach the file when the 2048-byte buffer fills or when the
	    // appender is closed.
	    jobAppender.setBufferedIO(true);
	    jobAppender.setBufferSize(2048);
        jobAppender.setFile(outputFile.getAbsolutePath());
		jobAppender.setLayout(new PatternLayout("%-4r [%t] %-5p %c %x - %m%n"));
        jobAppender.setThreshold(Priority.INFO);
        // Opens the file with the options set above, so it must come after setFile and the other
        // setters.
        jobAppender.activateOptions();
	    commandJobLogger.addAppender(jobAppender);
	}

    /**
     * This method returns the logger.  The logger is created automatically by the system
     * when the command is run.  Information logged at INFO level or above is written to
     * the job's log file in the action details directory.
     * @return the logger of the running job
     */
    public Logger getCommandJobLogger() {
        return commandJobLogger;
    }

    /**
     * This method sends a JMS progress update for an individual record.
     * @param currentElement
     */
    protected void broadcastProgress(int currentElement) {
        // The payload is computed by CommandProgressUpdate.calculateProgress from the current
        // element and the maximum. It is sent through LocalServiceFacade rather than the facade
        // field, and a failure is only logged.
        jmsStatusMessage.setPayload(CommandProgressUpdate.calculateProgress(currentElement, maximumProgress.intValue()));
        try {
            LocalServiceFacade.getServiceFacade().getJMSSender().sendObjectMessage("topic/CommandUpdate", jmsStatusMessage);
        } catch (Exception e) {
            commandJobLogger.error("Could not send JMS progress update for job", e);
        }
    }
    
    public void broadcastStatusUpdate() {
        // Reports whatever state is currently held on actionJob, not a state passed in.
        CommandJobStatusChanged msg = new CommandJobStatusChanged(new CommandJobStatus(this.actionJob.getActionJobID(), this.actionJob.getJobState()));
        try {
            LocalServiceFacade.getServiceFacade().getJMSSender().sendObjectMessage("topic/CommandUpdate", msg);
        } catch (Exception e) {
            commandJobLogger.error("Could not send JMS progress update for job", e);
        }
    }

    /**
     * This method stores the given progress information on the action job and broadcasts
     * the progress when shouldBroadcastProgress allows it.  setMaximum must be called first.
     *
     * @param progressInformation
     * @param progressPercent
     */
    public void setProgress(String progressInformation, int progressPercent) {
        // The broadcast may be skipped, but the information text is stored on every call.
        if (shouldBroadcastProgress(progressPercent))
            broadcastProgress(progressPercent);
        try {
            actionJob.setInformation(progressInformation);
            actionJob.update();
        }catch (DBSException e) {
            commandJobLogger.error(i18n.getI18n("SingleTaskRunner.commandJobError"), e); //$NON-NLS-1$
        }
    }

    /**
     * Determines if we need to broadcast progress information.  This is
     * done to limit what is sent.  If the maximum is 1000 or more, we only
     * broadcast progress updates if the progress is a multiple of 1/2 percent of the maximum
     * @param progressPercent 
     * @return true if the progress should be broadcast
     */
    private boolean shouldBroadcastProgress(int progressPercent) {
        // With a maximum of 999, every call broadcasts. With 2000, the step is (int)(2000 * .005)
        // = 10, so 30 is broadcast and 35 is not.
        return maximumProgress.intValue() < 1000 || progressPercent % ((int)(maximumProgress.intValue() * .005)) == 0;
    }

    /**
     * This method broadcasts the progress and stores the progress information on the action job.
     * @param progress
     */
    public void setProgress(int progress) {
        // Unlike the two-argument version, this one broadcasts on every call and stores generated
        // text instead of caller text.
        broadcastProgress(progress);
        try {
            String info = getProgressInfo(progress);
            actionJob.setInformation(info);
            actionJob.update();
        }catch (DBSException e) {
            commandJobLogger.error(i18n.getI18n("SingleTaskRunner.commandJobError"), e); //$NON-NLS-1$
        }
    }
    /**
     * This method returns the information string to set in the action job database table
     * @param progress
     * @return the progress information
     */
    private String getProgressInfo(int progress) {
        if (maximumProgress != null) {
            // For example, progress 1500 with a maximum of 2000 gives "1,500 of 2,000 Processed."
            // in a locale that groups digits with commas.
            return MessageFormat.format("{0,number,integer} of {1,number,integer} Processed.", new Integer(progress), maximumProgress);
        }else {
            return MessageFormat.format("{0,number,integer} Processed.", new Integer(progress));
        }
    }
    
    public void setMaximum(int maxProgress) {
        maximumProgress = new Integer(maxProgress);
    }

    public ServiceFacade getServiceFacade() {
        return facade;
    }

    public CmlRepository getCmlRepository() throws ConfigBundleException {
        // The schema root is read from the "iss.sync.root.schemas" property of the config file
        // found through ConfigFinderFactory.
        String schemaRoot = ConfigFinderFactory.getConfigFinder()
          .find(PropertyBundleConstants.getConfigPropertiesFileName())
          .getConfigProperty("iss.sync.root.schemas");
        return new CmlRepository(schemaRoot);
    }

    public BinaryData loadAgentDocument(SensorInfo sensorInfo, DocumentTypeMemento lmiDocTypeMemento) throws ServiceException {
                PolicyBroker broker = facade.getPolicyBroker();
        Policy policy = broker.loadAgentPolicy(sensorInfo,
                                               lmiDocTypeMemento, false);
        // Returns null when the broker finds no policy; otherwise it returns the binary data of
        // the policy's latest version.
        return policy == null? null : policy.getLatestVersion().getBinaryData();
    }
    
    public void visitSoftwareForGroup(Group group, final GroupVisitor processor) throws ServiceException {
        // The current user is taken from the thread's security token and passed to the broker
        // along with the group.
        User currentUser = UserSecurityManager.getUser();
        GroupBroker groupBroker = facade.getGroupBroker();
        groupBroker.getAllSoftwareFor(group, currentUser, new ResultSetProcessor() {
            public void processRecord(ResultSet rs) throws SQLException {
                // Each result row is turned into a SensorInfo and handed to the visitor; rows with
                // an unsupported role reach the visitor as null.
                SensorInfo sensorInfo = readSensor(rs);
                processor.process(sensorInfo);
            }
        });
    }
    
    private SensorInfo readSensor(ResultSet dbrs) throws SQLException {
        try {
            // The software columns 1 to 3 are read first, then columns 4 to 29 are layered onto a
            // clone, and the host comes from columns 19 to 21 and 30 to 31.
            SensorInfo software = readSoftwareInstance(dbrs);
            SensorInfo newSensor = readSensorInfo(dbrs, software);
            Host host = readHost(dbrs, software.getHostId());
            newSensor.setHost(host);
            return newSensor;
        }catch (UnsupportedRoleException e) {
            // For now, we will return null when we read an entry that we
            //   do not know how to process.
            return null;
        }
    }

    private Host readHost(ResultSet dbrs, int hostId) throws SQLException {
        Host host = new Host(hostId);
        try {
            // If either of columns 30 and 31 is set, the two Long values are converted to an IPv6
            // address; otherwise column 19 is stored as a BigDecimal host IP number.
            if ((dbrs.getObject(30) != null) || (dbrs.getObject(31) != null)) {
                host.setIpV6(IpConversion.toInetAddress((Long) dbrs.getObject(30), (Long) dbrs.getObject(31)));
            } else {
                Object object = dbrs.getObject(19);
                host.setHostIpNbr((BigDecimal)object);
            }
        } catch (UnknownHostException e) {
            // A conversion failure leaves the IPv6 address null instead of failing the row.
            host.setIpV6((InetAddress)null);
        }
        host.setDnsName(dbrs.getString(20));
        host.setNetBiosName(dbrs.getString(21));
        return host;
    }

    private SensorInfo readSensorInfo(ResultSet dbrs, SensorInfo software) throws SQLException {
        // Starts from a clone of the software instance, then overwrites its fields from columns 4
        // to 29; column 4 replaces the -1 component ID.
        SensorInfo newSensor = software.clone();
        newSensor.setComponentId(dbrs.getInt(4));
        newSensor.setPolicy(dbrs.getString(5));
        newSensor.setVersion(dbrs.getString(6));
        newSensor.setAvailableXpu(dbrs.getString(7));
        newSensor.setInstalledXpu(dbrs.getString(8));
        newSensor.setResponse(dbrs.getString(9));
        newSensor.setLastHeartbeat(dbrs.getTimestamp(10));
        newSensor.setPolicyGroupId((Integer) dbrs.getObject(11));
        // Column 12 is read as a BigDecimal and narrowed to an int.
        newSensor.setStatus(dbrs.getBigDecimal(12).intValue());
        newSensor.setStateDescription(dbrs.getString(13));
        newSensor.setEventCollectorComponentId((Integer) dbrs.getObject(14));
        newSensor.setLastPushedPolicyId(getIntSafe(dbrs, 15));
        newSensor.setLastResponseId(getIntSafe(dbrs, 16));
        newSensor.setEventCollectorStatus(getIntSafe(dbrs, 17));
        newSensor.setOptionFlag(getIntSafe(dbrs, 18));
        newSensor.setModelDescription(dbrs.getString(23));
        newSensor.setOnDemandStatus(getIntSafe(dbrs, 29));
        newSensor.setSensorGuid(dbrs.getString(27));
        return newSensor;
    }

    private SensorInfo readSoftwareInstance(ResultSet dbrs) throws SQLException, UnsupportedRoleException {
        int roleid = dbrs.getInt(2);
        String name = dbrs.getString(3);
        int hostid = dbrs.getInt(1);
        // The role ID is resolved to a Sensor by ServerSideRoleManager, which can throw
        // UnsupportedRoleException; -1 is a placeholder component ID.
        SensorInfo software = new SensorInfo(ServerSideRoleManager.getInstance().getSensor(roleid), name, -1);
        software.setHost(new Host(hostid));
        return software;
    }

    private int getIntSafe(ResultSet dbrs, int column) throws SQLException {
        Integer num = (Integer) dbrs.getObject(column);
        // Null becomes 0. The cast requires the column value to be an Integer.
        return num == null? 0 : num.intValue();
    }

    public ConfigBundle getConfigBundle() {
        return configBundle;
    }

    public void broadcast(IssMessage jmsMessage) {
        //TODO fix this
    }
}
