/*
 * Opens a modal dialog for the current site's on-demand services, but only when the active tab
 * grants MANAGE_LICENSE. It builds a controller and a panel and wraps them in a close/help
 * StandardDialog. Both the input verifier and the window-closing listener call panel.verify().
 * When that check fails, they ask the user to confirm closing without credentials, and otherwise
 * move the panel to its setup view. F5 anywhere in the dialog refreshes the panel. Any Throwable
 * raised while building or showing the dialog is reported through the tab's showError.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.console.ondemand.OnDemandServicesController;
import net.talvomex.rssp.console.ondemand.OnDemandServicesPanel;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionUtil;

/** 
 * Opens the On Demand Services dialog for the current site.
 */
public class OnDemandServicesAction extends BlockableWindowAppAction {

	public OnDemandServicesAction(WindowContext context) {
		super(I18n.getInstance().getI18n("iss.menu.tools.onDemand"), context );
		putValue("LongDescription", I18n.getInstance().getI18n("iss.menu.tools.onDemand.description"));
		// Whether the action is enabled is left to a SiteActionEnabler built on the same window
		// context.
		addActionEnabler(new SiteActionEnabler(context, true));
	}

	@Override
	protected void actionPerformed(TabContext activeTabContext, ActionEvent e) {

		// Access check
		if (!activeTabContext.isPermissionGranted(PermissionUtil.MANAGE_LICENSE)) {
			// Returns before any controller, panel or dialog is created, so a denied user only
			// sees the access-denied notice.
			activeTabContext.showAccessDenied(PermissionUtil.MANAGE_LICENSE);
			return;
		}

		try {
			// Create the controller
			OnDemandServicesController controller = new OnDemandServicesController(activeTabContext);
			// Create the panel
			final OnDemandServicesPanel panel = new OnDemandServicesPanel(controller, activeTabContext);

			// Returns true when the panel verifies or the user answers Yes to the warning; on No
			// it switches the panel to its setup view and returns false.
			InputVerifier verifier = new InputVerifier(){

				public boolean verify(JComponent input) {					
					if (!panel.verify()) {
						// Ask whether to close although the credentials are not set
						int val = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDialog.confirmToCloseCredentialsNotSet"), I18nCommon.WARNING.getString(), JOptionPane.YES_NO_OPTION);
						if (val == JOptionPane.YES_OPTION) {
							return true;
						} else {
							// Do not close the dialog, return focus to credentials
							panel.setSetupPanelSelected();							
							return false;
						}
					} else {
						return true;
					}
				}				
			};
      
			Action helpAction = activeTabContext.getHelpAction(getClass(), "OnDemandServicesDialog");
			// The verifier and the help action looked up for this class go into the dialog here,
			// so the close button is governed by the same check.
			final StandardDialog dialog = StandardDialog.createCloseHelp(context.getMainWindow(), panel, verifier, helpAction);
			dialog.setTitle( I18n.getInstance().getI18n("OnDemandServicesDialog.Title", new Object[] {activeTabContext.getCurrentSite().getSite()} ));
			dialog.setModal(true);
			// With DO_NOTHING_ON_CLOSE, the window's close box does nothing by itself; only the
			// listener below disposes the dialog.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

			// Trap close
			dialog.addWindowListener(new WindowAdapter(){
				// Repeats the verifier's decision for the close box: close when verify passes or
				// the user confirms, otherwise keep the dialog open on the setup view.
				public void windowClosing(WindowEvent we){			

					if (panel.verify()) {
						// success
						dialog.hide();
						dialog.dispose();
					} else {
						// Ask whether to close anyway
						int val = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(), I18n.getInstance().getI18n("OnDemandServices.OnDemandServicesDialog.confirmToCloseCredentialsNotSet"), I18nCommon.WARNING.getString(), JOptionPane.YES_NO_OPTION);
						if (val == JOptionPane.YES_OPTION) {
							dialog.hide();
							dialog.dispose();
						} else {
							// Do not close the dialog, return focus to credentials
							panel.setSetupPanelSelected();							
						}
					}
				}
			});

			dialog.setLocationRelativeTo(context.getMainWindow());
			dialog.setResizable(true);
			panel.setParentWindow(dialog);
			panel.requestFocusInWindow();
			// WHEN_IN_FOCUSED_WINDOW lets F5 fire from any focused child of the dialog; any
			// exception from refresh is swallowed so a failed refresh leaves the dialog open.
			InputMap map = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Refresh");
	        ActionMap actMap = panel.getActionMap();
	        actMap.put("Refresh", new AbstractAction(){
			    public void actionPerformed(ActionEvent event) {
			        try{ panel.refresh(); }
			        catch(Exception ignore){}
			    }
	        });
			// An event whose ID is -1 opens the dialog directly on the setup view.
			if(e.getID() == -1){
				panel.setSetupPanelSelected();
			}
			// Packing after all components and bindings are in place sizes the dialog before it is
			// shown; setModal(true) above makes it modal.
			dialog.pack();
			dialog.showDialog();
		} catch (Throwable exc) {
			// Catching Throwable means errors from the controller or panel constructors are shown
			// to the user instead of propagating out of the action.
			activeTabContext.showError(exc);
		}
	}
}
