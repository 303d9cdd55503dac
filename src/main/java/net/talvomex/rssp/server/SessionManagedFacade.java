/*
 * Wraps another ServiceFacade and hands out the delegate's brokers. Before returning each broker,
 * it passes the stored auto-commit flag to any broker that implements TransactionControl. JMS
 * objects pass straight through from the delegate.
 */
package net.talvomex.rssp.server;

import java.rmi.Remote;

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
 * SessionManagedFacade is a ServiceFacade that wraps a delegate facade and
 * optionally sets the auto commit flag on the brokers it hands out.
 * 
 *
 */
public class SessionManagedFacade implements ServiceFacade {

	/**
	 * Source of every broker and JMS object this facade returns.
	 */
	ServiceFacade delegateFacade;
	/**
	 * Stored as given by the constructor. It is applied to each broker fetched, not once at
	 * construction.
	 */
	boolean isAutoEnabled;

	/**
	 * Defaults the flag to false, so any TransactionControl broker gets autoCommit(false) each
	 * time it is fetched, rather than being left as is.
	 */
	public SessionManagedFacade(ServiceFacade delegateFacade) {
		this(delegateFacade, false);
	}

	/**
	 * 
	 * @param delegateFacade the facade the brokers are taken from
	 * @param isManaged true if the SessionManagedFacade should set the auto commit flag
	 * on the broker.
	 */
	public SessionManagedFacade(ServiceFacade delegateFacade, boolean isManaged) {
		this.delegateFacade = delegateFacade;
		this.isAutoEnabled = isManaged;
	}
	
	/**
	 * Changes the broker it returns, so the autoCommit setting stays on that object after the
	 * call. The same reference is returned, so the caller's cast back to the broker type succeeds.
	 * A null broker or one without TransactionControl is returned untouched.
	 */
	private Remote enableAutoSessionManagement(Remote remote, boolean isEnabled) {
		if (remote != null && (remote instanceof TransactionControl)) {
			((TransactionControl) remote).autoCommit(isEnabled);
		}
		return remote;
	}
	
	public JobBroker getJobBroker() {
		return (JobBroker)enableAutoSessionManagement(delegateFacade.getJobBroker(), isAutoEnabled);
	}

	public GroupBroker getGroupBroker() {
		return (GroupBroker)enableAutoSessionManagement(delegateFacade.getGroupBroker(), isAutoEnabled);
	}

	public CommandBroker getCommandBroker() {
		return (CommandBroker)enableAutoSessionManagement(delegateFacade.getCommandBroker(), isAutoEnabled);
	}

	public AnalysisBroker getAnalysisBroker() {
		return (AnalysisBroker)enableAutoSessionManagement(delegateFacade.getAnalysisBroker(), isAutoEnabled);
	}

	public ReportBroker getReportBroker() {
		return (ReportBroker)enableAutoSessionManagement(delegateFacade.getReportBroker(), isAutoEnabled);
	}
	
	public TokenManagerBroker getTokenManagerBroker() {
		return (TokenManagerBroker) enableAutoSessionManagement(
				delegateFacade.getTokenManagerBroker(), isAutoEnabled);
	}
	
	public EntitlementManagerBroker getEntitlementManagerBroker() {
		return (EntitlementManagerBroker) enableAutoSessionManagement(
				delegateFacade.getEntitlementManagerBroker(), isAutoEnabled);
	}

	public TicketingBroker getTicketingBroker() {
		return (TicketingBroker) enableAutoSessionManagement(delegateFacade.getTicketingBroker(), isAutoEnabled);
	}

	public PolicyBroker getPolicyBroker() {
		// This is the one getter that checks for a missing delegate, and it returns null in that
		// case.
		if (delegateFacade == null) return null;
		return (PolicyBroker) enableAutoSessionManagement(delegateFacade.getPolicyBroker(), isAutoEnabled);
	}
	
	public SiteNotificationBroker getSiteNotificationBroker() {
		return (SiteNotificationBroker) enableAutoSessionManagement(delegateFacade.getSiteNotificationBroker(), isAutoEnabled);
	}
	
	public AgentBroker getAgentBroker() {
		return (AgentBroker)enableAutoSessionManagement(delegateFacade.getAgentBroker(), isAutoEnabled);
	}

	public JMSSender getJMSSender() {
		return delegateFacade.getJMSSender();
	}
	
	public JMSReceiver createJMSReceiver() {
		return delegateFacade.createJMSReceiver();
	}
}
