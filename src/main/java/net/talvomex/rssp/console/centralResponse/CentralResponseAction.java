/*
 * Opens the central response configuration dialog for the window's active tab. The action enables
 * itself only when the active tab has a current site that the business model reports as
 * authenticated. When used, it checks the central response permission before building the dialog.
 * OK triggers the same save as Apply, Cancel runs the panel's cancel handling, and the panel is
 * disposed afterwards.
 */
package net.talvomex.rssp.console.centralResponse;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.SwingUtilities;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.security.PermissionUtil;

public class CentralResponseAction extends BlockableWindowAppAction  implements ActionEnabler{

	/**
	 * Kept so that shouldEnable and the dialog code can reach the window context.
	 */
	WindowContext context;

	public CentralResponseAction(WindowContext context)
	{
		super(I18n.getInstance().getI18n("iss.menu.tools.centralResponse"), context);
		putValue(Action.SMALL_ICON,ImageManager.getInstance().getSmallIcon(ImageManager.CENTRAL_RESPONSE_RULE));
		this.context = context;
		addActionEnabler(this);
		// The action starts disabled until this object's shouldEnable reports true.
		setEnabled(false);
	}

	 /**
	  * Returns true only for an authenticated current site. With no site it returns false without
	  * asking the business model.
	  */
	 public boolean shouldEnable()
	 {
		 TabContext tabContext = context.getActiveTabContext();
		 if (tabContext.getCurrentSite() != null)
		 {
			 if (tabContext.getAppBusinessModel().isAuthenticated(tabContext.getCurrentSite()))
		    	return true;
			 else
				return false;
		 }
		 else
	    	return false;
	 }

	public void actionPerformed(final TabContext activeTabContext, final ActionEvent e)
	{
		// A denied permission shows access denied instead of any dialog.
		if (activeTabContext.isPermissionGranted(PermissionUtil.CENTRAL_RESPONSE))
	    {
			  // Deferred with invokeLater so the dialog is built on the event thread after the
			  // current event finishes.
			  SwingUtilities.invokeLater(new Runnable()
			  {
			      public void run()
			      {

			    	   final CentralResponsePanel centralResponsePanel =  new CentralResponsePanel(context);
			    	   Action applyAction = new AbstractAction(
		               I18n.getInstance().getI18n("iss.properties.apply"))
		                {
		                public void actionPerformed(ActionEvent e)
		                {
		                centralResponsePanel.saveConfig();
		                }
		                };
		                // This action has no name and is only invoked directly below.
		                Action cancelAction = new AbstractAction()
		                {
		                public void actionPerformed(ActionEvent e)
		                {
		                 centralResponsePanel.cancelButtonAction();
		                }
		                };

		                InputVerifier verifier = centralResponsePanel.getInputVerifier();
		                StandardDialog dialog = StandardDialog.createOkCancelApplyHelp(
		                            context.getMainWindow(),
		                            centralResponsePanel,
		                            verifier,
		                            applyAction,
		                            context.getHelpAction(getClass(),
		                              I18n.getInstance().getI18n("iss.menu.tools.centralResponse.helpTopic")));
		                 dialog.setTitle(I18n.getInstance().getI18n("iss.menu.tools.centralResponse.popup.dialog.title"));

		                 centralResponsePanel.setContainingUIComponent(dialog);
		                 // showDialog returns the chosen option. Any result other than OK or
		                 // Cancel runs neither action.
		                 int buttonOption = dialog.showDialog();
		                 if (buttonOption == StandardDialog.OK_OPTION)
		                 {
		                     applyAction.actionPerformed(e);
		                 }
		                 else if (buttonOption == StandardDialog.CANCEL_OPTION)
		                 {
		                     cancelAction.actionPerformed(e);
		                 }

		                 // The panel is disposed whichever option was chosen.
		                 centralResponsePanel.dispose();
			      }
			  });
	    }
	    else
	    {
	         activeTabContext.showAccessDenied(PermissionUtil.CENTRAL_RESPONSE);
	    }

	}


}
