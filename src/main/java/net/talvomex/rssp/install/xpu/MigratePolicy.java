/*
 * Installer step that applies a sensor's policy transformations to the groups in the group tree,
 * passing itself as the ServiceFacade to the broker implementations it creates. install loads two
 * native libraries, opens the database, reads the namespace, from, to and check options, builds
 * the CML repository and obtains a token for the internal system user before it creates the job
 * and policy brokers; migrate relies on all of this being done first. With -c,
 * PolicyDeploymentChecker is asked first and a positive answer ends the run. migrate applies every
 * transformation to every group inside one transaction, committing at the end or rolling back on
 * any failure.
 */
package net.talvomex.rssp.install.xpu;

import jargs.gnu.CmdLineParser;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.db.JpaSessionManager;
import net.talvomex.rssp.db.UserDAO;
import net.talvomex.rssp.document.transform.Transformation;
import net.talvomex.rssp.document.transform.TransformationContext;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.install.InstallUtil;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.remote.impl.GroupBrokerImpl;
import net.talvomex.rssp.remote.impl.JobBrokerImpl;
import net.talvomex.rssp.remote.impl.PolicyBrokerImpl;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.security.server.DefaultUserSecurityManagerFactory;
import net.talvomex.rssp.security.server.UserSecurityManager;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServerSideRoleManager;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;

import org.apache.log4j.Logger;
import org.quartz.SchedulerException;

public class MigratePolicy extends Xpulet implements ServiceFacade {
	private static final Logger logger = Logger.getLogger(MigratePolicy.class);

	private CmlRepository repository;
	private PolicyBroker policyBroker;
	/**
	 * Created during field initialization, before the constructor body calls
	 * LocalServiceFacade.init; the job and policy brokers stay null until install sets them.
	 */
	private GroupBroker groupBroker = new GroupBrokerImpl(this);
	private JobBroker jobBroker;
	
	private UserSecurityManager usm = DefaultUserSecurityManagerFactory.createInstance();
	private CmdLineParser.Option fromVersionOption;
	private CmdLineParser.Option toVersionOption;
	private CmdLineParser.Option 	sensorTypeNamespace;
	private CmdLineParser.Option 	checkIfAlreadyDeployedOption;


	public MigratePolicy() throws LocalizedException, JMSException, NamingException, SchedulerException {
		super("migrate_policy.log");
		// Registers this instance with LocalServiceFacade; only the group, job and policy getters
		// below return objects through it.
		LocalServiceFacade.init(this);
	}

	@Override
	public void addArguments(CmdLineParser parser) {
		// Read back in install through parser; the string options come back null when not given,
		// and -c is a boolean flag.
		fromVersionOption = parser.addStringOption('f', "from");
		toVersionOption = parser.addStringOption('t', "to");
		sensorTypeNamespace = parser.addStringOption('n', "namespace");
		checkIfAlreadyDeployedOption = parser.addBooleanOption('c', "check");
	}

	@Override
	protected void install(File unzipDirectory, File installDirectory, File uninstallDirectory, String dsn, String username, String password) throws Exception {
		logger.info("Initializing system...");
		// Both libraries must be on java.library.path, which main prints first; otherwise loading
		// throws UnsatisfiedLinkError.
		System.loadLibrary("ADInterface");
		System.loadLibrary("SPLogin");
		
		initDb(installDirectory, username, password);

		String namespace = (String)parser.getOptionValue(sensorTypeNamespace);
		String fromVersion = (String)parser.getOptionValue(fromVersionOption);
		String toVersion = (String)parser.getOptionValue(toVersionOption);
		Boolean checkIfAlreadyDeployed = (Boolean)parser.getOptionValue(checkIfAlreadyDeployedOption);

		//Populate globals
		repository = new CmlRepository(getConfigParam("iss.sync.root.schemas"));
		
		JpaSessionManager.manageTransaction();
		// The system user and its user groups are read while this session is still open, before
		// closeSession.
		User systemUser = UserDAO.findBySID("Internal system use only");
		systemUser.getUserGroups();
		JpaSessionManager.closeSession();
		
		// The token is matched to this thread before the brokers are built and before migrate runs
		// on the same thread.
		usm.matchThreadToToken(usm.nextToken(systemUser));
		JpaSessionManager.manageTransaction();
		jobBroker = new JobBrokerImpl(this, usm, false);
		JpaSessionManager.closeSession();
		policyBroker = new PolicyBrokerImpl(this);

		// The option value is null when -c is absent, so the null test is needed before unboxing.
		if (checkIfAlreadyDeployed != null && checkIfAlreadyDeployed) {
			logger.info("Checking if there are any already deployed policies");
			if (PolicyDeploymentChecker.arePoliciesDeployed(this, namespace, fromVersion, toVersion)) {
				logger.error("Policies already deployed in the target version, exiting");
				// This return comes before the try block, so closeFactory in its finally is not
				// reached on this path.
				return;
			}
		}
		
		try {
			logger.info("Migration starting...");
			migrate(namespace, fromVersion, toVersion);
			logger.info("Migration complete.");	
		} catch (Exception e) {
			JpaSessionManager.rollbackTransaction();
			throw e;
		} finally {
			// The factory is closed whether migrate returns or throws.
			JpaSessionManager.closeFactory();
		}
	}

