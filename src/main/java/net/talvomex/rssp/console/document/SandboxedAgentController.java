/*
 * Right-hand view for a sandboxed agent node, showing that agent's policies in an entries panel.
 * refresh expands the currently selected node through the tree model. Once the node's data has
 * loaded, it refills the panel from the node's agent and site session, and load errors go to the
 * context's error display. Session, repository and refresh all cast the current managed object to
 * SandboxedAgentNode.
 */
package net.talvomex.rssp.console.document;

import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JTable;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Controller for {@link SandboxedAgentNode}
 *
 */
public class SandboxedAgentController extends PolicyRightHandContentController {
  private SandboxEntriesPanel entriesPanel;


  public SandboxedAgentController(String factoryName, TabContext context) {
    super(factoryName, context);
    entriesPanel = new SandboxEntriesPanel(context, this, false);
  }

  protected List<? extends JTable> getTables() {
    return Collections.singletonList(entriesPanel.table);
  }

  public JComponent getView() {
    return entriesPanel;
  }

  public void refresh() {
    final SandboxedAgentNode node = (SandboxedAgentNode) getCurrentManagedObject();
    refreshPolicies(node);
  }

  private void refreshPolicies(final SandboxedAgentNode node) {
    // The panel is refilled inside the callback rather than after expand returns, because the
    // node's data may load later.
    node.expand(treeRemoteControl.getTreeModel(), new AsynchronousCallback() {
      public void dataLoaded(Object data) {
        entriesPanel.updatePolicies(getSitePolicySession(), node.getAgent());
      }

      public void error(Throwable t) {
        context.showError(t);
      }
    });
  }

  public NavigationObject getCurrentViewOnScreen() {
    // No navigation state is recorded for this view, and setViewStateFrom ignores whatever it is
    // given.
    return null;
  }

  public void setViewStateFrom(NavigationObject obj) {
    // do nothing
  }

  public SitePolicySession getSitePolicySession() {
    SandboxedAgentNode node = (SandboxedAgentNode) getCurrentManagedObject();
    return node.getSitePolicySession();
  }

  public PolicyRepository getPolicyRepository() {
    // The repository shown is the agent's own repository, not a group repository.
    return ((SandboxedAgentNode) getCurrentManagedObject()).getAgent().getAgentRepository();
  }

  public boolean populateActionMenu(JMenu actionMenu) {
    super.populateActionMenu(actionMenu);
    // Always reports that the menu was populated, whatever the superclass did.
    return true;
  }
}
