/*
 * Enables the monitor action only when the panel reports that the selected command can be
 * monitored.
 */
package net.talvomex.rssp.console.commandjob;

public class MonitorXPUCommandJobActionEnabler extends CommandJobAbstractActionEnabler {
	
	protected MonitorXPUCommandJobActionEnabler(CommandJobPanel panel) {
		super(panel);
	}

	public boolean shouldEnable() {
	    return this.panel.commandCanBeMonitored(this.getBaseCommand());
	}
}
