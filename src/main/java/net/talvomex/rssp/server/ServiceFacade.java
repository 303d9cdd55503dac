/*
 * Declares the accessors through which server code obtains each remote broker, plus a shared JMS
 * sender and a JMS receiver. SessionManagedFacade implements it by wrapping another ServiceFacade
 * and passing each broker through.
 */
package net.talvomex.rssp.server;

import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.TokenManagerBroker;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.AnalysisBroker;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.PolicyBroker;
import net.talvomex.rssp.remote.interfaces.ReportBroker;
import net.talvomex.rssp.remote.interfaces.SiteNotificationBroker;
import net.talvomex.rssp.remote.interfaces.TicketingBroker;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;

/**
 * Defines service access to all brokers.
 * 
 *
 */
public interface ServiceFacade {

	/**
	 * Broker getters return remote interface types. The session-managing wrapper may switch auto
	 * commit on or off on these objects before handing them out.
	 */
	public JobBroker getJobBroker();
	public GroupBroker getGroupBroker();
	public CommandBroker getCommandBroker();
	public AnalysisBroker getAnalysisBroker();
	public ReportBroker getReportBroker();
	public TokenManagerBroker getTokenManagerBroker();
	public EntitlementManagerBroker getEntitlementManagerBroker();
	public TicketingBroker getTicketingBroker();
	public PolicyBroker getPolicyBroker();
	public SiteNotificationBroker getSiteNotificationBroker();
	public AgentBroker getAgentBroker();
	/**
	 * SessionManagedFacade forwards this getter and createJMSReceiver to its delegate unchanged.
	 * It applies no auto-commit handling to them.
	 */
	public JMSSender getJMSSender();
	public JMSReceiver createJMSReceiver();
}
