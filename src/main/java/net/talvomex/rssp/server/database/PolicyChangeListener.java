/*
 * Reacts to a JMS group-policy-change message by finding the assets that subscribe to the changed
 * document's namespace and schema version. When at least one asset does, it builds one
 * force-update command covering all of them and sends it through the job broker. onMessage drives
 * the flow, createForceUpdateCommand gathers sensor info for each asset, and sendPhoneHome hands
 * the command off. Service and JMS failures are logged rather than rethrown, so the handler
 * returns normally.
 */
package net.talvomex.rssp.server.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import net.talvomex.jms.GroupPolicyChangeMessage;
import net.talvomex.rssp.entity.ForceAgentUpdateCommand;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.AssetServicesAPI;
import net.talvomex.rssp.server.LocalServiceFacade;
import net.talvomex.rssp.server.ServiceFacade;
import net.talvomex.rssp.utils.jms.SiteProtectorEARContextClassLoader;

import org.apache.log4j.Logger;

/**
 * This is the message listener for the policy changes. When a policy change is
 * received it will be checked against subscription information to see if any
 * assets have subscriptions matching this policy change and will force update
 * them if there are any assets subscribed.
 * 
 */
public class PolicyChangeListener implements MessageListener {

	/**
	 * onMessage handler of JMS message received.
	 */
	public void onMessage(Message message) {
		Logger logger = Logger.getLogger(getClass());

		// This is set before getObject below, which deserializes the message payload and so needs
		// the payload's classes to be resolvable through the context class loader.
		SiteProtectorEARContextClassLoader.setContextClassLoader(getClass());

		try {
			ObjectMessage objMsg = (ObjectMessage) message;
			GroupPolicyChangeMessage groupPolicyMessage = (GroupPolicyChangeMessage) objMsg.getObject();  
			String namespace = groupPolicyMessage.getNameSpace();
			String schemaVersion = groupPolicyMessage.getSchemaVersion();
			Integer groupId = groupPolicyMessage.getGroupId();

			logger.info(namespace + "::" + schemaVersion + "::" + groupId);

			Collection assetIds = AssetServicesAPI.getDocumentSubscribers(namespace, schemaVersion);

			logger.info(assetIds);

			// With no subscribers nothing is sent. This also keeps createForceUpdateCommand from
			// building a command whose role is null.
			if (!assetIds.isEmpty()) {
				ServiceFacade facade = LocalServiceFacade.getServiceFacade();
				ForceAgentUpdateCommand command = createForceUpdateCommand(assetIds, facade);
				sendPhoneHome(facade, command);
			}
		} catch (ServiceException e) {	//NOPMD
			logger.error(e,e);
		} catch (JMSException e) {	//NOPMD
			logger.error(e,e);
		} 		
	}

	private void sendPhoneHome(ServiceFacade facade, ForceAgentUpdateCommand command) throws ServiceException {
		JobBroker broker = facade.getJobBroker();
		broker.sendPhoneHome(command);
	}

	private ForceAgentUpdateCommand createForceUpdateCommand(Collection assetIds, ServiceFacade facade) throws ServiceException {
		List sensorInfos = new ArrayList(assetIds.size());
		// The command takes a single role, and each pass overwrites it. With asset ids [3, 7], the
		// command carries both SensorInfo objects but only the role of asset 7.
		Sensor role = null;
		for (Iterator iter = assetIds.iterator(); iter.hasNext();) {
			Integer assetId = (Integer) iter.next();
			SensorInfo info = facade.getCommandBroker().getSensorInfo(assetId);
			sensorInfos.add(info);
			role = (Sensor) info.getRole();
		}
		ForceAgentUpdateCommand command = new ForceAgentUpdateCommand(role, sensorInfos, TimeZone.getDefault());
		return command;		
	}

}
