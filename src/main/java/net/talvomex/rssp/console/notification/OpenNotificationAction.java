/*
 * Opens the one selected notification. The action is enabled only when exactly one row is selected
 * and it is not a branch. Agent notifications open as a properties view: the agent is checked on
 * the remote broker for the chosen site, then a health summary sheet is put ahead of the
 * controller's property sheets. The view opens in a new tab or the current one, according to the
 * propertiesNewTab setting. Server stack trace notifications are shown in an error dialog instead,
 * and other notification types do nothing.
 */
package net.talvomex.rssp.console.notification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.health.HealthSummaryPropertySheetNavObject;
import net.talvomex.rssp.console.properties.PropertiesContentControllerFactory;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.AbstractAgentNotification;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.SiteNotification;
import net.talvomex.rssp.entity.health.ServerStackTraceNotification;
import net.talvomex.rssp.remote.interfaces.AgentBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;

/**
 * Opens the single selected notification.
 */
public class OpenNotificationAction extends BlockableTabAppAction implements ActionEnabler {
	private NotificationContentController controller;

	public OpenNotificationAction(final NotificationContentController controller) {
		super(I18n.getInstance().getI18n("iss.notification.openNotification"),
			  ImageManager.getInstance().getSmallIcon(ImageManager.ICON_OPEN),
			  controller.getContext());
		this.controller = controller;
		putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.object.open.description"));
		// Registers itself as its own enabler, so enabling follows shouldEnable.
		addActionEnabler(this);
	}

	public void actionPerformed(final ActionEvent e) {
		SiteNotification siteNotification = controller.getSingleSelectedNotification();
		// Dispatch by type; any other notification type, or a null selection, matches neither
		// branch and nothing happens.
		if (siteNotification instanceof AbstractAgentNotification) {
			AbstractAgentNotification notification = (AbstractAgentNotification) siteNotification;
			openHealthNotification(notification);
		} else if (siteNotification instanceof ServerStackTraceNotification) {
			ServerStackTraceNotification notification = (ServerStackTraceNotification) siteNotification;
			openServerStackTrace(notification);
		}
	}
	
	public boolean isEnabled() {
		return shouldEnable();
	}

	public boolean shouldEnable() {
		// Zero or several selected rows disable the action, and so does a single selected branch
		// row.
		if (controller.getSelectedRowCount() != 1) {
            return false;
        }

        return !controller.isBranchSelected();
	}

	protected void openServerStackTrace(final ServerStackTraceNotification serverStackTrace) {
		String title = getTitleForServerStackTrace(serverStackTrace);
		// Marked as opened before the dialog is shown, whether or not a stack trace is attached.
		controller.markAsOpenedCurrentSelection();
		if (serverStackTrace.hasStackTrace()) {
			context.showError(serverStackTrace.getMessage(), title, serverStackTrace.getStackTrace());
		}
		else {
			context.showError(serverStackTrace.getMessage(), title);
		}
	}

	protected String getTitleForServerStackTrace(final ServerStackTraceNotification serverStackTrace) {
		// Gives a title of the form "RemoteException occured : <sensor text> @ <site>". It uses
		// the renderer's getSensorText, so a target that is not a sensor shows its toString.
		return "RemoteException occured : " +
			   NotificationSensorCellRenderer.getSensorText(serverStackTrace.getAppliesToObject()) +
			   " @ " +
			   serverStackTrace.getSite();
	}

	protected void openHealthNotification(final AbstractAgentNotification notification) {
		// The agent comes from the controller's selection, not from the notification passed in.
		SensorInfo agent = controller.getSelectedAgent();
		SiteMemento memento = controller.getSelectedSiteMemento();
		// With no selected site, the window's current site is used for both the broker lookup and
		// the properties view.
		if (memento == null) {
			memento = context.getCurrentSite();
		}
		try {
			AgentBroker agentBroker = (AgentBroker) context.getAppBusinessModel().getRemoteObject(AgentBroker.class, memento);
			// Fetched only to confirm that the agent still exists on that site, and the result is
			// discarded. A missing agent shows a warning and a service failure shows an error;
			// either one ends the action before any navigation.
			agentBroker.getAgent(agent.getId());
		} catch (EntityNotFoundException e) {
			String message, title;
			message = I18n.getInstance().getI18n("NavigateToPropertiesAction.Error.MissingAgent");
			title = I18n.getInstance().getI18n("NavigateToPropertiesAction.Error.MissingAgent.Title");
			context.showWarning(message, title);
			return;
		} catch (ServiceException e) {
			context.showError(e);
			return;
		}
		ArrayList<SensorInfo> agentList = new ArrayList<SensorInfo>();
		agentList.add(agent);
		//------------------------
		// Create Sheet Nav Items
		//------------------------
		List propertySheetNavObjects = new ArrayList();
		// Added first so the health summary precedes the controller's own sheets in the properties
		// view.
		propertySheetNavObjects.add(new HealthSummaryPropertySheetNavObject(this.controller.getFactoryName(), null, agentList, notification));
		try {
			propertySheetNavObjects.addAll(controller.getPropertySheetNavObjects());
			if (propertySheetNavObjects == null) {
				String message = I18n.getInstance().getI18n("NavigateToPropertiesAction.Error.UnsupportedManagedObject");
				context.showError(message, new IllegalStateException(message));
			} else {
				// The selection is marked as opened only on this path, so an earlier failure
				// leaves it unmarked.
				controller.markAsOpenedCurrentSelection();
				PropertiesNavObject properties = new PropertiesNavObject(PropertiesContentControllerFactory.class.getName(),
						propertySheetNavObjects,
						controller.getFocusedContext(),
						memento);
				// The setting defaults to true, so a new tab is used unless propertiesNewTab is
				// set to something other than "true", ignoring case.
				if (Boolean.valueOf(context.getConfig("propertiesNewTab", "true"))) {
					context.navigateInNewTab(properties, true);
				} else {
					context.navigate(properties);
				}
			}
		} catch (Exception x) {
			// Any exception from gathering sheets or navigating is reported in an error dialog.
			context.showError(x);
		}

	}
}
