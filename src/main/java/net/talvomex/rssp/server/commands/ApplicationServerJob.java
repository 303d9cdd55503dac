package net.talvomex.rssp.server.commands;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import net.talvomex.jms.IssMessage;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.ResultSetProcessor;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.CommandProgressUpdate;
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
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.util.IpConversion;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.Priority;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.SchedulerException;

/**
 * Task which runs command on server.
 * 
 * Used to hook up a command (gui) to a quartz job.
 * 
 */
public class ApplicationServerJob implements Job, CommandJobContext {

	/**
	 * Unit sizes in milliseconds used by computeResult to split a duration.
	 */
	private static final long MILLIS_IN_SECOND = 1000l;
	private static final long MILLIS_IN_MINUTE = 60000l;
	private static final long MILLIS_IN_HOUR = 3600000l;

	/**
	 * Scheduler context key for the storage directory of sub-job logs.
	 */
	public static final String LOG_DIRECTORY = "spLogDirectory";

	/**
	 * Scheduler context key for the reference to the service facade.
	 */
	public static final String SERVICE_FACADE = "spServiceFacade";

	/**
	 * The qualified class name of the job to run.
	 */
	public static final String JOB_CLASS = "spClass";

	/**
	 * Job data key for the id of the command to run.
	 */
	public static final String JOB_ID = "spJobID";

	public static final String USER_SECURITY_MANAGER = "USER_SECURITY_MANAGER";

	public static final String SCHEDULED_BY = "scheduledBy";

	protected BaseCommand command;

	protected ServiceFacade facade;

	private File jobLogDirectory; // The directory to log files into.

	protected Logger commandJobLogger; // The logger for this job's output.

	private Integer commandId; // The id of the base command that spawned this server job. May be null.

	private CommandProgressUpdate jmsStatusMessage;

	private Integer maximumProgress;

	private I18n i18n = I18n.getInstance();

	/**
	 * Contains the file paths for finding schema roots, CML schema pool, etc.
	 */
	private ConfigBundle configBundle;

	private UserSecurityManager userSecurityManager;

	/**
	 * Create the job and load the server configuration bundle.
	 * 
	 * @throws ConfigBundleException
	 */
	public ApplicationServerJob() throws ConfigBundleException {
		jmsStatusMessage = new CommandProgressUpdate(null, null);
		configBundle = ConfigFinderFactory.getConfigFinder().find(
				PropertyBundleConstants.getConfigPropertiesFileName());

	}

	public ApplicationServerJob(ServiceFacade facade,
			UserSecurityManager userSecurityManager, File jobLogDirectory)
			throws ConfigBundleException {
		// Load the config bundle first; this constructor is for running a command directly,
		// without the quartz context.
		this();
		this.facade = facade;
		this.userSecurityManager = userSecurityManager;
		this.jobLogDirectory = jobLogDirectory;
	}

	public void execute(BaseCommand command) throws Exception {
		try {
			executeCommands(command);
		} finally {
			// Cleanup runs even when the command throws, so the JPA session closes and the
			// thread's user token is removed.
			cleanup();
		}
	}

	/**
	 * Entry point for quartz execution of an application server job.
	 * 
	 */
	public void execute(JobExecutionContext jobExecutionContext)
			throws JobExecutionException {
		try {
			// Grab the user object from the job parameters
			User user = (User) getJobParameter(jobExecutionContext,
					SCHEDULED_BY, true);
			this.userSecurityManager = (UserSecurityManager) getRequiredEnvironment(
					jobExecutionContext, USER_SECURITY_MANAGER);
			userSecurityManager.matchThreadToTokenForScheduledJob(user);

			// The job's full quartz name keys both the log file name and the per-job logger name.
			String jobID = jobExecutionContext.getJobDetail().getFullName();

			jobLogDirectory = (File) getRequiredEnvironment(jobExecutionContext,
					LOG_DIRECTORY);
			facade = (ServiceFacade) getRequiredEnvironment(jobExecutionContext,
					SERVICE_FACADE);
			String classname = (String) getRequiredJobParameter(
					jobExecutionContext, JOB_CLASS);
			commandId = (Integer) getJobParameter(jobExecutionContext, JOB_ID,
					false);
			// Set up the logger before loading the command class, so later failures can be logged
			// to the job file.
			setupCommandJobLogger(jobID);

			Class jobClass = Class.forName(classname);
			command = (BaseCommand) jobClass.newInstance();
			// commandId may be null when the job data map has no JOB_ID entry.
			command.setId(commandId);

			executeCommands(command);

			jobExecutionContext.setResult(QuartzJobStatus.COMPLETED);
		} catch (Exception ex) {
			jobExecutionContext.setResult(QuartzJobStatus.FAILED);

			// The logger is null if failure happened before setupCommandJobLogger, such as a
			// missing parameter or context object.
			if (commandJobLogger != null) {
				commandJobLogger.error(ex);
			}

			throw new JobExecutionException(ex);
		} finally {
			cleanup();
		}
	}

