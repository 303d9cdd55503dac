/*
 * Builds the right-hand detail pane of the document session: a title bar above a card panel with
 * one card per sub-controller view, plus a blank card and a site-message card. When the tree
 * selection changes, setCurrentManagedObject picks the sub-controller that matches the node type,
 * shows its title-bar component, hands it the node and reloads actions. Menus, toolbar, refresh
 * and incoming policy messages are then routed to that chosen controller. The tree remote control
 * and dispose calls are forwarded to all six sub-controllers.
 */
package net.talvomex.rssp.console.document;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;

import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.style.WatermarkMessagePanel;
import net.talvomex.jms.IssMessage;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.RightHandContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ViewToolBar;
import net.talvomex.rssp.console.grouping.GroupingTreeRenderer;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.TreeRemoteControl;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PolicyDeployedMessage;
import net.talvomex.rssp.entity.PolicyUpdatedMessage;
import net.talvomex.rssp.entity.policy.PolicyDeployment;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.Pair;

public class DocumentRightHandController extends RightHandContentController {
  private static final String SITE_PANEL = "site";

  private static final String BLANK_PANEL = "blank";

  private TitleBarPanel titlePanel = new TitleBarPanel(" ", Color.GRAY, Color.GRAY);

  private JPanel viewPanel;

  private JPanel cardPanel;

  private CardLayout cardLayout = new CardLayout();

  private DeploymentInventoryContentController inventoryController;

  private RepositoryContentController repositoryController;

  private GlobalObjectContentController globalObjectController;

  private SandboxContentController sandboxController;

  /**
   * The sub-controller currently displayed, or null when the selected node matches none of them;
   * it starts as the inventory controller.
   */
  private PolicyRightHandContentController controllerToShow;

  private SandboxedAgentController sandboxedAgentController;

  private AgentRepositoryController agentRepositoryController;

  /**
   * Second card layout, shown inside the title bar, switching between a gray blank card and each
   * sub-controller's title-bar component, keyed by controller class name.
   */
  private CardLayout rhLayout;

  private JPanel rh;

  public DocumentRightHandController(TabContext context, String name) {
    super(name, context);

    cardPanel = new JPanel(cardLayout);

    inventoryController = new DeploymentInventoryContentController(getFactoryName(), context);
    repositoryController = new RepositoryContentController(getFactoryName(), context);
    sandboxController = new SandboxContentController(getFactoryName(), context);
    sandboxedAgentController = new SandboxedAgentController(getFactoryName(), context);
    globalObjectController = new GlobalObjectContentController(getFactoryName(), context);
    agentRepositoryController = new AgentRepositoryController(getFactoryName(), context);
    controllerToShow = inventoryController;

    // Cards are keyed by each controller's class name, the same key refresh later passes to
    // cardLayout.show, so each controller's view is found by its class.
    cardPanel.add(inventoryController.getClass().getName(), inventoryController.getView());
    cardPanel.add(repositoryController.getClass().getName(), repositoryController.getView());
    cardPanel.add(sandboxController.getClass().getName(), sandboxController.getView());
    cardPanel.add(sandboxedAgentController.getClass().getName(), sandboxedAgentController.getView());
    cardPanel.add(globalObjectController.getClass().getName(), globalObjectController.getView());
    cardPanel.add(agentRepositoryController.getClass().getName(), agentRepositoryController.getView());
    cardPanel.add(BLANK_PANEL, new JPanel());
    cardPanel.add(SITE_PANEL, createSitePanel());

    viewPanel = new JPanel(new BorderLayout());
    viewPanel.add(titlePanel, BorderLayout.NORTH);
    viewPanel.add(cardPanel, BorderLayout.CENTER);

    rhLayout = new CardLayout();
    rh = new JPanel(rhLayout);

    // rh must already exist because this call adds cards to it. The agent repository controller is
    // not passed, so it has no title-bar card, and CardLayout.show ignores its unknown name,
    // leaving the blank card shown.
    addRightHandsToTitlePanel(inventoryController, repositoryController, sandboxController, sandboxedAgentController,
        globalObjectController);
    titlePanel.add(rh);
  }

