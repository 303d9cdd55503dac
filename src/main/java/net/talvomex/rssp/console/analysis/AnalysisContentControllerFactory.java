package net.talvomex.rssp.console.analysis;

import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.rssp.console.AppContext;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.ContentControllerFactory;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.ImageManager;

import org.jdom.Element;

/**
 * Factory class used to create an <code>AnalysisContentController</code>, along
 * with a <code>TreeController</code> as its view.
 * <p>
 * 
 * 
 */
public class AnalysisContentControllerFactory extends ContentControllerFactory {
  /**
   * Construct an <code>AnalysisContentControllerFactory</code>
   * 
   * @param element
   *          the JDOM element representing this factory
   */
  public AnalysisContentControllerFactory(Element element) {
    super("iss.analysis.viewTitle", ImageManager.getInstance().getSmallIcon(ImageManager.ICON_ANALYSIS), element);
  }

  /**
   * Create a navigation object for an AnalysisController
   * 
   * @return the navigation object
   */
  @Override
  public NavigationObject createViewNavObject() {
    return new AnalysisNavObject();
  } // end createViewNavObject()

  /**
   * Create an analysis controller and a tree controller as its view
   */
  @Override
  protected ContentController createController(TabContext context) {
    AnalysisContentController analysis = new AnalysisContentController(getFactoryName(), context);
    // The tree controller is returned as the view, wrapping the analysis controller.
    TreeController treeController = context.createTreeController(getFactoryName(), context, analysis);

    // Inject anaylsis-specific items into the context menu and toolbar
    // of the TreeController.
    treeController.getView().getActionMap().put("iss.menu.view.loadView",
        new LoadAnalysisViewAction("iss.menu.view.loadView", analysis));
    treeController.getView().getActionMap().put("iss.menu.view.saveView", new SaveAnalysisViewAction(analysis));
    // Sort reuses the table's own action so the menu and the table share one instance.
    treeController.getView().getActionMap()
        .put("iss.menu.view.sort", analysis.getTable().getActionMap().get("iss.menu.view.sort"));
    treeController.getView().getActionMap().put("iss.menu.view.filter", new FilterAction(analysis));
    treeController.getView().getActionMap().put("iss.menu.view.clearFilters", new ClearFiltersAction(analysis));
    treeController.getView().getActionMap().put("iss.menu.view.resetFilters",
        new ResetAnalysisViewAction("iss.menu.view.resetFilters", analysis));
    treeController.getView().getActionMap().put("iss.menu.view.manageViews",
        new ManageAnalysisViewsAction("iss.menu.view.manageViews", analysis));
    treeController.getView().getActionMap().put("iss.menu.view.addRemoveColumns", new ColumnChooserAction(analysis));

    // Add the help topic action.
    addHelpTopicAction(treeController.getView(), context);

    return treeController;
  } // end createController(TabContext context)

  /**
   * Returns a tree node holding the analysis configuration form.
   */
  @Override
  public DefaultMutableTreeNode createConfigurationFormNode(AppContext context) {
    AnalysisConfigForm analysisForm = new AnalysisConfigForm(context, getViewTitle(), getViewIcon());
    return new DefaultMutableTreeNode(analysisForm);
  } // end createConfigurationFormNode(AppContext context)
}