	/**
	 * Execute a command object
	 * 
	 * @param command
	 *            Command to execute
	 * @throws Exception
	 *             Exception can be thrown by the execution
	 */
	private void executeCommands(BaseCommand command) throws Exception {
		// Executions run in list order; the first one that throws stops the rest and no timing
		// line is logged.
		List<? extends CommandExecution> executions = command.getExecution();

		jmsCommandIssued();
		long start = System.currentTimeMillis();

		for (CommandExecution execution : executions) {
			execution.execute(this);
		}

		long duration = System.currentTimeMillis() - start;
		commandJobLogger.info(computeResult(duration));
	}

	private void cleanup() {
		try {
			JpaSessionManager.closeSession();
		} finally {
			// Unbinding the user runs even when closing the session throws.
			removeUserFromThread();
		}
	}

	/**
	 * Get a required job parameter
	 * 
	 * @param jobExecutionContext
	 *            The context for the execute call from quartz
	 * @param key
	 *            The key that is looking for
	 * @return The returned value; an IllegalArgumentException is thrown if
	 *         not found
	 */
	private Object getRequiredJobParameter(
			JobExecutionContext jobExecutionContext, String key) {
		return getJobParameter(jobExecutionContext, key, true);
	}

	/**
	 * Optional parameters come back as null when absent; required ones throw
	 * IllegalArgumentException instead.
	 */
	private Object getJobParameter(JobExecutionContext jobExecutionContext,
			String key, boolean isRequired) {
		Object value = jobExecutionContext.getJobDetail().getJobDataMap()
				.get(key);

		if (isRequired && (value == null)) {
			throw new IllegalArgumentException(
					key
							+ " is a required parameter for the job.  It is missing from the job's data map.");

		}

		return value;
	}

	private Object getRequiredEnvironment(
			JobExecutionContext jobExecutionContext, String key)
			throws SchedulerException {
		// Environment objects come from the scheduler-wide context, not the per-job data map.
		Object obj = jobExecutionContext.getScheduler().getContext().get(key);

		if (obj == null) {
			throw new IllegalArgumentException(
					key
							+ " is a required context object.  It is missing from the scheduler's context.");
		}

		return obj;
	}

	/**
	 * Removes the user token from the current thread. Subclasses may override.
	 */
	protected void removeUserFromThread() {
		try {
			userSecurityManager.unmatchThreadToToken();
		} catch (NoTokenForThreadException ex) {
			// A missing token is logged, not thrown, so cleanup never masks the original
			// exception; this assumes the job logger was created.
			commandJobLogger.error(ex);
		}
	}

	/**
	 * Broadcasts that the job was issued. Subclasses may override.
	 */
	protected void jmsCommandIssued() {
		try {
			JobIssued jobIssued = new JobIssued();

			facade.getJMSSender().sendObjectMessage(
					"topic/CommandUpdate", jobIssued, "JobIssued");
		} catch (Exception e) {
			commandJobLogger.error(e.toString());
		}
	}

	private void setupCommandJobLogger(String jobID) {
		File outputFile = new File(jobLogDirectory, "Job-" + jobID + ".log");

		// The logger name includes the job id so each job gets its own logger with its own file
		// appender.
		commandJobLogger = Logger.getLogger(SingleTaskRunner.class + "."
				+ jobID);

		FileAppender jobAppender = new FileAppender();
		jobAppender.setBufferedIO(true);
		// Output is buffered in 2048-byte blocks, so the file may lag behind while the job runs.
		jobAppender.setBufferSize(1024 * 2);
		jobAppender.setFile(outputFile.getAbsolutePath());
		jobAppender.setLayout(new PatternLayout("%-4r [%t] %-5p %c %x - %m%n"));
		// Debug messages are kept out of the job file; only INFO and above are written.
		jobAppender.setThreshold(Priority.INFO);
		jobAppender.activateOptions();

		commandJobLogger.addAppender(jobAppender);
	}

