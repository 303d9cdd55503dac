/*
 * Table model that lists sandbox agents in five columns. loadAgents fills the row list from the
 * session and then registers the model as the session's Agent cache listener. After that, added,
 * removed and updated keep the rows limited to agents whose isSandbox is true.
 * setSitePolicySession swaps the session and context and detaches from the old session, so it must
 * run before loadAgents.
 */
package net.talvomex.rssp.console.document;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCacheListener;
import net.talvomex.rssp.utils.ReferenceProxy;

/**
 * Provides an adapter from the relational presence of agents
 * in the site policy collection and the reference resolution
 * of the agent to display in the table model.
 */
public class SandboxAgentsTableModel extends AbstractTableModel implements ObjectCacheListener, SelectionTrackable {
	/**
	 * Used by the status column; set by setSitePolicySession.
	 */
	private TabContext context;
	private SitePolicySession session;
	/**
	 * Rows appear in load order, followed by agents appended as they become sandbox agents.
	 */
	private List<Agent> agents = new ArrayList<Agent>();


	/**
	 * The Agent model description
	 */
	public static final int AGENT_MODEL = 0;

	/**
	 * The Agent host
	 */
	public static final int AGENT_ASSET = 1;

	/**
	 * The Agent name
	 */
	public static final int AGENT_NAME = 2;

	/**
	 * The Agent status
	 */
	public static final int AGENT_STATUS = 3;

	/**
	 * The Agent version.
	 */
	public static final int AGENT_VERSION = 4;

	/**
	 * {@inheritDoc}
	 */
	public boolean isSelectionTrackingSupported() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getPrimaryKey(int row) {
		// The Agent itself is the key, not its row index.
		return getAgentAt(row);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getRowCount() {
		return agents.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getColumnCount() {
		// Matches the five column constants, 0 to 4.
		return 5;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getColumnName(int column) {
		switch (column) {
		case AGENT_MODEL:
			return I18n.getInstance().getI18n("iss.agent.column.Model");
		case AGENT_ASSET:
			return I18n.getInstance().getI18n("iss.agent.column.Host");
		case AGENT_NAME:
			return I18n.getInstance().getI18n("iss.agent.column.SensorName");
		case AGENT_STATUS:
			return I18n.getInstance().getI18n("iss.agent.column.Status");
		case AGENT_VERSION:
			return I18n.getInstance().getI18n("iss.agent.column.Version");
		}
		// Any index outside 0 to 4 gets the localized unknown label.
		return I18n.getInstance().getI18n("iss.document.unknown");
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		// rowIndex must lie within the list because the row is fetched before the column is
		// checked. For example, row 0, column 3 returns the first agent's display status for the
		// stored context.
		Agent agent = agents.get(rowIndex);
		switch (columnIndex) {
		case AGENT_MODEL:
			return agent.getModelDescription();
		case AGENT_ASSET:
			return agent.getBestHostName();
		case AGENT_NAME:
			return agent.getSensorName();
		case AGENT_STATUS:
			return agent.getDisplayStatus(context);
		case AGENT_VERSION:
			return agent.getVersion();
		}
		// Unknown columns show an empty string.
		return "";
	}

	public void setSitePolicySession(SitePolicySession sitePolicySession, TabContext context) {
		this.context = context;
		// Detaches only from the old session; the new session gets this listener later, in
		// loadAgents.
		if (session != null) {
			session.removeObjectCacheListener(Agent.class, this);
		}
		session = sitePolicySession;
	}

	public void added(ReferenceProxy proxy) {
		Agent agent = (Agent) proxy;
		// Added agents that are not sandbox agents are ignored.
		if(agent.isSandbox()){
			agents.add((Agent) proxy);
			fireTableDataChanged();
		}
	}

	public void removed(ReferenceProxy proxy) {
		// Removal is unconditional; an agent that is not listed leaves the rows unchanged but
		// still fires a change event.
		agents.remove(proxy);
		fireTableDataChanged();
	}

	public void updated(ReferenceProxy proxy) {
		Agent agent = (Agent) proxy;
		// Moves an agent in or out as its sandbox flag changes: a listed agent that is no longer
		// sandboxed is removed, an unlisted one that now is gets appended, and in all other cases
		// no event fires.
		if (agents.contains(agent) && !agent.isSandbox()) {
			agents.remove(agent);
			fireTableDataChanged();
		} else if (!agents.contains(agent) && agent.isSandbox()) {
			agents.add(agent);
			fireTableDataChanged();
		}
	}

	public Agent getAgentAt(int row) {
		return agents.get(row);
	}

	public void loadAgents(TabContext context) {
		session.loadSandboxAgents(context, new AsynchronousCallback() {
			public void dataLoaded(Object result) {
				agents.clear();
				// Replaces the rows with the loaded list, cast unchecked to List<Agent>.
				agents.addAll((List<Agent>) result);
				fireTableChanged(new TableModelEvent(SandboxAgentsTableModel.this));
				// Listening starts only after the first load, so cache changes that arrive earlier
				// are not applied; each call to loadAgents registers again.
				session.addObjectCacheListener(Agent.class, SandboxAgentsTableModel.this);
			}
			public void error(Throwable t) {
			}
		});
	}
}
