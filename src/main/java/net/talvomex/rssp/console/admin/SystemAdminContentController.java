/*
 * Runs the system administration tab, with a tree of sites and admin nodes on the left and a card
 * panel on the right whose card depends on the selected node. A user's selection goes through
 * valueChanged, which records the previous selection in history, fetches or creates the node's
 * property sheet controller, and then lets updateCardedPanel pick a card. The card is the
 * disconnected panel for an unauthenticated site, the browser for the root, a watermark for a site
 * node, or the node's property sheet under its path-to-root string. Controllers are cached in one
 * map that shouldNavigate, dispose, refresh and the menu and toolbar methods all read.
 */
package net.talvomex.rssp.console.admin;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.talvomex.cpe.view.BrowserPanel;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.DefaultSPTreeModel;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.SiteTree;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.AddSiteAction;
import net.talvomex.rssp.console.grouping.ConnectToSiteAction;
import net.talvomex.rssp.console.grouping.DeleteNodeFromTreeAction;
import net.talvomex.rssp.console.grouping.DisconnectFromSiteAction;
import net.talvomex.rssp.console.grouping.GenericTreeController;
import net.talvomex.rssp.console.grouping.GroupingTreeRenderer;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.RootManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteNode;
import net.talvomex.rssp.console.grouping.SiteTreeDataSink;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.History;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.properties.ApplianceAdminPropertySheetContentController;
import net.talvomex.rssp.console.properties.CollectionOfControllersSaveUtil;
import net.talvomex.rssp.console.properties.PropertySheetContentController;
import net.talvomex.rssp.console.properties.PropertySheetNavObject;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.dash.User;

public class SystemAdminContentController extends GenericTreeController {
  private SiteAdminTreeModel siteAdminTreeModel;
  private SiteAdminTree siteAdminTree;
  /**
   * Card name of the watermark panel that createView adds and that is shown whenever a site node
   * is selected.
   */
  private static final String SITE_PANEL = "sitePanel";
  /**
   * Property sheet controllers keyed by tree node, filled only by getControllerFor; this class
   * never removes entries, so each controller lives until dispose.
   */
  private HashMap<ManagedObject, PropertySheetContentController> controllers =
      new HashMap<ManagedObject, PropertySheetContentController>();

  /**
   * Creates a tab for the admin view
   * 
   * @param name Name given to this tabs content controller
   * @param context Contextual data for this tab.
   */
  protected SystemAdminContentController(String name, TabContext context) {
    // createActions runs after the superclass constructor because it dereferences view,
    // siteAdminTree and cardedPanel, which must already exist at that point.
    super(name, context, new SystemAdminStartupController(context));
    createActions();
  }

  /**
   * The business model fills the tree model before the tree is built; row 0 is selected before
   * this controller registers as a selection listener, so that first selection does not reach
   * valueChanged.
   */
  protected JComponent createTreeView() {
    siteAdminTreeModel = createSiteTreeModel();
    siteAdminTree = new SiteAdminTree(this, siteAdminTreeModel);
    siteAdminTree.expandAllNodes();
    siteAdminTree.setSelectionRow(0); // Select top level, initially.
    siteAdminTree.addTreeSelectionListener(this);
    siteAdminTree.setCellRenderer(new GroupingTreeRenderer(context));
    siteAdminTree.getSelectionModel().setSelectionMode(
        TreeSelectionModel.SINGLE_TREE_SELECTION);
    siteAdminTree.setEditable(false);
    siteAdminTree.setDragEnabled(false);
    siteAdminTree.setRowHeight(19);
    return siteAdminTree;
  }

  @Override
  public JComponent getStartupRightHandView() {
    return new JPanel();
  }

  /**
   * Shows the view for the currently selected node.
   */
  public void activate() {
    updateCardedPanel();
  }

