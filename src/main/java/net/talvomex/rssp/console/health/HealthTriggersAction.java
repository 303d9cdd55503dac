/*
 * A menu action that opens a dialog for editing one health check's trigger thresholds, then saves
 * them to the agent. It is enabled only while a threshold exists. When run, it checks the
 * MANAGE_HEALTH permission and disables the active tab. It then builds the config panel and dialog
 * later on the Swing event queue. On OK it saves the panel's threshold through the remote
 * AgentBroker, keyed by agent id and result key, and refreshes the health summary.
 */
package net.talvomex.rssp.console.health;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.SwingUtilities;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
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
public class HealthTriggersAction extends AppAction implements ActionEnabler {

	private final WindowContext context;
	private HealthCheckResult result;
	/**
	 * Replaced by the panel's saved config after a confirmed dialog, so the next opening starts
	 * from that value.
	 */
	private HealthCheckThreshold threshold;
	private String name;
	private Properties i18n;
	private HealthSummaryPropertySheetContentController healthContxt;
	private final Agent agent;


	public HealthTriggersAction(WindowContext aContext, HealthSummaryPropertySheetContentController pcontx, Agent agent, HealthCheckResult result, HealthCheckThreshold threshold, String name, Properties i18n) {
		super(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.menu"),
				ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPTIONS));
		this.context = aContext;
		this.result = result;
		this.threshold = threshold;
		this.name = name;
		this.i18n = i18n;
		this.healthContxt = pcontx;
		this.agent = agent;
		
		addActionEnabler(this);
	}
	

	@Override
	public boolean shouldEnable() {
		// Without a threshold there is nothing to configure, so the menu item stays disabled.
		return this.threshold != null;
	}
	
	/**
	 * Menu Item to present the configuration panel for the resultKeys thresholds.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!healthContxt.getContext().isPermissionGranted(PermissionUtil.MANAGE_HEALTH)) {
			healthContxt.getContext().showAccessDenied(PermissionUtil.MANAGE_HEALTH);
			return;
		}
		
		// The tab stays disabled until the deferred runnable below builds the dialog and
		// re-enables it.
		context.getActiveTabContext().disableTab();
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				
				final AbstractThresholdConfigPanel triggersPanel = AbstractThresholdConfigPanel.getInstance(result, threshold, name, i18n);
				triggersPanel.construct();
				final StandardDialog dialog = StandardDialog.createOkCancel(context.getMainWindow(), triggersPanel, null , new Object[] { new AppAction(I18n.getInstance().getI18n("iss.properties.healthSummary.configTriggers.defaults")) {
					@Override
					public void actionPerformed(ActionEvent ae) {
						triggersPanel.restoreDefaults();
					}
				}});
				
				
				// Re-enabled before the dialog is shown, so the tab is not left disabled while the
				// user edits or cancels.
				context.getActiveTabContext().enableTab();
				dialog.setTitle(new HealthProperties(i18n,  result.getKey(), result.getSubKey(), result.getState().toString()).getTitle());
				dialog.setMinimumSize(new Dimension(400, 275));
				// 1 means the dialog was confirmed with OK
				if (dialog.showDialog() == StandardDialog.OK_OPTION) {
					try {
						context.getActiveTabContext().disableTab();
						// Stored in the field so a later invocation edits the value that was just
						// saved.
						threshold = triggersPanel.saveConfig();
						AgentBroker agentBroker = (AgentBroker) context.getActiveTabContext().getRemoteObject(AgentBroker.class, true);
						// Keyed by result key only, not subkey, so one threshold covers every
						// subkey of that key.
						agentBroker.setAgentThresholdSettings(HealthTriggersAction.this.agent.getId(),result.getKey() , threshold);
						
						healthContxt.refresh();
					} catch (ServiceException e1) {
						// On failure the summary is not refreshed.
						e1.printStackTrace();
					}
				}
				context.getActiveTabContext().enableTab();
			}
		});
	}

}
