/*
 * Handles remote console tree change messages for one site. It adds a dirty-tree indicator to the
 * global status bar and flags the site's session tree for resync in the window controller. For a
 * "deleteGroup" message it also passes the payload on so the group is marked deleted. consume
 * returns true only for RemoteConsoleTreeChange messages and false for anything else.
 */
package net.talvomex.rssp.console;

import javax.swing.ImageIcon;

import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.statusbar.StatusBar;
import net.talvomex.rssp.console.statusbar.StatusBarLabel;
import net.talvomex.rssp.entity.RemoteConsoleTreeChange;

public class RemoteTreeChangeMessageConsumer implements MessageConsumer
{
	private WindowController windowController;
	private StatusBar statusBar;
	private ImageIcon dirtyTreeImageIcon;

	public RemoteTreeChangeMessageConsumer(WindowController windowController,
		StatusBar statusBar, ImageIcon icon)
	{
		super();
		this.windowController = windowController;
		this.statusBar = statusBar;
		this.dirtyTreeImageIcon = icon;
	}
	
	public boolean consume(SiteMemento siteMemento, IssMessage message)
	{
		if (message instanceof RemoteConsoleTreeChange)
		{
			// Mark the tree as globally dirty
			StatusBarLabel treeSynIndicator = new StatusBarLabel(dirtyTreeImageIcon);
			// The tooltip substitutes the site into the localized text; a new indicator label is
			// added for every such message.
			treeSynIndicator.setToolTipText(I18n.getInstance().getI18n
					("TreeController.treeChanged", new Object[]{siteMemento.getSite()}));
			statusBar.addGlobal(treeSynIndicator);	
			windowController.setSessionTreeNeedResync(siteMemento, true);
			
			// Only "deleteGroup" needs this extra step, and the payload is passed on as an untyped
			// Object.
			if(message.getType().equals("deleteGroup"))
			{
				Object payload = message.getPayload();
				windowController.markupGroupDeleted(payload, siteMemento);
			}
			return true;
		}
		return false;
	}
	
}
