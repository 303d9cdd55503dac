/*
 * Content controller for the sandbox view, whose single AgentSandboxPanel shows the agent table
 * and a policy list. The site policy session comes from the current managed object and exists only
 * when that object is a SandboxNode. refresh hands that session to the panel and reloads the
 * agents, and does nothing when there is no session.
 */
package net.talvomex.rssp.console.document;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.policy.Policy;

public class SandboxContentController extends PolicyRightHandContentController {
	private AgentSandboxPanel sandboxPanel;

	public SandboxContentController(String name, TabContext context) {
		super(name, context);
		initTitleAndIcon();
		this.sandboxPanel = new AgentSandboxPanel(getSitePolicySession(), context, this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected List<? extends JTable> getTables() {
		// Reports both the agent table and the policy list table.
		return Arrays.asList(new EnhancedTable[] {sandboxPanel.getAgentTable(), sandboxPanel.getPolicyPanel().table});
	}

	/**
	 * {@inheritDoc}
	 */
	public JComponent getView() {
		return sandboxPanel;
	}

	/**
	 * {@inheritDoc}
	 */
	public void refresh() {
		SitePolicySession sitePolicySession = getSitePolicySession();
		// With no SandboxNode selected there is no session, so the panel keeps its current
		// content.
		if (sitePolicySession != null) {         
            sandboxPanel.setSitePolicySession(sitePolicySession);
            sandboxPanel.loadAgents();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public NavigationObject getCurrentViewOnScreen() {
		// Do nothing.
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setViewStateFrom(NavigationObject obj) {
		// Do nothing.
	}

	public SitePolicySession getSitePolicySession() {
		ManagedObject o = getCurrentManagedObject();
		// instanceof already excludes null; any other managed object type yields null.
		if (o != null && o instanceof SandboxNode) {
			SandboxNode node = (SandboxNode)o;
			return node.getSitePolicySession();
		}
		return null;
	}

	/**
	 * Keeps any title already set and otherwise falls back to the localized document label.
	 */
	private void initTitleAndIcon() {
		if (title == null) {
			title = I18n.getInstance().getI18n("iss.document");
		}
	}

	public Agent getSelectedAgent() {
		return sandboxPanel.getSelectedAgent();
	}

	public List<Policy> getSandboxEntries() {
		return sandboxPanel.getPolicies();
	}
}
