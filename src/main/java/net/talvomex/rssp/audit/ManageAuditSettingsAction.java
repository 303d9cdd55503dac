/*
 * A console action that opens a dialog for editing the server's audit settings. It is enabled only
 * while the active tab has a current site the user is authenticated to. When invoked, it checks
 * the MANAGE_AUDITING permission, fetches the audit ConfigBundle from the server, and shows it in
 * an AuditSettingsPanel inside an OK/Cancel/Apply/Help dialog. Apply and OK both call the panel's
 * saveConfig.
 */
package net.talvomex.rssp.audit;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.remote.interfaces.ServerPropertyService;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * Opens the dialog for managing the audit settings
 */
public class ManageAuditSettingsAction extends AppAction {

	/**
	 * Read both by the enabler and by the deferred dialog code, so each always uses the window's
	 * currently active tab.
	 */
	WindowContext context;
	
	public ManageAuditSettingsAction(WindowContext aContext) {
		super("Manage Auditing", ImageManager.getInstance().getSmallIcon(ImageManager.REPORT_AUDIT));
		this.context = aContext;
		// Returns true only when a current site exists and the tab's business model reports it as
		// authenticated. A null site disables the action.
		addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				TabContext tabContext = context.getActiveTabContext();
				if ( tabContext.getCurrentSite() != null ) {
					if ( tabContext.getAppBusinessModel().isAuthenticated(tabContext.getCurrentSite())) {
						return true;
					}
					return false;
				}
				return false;
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
			
		// Permission is checked on every invocation, separately from the enabling rule, so an
		// enabled action can still end in an access-denied message.
		if (this.context.getActiveTabContext().isPermissionGranted(PermissionUtil.MANAGE_AUDITING)){
			// The remote fetch and the modal dialog run in a Runnable queued on the Swing event
			// thread, not inside this call.
			SwingUtilities.invokeLater(new Runnable(){

				public void run() {
					// If fetching the bundle from the server fails, the error is shown and no
					// settings panel is built.
					ConfigBundle bundle = null;
					StandardDialog dialog;
					try{
						ServerPropertyService propertyService = (ServerPropertyService)context.getActiveTabController().
														 getRemoteObject(ServerPropertyService.class);
						bundle = propertyService.getAuditBundle();
					}catch(Exception e){
						JOptionPane.showMessageDialog(context.getMainWindow(), String.valueOf(e.getMessage()),
								I18n.getInstance().getI18n("manageauditsettingsaction.title"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// The panel is built around the freshly fetched bundle, so edits go into that
					// bundle object.
					final AuditSettingsPanel settingsPanel = new AuditSettingsPanel(context, bundle);
					Action applyAction = new AbstractAction(I18n.getInstance().getI18n("iss.properties.apply")){
						 public void actionPerformed(ActionEvent e) {
							 settingsPanel.saveConfig();
						 }
					};
				
					// The panel's verifier is passed to the dialog, which presumably uses it to
					// check input before the dialog accepts it.
					InputVerifier verifier = settingsPanel.getInputVerifier();
		
					dialog = StandardDialog.createOkCancelApplyHelp(
							context.getMainWindow(),
							settingsPanel,
							verifier,
							applyAction,
							context.getHelpAction(getClass(), "ManageAuditSettingsHelp"));
					dialog.setTitle(I18n.getInstance().getI18n("manageauditsettingsaction.title"));
					int result = dialog.showDialog();
					// 1 is the OK result of the dialog
					if (result==StandardDialog.OK_OPTION) {
						// OK runs the same action as the Apply button, so a single saveConfig path
						// is used. The e here is the outer ActionEvent, because the catch variable
						// is out of scope.
						applyAction.actionPerformed(e);
					}
					// The dialog is disposed after it closes, whatever the result.
					if(dialog != null){
						dialog.dispose();
					}
				}
			});
		}else{
			this.context.getActiveTabContext().showAccessDenied(PermissionUtil.MANAGE_AUDITING );
		}	
	}
}
