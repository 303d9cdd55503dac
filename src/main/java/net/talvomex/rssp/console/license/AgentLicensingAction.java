/*
 * Opens the modal agent licensing dialog for the active tab's current site, but only when the tab
 * grants the manage-license permission; otherwise it shows access denied. It builds a
 * LicenseController and an AgentLicensePanel and wraps the panel in an OK/Help StandardDialog. It
 * loads the panel's data with refresh before showing the dialog and binds F5 to later refreshes.
 * Any Throwable raised during setup or while the dialog is open is reported through the tab
 * context.
 */
package net.talvomex.rssp.console.license;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import net.talvomex.gui.BlockableWindow;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Shows the agent license dialog for the current site.
 *
 */
public class AgentLicensingAction extends BlockableWindowAppAction {


	public AgentLicensingAction(WindowContext context) {
		super(context);
		// The SiteActionEnabler decides when this action is enabled, based on the window context's
		// site.
		addActionEnabler(new SiteActionEnabler(context, true));

	}


	/**
	 * Invoked when an action occurs.
	 */
	@Override
	protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {

		// check permission
		if ( activeTabContext.isPermissionGranted( PermissionUtil.MANAGE_LICENSE) ) {

	
			try {

				LicenseController controller = new LicenseController( activeTabContext);
				final AgentLicensePanel panel = new AgentLicensePanel( controller, activeTabContext);
				final Action helpAction = activeTabContext.getHelpAction( getClass(), "AgentLicensingDialog");

				StandardDialog dialog = StandardDialog.createOkHelp( context.getMainWindow(), panel, null, helpAction);
				dialog.setTitle( I18n.getInstance().getI18n( "AgentLicensingAction.Title", new Object[] { activeTabContext.getCurrentSite().getSite()} ) );
				dialog.setModal(true);
				dialog.setResizable(true);
				dialog.setLocationRelativeTo(context.getMainWindow());
				// The preferred size is copied from the panel before its first refresh, so it is
				// the size the panel has at construction.
				dialog.setPreferredSize( panel.getPreferredSize());

				// The tab's main window must implement BlockableWindow; otherwise the cast throws,
				// and the catch below shows that as an error.
				panel.refresh( (BlockableWindow) activeTabContext.getMainWindow());
				// The dialog exists only at this point, so the panel gets its parent after
				// construction.
				panel.setParentWindow(dialog);
				panel.requestFocusInWindow();


				// WHEN_IN_FOCUSED_WINDOW lets F5 work wherever focus is inside the dialog, not
				// only when the panel itself is focused.
				InputMap map = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
				map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Refresh");
			
				ActionMap actMap = panel.getActionMap();
				actMap.put("Refresh", new AbstractAction() {
				    public void actionPerformed(ActionEvent event) {
						// F5 calls the no-argument refresh, unlike the first load, which passes
						// the main window.
						panel.refresh();
				    }
				});
			

				dialog.showDialog(true);
			} catch ( Throwable exc) {
				activeTabContext.showError(exc);
			}
		} else {
			activeTabContext.showAccessDenied( PermissionUtil.MANAGE_LICENSE);
		}

	}


}