  /**
   * Adds the gray blank card first, then one card for each PolicyRightHandContentController that
   * supplies a title-bar component; controllers that return null get no card.
   */
  private void addRightHandsToTitlePanel(RightHandContentController... controllers) {
    JPanel rhBlank = new JPanel();
    rh.add(BLANK_PANEL, rhBlank);
    rhBlank.setBackground(Color.GRAY);
    for (RightHandContentController controller : controllers) {
      if (controller instanceof PolicyRightHandContentController) {
        JComponent comp = ((PolicyRightHandContentController) controller).getTitleRightHandComponent();
        if (comp != null) {
          // This add overload takes the card name as its second argument, unlike the name-first
          // form used for the blank card; both register a CardLayout name.
          rh.add(comp, controller.getClass().getName());
        }
      }
    }
  }

  private Component createSitePanel() {
    String title = I18n.getInstance().getI18n("iss.document.siteNodeSelected.title");
    String message = I18n.getInstance().getI18n("iss.document.siteNodeSelected.message");
    return WatermarkMessagePanel.baseMessagePanel(title, message, ImageManager.getInstance().getImage("policy.png"));
  }

  /**
   * Stores the new controller before reloading actions, so if the reload calls back into
   * populateActionMenu or populateToolbar, those delegate to the new controller.
   */
  private void updateControllerToShow(PolicyRightHandContentController theControllerToShow,
      ContentController activeController) {
    controllerToShow = theControllerToShow;
    context.reloadActions(activeController);
  }

  public JComponent getView() {
    return viewPanel;
  }

  public void setTreeRemoteControl(TreeRemoteControl treeRemoteControl) {
    super.setTreeRemoteControl(treeRemoteControl);
    inventoryController.setTreeRemoteControl(treeRemoteControl);
    repositoryController.setTreeRemoteControl(treeRemoteControl);
    sandboxController.setTreeRemoteControl(treeRemoteControl);
    sandboxedAgentController.setTreeRemoteControl(treeRemoteControl);
    globalObjectController.setTreeRemoteControl(treeRemoteControl);
    agentRepositoryController.setTreeRemoteControl(treeRemoteControl);
  }

  /**
   * Returns true even when no controller is chosen and nothing was added to the menu.
   */
  public boolean populateActionMenu(JMenu actionMenu) {
    if (controllerToShow != null) {
      controllerToShow.populateActionMenu(actionMenu);
    }
    return true;
  }

  @Override
  public void populateToolbar(ViewToolBar viewSpecificToolbar) {
    if (controllerToShow != null) {
      controllerToShow.populateToolbar(viewSpecificToolbar);
    }
  }

  public void dispose() {
    super.dispose();
    inventoryController.dispose();
    repositoryController.dispose();
    sandboxController.dispose();
    sandboxedAgentController.dispose();
    globalObjectController.dispose();
    agentRepositoryController.dispose();
  }

  /**
   * With a chosen controller, it is refreshed and its card shown; otherwise site nodes get the
   * site-message card and all other nodes the blank card. The fallback branch requires a current
   * managed object to be set.
   */
  public void refresh() {
    if (controllerToShow != null) {
      controllerToShow.refresh();
      cardLayout.show(cardPanel, controllerToShow.getClass().getName());
    } else {
      if (getCurrentManagedObject().isSite()) {
        cardLayout.show(cardPanel, SITE_PANEL);
      } else {
        cardLayout.show(cardPanel, BLANK_PANEL);
      }
    }
  }

  /**
   * Only the inventory controller's selected rows are captured, whichever controller is showing;
   * with no selection tracker the view object carries no selected rows.
   */
  public NavigationObject getCurrentViewOnScreen() {
    DocumentViewNavObject view = new DocumentViewNavObject(getFactoryName());
    if (inventoryController.getDeploymentPanel().getTableSelectionTracker() != null) {
      view.setSelectedRows(inventoryController.getDeploymentPanel().getTableSelectionTracker().getPrimaryKeys());
    }
    return view;
  }

