/*
 * Holds one shared set of server-side handlers and brokers behind the ServiceFacade interface and
 * hands them out to web code. The only instance is built when the class is initialized. Its
 * constructor reads database credentials from the secure configuration bundle, passes them to each
 * handler that talks to the database, and creates the remaining objects in a fixed order. Callers
 * reach everything through getInstance and the getters, which return the objects made at start-up.
 * getLegalAcknowledgmentData is the only method that reads configuration on each call.
 */
package net.talvomex.rssp.web.server;

import java.io.File;
import java.io.IOException;

import net.talvomex.rssp.cml.licensingservice.LicenseComplianceMessages;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.db.ReportHandler;
import net.talvomex.rssp.entity.LegalAcknowledgmentData;
import net.talvomex.rssp.entity.exceptions.AnalysisDataStoreException;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.remote.impl.AgentBrokerImpl;
import net.talvomex.rssp.remote.impl.CommandBrokerImpl;
import net.talvomex.rssp.remote.impl.GroupBrokerImpl;
import net.talvomex.rssp.remote.impl.TicketingBrokerImpl;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.server.UserLoginManager;
import net.talvomex.rssp.server.AnalysisManager;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.server.database.HostHandler;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;

/**
 *
 * This class, a singleton, receives ServiceFacade requests and
 * forwards the service requests to non-EJB service provider methods.
 *
 */

public class WebManagerSingletonAccessor implements ServiceFacade {

	private AnalysisManager analysisManager;
	private GroupHandler groupHandler;
	private HostHandler hostHandler;
	private CommandBrokerImpl commandBroker;
	private LicenseComplianceMessages licenseComplianceMessages;
	private ReportHandler reportHandler;

	/**
	 * Built eagerly during class initialization, so construction runs once per class loader and
	 * every getInstance call returns this same object.
	 */
	private static final WebManagerSingletonAccessor theInstance =
	new WebManagerSingletonAccessor();
	private UserLoginManager userLoginManager; // manages authentication services
	private TicketingBroker ticketingBroker;
	private GroupBroker groupBroker;
	private AgentBroker agentBroker;
	private ReportBroker reportBroker;


	/**
	 * Private constructor for singleton.
	 *
	 */
	private WebManagerSingletonAccessor() {
		// TODO Don't throw out the exceptions?


		try {
			analysisManager = new AnalysisManager();

			// The secure bundle is looked up before any handler is made, because GroupHandler,
			// HostHandler and ReportHandler below need the database user and password read from
			// it.
			ConfigBundleFinder bf = ConfigFinderFactory.getConfigFinder();
			ConfigBundle secureBundle = bf.find(PropertyBundleConstants.getSecurePropertiesFileName());

			String user = secureBundle.getConfigProperty("db.user");
			String passwd = secureBundle.getConfigProperty("db.password");

			// Create group handler
			groupHandler = new GroupHandler(user, passwd, this);
			hostHandler = new HostHandler(user, passwd);
			// Called only for its effect; the returned instance is not kept here.
			ServerSideRoleManager.getInstance();
			// GroupHandler, CommandBrokerImpl, GroupBrokerImpl and AgentBrokerImpl each receive
			// this instance before the constructor returns, so any field assigned after them is
			// still null at the moment they are created.
			commandBroker = new CommandBrokerImpl(this);
			licenseComplianceMessages = new LicenseComplianceMessages();
			reportHandler = new ReportHandler(user, passwd);
			userLoginManager = new UserLoginManager();
			ticketingBroker = new TicketingBrokerImpl();
			groupBroker = new GroupBrokerImpl(this);
			agentBroker =  new AgentBrokerImpl(this);
		} catch (AnalysisDataStoreException e) {
			// Each caught exception is only printed. Because the assignments run in order, every
			// field from the failing step onward stays null, and its getter then returns null. For
			// example, if the bundle lookup throws, only analysisManager is set.
			e.printStackTrace();
		} catch (ConfigBundleException e) {
			e.printStackTrace();
		} catch (ServiceException e) {
			e.printStackTrace();
		} catch (LocalizedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the singleton instance of this class
	 *
	 */
	public static WebManagerSingletonAccessor getInstance() {
		// No synchronization or lazy creation is needed here, since the instance already exists
		// once the class is initialized.
		return theInstance;
	}
	public CommandBroker getCommandBroker()
	{
		return commandBroker;
	}

	public AnalysisManager getAnalysisManager() {
		return analysisManager;
	}

	public GroupHandler getGroupHandler() {
		return groupHandler;
	}

	public HostHandler getHostHandler() {
		return hostHandler;
	}

	public LicenseComplianceMessages getLicenseComplianceMessages() {
		return licenseComplianceMessages;
	}

	public UserLoginManager getUserLoginManager() {
		return userLoginManager;
	}

	public JobBroker getJobBroker() {
		throw new IllegalStateException("Not implemented");
	}

	public TokenManagerBroker getTokenManagerBroker() {
		throw new IllegalStateException("Not implemented");
	}

	public GroupBroker getGroupBroker() {
		return groupBroker;
	}

	public AnalysisBroker getAnalysisBroker() {
		throw new IllegalStateException("Not implemented");
	}

	public ReportBroker getReportBroker() {
		throw new IllegalStateException("Not implemented");
	}

	public EntitlementManagerBroker getEntitlementManagerBroker()
	{
		throw new IllegalStateException("Not implemented");
	}

	public TicketingBroker getTicketingBroker() {
		return ticketingBroker;
	}

	public PolicyBroker getPolicyBroker() {
		return null;
	}

	public SiteNotificationBroker getSiteNotificationBroker() {
		return null;
	}

	public AgentBroker getAgentBroker() {
		return agentBroker;
	}

	public JMSSender getJMSSender() {
		return null;
	}

	public JMSReceiver createJMSReceiver() {
		return null;
	}

	/**
	 * The legal notice users must see before they log in: the file named by the configuration's
	 * iss.legalAcknowledgment.file (relative to iss.config.dir), accepted explicitly when
	 * iss.legalAcknowledgment.requireAcceptance is true. No file, no notice.
	 */
	public LegalAcknowledgmentData getLegalAcknowledgmentData() throws ConfigBundleException, IOException {
		ConfigBundle configBundle = ConfigFinderFactory.getConfigFinder().find(PropertyBundleConstants.getConfigPropertiesFileName());
		String fileName = configBundle.getConfigProperty("iss.legalAcknowledgment.file");
		// Boolean.valueOf gives true only for the text "true" in any letter case and false for
		// null or anything else, so a missing property means acceptance is not required.
		boolean requireAcceptance = Boolean.valueOf(configBundle.getConfigProperty("iss.legalAcknowledgment.requireAcceptance")).booleanValue();
		// A null, empty or all-blank name produces data with no file path, which is the "no file,
		// no notice" case.
		if (fileName == null || fileName.trim().length() == 0) {
			return LegalAcknowledgmentData.createLegalAcknowledgmentDataFromFile(requireAcceptance, null);
		}
		File file = new File(fileName.trim());
		// A relative name is resolved against iss.config.dir. For example, "notice.txt" with a
		// config dir of "conf" becomes conf/notice.txt, joined with the platform separator, while
		// an absolute name is used as given after trimming.
		if (!file.isAbsolute()) {
			file = new File(configBundle.getConfigProperty("iss.config.dir"), fileName.trim());
		}
		// Only the resolved path string is handed on; this method does not check whether the file
		// exists or can be read.
		return LegalAcknowledgmentData.createLegalAcknowledgmentDataFromFile(requireAcceptance, file.getPath());
	}
}
