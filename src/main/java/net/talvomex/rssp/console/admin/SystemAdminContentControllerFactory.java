/*
 * Creates the system administration tab under the admin title key and icon. It supplies a starting
 * nav object with no tree state and builds the content controller. The help-topic action is
 * attached to the controller's view before the controller is returned.
 */
package net.talvomex.rssp.console.admin;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * Creates a System Admin view
 */
public class SystemAdminContentControllerFactory extends
    ContentControllerFactory {

  /**
   * Creates a System Admin content controller factory from the given element.
   */
  public SystemAdminContentControllerFactory(Element element) {
    super("iss.admin.viewTitle", ImageManager.getInstance().getSmallIcon(
        ImageManager.ICON_ADMIN), element);
  }

  public NavigationObject createViewNavObject() {
    // This nav object has a null tree state and divider 0, which setViewStateFrom turns into a
    // divider at 225.
    return new SystemAdminNavObject(getFactoryName());
  }

  protected ContentController createController(TabContext context) {
    SystemAdminContentController adminController =
        new SystemAdminContentController(getFactoryName(), context);
    addHelpTopicAction(adminController.getView(), context);
    return adminController;
  }
}