  public void setViewStateFrom(NavigationObject obj) {
  }

  public void setCurrentManagedObject(ManagedObject managedObject) {
    super.setCurrentManagedObject(managedObject);

    updateTitleBar(managedObject);
    // Resets the title-bar card to blank first, so a node that matches no controller leaves no
    // stale title-bar component.
    rhLayout.show(rh, BLANK_PANEL);

    // Deployment-location and deployment nodes go to the inventory unless their parent is a
    // sandbox node; those fall through to the later checks. Branch order decides ties: an
    // UndeployablePolicyNode is tested for global objects before agent-level policies, so a policy
    // that is both opens in the global object view.
    if (((managedObject instanceof DeploymentLocationNode) || (managedObject instanceof PolicyDeploymentNode))
        && (!((managedObject.getParent()) instanceof SandboxNode))) {
      updateControllerToShow(inventoryController, context.getActiveContentController());
    } else if (managedObject instanceof SandboxedAgentNode) {
      updateControllerToShow(sandboxedAgentController, context.getActiveContentController());
    } else if (managedObject instanceof RepositoryNode) {
      updateControllerToShow(repositoryController, context.getActiveContentController());
    } else if (managedObject instanceof SandboxNode) {
      updateControllerToShow(sandboxController, context.getActiveContentController());
    } else if (managedObject instanceof GlobalObjectParentNode || (isGlobalObjectNode(managedObject))) {
      updateControllerToShow(globalObjectController, context.getActiveContentController());
    } else if (managedObject instanceof AgentRepositoryNode || (isAgentOnlyPolicyNode(managedObject))) {
      updateControllerToShow(agentRepositoryController, context.getActiveContentController());
    } else {
      // No match clears the choice, so refresh falls back to the site or blank card and menu and
      // toolbar population adds nothing.
      controllerToShow = null;
    }

    if (controllerToShow != null) {
      rhLayout.show(rh, controllerToShow.getClass().getName());
      controllerToShow.setCurrentManagedObject(managedObject);
    }
  }

  private boolean isGlobalObjectNode(ManagedObject managedObject) {
    return managedObject instanceof UndeployablePolicyNode &&
        ((UndeployablePolicyNode) managedObject).getPolicy().isGlobalObject();
  }

  private boolean isAgentOnlyPolicyNode(ManagedObject managedObject) {
    return managedObject instanceof UndeployablePolicyNode &&
        ((UndeployablePolicyNode) managedObject).getPolicy().isAgentLevel();
  }