  /**
   * Puts in the correct view for the current node and selects that panel.
   */
  private void updateCardedPanel() {
    // The authentication check comes first, so any node under an unauthenticated site shows the
    // disconnected card rather than its own card.
    ManagedObject selectedObject = getCurrentManagedObject();
    SiteMemento siteMemento = getSiteMemento(selectedObject);
    if (siteMemento != null && !context.isAuthenticated(siteMemento)) {
      cardLayout.show(cardedPanel, "disconnectedPanel");
      associateLoginLink(siteMemento);
    } else if (selectedObject instanceof RootManagedObject) {
      BrowserPanel browser = context.getBrowserPanel(false);
      // The browser is added again each time the root is selected; Swing moves a component out of
      // any earlier parent on add, so one browser can be shown here after being used elsewhere.
      cardedPanel.add(browser, "globalPanel");
      cardLayout.show(cardedPanel, "globalPanel");
    } else if (selectedObject instanceof SiteNode) {
      cardLayout.show(cardedPanel, SITE_PANEL);
    } else if (selectedObject != null) {
      // valueChanged calls getControllerFor before this method, so a card under this path key
      // normally exists; if none does, CardLayout.show leaves the current card in place.
      cardLayout.show(cardedPanel, selectedObject.getPathToRoot().toString());
    }
    // The title is updated on every branch, including when nothing is selected.
    context.setViewTitle(this);
  }

  /**
   * Adds the watermark panel shown when a site node is selected.
   */
  @Override
  protected void createView() {
    // The superclass builds cardedPanel, so it must run before the site card can be added to it.
    super.createView();
    JPanel sitePanel = WatermarkMessagePanel.baseMessagePanel("", I18n
        .getInstance().getI18n("SystemAdminController.select.subnode"),
        ImageManager.getInstance().getLargeIcon(ImageManager.ICON_WATERMARK));
    cardedPanel.add(sitePanel, SITE_PANEL);
  }

  private SiteAdminTreeModel createSiteTreeModel() {
    // The root node is labelled with localized text, and populateSiteTreeModel adds the sites
    // beneath it.
    SiteAdminTreeModel treeModel = new SiteAdminTreeModel(I18n.getInstance()
        .getI18n("SystemAdminController.system.administration"));
    context.getAppBusinessModel().populateSiteTreeModel(treeModel, context);
    return treeModel;
  }

  public JComponent getView() {
    return view;
  }

