package net.talvomex.rssp.console.command.xpu;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSupportsActionEnabler;
import net.talvomex.rssp.console.agent.SensorVersionActionEnabler;
import net.talvomex.rssp.console.command.AgentContextTabAppAction;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;

/**
 * Action to use to activate Update Command on Agents
 */
public class ApplyPatchFromTabAction extends AgentContextTabAppAction {
	/**
	 * Constructor for the Apply Patch action.
	 * @param context the program context 
	 * @param controller the controller for the table
	 */
	public ApplyPatchFromTabAction (TabContext context, AgentContentController controller) {
		// Applying a patch from the agent tab is not supported through the generic command path.
		super ("iss.menu.action.applyPatch", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_APPLY_PATCH), context, controller);
		// add standard enablers for this action
		addActionEnabler(new AgentSupportsActionEnabler(controller, "iss.menu.action.applyPatch"));
		// Both enablers must allow the action for it to be enabled.
		addActionEnabler(new SensorVersionActionEnabler(this, "iss.menu.action.applyPatch"));
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.BlockableTabAppAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed (ActionEvent event) {
		// Defers entirely to the base class, which handles selection and dispatch.
		super.actionPerformed (event);
	}
	
	public void actionPerformed (Sensor role, Group node, List sensorInfoObjects) throws UnsupportedCommandException  {
		LocalizedMessage msg = new LocalizedMessage( "GenericCommand.UnsupportedCommand" );
		// Always throws, so only action elements routed elsewhere, such as ones with a workUri,
		// can succeed.
		throw new UnsupportedCommandException( msg, -1 );
	}
}