	/**
	 * Compute the elapsed time for operation and return human-readable
	 * equivalent.
	 * 
	 * @param duration
	 *            Total duration of operation in milliseconds
	 * @return Human-readable result of operation.
	 */
	private String computeResult(long duration) {
		// Example: 3723456 ms gives 1 hour, 2 minutes, 3 seconds and 456 ms. Hours are not capped
		// at 24.
		Long hours = new Long(duration / MILLIS_IN_HOUR);
		Long mins = new Long((duration % MILLIS_IN_HOUR) / MILLIS_IN_MINUTE);
		Long seconds = new Long(
				((duration % MILLIS_IN_HOUR) % MILLIS_IN_MINUTE)
						/ MILLIS_IN_SECOND);
		Long millis = new Long(
				((duration % MILLIS_IN_HOUR) % MILLIS_IN_MINUTE)
						% MILLIS_IN_SECOND);

		String pattern = i18n.getI18n("SingleTaskRunner.pattern");

		return MessageFormat.format(pattern, hours, mins, seconds, millis);
	}

	public Logger getCommandJobLogger() {
		return commandJobLogger;
	}

	public void setProgress(String progressInformation, int progressPercent) {
		// progressInformation is ignored; only the number is broadcast.
		broadcastProgress(progressPercent);
	}

	public void setProgress(int progress) {
		broadcastProgress(progress);
	}

	private String getProgressInfo(int progress) {
		if (maximumProgress != null) {
			// Used only when a maximum has been set; otherwise only the count is shown.
			return MessageFormat.format("{0,number,integer} of {1,number,integer} Processed.", progress, maximumProgress);
		}

		return MessageFormat.format("{0,number,integer} Processed.", progress);
	}

	public void setMaximum(int maxProgress) {
		this.maximumProgress = maxProgress;
	}

	protected void broadcastProgress(int currentElement) {
		// The same message object is reused for every update; maximumProgress stays null until
		// setMaximum is called.
		jmsStatusMessage.setPayload(CommandProgressUpdate.calculateProgress(currentElement, maximumProgress));

		try {
			facade.getJMSSender().sendObjectMessage(
					"topic/CommandUpdate", jmsStatusMessage);
		} catch (Exception e) {
			commandJobLogger.error("Could not send JMS progress update for job",
					e);
		}
	}

	@Override
	public void broadcastStatusUpdate() {

	}
	
	public void broadcast(IssMessage jmsMessage) {
		try {
			facade.getJMSSender().sendObjectMessage(
					"topic/CommandUpdate", jmsMessage);
		} catch (Exception e) {
			commandJobLogger.error("Could not send JMS progress update for job",
					e);
		}
	}

	/**
	 * Visits software records in the given group.
	 */
	@Override
	public void visitSoftwareForGroup(Group group,
			final GroupVisitor processor) throws ServiceException {
		User currentUser = UserSecurityManager.getUser();
		GroupBroker groupBroker = facade.getGroupBroker();
		groupBroker.getAllSoftwareFor(group, currentUser,
				new ResultSetProcessor() {
					@Override
					public void processRecord(ResultSet rs) throws SQLException, ServiceException {
						// readSensor returns null for unsupported roles, so the visitor can be
						// passed null.
						SensorInfo sensorInfo = readSensor(rs);
						processor.process(sensorInfo);
					}
				});
	}

	/**
	 * Load an agent document object from the database by asking loadAgentPolicy
	 * of PolicyBroker, a PolicyBroker returns a policy object, if successful,
	 * you find the newest information from the policy object and get the
	 * corresponding data object.
	 */
	@Override
	public BinaryData loadAgentDocument(SensorInfo sensorInfo,
			DocumentTypeMemento lmiDocTypeMemento) throws ServiceException {
		PolicyBroker broker = facade.getPolicyBroker();
		Policy policy = broker.loadAgentPolicy(sensorInfo, lmiDocTypeMemento, false);
		// Returns null when the broker finds no policy for this sensor and document type.
		return policy == null ? null : policy.getLatestVersion().getBinaryData();
	}

	/**
	 * Return the remote interface for server requests
	 * 
	 * @return Server
	 */
	public ServiceFacade getServiceFacade() {
		return facade;
	}

