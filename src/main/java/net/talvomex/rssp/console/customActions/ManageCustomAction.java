/*
 * Console action that opens the custom actions management dialog for the strategy and actions
 * element it was built with. It is enabled only while the strategy's tab has a current site that
 * the user is authenticated to.
 */
package net.talvomex.rssp.console.customActions;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.AppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;

public class ManageCustomAction extends AppAction {

	CustomActionsStrategy customActionsStrategy;
	CustomActionsElement actionsElement;
	
	public final static String MANAGE_CUSTOM_ACTION_KEY = "ManageCustomAction"; 
			
	public ManageCustomAction( final CustomActionsStrategy customActionsStrategy, CustomActionsElement ele ) {
		this.customActionsStrategy = customActionsStrategy;
		this.actionsElement = ele;
		
		putValue( Action.NAME, I18n.getInstance().getI18n(
			"net.talvomex.rssp.console.customActions.ManageCustomAction.name" ) );
	
		putValue( Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(
			"net.talvomex.rssp.console.customActions.ManageCustomAction.description" ) );

		addActionEnabler( new ActionEnabler() {

		public boolean shouldEnable() {

				// The context is fetched on each check, so the result follows the tab's current
				// site.
				TabContext tabContext = customActionsStrategy.getContext();

				// Without a current site the action is disabled, and isAuthenticated is never
				// called.
				if ( tabContext.getCurrentSite() != null ) {

					if( tabContext.getAppBusinessModel().isAuthenticated( tabContext.getCurrentSite() ) ) {

					//and the user is logged in to this site
					return true;
				}
				else {
						return false;
					}
				}
				else {
					return false;
				}
			}
		} );
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A new dialog is built on each invocation, given the same strategy and actions element.
		ManageCustomActionsDialog manageActionsDialog = new ManageCustomActionsDialog(customActionsStrategy, actionsElement);
		manageActionsDialog.showDialog();		
	}

}
