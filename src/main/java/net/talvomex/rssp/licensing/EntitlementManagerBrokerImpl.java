/*
 * Keeps the server's current entitlements document in memory, loading it from a configured file
 * and, when automatic download is on, downloading newer copies through the LicenseRequester
 * singleton. After either path it pushes the document's tokens back to the token broker,
 * recomputes quantities used, and issues a license refresh command when the checksum changes.
 * Construction reads configuration with defaults, registers unit counter prototypes, schedules a
 * repeating Quartz job that rebuilds agent compliance counts, runs one load on a java.util.Timer
 * thread and schedules repeating downloads on that same timer. Public getters check the
 * manage-license permission, retrieve in one of three modes and pass the result through a
 * filtering strategy chosen from configuration. Loads, downloads, imports, retrievals and setting
 * changes synchronize on the broker, so they take turns on the shared entitlementsDocument field.
 */
package net.talvomex.rssp.licensing;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DBSException;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.entity.CommandSchedule;
import net.talvomex.rssp.entity.RefreshLicenseCommand;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.i18n.LocalizedMessage;
import net.talvomex.rssp.remote.impl.AbstractBroker;
import net.talvomex.rssp.remote.interfaces.OperationFailedException;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.NoTokenForThreadException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.CommandEngine;
import net.talvomex.rssp.server.CommandEngineDbImpl;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.SessionManagedFacade;
import net.talvomex.rssp.server.TransactionControl;
import net.talvomex.rssp.server.geronimo.Server;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

public class EntitlementManagerBrokerImpl extends AbstractBroker implements EntitlementManagerBroker {
	/**
	 * Schema version passed as the first argument of every download request.
	 */
	private static final String SCHEMA_VERSION = "5.1.0";

	/**
	 * Normal reads the local file and may then download, DownloadOnly skips the file, and
	 * LocalOnly never downloads; getEntitlementsUnchecked and getEntitlementsTreeUnchecked branch
	 * on these values.
	 */
	public enum RetrieveEntitlementsMode {
		Normal,
		DownloadOnly,
		LocalOnly
	} ;

	private static Logger log = Logger.getLogger(EntitlementManagerBrokerImpl.class);

	/**
	 * The current document shared by every retrieval path. It stays null until the first load or
	 * download, is replaced by loadEntitlements and downloadEntitlements, and is reset to an empty
	 * document when a file load fails.
	 */
	private EntitlementsDocument entitlementsDocument = null;

	/**
	 * Single background thread that runs the startup load and the scheduled downloads.
	 * stopTimerThread swaps in a fresh Timer because a cancelled Timer rejects new tasks.
	 */
	private Timer timer = new Timer();

	private ServiceFacade facade;

	// Set by constructor
	private boolean m_autoDownload;
	/**
	 * Hours between automatic downloads, also used as the first delay. It is multiplied by
	 * ONE_HOUR when scheduling, so the default 168 gives 604,800,000 ms.
	 */
	private long m_autoDownloadIntervalHours;
	/**
	 * Full path of the local entitlement file, with forward slashes; it is read by loads and
	 * exports and is the target of imports.
	 */
	private String m_entitlementFile;
	/**
	 * Passed as forceNoCache to every scheduled download, which selects the alternative client
	 * identification strings in downloadEntitlements.
	 */
	private boolean m_forceRefreshOnBgThd;
	private long m_complianceCountingJobIntervalHours; // set by constructor

	// Strategy for filtering out visible entitlements
	private FilterEntitlementsStrategy viewableEntitlements = new LicenseModel2FilterEntitlementsStrategy(); // default filtering strategy
	/**
	 * Both filtering strategies are reassigned together in initializeConfigurationProperties, so
	 * the list and tree views always apply the same filter choice.
	 */
	private FilterEntitlementsTreeStrategy viewableEntitlementsTree = new LicenseModel2FilterEntitlementsTreeStrategy(); // default filtering strategy

	// Prototype Unit Counters (prototype pattern - counters are prototypes and clones are made from them)
	private UnitCounterPrototypeMgr m_prototypeMgr = null;
	/**
	 * Handed with m_prototypeMgr to every LicenseRequester load and download, so both must be set
	 * before the first background load runs.
	 */
	private GetUnitCounterKeyStrategy m_getUnitCounterKeyStrategy = null;

	// Command Engine
	protected CommandEngine commandEngine;
	
	//Agent based counting
	private AgentComplianceCounter agentComplianceCounter = new AgentComplianceCounter() {
		// Placeholder that answers zero and an empty list until the first run of the compliance
		// counting job replaces it with a ComplianceCountReader.
		@Override
		public Long getAggregateComplianceCount(String canonicalEntitlementName) {return 0L;}
		@Override
		public List<ComplianceCount> getComplianceCounts(String canonicalEntitlementName) {return new ArrayList<ComplianceCount>();}
		@Override
		public String makeCanonicalName(Entitlement e) {return "";}
	};

	/**
	 * Termination flag shared with every ComplianceCountReader built here; shutdown sets it to
	 * true.
	 */
	private ITerminate process = new SimpleTerminate(false);

	/**
	 * Quartz creates this class itself for each firing, so it is public and static and reaches the
	 * broker only through the job data map entry put there by startJob.
	 */
	public static class ComplianceCountingJob implements Job {
		private static Logger log = Logger.getLogger(ComplianceCountingJob.class);

