/*
 * Edits and describes commands that apply a policy from the repository. Group-based commands get a
 * GroupPolicyChooserPanel whose apply-only-to-subscribers option is stored on the command as the
 * APPLY.ALL argument; other commands use the parent's chooser. commitUI reads the chosen policy
 * and, for group commands, rewrites the arguments from that option, while the strategy that lists
 * policies is built once and reused.
 */
package net.talvomex.rssp.console.commandjob.operators;

import java.util.ArrayList;

import javax.swing.JComponent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.CommandEditPanel;
import net.talvomex.rssp.console.command.GroupPolicyChooserPanel;
import net.talvomex.rssp.console.command.RepositoryItemChooserPanel;
import net.talvomex.rssp.console.repository.PolicyRepositoryItemStrategy;
import net.talvomex.rssp.console.repository.RepositoryItemStrategy;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.ApplyPolicyCommand;
import net.talvomex.rssp.entity.ApplyRepositoryItemCommand;
import net.talvomex.rssp.entity.BaseCommand;
import net.talvomex.rssp.entity.Policy;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.utils.Pair;

public class ApplyPolicyCommandOperator extends RepositoryItemCommandOperator {

	/**
	 * Argument text marking a group policy as applying to all members rather than only
	 * subscribers.
	 */
	private static final String APPLY_ALL_ARG	= "APPLY.ALL";
	
	/**
	 * Created on first request and cached, so the sensor role of that first command is used for
	 * every later call on this instance.
	 */
	private PolicyRepositoryItemStrategy policyStrategy;

	public ApplyPolicyCommandOperator(String actionName) {
		super(actionName);
	}

	@Override
	protected RepositoryItemChooserPanel createRepositoryItemChooserPanel(TabContext context, ApplyRepositoryItemCommand repositoryCommand) {
		if (repositoryCommand.isUsingGroup()) {
			GroupPolicyChooserPanel chooserPanel = new GroupPolicyChooserPanel(context, getRepositoryItemStrategy(context, repositoryCommand));
			// Null arguments mean only subscribers; otherwise the option is on unless the
			// arguments contain APPLY.ALL, for example the argument APPLY.ALL gives index 0 and
			// turns the option off.
			chooserPanel.setShouldOnlyApplyToSubscribers( (repositoryCommand.getArguments() == null) ? true : (repositoryCommand.getArguments().indexOf(APPLY_ALL_ARG) == -1) );
			return chooserPanel;
		} else {
			return super.createRepositoryItemChooserPanel(context, repositoryCommand);
		}
	}

	@Override
	protected void commitUI(TabContext context, JComponent ui, BaseCommand command) {
		// The parent commit runs first, so the policy and arguments set below are the last writes
		// to the command.
		super.commitUI(context, ui, command);
		ApplyPolicyCommand policyCommand = (ApplyPolicyCommand) command;
		CommandEditPanel cmdPanel = (CommandEditPanel) ui;
		RepositoryItemChooserPanel repositoryItemPanel = getRepositoryItemChooser(context, cmdPanel, policyCommand);
		policyCommand.setPolicy((Policy) repositoryItemPanel.getSelectedRepositoryItem());
		if (policyCommand.isUsingGroup()) {
			GroupPolicyChooserPanel chooser = (GroupPolicyChooserPanel) repositoryItemPanel;
			// APPLY.ALL is set when the option is chosen; clearing the option clears the
			// arguments on the command.
			if (!chooser.shouldOnlyApplyToSubscribers()) {
				policyCommand.setArguments(APPLY_ALL_ARG);
			} else {
				policyCommand.setArguments(null);
			}
		}
	}

	@Override
	public RepositoryItemStrategy getRepositoryItemStrategy(TabContext context, ApplyRepositoryItemCommand command) {
		if (policyStrategy == null)
			policyStrategy = new PolicyRepositoryItemStrategy(command.getSensorRole());
		return policyStrategy;
	}

	@Override
	protected ArrayList<Pair> getCommandSpecificDetails(
			AbstractCommand command, CommandBroker broker, TabContext context) throws ServiceException {
		
		ArrayList<Pair> nameValueList = new ArrayList<Pair>();
		ApplyPolicyCommand policyCommand = (ApplyPolicyCommand) command;
		// Fetches the policy by its stored ID from the broker to show its name as the single
		// detail pair.
		Policy policy = broker.getPolicyFromID(policyCommand.getPolicyId());
		nameValueList.add(new Pair(I18nCommon.POLICY.getString(), policy.getName()));
		
		return nameValueList;
	}
}
