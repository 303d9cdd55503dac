/*
 * Defines the document session view, passing the iss.document.session.title key, the small
 * document icon and a configuration element to the base factory. createController pairs a
 * DocumentTreeController with a DocumentRightHandController detail pane under this factory's name
 * and attaches the help-topic action to the tree view. The navigation objects it creates are
 * DocumentNavObject instances tagged with the same name.
 */
package net.talvomex.rssp.console.document;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

public class DocumentSessionContentControllerFactory extends ContentControllerFactory {
  public DocumentSessionContentControllerFactory(Element element) {
    super("iss.document.session.title",
        ImageManager.getInstance().getSmallIcon(ImageManager.ICON_DOCUMENT), element);
  }

  public NavigationObject createViewNavObject() {
    return new DocumentNavObject(getFactoryName());
  }

  protected ContentController createController(TabContext context) {
    RightHandContentController detailController = new DocumentRightHandController(context, getFactoryName());
    // The detail controller is built first because the tree controller takes it as a constructor
    // argument.
    DocumentTreeController controller = new DocumentTreeController(getFactoryName(), context, detailController);

    addHelpTopicAction(controller.getView(), context);

    return controller;
  }

  /**
   * No configuration form node is offered for this view.
   */
  public DefaultMutableTreeNode createConfigurationFormNode(AppContext context) {
    return null;
  }
}