		@Override
		public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
			try {
				// The key must match the one stored in startJob; a missing entry would give a null
				// broker, and the resulting exception is caught and logged below.
				EntitlementManagerBrokerImpl entitlementManager = (EntitlementManagerBrokerImpl) jobExecutionContext.getJobDetail().getJobDataMap().get(("ENT_MGR_BROKER"));
				entitlementManager.updateAgentComplianceCounts();
			} catch (Throwable e) {
				// Catching Throwable keeps a failed run from propagating into the scheduler, so
				// later firings still run.
				log.error("Error executing compliance counting job", e);
			}
		}
	}

	/**
	 * Any exception during setup is logged and swallowed, so the broker can exist with only part
	 * of its configuration, counters or schedules in place.
	 */
	public EntitlementManagerBrokerImpl(ServiceFacade facade) {
		this.facade = facade;
		try {
			log.info("Initializing EntitlementManagerBroker");
			commandEngine = new CommandEngineDbImpl(facade); 
			// Configuration must be read before scheduling, because the compliance job interval
			// and the download interval both come from it.
			initializeConfigurationProperties();

			// Setup prototype unit counter manager and prototype unit counters for use
			m_prototypeMgr = new UnitCounterPrototypeMgr();
			m_prototypeMgr.add(new InstanceUnitCounter());
			m_prototypeMgr.add(new SPInstanceUnitCounter());
			m_prototypeMgr.add(new DBClusteredUnitCounter());
			m_prototypeMgr.add(new RemedyTicketingUnitCounter(facade));
			m_prototypeMgr.add(new NativeTicketingUnitCounter(facade));
			m_prototypeMgr.add(new FailoverUnitCounter());
			m_prototypeMgr.add(new OnUnitCounter());
			m_prototypeMgr.add(new ExpiredUsageUnitCounter());
			m_prototypeMgr.add(new OnOffInstanceUnitCounter());
			m_prototypeMgr.add(new AgentComplianceUnitCounter(this));

			// Set strategy for constructing unit counter keys from sensors
			m_getUnitCounterKeyStrategy = new GetUnitCounterKeyFromSensorStrategy();

			// The counter prototypes and key strategy above must exist first, since the background
			// load passes them to LicenseRequester.
			scheduleComplianceCountJob();
			loadEntitlementsOnBackgroundThread();
			// The configured interval is used as both the initial delay and the repeat period.
			// With the default 168 hours, the first scheduled download happens a week after
			// startup, so startup relies on the background load just above.
			autoDownloadEntitlements(m_autoDownloadIntervalHours, m_autoDownloadIntervalHours);

			log.info("EntitlementManagerBroker initialized");
		} catch (Exception e) {
			log.error(new LocalizedMessage("Common.StackTrace"), e);
		}
	}

	/**
	 * Each missing property is written back with its default so later reads find a value.
	 * Unparsable interval values are reset to their defaults instead of failing construction.
	 */
	private synchronized void initializeConfigurationProperties() throws ConfigBundleException {
		log.info("Reading EntitlementManagerBroker configuration properties");

		String autoEntitlementDownload = getConfigProperty("iss.licensing.autoEntitlementDownload");
		String entitlementDownloadInterval = getConfigProperty("iss.licensing.entitlementDownloadInterval");
		String showAllEntitlements = getConfigProperty("iss.licensing.showAllEntitlements");
		String forceRefreshOnBgThd = getConfigProperty("iss.licensing.forceRefreshOnBgThd");
		String agentCommunicationThreshold = getConfigProperty("iss.licensing.agentCommsThreshold");
		String complianceCountingJobInterval = getConfigProperty("iss.licensing.complianceCountingJobInterval");

		// Set defaults if none exist yet
		if (autoEntitlementDownload == null) {
			setConfigProperty("iss.licensing.autoEntitlementDownload", "true");
			autoEntitlementDownload = "true";
		}
		if (entitlementDownloadInterval == null) {
			setConfigProperty("iss.licensing.entitlementDownloadInterval", "168"); // 168 hours = weekly
			entitlementDownloadInterval = "168"; // 168 hours = weekly
		}
		if (showAllEntitlements == null) {
			setConfigProperty("iss.licensing.showAllEntitlements", "false");
			showAllEntitlements = "false";
		}
		if (forceRefreshOnBgThd == null) {
			setConfigProperty("iss.licensing.forceRefreshOnBgThd", "false");
			forceRefreshOnBgThd = "false";
		}
		if (agentCommunicationThreshold == null) {
			setConfigProperty("iss.licensing.agentCommsThreshold", "30"); // 30 days
			agentCommunicationThreshold = "30"; // 30 days
		}
		if (complianceCountingJobInterval == null) {
			setConfigProperty("iss.licensing.complianceCountingJobInterval", "24"); // 24 hours
			complianceCountingJobInterval = "24"; // 24 hours
		}

		// Log properties
		log.info("Automatically download entitlements: " + autoEntitlementDownload);
		log.info("Download entitlement interval (hours): " + entitlementDownloadInterval);
		log.info("Show all entitlements: " + showAllEntitlements);
		log.info("Force refresh on background thread: " + forceRefreshOnBgThd);
		log.info("Agent communication threshold (days): " + agentCommunicationThreshold);
		log.info("Compliance counting job interval (hours): " + complianceCountingJobInterval);

		// Setup local members
		m_autoDownload = new Boolean(autoEntitlementDownload);
		try {
			// new Long(String) throws NumberFormatException for text such as "weekly" or "7.5",
			// which sends control into the reset branch below.
			m_autoDownloadIntervalHours = new Long(entitlementDownloadInterval);
		} catch (NumberFormatException e) {
			log.error("iss.licensing.entitlementDownloadInterval property is not a valid number (" + e.getMessage() + ")");
			setConfigProperty("iss.licensing.entitlementDownloadInterval", "168");
			m_autoDownloadIntervalHours = new Long("168");
			log.error("Reset iss.licensing.entitlementDownloadInterval property to default value (168 hours)");
		}
		m_forceRefreshOnBgThd = new Boolean(forceRefreshOnBgThd);

		// Setup strategy for filtering out visible entitlements
		boolean bShowAllEntitlements = new Boolean(showAllEntitlements);
		// When showAllEntitlements is true, both views use the no-filter strategies. Otherwise
		// they use the model-2 strategies, which are also the field defaults.
		if (bShowAllEntitlements) {
			viewableEntitlements = new NoFilterEntitlementsStrategy();
			viewableEntitlementsTree = new NoFilterEntitlementsTreeStrategy();
		} else {
			viewableEntitlements = new LicenseModel2FilterEntitlementsStrategy();
			viewableEntitlementsTree = new LicenseModel2FilterEntitlementsTreeStrategy();
		}
		try {
			// Setup compliance counting interval from the configured value
			m_complianceCountingJobIntervalHours = new Long(complianceCountingJobInterval);
		} catch (NumberFormatException e) {
			log.error("iss.licensing.complianceCountingJobInterval property is not a valid number (" + e.getMessage() + ")");
			setConfigProperty("iss.licensing.complianceCountingJobInterval", "24");
			m_complianceCountingJobIntervalHours = new Long("24");
			log.error("Reset iss.licensing.complianceCountingJobInterval property to default value (24 hours)");
		}
		// Resolve OneTrust entitlement file path
		m_entitlementFile = this.getEntitlementsFileNameOrPath(true);
		log.info("Entitlement file path: " + m_entitlementFile);

		log.info("EntitlementManagerBroker configuration properties read");
	}

	/**
	 * Both agent count getters read whichever counter is current, so before the first job run they
	 * return the placeholder's empty list and zero.
	 */
	public List<ComplianceCount> getAgentComplianceCounts(Entitlement e) {
		return agentComplianceCounter.getComplianceCounts(agentComplianceCounter.makeCanonicalName(e));
	}

	public long getAgentAggregateCount(Entitlement e) {
		return agentComplianceCounter.getAggregateComplianceCount(agentComplianceCounter.makeCanonicalName(e));
	}

	/**
	 * Builds the replacement reader completely before assigning it, so an exception while building
	 * leaves the previous counter in place.
	 */
	void updateAgentComplianceCounts() {
		try {
			// The reader gets its own session-managed facade, and the JPA session is closed in the
			// finally block because this runs on a scheduler thread rather than a request thread.
			ComplianceCountReader temp = new ComplianceCountReader(new SessionManagedFacade(facade).getPolicyBroker(), ServerSideRoleManager.getInstance(), process);
			agentComplianceCounter = temp;
		} catch (Throwable t) {
			log.error("Error during updating of compliance counts", t);
		} finally {
			JpaSessionManager.closeSession();
		}
	}

	private void scheduleComplianceCountJob() throws SchedulerException {
		log.info("Scheduling Compliance Counting Job");
		// The job's first run is 30,000 ms after scheduling, then repeats every interval. With the
		// default 24 hours that is 24*60*60*1000 = 86,400,000 ms.
		Scheduler scheduler = Server.getScheduler2();
		//create job description and schedule
		startJob(scheduler, "Compliance counting job schedule", "Entitlements", "Compliance counting job", "The job calculates compliance counts by extracting usage counts from AgentStatusDetails document.",
				"Compliance counting", 30000, true, m_complianceCountingJobIntervalHours*60*60*1000, ComplianceCountingJob.class);
	}

	/**
	 * delayMs and intervalMs are in milliseconds. When repeat is false, intervalMs is ignored and
	 * the trigger fires once.
	 */
	private void startJob(Scheduler scheduler, String triggerName, String groupName, String jobName, String jobDescription, String jobId, long delayMs, boolean repeat, long intervalMs, Class aClass) throws SchedulerException {
		log.info("Scheduling job: " + jobName + ", group: " + groupName + ", delayMs: " + delayMs + ", repeat: " + repeat + ", intervalMs: " + intervalMs + ", description: " + jobDescription + ", class: " + aClass);
		//create trigger
		Trigger t;
		if (repeat) {
			// A null end time and REPEAT_INDEFINITELY make the trigger fire forever, every
			// intervalMs after the first firing.
			t = new SimpleTrigger(triggerName, groupName, new Date(System.currentTimeMillis() + delayMs), null, SimpleTrigger.REPEAT_INDEFINITELY, intervalMs);
		} else {
			t = new SimpleTrigger(triggerName, groupName, new Date(System.currentTimeMillis() + delayMs));
		}

		JobDetail jd = new JobDetail(jobName, groupName, aClass);
		jd.setDescription(jobDescription);
		// Stores this broker under the key that ComplianceCountingJob reads back at execution
		// time.
		jd.getJobDataMap().put("ENT_MGR_BROKER", this);

		scheduler.scheduleJob(jd, t);
	}


	/**
	 * Wraps task bodies so that any Exception is logged here. An exception escaping a TimerTask
	 * would end the Timer thread and cancel every remaining task.
	 */
	private abstract static class EntitlementManagerBrokerTimerTask extends TimerTask {
		public abstract void doRun() throws ServiceException, LicenseRequesterJNIException, Exception;

		public void run() {
			try {
				doRun();
			} catch (Exception e) {
				log.error(new LocalizedMessage("Common.StackTrace"), e);
			}
		}
	}

	/**
	 * Cancelling discards every task on the timer, both the repeating download and any pending
	 * one-shot load. The replacement Timer starts with no tasks, so callers must reschedule
	 * afterwards.
	 */
	private void stopTimerThread() {
		if(timer != null) {
			timer.cancel();
			timer = null;
			timer = new Timer();
		}
	}

	/*
	 * Loads an entitlement document, creates an entitlement document object and
	 * registers the entitlements being used. Calls are serialized due to a
	 * shared nature of the entitlement document object.
	 */
	private synchronized EntitlementsDocument loadEntitlements(String fileName) throws LicenseRequesterJNIException, Exception {
		// Turning off auto-commit on the token broker, when it supports transaction control, keeps
		// the token read and the later updateTokens call in one unit of work.
		TokenManagerBroker tokenManagerBroker = facade.getTokenManagerBroker();
		if(tokenManagerBroker != null && tokenManagerBroker instanceof TransactionControl)
			((TransactionControl)tokenManagerBroker).autoCommit(Boolean.FALSE);

		// The tokens are joined with single spaces into the string LicenseRequester expects.
		TokensDocument tokensDocument = tokenManagerBroker.getTokensUnchecked();
		EntitlementsDocument currentEntitlementsDocument = entitlementsDocument;

		LicenseRequester licenseRequester = LicenseRequester.getInstance();

		//passing UnitCounter Prototype Collection Manager and GetUnitCounterKey strategy to this method.
		entitlementsDocument = licenseRequester.loadEntitlements(tokensDocument.createTokenString(' '), fileName, m_prototypeMgr, m_getUnitCounterKeyStrategy);

		// A refresh command goes out on the first load, or when the checksum differs ignoring
		// letter case. Reloading an unchanged file does not re-issue it.
		if(currentEntitlementsDocument == null || !currentEntitlementsDocument.getChecksum().equalsIgnoreCase(entitlementsDocument.getChecksum())) {
			issueRefreshLicenseCommand();
		}
		tokenManagerBroker.updateTokens(entitlementsDocument.getTokensDocument());

		// Quantities used are recomputed after every load, even when the checksum is unchanged.
		entitlementsDocument.updateEntitlementQtyUsed();
		return entitlementsDocument;
	}

	/**
	 * forceNoCache only changes the two client identification strings sent with the request.
	 * m_entitlementFile is passed so LicenseRequester can use that local file.
	 */
	private synchronized EntitlementsDocument downloadEntitlements(Boolean forceNoCache) throws LicenseRequesterJNIException, Exception {
		log.info("Downloading Entitlements");
		TokenManagerBroker tokenManagerBroker = facade.getTokenManagerBroker();
		TokensDocument tokensDocument = tokenManagerBroker.getTokensUnchecked();
		// With no tokens there is nothing to request, so an empty document replaces the current
		// one and agents are told to refresh.
		if (tokensDocument.getTokens().size() == 0) {
			entitlementsDocument = new EntitlementsDocument();
			log.info("Downloading Entitlements Finished");
			issueRefreshLicenseCommand();
			return entitlementsDocument;
		}
		LicenseRequester licenseRequester = LicenseRequester.getInstance();
		EntitlementsDocument newEntitlementsDocument = licenseRequester.downloadEntitlements(
			SCHEMA_VERSION, // schemaVersion
			tokensDocument.createTokenString(' '), // tokenString
			entitlementsDocument.getChecksum(), // currentEntitlementsChecksum
			forceNoCache ? "Application Server - SITEPROTECTOR_CORE_NOCACHE" : "Application Server",
			forceNoCache ? "Application Server" : "",
			m_entitlementFile,
			m_prototypeMgr,
			m_getUnitCounterKeyStrategy
			);
		// Only update local entitlements if there are changes from the downloaded document
		boolean entitlementsChanged = false;
		// Only a checksum difference, ignoring letter case, replaces the document; identical
		// content keeps the existing object.
		if (!newEntitlementsDocument.getChecksum().equalsIgnoreCase(entitlementsDocument.getChecksum())) {
			entitlementsChanged = true;
			entitlementsDocument = newEntitlementsDocument;
		}
		
		// An audit entry is written for every completed download, changed or not.
		AuditManager.addAuditEntry(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOCUMENT_UPDATE, new HashMap());
		tokenManagerBroker.updateTokens(entitlementsDocument.getTokensDocument());

		entitlementsDocument.updateEntitlementQtyUsed();

		if (entitlementsChanged) {
			// We need to update the agents only if their entitlements document has been changed
			issueRefreshLicenseCommand();

			// Listeners are notified only after the tokens and quantities are updated, so a
			// listener that re-reads the document sees the new state.
			notifyListeners();
		}
		log.info("Downloading Entitlements Finished");
		return entitlementsDocument;
	}

	/**
	 * Builds a refresh command that runs once immediately in the server's default time zone and
	 * hands it to the command engine.
	 */
	private void issueRefreshLicenseCommand() throws CommandIssueException, DBSException {
		CommandSchedule schedule = new CommandSchedule(TimeZone.getDefault());
		schedule.setRunOnceImmediately(true);

		RefreshLicenseCommand refreshCommand = new RefreshLicenseCommand(schedule, "refresh");

		// need to set user name
		User user = null;
		try {
			user = UserSecurityManager.getUser();
		}
		catch(NoTokenForThreadException ex) {
			// no user bound to this thread; fall back to the internal system user
			user = UserDAO.findBySID("Internal system use only");
		}

		// A command must carry a user name. If the fallback lookup finds no user, this line
		// throws.
		refreshCommand.setUserName(user.getName());

		commandEngine.issueCommand(refreshCommand);        
	}

	/**
	 * Publishes an entitlementsChanged message on the generic notification topic. Naming and JMS
	 * failures are only logged, so a completed download is not reported as failed.
	 */
	private void notifyListeners() {
		JMSSender sender = LocalServiceFacade.getServiceFacade().getJMSSender();
		EntitlementsMessage message = new EntitlementsMessage(null, "entitlementsChanged");
		try {
			sender.sendObjectMessage("topic/GenericNotification", message);
		} catch (NamingException e) {
			log.error(e);
		} catch (JMSException e) {
			log.error(e);
		}
	}

	/*
	 * Extracts a visible subset of entitlements from the supplied entitlement document.
	 * The client code is expected to call getEntitlementsUnchecked(...) first to trigger
	 * a download of the entitlements.
	 */
	private synchronized EntitlementsDocument extractVisibleEntitlements(EntitlementsDocument entitlementsDocument) {
		// Uses whichever strategy the configuration chose; the caller's document goes in and the
		// strategy's result comes back.
		return viewableEntitlements.filterEntitlements(entitlementsDocument); //here we filter out Entitlements which should not be visible in UI
	}

	private synchronized EntitlementsDocumentTree extractVisibleEntitlements(EntitlementsDocumentTree entitlementsDocumentTree) {
		// Tree counterpart of the method above, using the tree strategy that is always set
		// together with the list strategy.
		return viewableEntitlementsTree.filterEntitlements(entitlementsDocumentTree);
	}

	/**
	 * Retrieves entitlement information (list of entitlements - EntitlementsDocument) for this instance of product,
	 * filtered to the visible entitlements.
	 *
	 * @param forceDownload if true, entitlements are only downloaded, bypassing the cache
	 * @return the list of entitlements.
	 * @throws ServiceException
	 * @throws LicenseRequesterJNIException if the entitlements could not be loaded or downloaded
	 */
	public EntitlementsDocument getEntitlements(Boolean forceDownload) throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException {
		try {
			// The permission check comes before any load or download, so an unauthorized caller
			// triggers no file or network work.
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlements"), e);
			throw e;
		}
		// true maps to DownloadOnly and false to Normal, so false may still download when the file
		// load fails and automatic download is on.
		return extractVisibleEntitlements(this.getEntitlementsUnchecked(forceDownload.booleanValue() ? RetrieveEntitlementsMode.DownloadOnly : RetrieveEntitlementsMode.Normal));
	}

	/**
	 * Retrieves entitlement information (tree of entitlements - EntitlementsDocumentTree) for this instance of product,
	 * filtered to the visible entitlements.
	 *
	 * @param forceDownload if true, entitlements are only downloaded, bypassing the cache
	 * @return the list of entitlements.
	 * @throws ServiceException
	 * @throws LicenseRequesterJNIException if the entitlements could not be loaded or downloaded
	 */
	public EntitlementsDocumentTree getEntitlementsTree(Boolean forceDownload) throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException {
		try {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlementsTree"), e);
			throw e;
		}
		// Same mapping as getEntitlements; the tree is built from the unfiltered document and
		// filtered last.
		return extractVisibleEntitlements(this.getEntitlementsTreeUnchecked(forceDownload.booleanValue() ? RetrieveEntitlementsMode.DownloadOnly : RetrieveEntitlementsMode.Normal));
	}

	/**
	 * Retrieves the EntitlementsDocumentTree.
	 */
	private synchronized EntitlementsDocumentTree getEntitlementsTreeUnchecked(RetrieveEntitlementsMode mode) throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException {
		try {
			// Attempt to load entitlements from file if not doing a download only operation
			if (mode != RetrieveEntitlementsMode.DownloadOnly) {
				try {
					// On success the tree wraps the freshly loaded document, and no download is
					// attempted even in Normal mode.
					return new EntitlementsDocumentTree(loadEntitlements(m_entitlementFile));
				} catch (LicenseRequesterJNIException e) {
					entitlementsDocument = new EntitlementsDocument();
					// A load failure is rethrown only when its code differs from the one value
					// tested here and automatic download is off. In every other case the empty
					// document stays in place and control falls through to the download step.
					if (e.getErrorCode() != 3340828682L && !m_autoDownload) {
						entitlementsDocument.setErrorCode(e.getErrorCode());
						entitlementsDocument.setErrorMsg(e.getMessage());
						throw e;
					}
				}
			}
			// Load failed but if autodownload is on, try there
			//
			if ((mode != RetrieveEntitlementsMode.LocalOnly) && m_autoDownload) {
				try {
					log.info("Attempting to download entitlements");
					// The downloaded document is not used directly; the tree below is built from
					// the field that downloadEntitlements has just updated.
					downloadEntitlements(mode == RetrieveEntitlementsMode.DownloadOnly);
				} catch(LicenseRequesterJNIException e) {
					// This one error code is turned into CommsRetryLimitExceededException; every
					// other code is rethrown as it is.
					if(e.getErrorCode() == 1197015077L) {
						throw new CommsRetryLimitExceededException(null);
					} else
						throw e;
				}
			}
			// Return entitlements document tree built from old or download
			//
			return new EntitlementsDocumentTree(entitlementsDocument);
		} catch (LicenseRequesterJNIException e) {
			throw e; // silently rethrow LicenseRequesterJNIException
		} catch (CommsRetryLimitExceededException e) {
			throw e;
		} catch (ServiceException e) {
			// simply log service exceptions
			//
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlementsTree"), e);
			throw e;
		}
	}

	/**
	 * Retrieves the visible entitlements from the local entitlement document only.
	 */
	public EntitlementsDocument getLocalEntitlements()
	throws ServiceException, LicenseRequesterJNIException, Exception, CommsRetryLimitExceededException {
		try {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlements"), e);
			throw e;
		}
		// LocalOnly never downloads. If the file load fails and automatic download is on, this
		// returns an empty document rather than throwing.
		return extractVisibleEntitlements(this.getEntitlementsUnchecked(RetrieveEntitlementsMode.LocalOnly));
	}

	/**
	 * Retrieves the EntitlementsDocument.
	 */
	public synchronized EntitlementsDocument getEntitlementsUnchecked(RetrieveEntitlementsMode mode) throws Exception {
		try {
			// Attempt to load entitlements from file if not doing a download only operation
			if (mode != RetrieveEntitlementsMode.DownloadOnly) {
				try {
					// A successful file load returns at once, so in Normal mode a download happens
					// only after a load failure.
					return loadEntitlements(m_entitlementFile);
				} catch (LicenseRequesterJNIException e) {
					entitlementsDocument = new EntitlementsDocument();
					if (e.getErrorCode() != 3340828682L && !m_autoDownload) {
						entitlementsDocument.setErrorCode(e.getErrorCode());
						entitlementsDocument.setErrorMsg(e.getMessage());
						throw e;
					}
				}
			}
			// Load failed but if autodownload is on, try there
			//
			if ((mode != RetrieveEntitlementsMode.LocalOnly) && m_autoDownload) {
				try {
					log.info("Attempting to download entitlements");
					// Unlike the tree version, this returns the download result directly.
					return downloadEntitlements(mode == RetrieveEntitlementsMode.DownloadOnly);
				} catch(LicenseRequesterJNIException e) {
					if(e.getErrorCode() == 1197015077L)
						throw new CommsRetryLimitExceededException(null);
					else
						throw e;
				}
			}
			// Return entitlements document built from old or download
			//
			entitlementsDocument.updateEntitlementQtyUsed();
			return entitlementsDocument;
		} catch (LicenseRequesterJNIException e) {
			// Simply rethrow license requester exceptions
			//
			throw e;
		} catch (CommsRetryLimitExceededException e) {
			throw e;
		} catch (ServiceException e) {
			// simply log service exceptions
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlements"), e);
			throw e;
		}
	}

	/**
	 * Imports a new entitlements document.  The document is validated, replaces the current entitlement file and a
	 * license refresh is issued.
	 *
	 * @param entitlementDocumentBuffer specifies the raw data of a new entitlement document
	 */
	public synchronized void importEntitlementsDocument(byte[] entitlementDocumentBuffer) throws Exception, PermissionSecurityException, InvalidEntitlementsFileException {
		try {
			log.debug("Importing entitlements document");
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
			String tmpFilename = m_entitlementFile + ".tmp";
			DataOutputStream entitlementDocumentOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmpFilename)));
			entitlementDocumentOutputStream.write(entitlementDocumentBuffer);
			// The stream must be closed before loading, so the temporary file holds all the bytes
			// when LicenseRequester reads it.
			entitlementDocumentOutputStream.close();
			//try to load brand new entitlements document at tmpFilename
			try {
				loadEntitlements(tmpFilename);
				//The entitlement document is valid so lets rename the temp file to entitlement file name
				File entitlementFile = new File(m_entitlementFile);
				if (entitlementFile.exists()) {
					// The old file is deleted first because File.renameTo may fail when the target
					// exists. If the rename below then fails, no entitlement file is left at the
					// configured path.
					entitlementFile.delete();
				}
				File tmpEntitlementFile = new File(tmpFilename);
				if (!tmpEntitlementFile.exists()) {
					log.error("The temporary entitlement file does not exist");
					throw new OperationFailedException(new LocalizedMessage("EntitlementManagerBrokerImpl.EntitlementDocumentMissing"));
				}
				if (!tmpEntitlementFile.renameTo(entitlementFile)) {
					log.error("Failed to rename temporary entitlement document");
					throw new OperationFailedException(new LocalizedMessage("EntitlementManagerBrokerImpl.RenameEntitlementDocumentFailed"));
				}
			} catch (LicenseRequesterJNIException e) {
				// invalid entitlements file
				throw new InvalidEntitlementsFileException(null);
			}
			HashMap map = new HashMap();
			AuditManager.addAuditEntry(AuditConstant.ONETRUST_ENTITLEMENT_IMPORT, map);
			// A refresh is issued after every successful import, in addition to the one
			// loadEntitlements issues when the checksum changed.
			issueRefreshLicenseCommand();
			log.info("Entitlements document imported");
		} catch (Exception e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.ImportEntitlementsDocument"), e);
			throw e;
		}
	}

	/**
	 * Returns the raw bytes of the local entitlement file, or an empty array when the file does
	 * not exist. An audit entry is written only when there was a file to read.
	 */
	public synchronized byte[] exportEntitlementsDocument() throws Exception, PermissionSecurityException {
		try {
			log.debug("Exporting entitlements document");
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
			byte[] encryptedBytes = new byte[0];
			File entitlementDocument = new File(m_entitlementFile);
			if (entitlementDocument.exists()) {
				DataInputStream entitlementDocumentInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(entitlementDocument)));
				// The array is sized from the file length, and readFully fills all of it or throws
				// if the file ends early.
				encryptedBytes = new byte[(int) entitlementDocument.length()];
				entitlementDocumentInputStream.readFully(encryptedBytes);
				entitlementDocumentInputStream.close();
				HashMap map = new HashMap();
				AuditManager.addAuditEntry(AuditConstant.ONETRUST_ENTITLEMENT_EXPORT, map);
			}
			log.info("Entitlements document exported");
			return encryptedBytes;
		} catch (Exception e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.ExportEntitlementsDocument"), e);
			throw e;
		}
	}

	public synchronized void setEntitlementDocumentFilename(String filename) throws OperationFailedException, ConfigBundleException, PermissionSecurityException {
		try {
			log.debug("Setting entitlements document filename");
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
			// Names that differ only in letter case count as unchanged, and the method returns
			// without deleting anything.
			if (filename.compareToIgnoreCase(m_entitlementFile) == 0) { // nothing to do, so simply return
				log.debug("Entitlements document filename has not changed");
				return;
			}
			File entitlementFile = new File(m_entitlementFile);
			// The old file is deleted rather than moved, so the new path has no document until the
			// next import or download writes one. The document held in memory is not reloaded
			// here.
			if (!entitlementFile.delete()) {
				log.warn("Failed to delete old entitlement document: " + m_entitlementFile);
			}
			m_entitlementFile = filename;
			setConfigProperty("iss.licensing.entitlementDownloadFileName", filename);
			log.info("Entitlements document filename set");
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetEntitlementsDocumentFilename"), e);
			throw e;
		} catch (ConfigBundleException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetEntitlementsDocumentFilename"), e);
			throw e;
		}
	}

	public synchronized Boolean getIsAutoDownloadEntitlements() {
		return new Boolean(m_autoDownload);
	}

	public synchronized void setIsAutoDownloadEntitlements(Boolean bActivate) throws OperationFailedException, ConfigBundleException, PermissionSecurityException {
		log.debug("Setting autodownload entitlements flag");
		try {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetIsAutoDownloadEntitlements"), e);
			throw e;
		}
		try {
			// Nothing is done when the requested value matches the current one, so repeated calls
			// neither add timer tasks nor write audit entries.
			if (bActivate.booleanValue() == m_autoDownload) { // nothing to do, so return
				log.debug("Autodownload entitlements flag has not changed");
				return;
			}
			if (bActivate) {
				// set true in config and enable auto-download
				setConfigProperty("iss.licensing.autoEntitlementDownload", bActivate.toString());
				m_autoDownload = bActivate;
				// Enabling schedules a new repeating download whose first run comes one full
				// interval from now.
				autoDownloadEntitlements(m_autoDownloadIntervalHours, m_autoDownloadIntervalHours);
				ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
				HashMap map = new HashMap();
				map.put(bundle.getString("Audit.AutomaticDownloadTurnedOn"), null);
				AuditManager.addAuditEntry(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET, map);
			} else {
				// set false in config and stop timer thread
				setConfigProperty("iss.licensing.autoEntitlementDownload", bActivate.toString());
				m_autoDownload = bActivate;
				// Disabling cancels every task on the timer, not just the download schedule.
				stopTimerThread();
				ResourceBundle bundle = ResourceManager.getInstance().getServerMessage();
				HashMap map = new HashMap();
				map.put(bundle.getString("Audit.AutomaticDownloadTurnedOff"), null);
				AuditManager.addAuditEntry(AuditConstant.ONETRUST_ENTITLEMENT_AUTOMATIC_DOWNLOAD_FLAG_SET, map);
			}
			log.info("Autodownload entitlements flag set");
		} catch (ConfigBundleException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetIsAutoDownloadEntitlements"), e);
			throw e;
		}
	}

	public synchronized Long getAutoDownloadEntitlementInterval() {
		return new Long(m_autoDownloadIntervalHours);
	}

	public synchronized void setAutoDownloadEntitlementInterval(Long interval) throws OperationFailedException, ConfigBundleException, PermissionSecurityException {
		try {
			// Check permission and whether the interval has changed
			//
			log.debug("Setting autodownload entitlements interval");
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
			// When automatic download is off, the new interval is only stored; it takes effect the
			// next time automatic download is enabled.
			if (interval.longValue() == m_autoDownloadIntervalHours) { // nothing to do, so return
				log.debug("Autodownload entitlements interval has not changed");
				return;
			}
			// Update the config properties with the new entitlement interval
			//
			setConfigProperty("iss.licensing.entitlementDownloadInterval", interval.toString());
			long previousIntervalValue = m_autoDownloadIntervalHours;
			m_autoDownloadIntervalHours = interval;
			// Reschedule the timer with the new interval, or nothing if auto is disabled
			if (m_autoDownload) {
				// The old schedule must be cancelled before rescheduling, or both the old and the
				// new periods would keep firing.
				stopTimerThread();
				autoDownloadEntitlements(m_autoDownloadIntervalHours, m_autoDownloadIntervalHours);
			}
			log.info("Autodownload entitlements interval set");
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetAutoDownloadEntitlementsInterval"), e);
			throw e;
		} catch (ConfigBundleException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.SetAutoDownloadEntitlementsInterval"), e);
			throw e;
		}
	}


	/**
	 * Runs one Normal-mode retrieval right away on the timer thread, so construction does not wait
	 * for the file load or download.
	 */
	private void loadEntitlementsOnBackgroundThread() {
		EntitlementManagerBrokerTimerTask getEntitlementsTask = new EntitlementManagerBrokerTimerTask() {
			public void doRun() throws ServiceException, LicenseRequesterJNIException, Exception {
				try {
					getEntitlementsUnchecked(RetrieveEntitlementsMode.Normal);
					// A refresh command is issued even when the load itself already issued one for
					// a changed checksum.
					issueRefreshLicenseCommand();
				} catch (Throwable t){
					// The rollback and session close are needed because this thread has no
					// request-scoped JPA handling. Catching Throwable keeps the timer thread
					// alive.
					JpaSessionManager.rollbackTransaction();
					log.error(t);
				} finally {
					JpaSessionManager.closeSession();
				}
			}
		};
		log.info("Loading/Downloading entitlements on background thread");
		timer.schedule(getEntitlementsTask, 0);
	}

	/**
	 * delay and period are in hours. For example, delay 2 and period 168 give a first run after
	 * 7,200,000 ms, then one every 604,800,000 ms. A null period schedules a single run.
	 */
	private synchronized void autoDownloadEntitlements(Long delay, Long period) {
		EntitlementManagerBrokerTimerTask getEntitlementsTask = new EntitlementManagerBrokerTimerTask() {
			public void doRun() throws ServiceException, LicenseRequesterJNIException, Exception {
				log.info("Attempting to download entitlements");
				downloadEntitlements(m_forceRefreshOnBgThd);
			}
		};
		// A null delay is rejected only while automatic download is on; with it off, a null delay
		// would fail on the unboxing below.
		if (m_autoDownload && (delay == null)) {
			log.error("autoDownloadEntitlements expects a non-null value for delay argument");
			return;
		}
		if (period == null) {
			timer.schedule(getEntitlementsTask, delay.longValue() * ONE_HOUR); // one-time download after delay hours
			// The hour wording is singular only for values of 1 or less.
			log.info("Scheduled entitlement download to be run in " + delay.longValue() + (delay.longValue() > 1 ? " hours" : " hour"));
		} else {
			timer.schedule(getEntitlementsTask, delay.longValue() * ONE_HOUR, period.longValue() * ONE_HOUR); // repeated download every period hours
			log.info("Scheduled entitlement download to be run in " + delay.longValue() + (delay.longValue() > 1 ? " hours" : " hour") + ", repeated every " + period + (period.longValue() > 1 ? " hours" : " hour"));
		}
	}

	/**
	 * Both branches turn backslashes into forward slashes and create the parent directory if
	 * needed. For example, a configured D:\lic\ent.xml becomes D:/lic/ent.xml and creates D:/lic;
	 * with isFileName false the result is D:/lic.
	 */
	public synchronized String getEntitlementsFileNameOrPath(Boolean isFileName) throws ConfigBundleException {
		String fileName = getConfigProperty("iss.licensing.entitlementDownloadFileName");
		if (fileName == null) { // no fileName has been configured, so do it now
			// With no file name configured, one is built under the install base and saved back to
			// the configuration, so later calls take the else branch.
			String serverPath = getConfigProperty("iss.install.base") + "/License/OneTrust";
			serverPath = serverPath.replace('\\','/');
			fileName = serverPath + "/OneTrustLicenses.xml";
			setConfigProperty("iss.licensing.entitlementDownloadFileName", fileName); // update the key if necessary
			new File(serverPath).mkdirs(); // make the directory in filesystem if necessary; return value ignored
		}
		else { // check the filesystem to see if the directory exists
			fileName = fileName.replace('\\','/');
			int lastSlashLocation = fileName.lastIndexOf('/');
			if (lastSlashLocation != -1) {
				String baseDir = fileName.substring(0, lastSlashLocation);
				File baseDirFile = new File(baseDir);
				if (!baseDirFile.exists()) {
					baseDirFile.mkdirs(); // make the directory in filesystem if necessary
				}
			}
		}
		// Trimming at the last slash gives the directory. A name with no slash is returned
		// unchanged even when the directory is requested.
		if (!isFileName) {
			int lastSlashLocation = fileName.lastIndexOf('/');
			if (lastSlashLocation != -1) {
				fileName = fileName.substring(0, lastSlashLocation);
			}
		}
		return fileName;
	}

	/*
	 * Builds compliance messages from the error codes of the current entitlement document
	 * and of each of its entitlements.
	 */
	public synchronized EntitlementComplianceMessages getEntitlementComplianceMessages() throws OperationFailedException, PermissionSecurityException {
		try {
			PermissionUtil.checkPermission(PermissionUtil.MANAGE_LICENSE);
			EntitlementComplianceMessages messages = new EntitlementComplianceMessages();
			// Reads only the document already in memory; no load or download is triggered. Every
			// non-zero code, on the document or on an entitlement, becomes one message.
			long errorCode = entitlementsDocument.getErrorCode();
			if (errorCode != 0) {
				messages.addAdditionalMessage(new EntitlementMessage(errorCode, entitlementsDocument.getErrorMsg(), getErrorCodeCategory(errorCode)));
			}
			for (Iterator i = entitlementsDocument.getEntitlements().iterator(); i.hasNext();) {
				Entitlement e = (Entitlement)i.next();
				errorCode = e.getErrorCode();
				if (errorCode != 0) {
					messages.addAdditionalMessage(new EntitlementMessage(errorCode, e.getErrorMsg(), getErrorCodeCategory(errorCode)));
				}
			}
			return messages;
		} catch (OperationFailedException e) {
			log.error(new LocalizedMessage("EntitlementManagerBrokerImpl.GetEntitlementsComplianceMessages"), e);
			throw e;
		}
	}

	/**
	 * Encapsulates check of entitlements for commercial system use
	 * @param productType
	 * @param modelType
	 * @param moduleType
	 * @param licensingModel
	 * @return false if the entitlement is unknown or out of compliance
	 * @throws Exception
	 */
	public Boolean isEntitledToUse(String productType, String modelType, String moduleType, int licensingModel) throws Exception {
		// Uses the LocalOnly path without a permission check. If the local load fails while
		// automatic download is on, the lookup runs against an empty document.
		EntitlementsDocument document = getEntitlementsUnchecked(RetrieveEntitlementsMode.LocalOnly);
		try {
			Entitlement entitlement = document.getEntitlement(productType, modelType, moduleType, licensingModel);
			// The result is false only for this one error code; an entitlement with any other
			// non-zero code still counts as usable.
			return entitlement.getErrorCode() != 3344236553L;
		} catch (UnknownEntitlement e) {
			return false;
		}
	}

	/**
	 * Encapsulates check of entitlements for update system use
	 * @param productType
	 * @param modelType
	 * @param moduleType
	 * @param licensingModel
	 * @return false if the entitlement is unknown
	 * @throws Exception
	 */
	public Boolean isEntitledToUpdate(String productType, String modelType, String moduleType, int licensingModel) throws Exception {
		// Only the lookup matters here: any entitlement found returns true, whatever its error
		// code.
		EntitlementsDocument document = getEntitlementsUnchecked(RetrieveEntitlementsMode.LocalOnly);
		try {
			document.getEntitlement(productType, modelType, moduleType, licensingModel);
		} catch (UnknownEntitlement e) {
			return false;
		}
		return true;
	}


	//
	// Private methods
	//

	private int getErrorCodeCategory(long errorCode) {
		// shift to get severity category:
		long severityBits = ((errorCode >> 30) & 3);
		// Takes bits 30 and 31 of the code as a value from 0 to 3. For example, 0xC0000000 shifted
		// right by 30 gives 3, and 0x40000001 gives 1.
		return (int)severityBits;
	}

	public void shutdown() {
		try {
			// Setting the shared flag reaches every ComplianceCountReader built with it.
			// releaseWaiters is then asked to release threads waiting inside LicenseRequester.
			process.setTerminated(true);
			LicenseRequester licenseRequester = LicenseRequester.getInstance();
			licenseRequester.releaseWaiters();
		} catch (LicenseRequesterJNIException lre) {
			log.error(new LocalizedMessage("Common.StackTrace"), lre);
		}
	}

	/**
	 * 60*60*1000 = 3,600,000 ms; the long suffix keeps interval products such as hours times this
	 * value in long arithmetic.
	 */
	private static final long ONE_HOUR = 60*60*1000L;
}