  private void updateTitleBar(ManagedObject managedObject) {
    if (managedObject == null) {
      return;
    }

    // A deployment node takes its title from its parent, which must itself be a ManagedObject for
    // this cast.
    if (managedObject instanceof PolicyDeploymentNode) {
      managedObject = (ManagedObject) managedObject.getParent();
    }

    // The pair starts as the node name with no icon and is passed to loadTextAndIcon; the branches
    // below read text and icon back through getFirst and getSecond.
    Pair textAndIcon = new Pair<>(managedObject.getName(), null);
    GroupingTreeRenderer.loadTextAndIcon(context, textAndIcon, managedObject, false);
    if (managedObject instanceof SandboxedAgentNode) {
      titlePanel.setTitleBarText(
          I18n.getInstance().getI18n("iss.policy.sandboxentries.format", new Object[] { textAndIcon.getFirst() }));
      titlePanel.setTitleBarIcon((Icon) textAndIcon.getSecond());
    } else if (managedObject instanceof DeploymentLocationNode) {
      titlePanel.setTitleBarText(I18n.getInstance().getI18n("iss.document.documentInventoryFormat",
          new Object[] { textAndIcon.getFirst() }));
      titlePanel.setTitleBarIcon((Icon) textAndIcon.getSecond());
    } else if (managedObject instanceof RepositoryNode) {
      // Repository nodes show the repository's toString rather than the rendered node name.
      titlePanel.setTitleBarText(((DeploymentTreeNode) managedObject).getApplicablePolicyRepository().toString());
      titlePanel.setTitleBarIcon((Icon) textAndIcon.getSecond());
    } else if (managedObject instanceof SandboxNode) {
      titlePanel.setTitleBarText(I18n.getInstance().getI18n("iss.document.sandbox.title"));
      titlePanel.setTitleBarIcon((Icon) textAndIcon.getSecond());
    } else if (managedObject instanceof GlobalObjectParentNode || isGlobalObjectNode(managedObject)) {
      titlePanel.setTitleBarText(I18n.getInstance().getI18n("iss.policy.globalObjects.title",
          new Object[] { ((DeploymentTreeNode) managedObject).getApplicablePolicyRepository() }));
      titlePanel.setTitleBarIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_GLOBAL_OBJECTS));
    } else if (managedObject instanceof AgentRepositoryNode) {
      setAgentRepositoryControllerTitle(((AgentRepositoryNode) managedObject).getAgent());
    } else if (isAgentOnlyPolicyNode(managedObject)) {
      setAgentRepositoryControllerTitle(((UndeployablePolicyNode) managedObject).getApplicablePolicyRepository().getAgent());
    } else {
      // Unmatched node types clear both text and icon, so the previous selection's title does not
      // remain.
      titlePanel.setTitleBarText("");
      titlePanel.setTitleBarIcon(null);
    }
  }

  private void setAgentRepositoryControllerTitle(Agent agent) {
    titlePanel.setTitleBarText(
        I18n.getInstance().getI18n("iss.policy.agentRepository.title", new Object[] { agent.getBestHostName() }));
    titlePanel.setTitleBarIcon(ImageManager.getInstance().getSmallIcon(ImageManager.ICON_WORKSPACE));
  }

  /**
   * Deployment messages update the shown controller's site policy session, either as a removal or
   * as an update carrying the originating data-store hash codes; update messages pass the new
   * policy version instead. In both cases the repository history panel is reloaded only when the
   * repository view is the one shown and its panel has a session.
   */
  protected void passMessage(SiteMemento siteMemento, IssMessage message) {
    if (message instanceof PolicyDeployedMessage) {
      PolicyDeployedMessage deployment = (PolicyDeployedMessage) message;
      List<PolicyDeployment> deployments = deployment.getDeployments();

      // Controllers without a site policy session skip the session update entirely.
      if (controllerToShow != null && controllerToShow.getSitePolicySession() != null) {
        if (deployment.isRemovedDeployment()) {
          controllerToShow.getSitePolicySession().updateOnRemoval(deployments);
        } else {
          controllerToShow.getSitePolicySession().update(context, deployments,
              deployment.getOriginatingPolicyDataStoreHashCodes());
        }
      }
      if (controllerToShow instanceof RepositoryContentController && repositoryController.getRepositoryPanel()
          .getSession() != null) {
        repositoryController.getRepositoryPanel().reloadHistoryPanel();
      }
    } else if (message instanceof PolicyUpdatedMessage) {
      PolicyVersion updatedVersion = ((PolicyUpdatedMessage) message).getPolicyVersion();

      if (controllerToShow != null && controllerToShow.getSitePolicySession() != null) {
        controllerToShow.getSitePolicySession().update(context, updatedVersion);
      }

      if (controllerToShow instanceof RepositoryContentController && repositoryController.getRepositoryPanel()
          .getSession() != null) {
        repositoryController.getRepositoryPanel().reloadHistoryPanel();
      }
    }
  }

  public boolean isAutoRefreshOn() {
    return false;
  }

  public void configChanged(String key) {
    inventoryController.configChanged(key);
    repositoryController.configChanged(key);
    globalObjectController.configChanged(key);
    sandboxController.configChanged(key);
  }

  public void updateStatusBar() {
    super.updateStatusBar();
  }

  public RightHandContentController getControllerToShow() {
    return controllerToShow;
  }

}
