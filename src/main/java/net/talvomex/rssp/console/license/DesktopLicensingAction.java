/*
 * Opens the desktop licensing dialog for the current site when the active tab grants the
 * manage-license permission; otherwise it reports access denied. A DesktopAgentLicensePanel sits
 * in the center of a wrapper panel. The wrapper has 19-pixel rigid areas on the north, east and
 * west, and the controller's lower panel, forced to 30 pixels high, on the south. F5 anywhere in
 * the focused window runs the panel's no-argument refresh. The panel is refreshed against the main
 * window and given the OK/Help dialog as its parent before the dialog is titled and shown. Any
 * Throwable raised along the way is shown as an error through the tab context.
 */
package net.talvomex.rssp.console.license;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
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
 * Shows the desktop license dialog for the current site.
 *
 */
public class DesktopLicensingAction extends BlockableWindowAppAction {


	public DesktopLicensingAction(WindowContext context) {
		super(context);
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
				LicenseController controller = new LicenseController(activeTabContext);
				final DesktopAgentLicensePanel panel = new DesktopAgentLicensePanel(controller);

				//Now to add decorations
				JPanel mainPanel = new JPanel(new BorderLayout());
				mainPanel.setLayout(new BorderLayout());
				mainPanel.add(panel, BorderLayout.CENTER);

				// The same 19 pixels serves as the height of the north strip and as the width of
				// the east and west strips.
				final int MARGIN_SIZE = 19;
				/*
				 * empty borders don't change layout, so rigid areas
				 * provide the margins around the panel
				 */
				mainPanel.add( Box.createRigidArea(new Dimension(0, MARGIN_SIZE)), BorderLayout.NORTH);
				mainPanel.add( Box.createRigidArea(new Dimension(MARGIN_SIZE, 0)), BorderLayout.EAST);
				mainPanel.add( Box.createRigidArea(new Dimension(MARGIN_SIZE, 0)), BorderLayout.WEST);
				
				JPanel lowerPanel = controller.createLowerPanel(null);
				//needs to be adjusted for OK button

				lowerPanel.setPreferredSize(new Dimension(lowerPanel.getPreferredSize().width, 30));
				// The lower panel keeps its computed preferred width, but its preferred height is
				// fixed at 30 pixels before it is added.
				mainPanel.add(lowerPanel, BorderLayout.SOUTH);
				
				// An empty border adds no insets, so the rigid areas alone provide the margins.
				mainPanel.setBorder(BorderFactory.createEmptyBorder());

				// The key binding goes on the inner panel with WHEN_IN_FOCUSED_WINDOW, so F5 works
				// from any focused component in the dialog.
				InputMap inputMap = panel.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW);	
				ActionMap actionMap = panel.getActionMap();

				inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Refresh");
				actionMap.put("Refresh", 
									new AbstractAction() {
											public void actionPerformed(ActionEvent event) {
												panel.refresh();
											}
									});

			

				final Action helpAction = context.getHelpAction( getClass(), "DesktopLicensingDialog");

				StandardDialog dialog = StandardDialog.createOkHelp(context.getMainWindow(), mainPanel, null, helpAction);


				// The tab's main window must implement BlockableWindow; otherwise the cast throws,
				// and the catch below reports that as an error.
				panel.refresh( (BlockableWindow ) activeTabContext.getMainWindow());
				// The dialog is created only after the wrapper panel is complete, so the panel's
				// parent is set here.
				panel.setParent(dialog);

				dialog.setTitle( I18n.getInstance().getI18n( "DesktopLicensingAction.Title", new Object[] { activeTabContext.getCurrentSite().getSite()} ));
				dialog.showDialog( true);
				
			} catch ( Throwable exc) {
				activeTabContext.showError(exc);
			}

		} else {
			activeTabContext.showAccessDenied( PermissionUtil.MANAGE_LICENSE);
		}
	}
}
