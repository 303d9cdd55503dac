/*
 * Opens the controller's property sheets in a properties view, or reports an error when there are
 * none. The "propertiesNewTab" setting, which defaults to "true", decides between a new tab and
 * the current one. The second constructor also attaches an ActionEnabler.
 */
package net.talvomex.rssp.console.properties;

import java.awt.event.ActionEvent;
import java.util.List;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.ImageManager;

/**
 * Used to create an action to navigate to a properties tab.
 */
public class NavigateToPropertiesAction extends BlockableTabAppAction {

	PropertyContainerController controller;

	public NavigateToPropertiesAction(String name, TabContext context, PropertyContainerController aController) {
		super(I18n.getInstance().getI18n(name), ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PROPERTIES), context);
		controller = aController;
		// The label comes from the I18n key name, and the long description from name +
		// ".description".
		putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
	}

	public NavigateToPropertiesAction(String name, TabContext context, PropertyContainerController aController, ActionEnabler actionEnabler) {
		this(name, context, aController);
		addActionEnabler(actionEnabler);
	}

	public void actionPerformed(ActionEvent e) {
		List propertySheetNavObjects = controller.getPropertySheetNavObjects();
		
		// An empty list means the focused object has no property sheets. An error with an
		// IllegalStateException carrying the same message is shown instead of navigating.
		if (propertySheetNavObjects.size() == 0) {
			String message = I18n.getInstance().getI18n("NavigateToPropertiesAction.Error.UnsupportedManagedObject");
			context.showError(message, new IllegalStateException(message));
		}
		else {
			PropertiesNavObject properties = new PropertiesNavObject(PropertiesContentControllerFactory.class.getName(), propertySheetNavObjects,
				controller.getFocusedContext(), context.getCurrentSite());

			// Boolean.valueOf is true only for "true", in any letter case, so a value such as
			// "yes" navigates in the current tab.
			if (Boolean.valueOf(context.getConfig("propertiesNewTab", "true"))) {
				context.navigateInNewTab(properties, true);
			} else {
				context.navigate(properties);
			}
		}
	}
}
