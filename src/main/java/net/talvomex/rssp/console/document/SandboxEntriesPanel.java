/*
 * Policy list panel for the sandbox entries of one agent. updatePolicies records the agent and
 * lists a copy of its visible sandboxed policies. The title bar shows that agent's host name and
 * icon, and cache updates pass through only for that agent's agent-level policies.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.utils.ReferenceProxy;

public class SandboxEntriesPanel extends PolicyListPanel {
	private Agent agent;

	public SandboxEntriesPanel(TabContext context, PolicyRightHandContentController controller) {
		super(context, controller);
	}

	public SandboxEntriesPanel(TabContext context, PolicyRightHandContentController controller, boolean showTitle) {
		super(context, controller, showTitle, new PolicyListTableModel.Column[0]);
	}

	public SandboxEntriesPanel(TabContext context, PolicyRightHandContentController controller, boolean showTitle, boolean showHistory) {
		super(context, controller, showTitle, showHistory, new PolicyListTableModel.Column[0]);
	}

	public void updatePolicies(SitePolicySession sitePolicySession, Agent agent) {
		this.agent = agent;
		// A null agent passes a null list; otherwise the visible policies are copied into a new
		// ArrayList.
		updatePolicies(sitePolicySession, agent == null? null: new ArrayList(agent.getVisibleSandboxedPolicies(context)));
	}

	protected void updateTitleBar() {
		if (titlePanel != null) {
			// With no agent, the title text is empty and the icon is removed.
			titlePanel.setTitleBarText(agent == null? "": I18n.getInstance().getI18n("iss.policy.sandboxentries.format", new Object[] {agent.getBestHostName()}));
			titlePanel.setTitleBarIcon(agent == null? null: agent.getIcon());
		}
	}

	public void clear(SitePolicySession sitePolicySession) {
		// Forgets the agent before the base clear runs.
		agent = null;
		super.clear(sitePolicySession);
	}

	public void updated(ReferenceProxy proxy) {
		Policy policy = (Policy)proxy;
		// Updates for other agents' policies are dropped, and so are all updates while no agent is
		// set, because equals against null is false.
		if (policy.isAgentLevel() && policy.getPolicyRepository().getAgent().equals(agent)) {
			super.updated(proxy);
		}
	}
}
