/*
 * Supplies brokers to the server through the ServiceFacade interface, but only a policy broker is
 * provided. Every other getter returns null, so callers of this facade must handle null results.
 * The policy broker is built once in the constructor and is given this facade.
 */
package net.talvomex.rssp.ccengine.applicationdata;

import javax.jms.JMSException;
import javax.naming.NamingException;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.licensing.EntitlementManagerBroker;
import net.talvomex.rssp.licensing.TokenManagerBroker;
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
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.jms.JMSReceiver;
import net.talvomex.rssp.utils.jms.JMSSender;

public class CCEngineServiceFacade implements ServiceFacade
{
	private PolicyBroker policyBroker = null;
	
	/**
	 * Construction fails with the configuration, JMS or naming exception thrown by
	 * PolicyBrokerImpl; policyBroker is still null while that constructor runs.
	 */
	public CCEngineServiceFacade() throws ConfigBundleException, JMSException, NamingException
	{			
        policyBroker = new PolicyBrokerImpl(this);
	}

	public JobBroker getJobBroker()
	{
		return null;
	}

	public GroupBroker getGroupBroker()
	{
		return null;
	}

	public CommandBroker getCommandBroker()
	{
		return null;
	}

	public AnalysisBroker getAnalysisBroker()
	{
		return null;
	}

	public ReportBroker getReportBroker()
	{
		return null;
	}

	public TokenManagerBroker getTokenManagerBroker()
	{
		return null;
	}

	public EntitlementManagerBroker getEntitlementManagerBroker()
	{
		return null;
	}

	public TicketingBroker getTicketingBroker()
	{
		return null;
	}

	/**
	 * Returns the same broker on every call, the one created in the constructor.
	 */
	public PolicyBroker getPolicyBroker()
	{
		return policyBroker;
	}

	public SiteNotificationBroker getSiteNotificationBroker()
	{
		return null;
	}

	public AgentBroker getAgentBroker()
	{
		return null;
	}

	/**
	 * No JMS sender or receiver is provided, so messaging through this facade yields null.
	 */
	public JMSSender getJMSSender()
	{
		return null;
	}
	
	public JMSReceiver createJMSReceiver()
	{
		return null;
	}
}
