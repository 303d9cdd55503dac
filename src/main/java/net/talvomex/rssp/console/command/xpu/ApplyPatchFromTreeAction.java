/*
 * Tree-menu action for applying a patch to a group: Swing events are handed to the parent class,
 * and the group-level handler always refuses the request by throwing UnsupportedCommandException
 * with a generic unsupported-command message.
 */
package net.talvomex.rssp.console.command.xpu;

import java.awt.event.ActionEvent;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.GroupContextTreeAppAction;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.i18n.LocalizedMessage;

public class ApplyPatchFromTreeAction extends GroupContextTreeAppAction {

	/**
	 * @param action
	 * @param context
	 * @param controller
	 */
	public ApplyPatchFromTreeAction (String action, TabContext context, TreeController controller) {
		// The menu key comes from the caller, while the second argument and the apply-patch icon
		// are fixed for every instance.
		super (action, "Subject", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_APPLY_PATCH), context, controller);
	}
	
	/* (non-Javadoc)
	 * @see net.talvomex.rssp.console.BlockableTabAppAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed (ActionEvent event) {
		super.actionPerformed (event);
	}
	
	@Override
	public void actionPerformed (Sensor sensorType, Group group) throws UnsupportedCommandException {
		LocalizedMessage msg = new LocalizedMessage( "GenericCommand.UnsupportedCommand" );
		// No check of sensor or group precedes this throw, so every call ends here.
		throw new UnsupportedCommandException( msg, -1 );
	}

}
