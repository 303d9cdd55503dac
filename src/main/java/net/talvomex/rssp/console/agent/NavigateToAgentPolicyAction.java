/*
 * Opens the policy of the selected agents in a new tab. Sensor types with legacy policy open a
 * properties view built from the controller's policy navigation objects. Types with hierarchical
 * policy open a document view, which also carries the tree paths to expand and select when the
 * active view is a tree. Agents without a valid policy group are first asked for one through a
 * dialog and updated on the server. The enabler keeps hierarchical navigation off unless all
 * selected sensors share one version and one model description.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.AssignPolicyGroupDialog;
import net.talvomex.rssp.console.document.DocumentNavObject;
import net.talvomex.rssp.console.document.SandboxNode;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.SiteTreeModel;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.properties.PropertiesNavObject;
import net.talvomex.rssp.console.repository.LegacyPolicyContentControllerFactory;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;

public class NavigateToAgentPolicyAction extends BlockableTabAppAction {
   AgentContentController controller;
   /**
    * One dialog, built in the constructor and reused for every agent that needs a policy group.
    */
   AssignPolicyGroupDialog policyGroupDlg;

   public NavigateToAgentPolicyAction(String name, TabContext context,
         AgentContentController agentContentController) {
      super(I18n.getInstance().getI18n(name),
            ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MANAGE_POLICY), context);
      policyGroupDlg =
         new AssignPolicyGroupDialog(context,
            I18n.getInstance().getI18n("NavigateToAgentPolicyAction.ResolveMultiplePolicyGroups"));
      controller = agentContentController;
      putValue("LongDescription", I18n.getInstance().getI18n(name + ".description"));
      addActionEnabler(new ActionEnabler() {
         // Legacy types are enabled at once. Otherwise the first non-null version and model
         // description become the reference, and any later sensor that differs disables the
         // action; for example, versions "a" and "a" with models X and Y give false. Any exception
         // also disables the action.
         public boolean shouldEnable() {
            try {
               Sensor sensorType = controller.getSelectedSensorType();
               if (sensorType.supportsLegacyPolicy()) {
                  return true;
               }

               String version = null;
               String modelDesc = null;
               List selected = controller.getSelectedSensorInfo();
               for (int i = 0; i < selected.size(); i++) {
                  SensorInfo info = (SensorInfo)selected.get(i);
                  if (version == null) {
                     version = info.getVersion();
                  }
                  else if (!version.equals(info.getVersion())) {
                     return false;
                  }

                  if (modelDesc == null) {
                     modelDesc = info.getModelDescription();
                  }
                  else if (!modelDesc.equals(info.getModelDescription())) {
                     return false;
                  }
               }

               return sensorType.supportsHierarchicalPolicy(context);
            }
            catch (Exception e) {
               return false;
            }

         }
      });
   }

   public void actionPerformed(ActionEvent e) {
      // The work is queued onto the event thread, and errors inside it are reported through
      // context.showError instead of propagating.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            try {
               List selectedAgents = controller.getSelectedSensorInfo();
               if (selectedAgents.size() > 0) {
                  // Only the first selected sensor decides the route. Legacy support is checked
                  // before hierarchical, so a type with both takes the legacy path.
                  SensorInfo selectedSensor = (SensorInfo)selectedAgents.get(0);

                  if (selectedSensor.getSensorType().supportsLegacyPolicy()) {
                     navigateToLegacyPolicy(selectedSensor);
                  }
                  else if (selectedSensor.getSensorType().supportsHierarchicalPolicy(context)) {
                     navigateToHierarchicalPolicy(selectedSensor, selectedAgents);
                  }
               }
            }
            catch (Exception e) {
               context.showError(e);
            }
         }
      });

   }

   private void navigateToHierarchicalPolicy(SensorInfo sensorInfo, List selectedAgents)
         throws Exception {
      DocumentNavObject navObject = DocumentNavObject.createNavigateToPolicy(sensorInfo);

      ContentController activeController = context.getActiveContentController();
      if (activeController instanceof TreeController) {
         TreeController treeController = (TreeController)activeController;
         // Built only for tree views; other views navigate without tree state.
         TreeStateMemento treeStateMemento = createTreeStateMemento(selectedAgents, treeController);
         // An empty expansion list means no selected agent yielded a path, for example because
         // every policy group prompt was cancelled, so no tab is opened.
         if (treeStateMemento.getExpansionList().isEmpty()) {
            return;
         }
         navObject.setTreeStateNavObject(treeController.getTreeStateNavigationObject(navObject,
            treeStateMemento));
      }
      context.navigateInNewTab(navObject, false);
   }

   private TreeStateMemento createTreeStateMemento(List selectedAgents,
         TreeController treeController) {
      // Holds one expansion path for each agent that yields a path; the selection goes to the
      // first such agent.
      List<Object[]> expandedList = new ArrayList<Object[]>();
      Object[] selectionPath = null;
      for (Object selectedAgentObj : selectedAgents) {
         Agent selectedAgent = (Agent)selectedAgentObj;
         Object[] path = getSensorPolicyTreePath(selectedAgent, treeController);
         if (path != null) {
            expandedList.add(path);
            if (selectionPath == null) {
               selectionPath = createSelectionPath(path, selectedAgent);
            }
         }
      }

      if (selectionPath == null) {
         // When no agent has a path, the tree keeps its current managed object selected.
         selectionPath = treeController.getCurrentManagedObject().getUserObjectPath();
      }

      return new TreeStateMemento(expandedList, selectionPath);
   }

   private Object[] createSelectionPath(Object[] expansionPath, Agent selectedAgent) {
      // Example: an expansion path [site, group] of length 2 gives [site, group, agent] of length
      // 3, which selects the agent under its group node.
      Object[] selection = new Object[expansionPath.length + 1];
      System.arraycopy(expansionPath, 0, selection, 0, expansionPath.length);
      selection[selection.length - 1] = selectedAgent;
      return selection;
   }

   private Object[] getSensorPolicyTreePath(Agent agent, TreeController treeController) {
      // An agent without a valid policy group gets one chosen in the dialog. The group is sent to
      // the server through CommandBroker and set locally, so the lookup below can find its group
      // node.
      if (!agent.hasValidPolicyGroup()) {
         Group group = null;
         try {
            group = policyGroupDlg.promptForPolicyGroup(Collections.singletonList(agent), null);
            if (group == null) {
               return null;
            }

            CommandBroker cmdBroker =
               (CommandBroker)context.getRemoteObject(CommandBroker.class, context
                  .getBlockableWindow());

            cmdBroker.updatePolicyGroup(Collections.singletonList((Object)agent), group);
            agent.setPolicyGroupId(group.getPolicyGroupId());
         }
         catch (Exception e) {
            // If no group was chosen, the agent gets no path. If a group was chosen but a later
            // step threw, the method carries on with whatever policy group the agent now holds.
            if (group == null) {
               return null;
            }
         }
      }

      SiteTreeModel treeModel = treeController.getSiteTreeModel();
      // Sandbox agents sit under the site's sandbox node, so their path is the site path plus
      // SandboxNode.USER_OBJECT.
      if (agent.isSandbox()) {
         Object[] siteNodePath = treeModel.getSiteNode(context.getCurrentSite()).getUserObjectPath();
         Object[] sandboxAgentPath = new Object[siteNodePath.length + 1];
         System.arraycopy(siteNodePath, 0, sandboxAgentPath, 0, siteNodePath.length);
         sandboxAgentPath[siteNodePath.length] = SandboxNode.USER_OBJECT;
         return sandboxAgentPath;
      }
      else if (agent.hasValidPolicyGroup()) {
         // A probe Group carrying only the agent's policy group id is used to find the matching
         // node below the current site. If none is found, the agent gets no path.
         Group policyGroup = new Group("");
         policyGroup.setId(agent.getPolicyGroupId());
         GroupNode policyGroupNode =
            (GroupNode)treeModel.getManagedObjectFor(policyGroup, treeModel
               .getSiteNode(context.getCurrentSite()));
         if (policyGroupNode == null) {
            return null;
         }
         return policyGroupNode.getUserObjectPath();
      }
      else {
         // Reached when the agent still has no valid policy group, so the path falls back to the
         // site node.
         return treeModel.getSiteNode(context.getCurrentSite()).getUserObjectPath();
      }
   }

   private void navigateToLegacyPolicy(SensorInfo info) throws NoSuchMethodException,
         IllegalAccessException, InvocationTargetException, ClassNotFoundException,
         InstantiationException {
      List repositoryNavObjects =
         controller.getPolicyNavObjects(info, controller.getFactoryName());
      // With no navigation objects, no tab is opened.
      if (repositoryNavObjects.size() > 0) {
         context.navigateInNewTab(new PropertiesNavObject(LegacyPolicyContentControllerFactory.class
            .getName(), repositoryNavObjects, info.getSensorName(), info.getRole().getName(),
            context.getCurrentSite()), true);
      }
   }
}
