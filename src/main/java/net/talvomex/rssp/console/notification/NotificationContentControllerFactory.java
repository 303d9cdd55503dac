/*
 * Registers the notification view with its localized title key and the inactive-notification icon.
 * It hands out stateless navigation objects and builds controllers whose view gets a help-topic
 * action attached.
 */
package net.talvomex.rssp.console.notification;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class NotificationContentControllerFactory extends ContentControllerFactory {
    public NotificationContentControllerFactory(Element element) {
        super("iss.notification.viewTitle",
                ImageManager.getInstance().getSmallIcon(ImageManager.ICON_NOTIFICATION_INACTIVE), element);
    }
    
    public NavigationObject createViewNavObject() {
        // Carries no table state, so setViewStateFrom on the controller leaves the saved layout
        // untouched.
        return new NotificationNavigationObject(getClass().getName());
    }    

    protected ContentController createController(TabContext context) {
        NotificationContentController controller = new NotificationContentController(getFactoryName(), context);
        // The view already exists at this point, because the controller builds its panel in its
        // constructor.
        addHelpTopicAction(controller.getView(), context);
        return controller;
    }
}
