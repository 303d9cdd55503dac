/*
 * Starts the agent registration wizard for hosts selected in the group tree. actionPerformed stops
 * with a beep if the current site is no longer authenticated or nothing is selected, and stops
 * silently if the active view is not a tree. It then checks WRITE_AGENT on the selection and
 * chains a host-choice page to an EC-choice page in a WizardDialogNew. Any exception is reported
 * through the context, with the wizard as parent once it exists.
 */
package net.talvomex.rssp.console.asset;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NonADGroupActionEnabler;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.wizard.WizardDialogNew;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionUtil;

/**
 * The action for starting the register agent wizard
 * 
 */
public class RegisterAgentWizardAction extends AppAction {
	/**
	 * Supplies the site, selection, permission checks, help and error display.
	 */
	private TabContext context;

	/**
	 *  
	 * 
	 * @param context TabContext
	 */
	public RegisterAgentWizardAction(TabContext context) {
		super(I18n.getInstance().getI18n("RegisterAgentWizardAction.Name"));	
		this.context = context;

		// The mnemonic is the first character of a localized string, boxed as its character code.
		char mnemonic = I18n.getInstance().getI18n("RegisterAgentWizardAction.MNEMONIC_KEY").charAt(0);
		putValue(MNEMONIC_KEY, new Integer(mnemonic));
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.object.new.agent.description"));
		putValue(ACCELERATOR_KEY,
				KeyStroke.getKeyStroke(I18n.getInstance().getI18n("RegisterAgentNewAgent.ControlW.getKeyStroke")));
		ImageIcon smallIcon = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_AGENT);
		putValue(SMALL_ICON, smallIcon);
		addActionEnabler(new NonADGroupActionEnabler(context));
	}


	public void actionPerformed(ActionEvent e) {
		WizardDialogNew wizardDlg = null;

		try {
			ManagedObject obj = null;
			// Check to see that current site is still authenticated
			SiteMemento siteMomento = context.getCurrentSite();
			// A null site skips the authentication check and the flow continues.
			if (siteMomento != null) {
				if (!context.isAuthenticated(siteMomento)) {
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			// Get the current selection
			ContentController controller = context.getActiveContentController();
			// Non-tree views end the action with no feedback.
			if (!(controller instanceof TreeController)) {
			    return;
			}
			obj = ((TreeController) controller).getCurrentManagedObject();

			if (obj ==null) {
				Toolkit.getDefaultToolkit().beep();
				return;					
			}

            // Check for WRITE_AGENT permission
			if (context.isPermissionGranted(PermissionUtil.WRITE_AGENT, obj)) {
						
					// The first page lists the tree's selected hosts, and addNextPage makes the EC
					// page follow it.
					ChooseHostWizardPage chooseHostPage = new ChooseHostWizardPage(
								((TreeController) controller).getSelectedHosts());	
						
					ChooseECWizardPage chooseECPage = new ChooseECWizardPage(context, (TreeController) controller);
					chooseHostPage.addNextPage(chooseECPage);	
			
					// Display the wizard
					wizardDlg = new WizardDialogNew((Frame) context.getMainWindow(), 
											   chooseHostPage, context.getHelpAction(this.getClass(), 
											   "RegisterAgentWizard"));
								
					wizardDlg.setTitle(I18n.getInstance().getI18n("RegisterAgentWizardAction.Title"));
					// pack sizes the window to its pages before it is centred on the main window.
					wizardDlg.pack();
					wizardDlg.setLocationRelativeTo(context.getMainWindow());
					wizardDlg.setVisible(true);		
				}
			
			else {
				context.showAccessDenied(PermissionUtil.WRITE_AGENT);
			}
		}		
					
		catch (Exception se) {
			// wizardDlg is still null if the failure came before it was built, so showError then
			// gets a null parent.
			context.showError(wizardDlg, se.getMessage(), I18nCommon.ERROR.getString(), se);
		}		
	}
}
