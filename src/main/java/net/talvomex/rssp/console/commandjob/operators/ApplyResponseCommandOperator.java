/*
 * Edits and describes commands that apply a response from the repository, reusing the repository
 * item dialog of RepositoryItemCommandOperator. commitUI stores the response chosen in the chooser
 * panel on the command after the parent commit, and getCommandSpecificDetails looks up the
 * response by ID to list its name.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.ArrayList;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.RepositoryItemChooserPanel;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.console.repository.ResponseRepositoryItemStrategy;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.ApplyResponseCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Response;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

public class ApplyResponseCommandOperator extends RepositoryItemCommandOperator {

	/**
	 * Created on first request with that command's sensor role and reused for every later command
	 * on this instance.
	 */
	private ResponseRepositoryItemStrategy responseStrategy;

	public ApplyResponseCommandOperator(String actionName) {
		super(actionName);
	}

	@Override
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
		// The parent commit runs first, so the response set below is the last write to the
		// command.
		super.commitUI(context, ui, command);
		ApplyResponseCommand responseCommand = (ApplyResponseCommand)command;
		CommandEditPanel cmdPanel = (CommandEditPanel) ui;
		RepositoryItemChooserPanel repositoryItemPanel = getRepositoryItemChooser(context, cmdPanel, responseCommand);
		responseCommand.setResponse( (Response) repositoryItemPanel.getSelectedRepositoryItem());
		
	}
	
	@Override
	public RepositoryItemStrategy getRepositoryItemStrategy(TabContext context, ApplyRepositoryItemCommand command) {
		if (responseStrategy == null)
			responseStrategy = new ResponseRepositoryItemStrategy(command.getSensorRole());
		return responseStrategy;
	}

	@Override
	protected ArrayList<Pair> getCommandSpecificDetails(
			AbstractCommand command, CommandBroker broker, TabContext context) throws ServiceException {

		ArrayList <Pair> nameValueList = new ArrayList<Pair>();
		ApplyResponseCommand responseCommand = (ApplyResponseCommand) command;
		// Each call queries the broker by the stored response ID; the result is one pair labelled
		// with the localized response key.
		Response response = broker.getResponseFromID(responseCommand.getResponseId());
		nameValueList.add(new Pair(i18n.getI18n("CommandJobDetailPanel.Response"), response.getName()));
		
		return nameValueList;
	}
}