  /**
   * Refreshes the view for the current site or node.
   */
  public void refresh() {
    // The work runs later on the event thread, so it uses the selection that exists at that time,
    // not the one present when refresh was called.
    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        ManagedObject selectedObject = getCurrentManagedObject();
        final SiteMemento siteMemento = getSiteMemento(selectedObject);
        context.setViewTitle(SystemAdminContentController.this);
        // A site that is still being disconnected is treated the same as an unauthenticated one.
        if (siteMemento != null
            && (!context.isAuthenticated(siteMemento) || context
                .getAppBusinessModel().isDisconnecting(siteMemento))) {
          updateCurrentSite(false);
          context.getStatusBar().clearStatus();
          cardLayout.show(cardedPanel, "disconnectedPanel");
          // Each refresh installs a new login action bound to this site's memento, replacing the
          // link's earlier action.
          loginLabel.setAction(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
              showLoginDialog(siteMemento);
            }
          });
        } else if (selectedObject instanceof RootManagedObject
            || selectedObject == null) {
          // Root or empty-selection refreshes take the browser only while this controller is the
          // active one; otherwise this branch does nothing.
          if (context.getWindowContext().getActiveContentController() == SystemAdminContentController.this) {
            BrowserPanel browser = context.getBrowserPanel(true);
            cardedPanel.add(browser, "globalPanel");
            cardLayout.show(cardedPanel, "globalPanel");
          }
        } else {
          if (selectedObject instanceof SiteNode) {
            cardLayout.show(cardedPanel, SITE_PANEL);
          } else {
            PropertySheetContentController controller =
                getControllerFor(getCurrentManagedObject());
            if (controller != null) {
              // The view is added again under the node's path key, so the card shows whatever
              // component getView returns now; some controllers build a new view on each call.
              cardedPanel.add(
                  controller.getView(),
                  getCurrentManagedObject().getPathToRoot().toString());
              cardLayout.show(
                  cardedPanel,
                  getCurrentManagedObject().getPathToRoot().toString());
              controller.refresh();
              hasRefreshed = true;
              updateStatusBarRefreshIcon();
              updateStatusBar();
            }
          }
        }
      }
    });
  }

  public void updateStatusBar() {
    super.updateStatusBar();
    // The user's login is read only for an authenticated current site, so getUser is never asked
    // about a site without a session.
    if (context.getAppBusinessModel().isAuthenticated(
        context.getCurrentSite())) {
      User user =
          context.getAppBusinessModel().getUser(context.getCurrentSite());
      context.getStatusBar().showLoginUser(user.getLogin());
    } else {
      context.getStatusBar().clearStatus();
    }
  }

  /**
   * Lets the property sheet controllers save their changes before navigating.
   * 
   * @param navObject navigation object
   * @return true if navigation may go ahead.
   */
  public boolean shouldNavigate(NavigationObject navObject) {
    // Every cached controller is passed, not only the current one, so unsaved changes on any
    // previously visited node take part in the save decision.
    return CollectionOfControllersSaveUtil.saveChanges(controllers.values(),
        navObject, true, getTitle(), getView());
  }

  public NavigationObject getCurrentViewOnScreen() {
    // Snapshot of the tree state and divider position; valueChanged edits its selected path before
    // pushing it to history.
    return new SystemAdminNavObject(getFactoryName(), siteAdminTree
        .getTreeState(), view.getDividerLocation());
  }

  public void setViewStateFrom(NavigationObject obj) {
    if (obj instanceof SystemAdminNavObject) {
      SystemAdminNavObject systemAdminNavObj = (SystemAdminNavObject) obj;
      // A divider location of 0 counts as unset and becomes 225; for example, a nav object made
      // with the factory-name-only constructor has 0 and so restores at 225.
      int dividerLocation =
          systemAdminNavObj.getDividerLocation() == 0 ? 225
              : systemAdminNavObj.getDividerLocation();
      setDividerLocation(dividerLocation);
      siteAdminTree.setTreeState(systemAdminNavObj.getTreeStateMemento());
    } else if (obj instanceof MailServerConfigurationNavObject) {
      // The mail server link of user management asks for the mail server node.
      siteAdminTree.setSelectionPath(siteAdminTree.getPathToRoot(
          siteAdminTreeModel.getFirstNodeOfType(MailServerConfigurationTreeNode.class)));
    } else {
      // Any other nav object falls back to the latest TreeStateNavObject in history; if there is
      // none, the tree and divider stay as they are.
      History history = context.getHistory();
      TreeStateNavObject state =
          (TreeStateNavObject) history
              .getLastHistoryObjectForClassType(TreeStateNavObject.class);
      if (state != null) {
        siteAdminTree.setTreeState(state.getGroupingTreeState());
        setDividerLocation(state.getTreeDividerLocation());
      }
    }
    // The card update is queued on the event thread and so runs after this method, and the tree
    // changes it made, have finished.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        updateCardedPanel();
      }
    });
  }

  public SiteTree getTree() {
    return siteAdminTree;
  }

  @Override
  protected TreeStateMemento getTreeState() {
    return siteAdminTree.getTreeState();
  }

  @Override
  public void setTreeState(TreeStateMemento newTreeState) {
    siteAdminTree.setTreeState(newTreeState);
  }

  public SiteTreeDataSink getSiteTreeDataSink() {
    return siteAdminTreeModel;
  }

  public DefaultSPTreeModel getTreeModel() {
    return siteAdminTreeModel;
  }

  /**
   * Selects the site node for the site passed in.
   */
  public void selectSiteNode(SiteMemento siteMemento) {
    // A null memento is ignored; otherwise the model finds the site's node and the tree selects
    // the full path to it.
    if (siteMemento != null) {
      ManagedObject siteNode = siteAdminTreeModel.getSiteNode(siteMemento);
      TreePath pathToRoot = siteAdminTreeModel.getPathToRoot(siteNode);
      siteAdminTree.setSelectionPath(pathToRoot);
    }
  }

  public void valueChanged(TreeSelectionEvent e) {
    updateCurrentSite(wasSelectionProgrammatic());
    // History is recorded only for user-made selections that add a path different from the old
    // lead path; the snapshot's selected path is replaced by the old path, so going back restores
    // the previous node.
    if (e.isAddedPath() && !wasSelectionProgrammatic()) {
      if (!(e.getNewLeadSelectionPath().equals(e.getOldLeadSelectionPath()))) {
        TreePath path = e.getOldLeadSelectionPath();
        if (path != null) {
          SystemAdminNavObject current =
              (SystemAdminNavObject) getCurrentViewOnScreen();
          current.getTreeStateMemento().setSelectedUserObjectPath(
              TreeStateMemento.getUserObjectPath(e
                  .getOldLeadSelectionPath()));
          context.getHistory().add(current);
        }
      }
    }
    // This lookup creates the new node's controller and card on first visit, before
    // updateCardedPanel tries to show that card.
    PropertySheetContentController controller =
        getControllerFor(getCurrentManagedObject());
    if (controller != null) {
      controller.setActive(false);
    }
    // The card and actions are updated only when the active tab's controller is a system admin
    // controller, but action enable rules are evaluated in every case.
    if (context.getWindowContext().getActiveTabContext()
        .getActiveContentController() instanceof SystemAdminContentController) {
      updateCardedPanel();
      context.reloadActions(this);
    }
    context.evaluateActionEnableRules();
  }

  protected void refreshOnValueChanged() {
    // Refresh is handled per node in refresh() rather than on selection
    // change.
  }

  public void expandPath(ManagedObject managedObject) {
    // Expands every node on the path from the root to the given object.
    TreePath treePath = siteAdminTree.getPathToRoot(managedObject);
    siteAdminTree.expandPath(treePath);
  }

  /**
   * Releases the browser and disposes the property sheet controllers.
   */
  public void dispose() {
    // The browser is released first, then each cached controller is disposed; the map itself is
    // not cleared.
    context.unparentBrowser();
    for (PropertySheetContentController propertySheetContentController : controllers
        .values()) {
      propertySheetContentController.dispose();
    }
  }

  protected void createActions() {
    // The new-site action goes on the whole view's action map, the delete, connect and disconnect
    // actions on the tree's, and refresh on the card panel's.
    view.getActionMap().put("iss.menu.object.new.site",
        new AddSiteAction("iss.menu.object.new.site", context));
    siteAdminTree.getActionMap().put("iss.menu.edit.delete",
        new DeleteNodeFromTreeAction("iss.menu.edit.delete", context));
    siteAdminTree.getActionMap().put("iss.menu.object.connect",
        new ConnectToSiteAction("iss.menu.object.connect", context));
    siteAdminTree.getActionMap().put("iss.menu.object.disconnect",
        new DisconnectFromSiteAction("iss.menu.object.disconnect", context));
    cardedPanel.getActionMap().put("iss.menu.view.refresh",
        new BlockableTabAppAction(context) {
          public void actionPerformed(ActionEvent e) {
            // Refresh acts only on the selected node's controller and does nothing when that node
            // has none.
            PropertySheetContentController controller =
                SystemAdminContentController.this.getControllerFor(
                    SystemAdminContentController.this.getCurrentManagedObject());
            if (controller != null) {
              controller.refresh();
            }
          }
        });
  }

  public boolean populateActionMenu(JMenu actionMenu) {
    PropertySheetContentController controller =
        getControllerFor(getCurrentManagedObject());
    // Returns true only when the selected node has a controller that filled the menu.
    if (controller != null) {
      controller.populateActionMenu(actionMenu);
      return true;
    }
    return false;
  }

  public void populateToolbar(ViewToolBar viewSpecificToolbar) {
    PropertySheetContentController controller =
        getControllerFor(getCurrentManagedObject());
    if (controller != null) {
      controller.populateToolbar(viewSpecificToolbar);
    }
  }

  /**
   * Returns null for nodes that are not admin control nodes, for nodes that give no nav object,
   * and after a creation error, which is shown to the user and retried on the next call because
   * nothing is cached.
   */
  private PropertySheetContentController
      getControllerFor(ManagedObject managedObject) {
    // A cached controller is returned at once; on a first visit to an admin node the chain is nav
    // object, then controller, then card, then cache, and a second visit returns the cached entry.
    PropertySheetContentController controller = controllers.get(managedObject);
    if (controller == null && managedObject != null
        && managedObject instanceof AdminControlTreeNode) {
      try {
        PropertySheetNavObject navObject =
            ((AdminControlTreeNode) managedObject)
                .getAdminControlNavObject(getFactoryName(), context);
        if (navObject == null) {
          return null;
        }
        controller =
            navObject
                .createPropertySheetController(context, getFactoryName());
        addToCardedPanel(controller);
        controllers.put(managedObject, controller);
      } catch (Exception e) {
        context.showError(e);
      }
    }
    return controller;
  }

  private void addToCardedPanel(PropertySheetContentController controller) {
    // The key is the selected node's path-to-root string, the same key that refresh and
    // updateCardedPanel show.
    String pathToRoot = getCurrentManagedObject().getPathToRoot().toString();
    // Appliance admin controllers add their browser panel as the card instead of the component
    // from getView.
    if (controller instanceof ApplianceAdminPropertySheetContentController) {
      cardedPanel.add(
          ((ApplianceAdminPropertySheetContentController) controller)
              .getBrowserPanel(),
          pathToRoot);
    } else {
      cardedPanel.add(controller.getView(), pathToRoot);
    }
  }
}
