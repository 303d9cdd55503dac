/*
 * Adds a window-level action that lets the user choose trace levels for the application server and
 * the sensor controller and sends them to the server. A ServerLogLevelPanel is padded inside a
 * BorderLayout and shown in an OK/Cancel/Help StandardDialog whose verifier accepts only when both
 * level lists have a selection past index 0. On OK, the chosen levels go to
 * CommandBroker.setServerTraceLevel together with the selected core process, and a confirmation
 * built from the same levels is shown. A ServiceException is reported through the active tab
 * instead of the confirmation.
 */
package net.talvomex.rssp.console.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableWindowAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.WindowContext;
import net.talvomex.rssp.console.grouping.SiteActionEnabler;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

public class SetServerLogLevelAction 
	extends BlockableWindowAppAction 
{
	public SetServerLogLevelAction(WindowContext windowContext) 
	{
		super(windowContext);
		// Availability follows the site enabler created with the flag true.
		addActionEnabler(new SiteActionEnabler(context, true));
	}
	
	@Override
	protected void actionPerformed(TabContext activeTabContext, ActionEvent e) 
	{
		final ServerLogLevelPanel logPanel = new ServerLogLevelPanel(activeTabContext);

		// The struts give the panel a 20-pixel margin above and below and a 30-pixel margin on
		// each side.
		Component top = Box.createVerticalStrut(20);
		Component east = Box.createHorizontalStrut(30);
		Component west = Box.createHorizontalStrut(30);
		Component bottom = Box.createVerticalStrut(20);

		JPanel outPanel = new JPanel(new BorderLayout());
		outPanel.add(top, BorderLayout.NORTH);
		outPanel.add(east, BorderLayout.EAST);
		outPanel.add(west, BorderLayout.WEST);
		outPanel.add(logPanel, BorderLayout.CENTER);
		outPanel.add(bottom, BorderLayout.SOUTH);

		InputVerifier verifier =
			new InputVerifier()
			{
				@Override
				public boolean verify(JComponent input) 
				{	
					int appIndex = logPanel.getSelectedAppServerLevelIndex();
					int scIndex = logPanel.getSelectedSCLogLevelIndex();
					// Accepts only when both indexes are above 0. For example, app 2 with
					// controller 0 gives false, so index 0 or a negative index in either list
					// keeps the dialog from accepting.
					if ((scIndex > 0) && (appIndex > 0))
					{
						return true;	
					}
					return false;
				}
			};
			
		StandardDialog dlg = 
			StandardDialog.createOkCancelHelp(
				activeTabContext.getMainWindow(),
				outPanel,
				verifier,
				activeTabContext.getHelpAction(getClass(), "SetServerlogLevels"));
			
		final String titleString = I18n.getInstance().getI18n("SetServerLogLevel.DialogTitle");
		dlg.setTitle(titleString);
					
		int intReturn = dlg.showDialog(true);
		// 1 means the dialog was confirmed with OK
		if (intReturn == StandardDialog.OK_OPTION)
		{
			try
			{
				// The dialog is passed along with the interface when the remote broker is looked
				// up.
				CommandBroker commandBroker = 
						(CommandBroker)activeTabContext.getRemoteObject(CommandBroker.class, dlg);
				// The true flag and then the false flag are used in the same order as the
				// confirmation array below, which pairs the application server label with the
				// first level and the sensor controller label with the second.
				commandBroker.setServerTraceLevel(
						logPanel.getLogLevelInt(true),
						logPanel.getLogLevelInt(false),
						logPanel.getSelectedSPCoreProcess());
				
				// Fills the confirmation text's placeholders: the two component labels first, then
				// their levels in matching order.
				Object[] array =
				{
					I18n.getInstance().getI18n("SPCoreEnum.APPSERVER"),	
					I18n.getInstance().getI18n("SPCoreEnum.SENSORCONTROLER"),	
					logPanel.getLogLevel(true),
					logPanel.getLogLevel(false)
				};

				String message = 
					I18n.getInstance().getI18n("SetServerLogLevel.ConfirmationText", array);
				
				// Display message
				JOptionPaneMultiLine.showMessageDialog(
					context.getMainWindow(),
					message,
					titleString,
					JOptionPane.INFORMATION_MESSAGE);
			}
			catch(ServiceException se)
			{
				// Covers the failed set call; in that case no confirmation is shown.
				activeTabContext.showError(se);
			}
		}
	}
}
