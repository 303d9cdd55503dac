/*
 * A menu action that turns threshold checking on or off for one health check result of an agent.
 * It is enabled only while a threshold exists. It runs on the calling thread. After the
 * MANAGE_HEALTH permission check, it flips the threshold's ignore flag, sends the threshold
 * through AgentBroker keyed by agent id and result key, and refreshes the summary. The active tab
 * is disabled during the call.
 */
package net.talvomex.rssp.console.health;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.health.HealthCheckResult;
import net.talvomex.rssp.entity.health.HealthCheckThreshold;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

@SuppressWarnings("serial")
public class IgnoreHealthTriggersAction extends AppAction implements ActionEnabler {

	private final WindowContext context;
	private HealthCheckResult result;
	private HealthCheckThreshold threshold;
	/**
	 * true turns threshold checks on (ignore false); false sets ignore, so the thresholds are
	 * skipped.
	 */
	private boolean enable;
	private HealthSummaryPropertySheetContentController healthContxt;
	private final Agent agent;

	public IgnoreHealthTriggersAction(WindowContext aContext, HealthSummaryPropertySheetContentController pcontx, Agent agent, HealthCheckResult result, HealthCheckThreshold threshold, boolean enable) {
		super(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.menu"),
				ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPTIONS));
		this.context = aContext;
		this.result = result;
		this.threshold = threshold;
		this.enable = enable;
		this.healthContxt = pcontx;
		this.agent = agent;
		
		addActionEnabler(this);
	}
	

	@Override
	public boolean shouldEnable() {
		// Also keeps actionPerformed from calling setIgnore on a null threshold.
		return this.threshold != null;
	}
	
	/**
	 * Menu Item to enable or ignore the thresholds of the result key and save the setting for the agent.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!healthContxt.getContext().isPermissionGranted(PermissionUtil.MANAGE_HEALTH)) {
			healthContxt.getContext().showAccessDenied(PermissionUtil.MANAGE_HEALTH);
			return;
		}
		
		try {
			context.getActiveTabContext().disableTab();
			// Changes the shared threshold object in place before the remote call, so it keeps the
			// new flag even if the save fails.
			threshold.setIgnore(!this.enable);
			AgentBroker agentBroker = (AgentBroker) context.getActiveTabContext().getRemoteObject(AgentBroker.class, true);
			agentBroker.setAgentThresholdSettings(IgnoreHealthTriggersAction.this.agent.getId(),result.getKey() , threshold);
			// Reached only after a successful save.
			healthContxt.refresh();
		} catch (ServiceException e1) {
			e1.printStackTrace();
			return;
		} finally {
			// Runs on every path out of the try, including the return in the catch.
			context.getActiveTabContext().enableTab();
		}
	}
}
