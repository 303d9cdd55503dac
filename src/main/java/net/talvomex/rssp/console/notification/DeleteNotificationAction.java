/*
 * Action that deletes the notifications currently selected in the NotificationContentController. A
 * yes/no dialog is shown first when the confirmDeleteAction config value parses as true, which is
 * the default. The action registers itself as its own enabler, and its shouldEnable answers true
 * only while at least one row is selected.
 */
package net.talvomex.rssp.console.notification;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.ImageManager;

public class DeleteNotificationAction extends BlockableTabAppAction implements ActionEnabler
{
	protected NotificationContentController controller;

	public DeleteNotificationAction(String name, NotificationContentController controller)
	{
		super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DELETE), controller.getContext());
		this.controller = controller;
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
		addActionEnabler(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		// With confirmation on and a "no" answer, neither branch runs and nothing is deleted; with
		// confirmation off, the delete happens at once.
		if (shouldCheckForConfirmation() && confirmDialog() == JOptionPane.YES_OPTION)
		{
			controller.deleteSelectedNotifications();
		}
		else if (!shouldCheckForConfirmation())
		{
			controller.deleteSelectedNotifications();
		}
	}

	/**
	 * Is confirmation warranted?
	 *
	 */
	private boolean shouldCheckForConfirmation()
	{
		String confirm = controller.getContext().getConfig("/iss/console/notifications/confirmDeleteAction/@value", "true");
		// Boolean.valueOf accepts "true" in any case; any other text, such as "yes", turns
		// confirmation off.
		return Boolean.valueOf(confirm);
	       
	}

	/**
	 * Asks the user to confirm the delete.
	 *
	 */	
	public int confirmDialog()
	{
		// Returns the JOptionPane answer code, compared against YES_OPTION by the caller.
		return JOptionPaneMultiLine.showConfirmDialog(controller.getContext().getMainWindow(), I18n.getInstance().getI18n("iss.notification.deleteNotificationAction.message"), I18n.getInstance().getI18n("iss.notification.deleteNotificationAction.Title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

	}

	public boolean shouldEnable()
	{
		return (controller.getSelectedRowCount() > 0);
	}

}