	public CmlRepository getCmlRepository() throws ConfigBundleException {
		String schemaRoot = configBundle
				.getConfigProperty("iss.sync.root.schemas");
		return new CmlRepository(schemaRoot);
	}

	/**
	 * If you plan on passing this to a file operation, be sure to null check
	 * it.
	 * 
	 * @return the server configuration bundle
	 */
	public ConfigBundle getConfigBundle() {
		return configBundle;
	}

	private SensorInfo readSensor(ResultSet dbrs) throws SQLException, ServiceException {
		try {
			SensorInfo software = readSoftwareInstance(dbrs);
			SensorInfo newSensor = readSensorInfo(dbrs, software);
			// The host id comes from the software row just read (column 1).
			Host host = readHost(dbrs, software.getHostId());
			newSensor.setHost(host);
			return newSensor;
		} catch (UnsupportedRoleException e) {
			return null;
		}
	}

	private Host readHost(ResultSet dbrs, int hostId) throws SQLException {
		Host host = new Host(hostId);
		try {
			// When both IPv6 columns (30, 31) are null, the host address is taken from the numeric
			// IPv4 column 19.
			if (dbrs.getObject(30) == null && dbrs.getObject(31) == null) {
				Object object = dbrs.getObject(19);

				host.setHostIpNbr((BigDecimal) object);
			} else {
				host
						.setIpV6(IpConversion.toInetAddress((Long) dbrs
								.getObject(30), (Long) dbrs.getObject(31)));
			}
		} catch (UnknownHostException e) {
			// An unresolvable IPv6 pair leaves the host with a null address and does not fail the
			// row.
			host.setIpV6((InetAddress) null);
		}
		host.setDnsName(dbrs.getString(20));
		host.setNetBiosName(dbrs.getString(21));
		return host;
	}

	private SensorInfo readSensorInfo(ResultSet dbrs, SensorInfo software)
			throws SQLException, ServiceException {
		// Starts from a clone of the software instance, so role and name carry over before the row
		// fields are set.
		SensorInfo newSensor = software.clone();

		newSensor.setComponentId(dbrs.getInt(4));
		newSensor.setPolicy(dbrs.getString(5));
		newSensor.setVersion(dbrs.getString(6));
		newSensor.setAvailableXpu(dbrs.getString(7));
		newSensor.setInstalledXpu(dbrs.getString(8));
		newSensor.setResponse(dbrs.getString(9));
		newSensor.setLastHeartbeat(dbrs.getTimestamp(10));
		newSensor.setPolicyGroupId((Integer) dbrs.getObject(11));
		// Column 12 must not be null; a null would throw NullPointerException here.
		newSensor.setStatus(dbrs.getBigDecimal(12).intValue());
		newSensor.setStateDescription(dbrs.getString(13));
		newSensor.setEventCollectorComponentId((Integer) dbrs.getObject(14));
		newSensor.setLastPushedPolicyId(getIntSafe(dbrs, 15));
		newSensor.setLastResponseId(getIntSafe(dbrs, 16));
		newSensor.setEventCollectorStatus(getIntSafe(dbrs, 17));
		newSensor.setOptionFlag(getIntSafe(dbrs, 18));
		newSensor.setModelDescription(dbrs.getString(23));
		newSensor.setGuid(dbrs.getString(27));
		newSensor.setSandbox(dbrs.getBoolean(28));
		newSensor.setOnDemandStatus(getIntSafe(dbrs, 29));
		// This calls the agent broker once per row.
		newSensor.setHealthStatus(facade.getAgentBroker().getHealthStatusState(
				newSensor.getComponentId()));
		return newSensor;
	}

	private SensorInfo readSoftwareInstance(ResultSet dbrs) throws SQLException, UnsupportedRoleException {
		int roleid = dbrs.getInt(2);
		String name = dbrs.getString(3);
		int hostid = dbrs.getInt(1);

		// Throws UnsupportedRoleException for unknown role ids; readSensor turns that into a null
		// result.
		SensorInfo software = new SensorInfo(
				ServerSideRoleManager.getInstance().getSensor(roleid), name, -1);

		software.setHost(new Host(hostid));

		return software;
	}

	private int getIntSafe(ResultSet dbrs, int column) throws SQLException {
		// A SQL NULL reads as 0; the column must come back as Integer or the cast fails.
		Integer num = (Integer) dbrs.getObject(column);
		return num == null ? 0 : num.intValue();
	}
}
