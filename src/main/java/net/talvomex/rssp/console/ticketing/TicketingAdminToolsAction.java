/*
 * Menu action that opens the ticketing admin dialog. It starts disabled and serves as its own
 * enabler, which turns it on only when the active tab has a current site that the business model
 * reports as authenticated. Running it checks the ticketing admin permission and shows either the
 * dialog or an access-denied notice.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.event.ActionEvent;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.security.PermissionUtil;

public class TicketingAdminToolsAction
  extends BlockableWindowAppAction
  implements ActionEnabler {
	
  WindowContext context = null;

  public TicketingAdminToolsAction(WindowContext context) {
    super(I18n.getInstance().getI18n("iss.menu.tools.ticketingAdmin"), context);
    this.context = context;
    addActionEnabler(this);

    setEnabled(false);
  }
  
	/**
	 * return true if authenticated
	 */
	public boolean shouldEnable() {
		TabContext tabContext = context.getActiveTabContext();
		// Without a current site there is nothing to authenticate against, so the action stays
		// disabled.
		if(tabContext.getCurrentSite() == null)
			return false;
		if(tabContext.getAppBusinessModel().isAuthenticated(tabContext.getCurrentSite())){
			return true;
		}
		else
			return false;
	}

	@Override
  protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {
		if(activeTabContext.isPermissionGranted(PermissionUtil.TICKETING_ADMIN)){
			new TicketingAdminDialog(context.getMainWindow(), activeTabContext)
		        .showDialog();
		}
		else{
			activeTabContext.showAccessDenied( PermissionUtil.TICKETING_ADMIN);
		}
	}
}
