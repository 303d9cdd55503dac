/*
 * Wraps one command and the JobBroker that runs it; processCommand passes the command to
 * broker.execute when it is invoked.
 */
package net.talvomex.rssp.server.commands;

import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.exceptions.CommandIssueException;
import net.talvomex.rssp.remote.interfaces.JobBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.server.CommandProcessor;

public class RunImmediatelyCommandProcessor implements CommandProcessor {
	JobBroker broker;
	AbstractCommand command;

	/**
	 * Generate a RunImmediatelyCommandProcessor
	 * @param broker
	 * @param abstractCommand
	 */
	public RunImmediatelyCommandProcessor(JobBroker broker, AbstractCommand abstractCommand) {
		// Both values are stored unchanged and used only by processCommand.
		this.broker = broker;
		this.command = abstractCommand;
	}
	
	public void processCommand() throws CommandIssueException {
		try {
			broker.execute(command);
		}catch (ServiceException e){
			//TODO implement
		}
	}
}
