package net.talvomex.rssp.server.commands;

import net.talvomex.jms.IssMessage;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.ServiceFacade;

import org.apache.log4j.Logger;

/**
 * Context given to a command execute in order to do action. This should expose
 * the functionality required for the command to do its job, but act as a proxy.
 * 
 */
public interface CommandJobContext {

	/**
	 * Return the logger to log output. This logger ties to file on disk.
	 * 
	 * @return Logger with which to log message
	 */
	public Logger getCommandJobLogger();

	/**
	 * Set the current progress for this executing command.
	 * 
	 * @param progressInformation
	 *            String describing the current progress being made
	 * @param progressPercent
	 *            int describing the percent complete progress is being made
	 */
	public void setProgress(String progressInformation, int progressPercent);

	/**
	 * Set the current progress on the command. This should be called as often
	 * as possible and should be set so it is reasonably accurate when the job
	 * execute all calls is complete.
	 * 
	 * @param progress
	 *            Current count of items acted on by the command.
	 */
	public void setProgress(int progress);

	/**
	 * Allows you to set the maximum value (total to process) of a command.
	 * 
	 * @param maxProgress
	 */
	public void setMaximum(int maxProgress);

	/**
	 * Notify all clients (by broadcasting messages) that the status of this job
	 * has changed and the clients should update their information.
	 * 
	 */
	public void broadcastStatusUpdate();

	/**
	 * Visits each available software in a given group. Performs its work
	 * within the visitor's process method.
	 * 
	 * @param group
	 * @param visitor
	 * @throws ServiceException
	 */
	public void visitSoftwareForGroup(Group group, GroupVisitor visitor)
			throws ServiceException;

	/**
	 * Loads an agent's document of given document type memento.
	 * 
	 * @param softwareInstance
	 * @param lmiDocTypeMemento
	 * @return the latest version of the binary data associated with this
	 *         software instance and with this document type.
	 * @throws ServiceException
	 */
	public BinaryData loadAgentDocument(SensorInfo softwareInstance,
			DocumentTypeMemento lmiDocTypeMemento) throws ServiceException;

	/**
	 * Return the remote interface for server requests
	 * 
	 * @return Server
	 */
	public ServiceFacade getServiceFacade();

	/**
	 * Builds a repository rooted at the configured schema root; a new instance is made on every
	 * call.
	 */
	public CmlRepository getCmlRepository() throws ConfigBundleException;
	
	/**
	 * Sends the message as-is to the command update topic; a send failure is logged and not
	 * thrown.
	 */
	public void broadcast(IssMessage jmsMessage);

	/**
	 * A knob providing the configuration file data.
	 */
	public ConfigBundle getConfigBundle();
}