	@Override
	protected void uninstall() {
		logger.info("Nothing to uninstall...done.");		
	}

	public void migrate(final String namespace, final String fromVersion, final String toVersion) {		
		logger.info("Converting " + namespace + " from version "
				+ fromVersion + " to version " + toVersion);
		
		try {
			Sensor sensorType = ServerSideRoleManager.getInstance().getSensorForNamespace(namespace);
			// The transformations for the sensor registered under the namespace, for the pair
			// fromVersion and toVersion.
			List<Transformation> transformations = sensorType.getDocumentTypeContainer().getTransformations(fromVersion, toVersion);
			// Fetched once, before the transaction opens, and reused for every transformation.
			Tree tree = groupBroker.getGroupTree(Boolean.TRUE);

			JpaSessionManager.manageTransaction();
			// Transformations form the outer loop and groups the inner one, so the first
			// transformation runs on every group before the second starts; with 2 transformations
			// and 3 groups there are 6 transform calls, all in one transaction.
			for (Transformation transformation : transformations) {
				Iterator groupIt = tree.iterator();
				while (groupIt.hasNext()) {
					Group currentGroup = (Group)groupIt.next();
					logger.info("Transforming group " + currentGroup.getName());
					// A new context with a new empty HashMap is built for each group, so nothing
					// put in the map carries over between groups or transformations.
					TransformationContext xformContext = new TransformationContext(
							repository, policyBroker,
							currentGroup, new HashMap(), false,
							ServerSideRoleManager.getInstance().getRoleCache(), null);
					transformation.transform(xformContext);
				}
			}

			logger.info("Committing tranforms.");
			JpaSessionManager.commitTransaction();
		} catch (Throwable e) {
			logger.error(e.getMessage(), e);
			JpaSessionManager.rollbackTransaction();
		} finally {
			try {
				// Waits 2 seconds before closing the session on success and failure alike; an
				// interrupt only ends the wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			JpaSessionManager.closeSession();
		}
	}

	@Override
	public void printUsage() {
		System.out.println("Usage: MigratePolicy -i [-c] -n sensorNamespace -f fromVersion -t toVersion unzippedDir installDir uninstallDir dsn user passwd");
	}

	public static void main(String[] args) throws Exception {
		System.out.println(System.getProperty("java.library.path")); 
		// Position of the password argument, shifted by the optional -c flag
		Integer expectedPasswordIndex = Arrays.asList(args).contains("-c") ? 13: 12;
		// The index follows the usage line: -i, -n, namespace, -f, from, -t, to fill positions 0
		// to 6, then unzippedDir to user fill 7 to 11 and passwd lands at 12, or 13 when -c shifts
		// everything by one.
		InstallUtil.printArgs(args, Arrays.asList(expectedPasswordIndex));
		new MigratePolicy().execute(args);
	}

	/**
	 * Only the job, group and policy getters return objects; the others return null.
	 */
	public JobBroker getJobBroker() { return jobBroker; }
	public GroupBroker getGroupBroker() { return groupBroker; }
	public CommandBroker getCommandBroker() { return null; }
	public AnalysisBroker getAnalysisBroker() { return null; }
	public ReportBroker getReportBroker() { return null; }
	public TokenManagerBroker getTokenManagerBroker() { return null; }
	public EntitlementManagerBroker getEntitlementManagerBroker() { return null; }
	public TicketingBroker getTicketingBroker() { return null; }
	public PolicyBroker getPolicyBroker() { return policyBroker; }
	public SiteNotificationBroker getSiteNotificationBroker() { return null; }
	public AgentBroker getAgentBroker() { return null; }
	public JMSSender getJMSSender() { return null; }
	public JMSReceiver createJMSReceiver() { return null; }
}
