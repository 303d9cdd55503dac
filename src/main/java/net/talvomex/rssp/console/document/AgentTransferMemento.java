/*
 * Carries a dragged agent node in the site tree and decides where it may be dropped and what the
 * drop does. Non-sandboxed agents may be dropped only on a policy group of the same site. After a
 * permission check, the host's group ids are loaded, group membership is verified and the user
 * confirms. The agent is then reassigned on the server and the tree nodes are moved. Sandboxed
 * agents may be dropped on a repository or on another node of the same agent. That drop runs the
 * migrate action taken from the grouping tree's action map. For a repository target, the agent's
 * actual repository is checked first.
 */
package net.talvomex.rssp.console.document;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.command.SetPolicyGroupOnAgentAction;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ImportVisitor;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.NotImportableException;
import net.talvomex.rssp.console.grouping.ObjectTransferMemento;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.console.grouping.SiteTreeTransferHandler;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.Host;
import net.talvomex.rssp.entity.Tree;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.remote.interfaces.GroupBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.AsynchronousCallback;

/**
 * Transfer memento for dragging an agent deployment node
 */
public class AgentTransferMemento
        extends ObjectTransferMemento
        implements ImportVisitor {


    /**
     * The agent node is stored as the transferred object; getAgentNode casts it back.
     */
    public AgentTransferMemento(AgentDeploymentNode agentNode, SiteMemento siteMemento) {
        super(agentNode, siteMemento);
    }


    public Agent getAgent() {
        return getAgentNode().getAgent();
    }


    public AgentDeploymentNode getAgentNode() {
        return (AgentDeploymentNode) getObject();
    }


    public boolean isImportable(ManagedObject target) {
        // An unrelated target is rejected before any type test; targets of other types are
        // rejected at the end.
        if (!target.isNodeRelated(getAgentNode())) {
            return false;
        }

        if (target instanceof AgentDeploymentNode) {
            return isImportable((AgentDeploymentNode) target);
        }

        if (target instanceof GroupDeploymentNode) {
            return isImportable((GroupDeploymentNode) target);
        }

        if (target instanceof RepositoryNode) {
            return isImportable((RepositoryNode) target);
        }

        return false;
    }


    /**
     * Import an agent into the specified target.
     * The import action depends on the source agent kind.
     * The target may be:
     * 1) A group - in this case regular group import is done
     * 2) A repository - in this case migration is done
     * 3) An agent - in this case migration is done
     */
    public boolean importInto(ManagedObject target, SiteTreeTransferHandler transferHandler) throws Exception {
        // Re-checked here, so importInto alone also refuses drops that isImportable rejects.
        if (!isImportable(target)) {
            return false;
        }

        AgentDeploymentNode agentNode = getAgentNode();
        Agent agent = agentNode.getAgent();

        // Only group drops of non-sandboxed agents take this path; sandboxed sources fall through
        // to migration below.
        if (target instanceof GroupNode && !(agentNode instanceof SandboxedAgentNode)) {
            GroupDeploymentNode groupNode = (GroupDeploymentNode) target;

            // A host built from the agent's NIC is attached so the host's group ids can be loaded;
            // updateUI later removes it if it still has no id.
            if (agent.getHost() == null) {
                agent.setHost(new Host(agent.getNic()));
            }

            // Check if the user may assign this agent to a policy group
            final AclPermission permission = agent.getRole().getPermission(
                    "/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action[@Name=''{0}'']",
                    "iss.menu.action.agent.setPolicyGroup");

            // The permission is checked against the agent's current policy group id; the method
            // returns true even when access is denied, so the drop counts as handled.
            if (transferHandler.context.isPermissionGranted(permission, agent.getPolicyGroupId())) {
                asyncImportSensorInfo(groupNode, agentNode, transferHandler);
            } else {
                transferHandler.context.showAccessDenied(permission);
            }
            return true;
        }

        if (agentNode instanceof SandboxedAgentNode) {
            return migrateAgentFromSandbox(transferHandler.context, agentNode, target);
        }

        return false;
    }


    private boolean isImportable(AgentDeploymentNode targetNode) {
        AgentDeploymentNode sourceNode = getAgentNode();

        // A sandboxed agent can be migrated
        return (sourceNode instanceof SandboxedAgentNode)
                && targetNode != sourceNode
                && targetNode.getUserObject().equals(sourceNode.getUserObject());
    }


    private boolean isImportable(GroupDeploymentNode targetNode) {
        AgentDeploymentNode sourceNode = getAgentNode();
        if (sourceNode instanceof SandboxedAgentNode) {
            return false;  // Sandboxed agents can't be dropped on groups
        }

        // The site check applies only when both nodes have a site node; if either is missing, the
        // drop is allowed.
        if (sourceNode.getSiteNode() != null && targetNode.getSiteNode() != null
                && !sourceNode.getSiteNode().getSiteMemento().equals(targetNode.getSiteNode().getSiteMemento())) {
            return false; // We can only drag on the same site
        }
        return true;
    }


    private boolean isImportable(RepositoryNode targetNode) {
        AgentDeploymentNode sourceNode = getAgentNode();
        return sourceNode instanceof SandboxedAgentNode;  // Sandboxed agents can be migrated to a repository
    }


    /**
     * Migrates a sandboxed agent into either
     * - A repository
     * - Another node of the same agent
     */
    private boolean migrateAgentFromSandbox(final TabContext context, AgentDeploymentNode agentNode, ManagedObject target) {

        // Returns true at once; the repository check and migration run later in the callback.
        if (target instanceof RepositoryNode) {
            final RepositoryNode repositoryNode = (RepositoryNode) target;
            final SitePolicySession session = repositoryNode.getSitePolicySession();
            final Agent agent = agentNode.getAgent();

            session.getPolicyRepositoryUsedBy(context, agent, new AsynchronousCallback() {
                public void dataLoaded(Object data) {
                    PolicyRepository agentRepository = (PolicyRepository) data;
                    // Migration runs only if the agent already uses the target repository;
                    // otherwise an error names the repository it really uses.
                    if (agentRepository.equals(repositoryNode.getPolicyRepository())) {
                        getMigrateAction(context).doMigrate(agent);
                    } else {
                        JOptionPaneMultiLine.showMessageDialog(context.getMainWindow(),
                                I18n.getInstance().getI18n(
                                        "iss.document.migrateToWrongRepository.message",
                                        new Object[]{agentRepository}),
                                I18n.getInstance().getI18n("iss.document.migrateToWrongRepository.title"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }

                public void error(Throwable t) {
                    context.showError(t);
                }
            });
            return true;
        }

        // Same rule as isImportable for agent targets: a different node by identity with an equal
        // user object.
        if ((target != agentNode) && (target.getUserObject().equals(agentNode.getUserObject()))) {
            // Invoke migrate action
            getMigrateAction(context).doMigrate(agentNode.getAgent());
            return true;
        }
        return false;
    }


    private MigrateAgentToRepositoryAction getMigrateAction(TabContext context) {
        // Assumes the active content controller is a DocumentTreeController whose grouping tree
        // registered the migrate action under this key.
        return (MigrateAgentToRepositoryAction) ((DocumentTreeController) context.getActiveContentController()).getGroupingTree().getActionMap().get("iss.menu.action.policy.migrateToRepository");
    }


    /**
     * Runs an asynchronous operation with the agents, removing them from the old node and adding to
     * new one
     */
    private void asyncImportSensorInfo(final GroupDeploymentNode target,
                                       final AgentDeploymentNode agentNode,
                                       final SiteTreeTransferHandler transferHandler) {
        final Agent agent = agentNode.getAgent();
        // Captured now; the call in loadGroupIdsForHost adds group ids to this host, and
        // checkAgentBelongsToGroupOrChild reads them in doFinish.
        final Host host = agent.getHost();

        // TWO actions:
        // 1 - load groups ids for host
        // 2 - prompt for operator approval to change the policy group for agent
        AsynchronousTransaction transaction = new AsynchronousTransaction(transferHandler.context) {

            // The membership check comes first; a NotImportableException stops the drop before the
            // confirmation dialog appears.
            protected void doFinish() {
                try {
                    checkAgentBelongsToGroupOrChild(target, agent, transferHandler);
                    doImportSensorInfo(target, agentNode, transferHandler);
                } catch (NotImportableException e) {
                    transferHandler.showNotImportableError(e);
                } catch (ServiceException e) {
                    transferHandler.getTabContext().showError(e);
                }
            }

            // Left empty; the call's own onException already shows the error.
            protected void onException(Throwable t) {
                // Nothing to do
            }
        };

        loadGroupIdsForHost(transaction, transferHandler, getSiteMementoFor(target), host);
    }


    /**
     * Returns the site memento of the target group, or that of the dragged agent when the group has no site
     */
    private SiteMemento getSiteMementoFor(GroupNode target) {
        // Falls back to the dragged agent's site, which then must have a site node.
        if (target.getSiteNode() != null) {
            return target.getSiteNode().getSiteMemento();
        }
        return getAgentNode().getSiteNode().getSiteMemento();
    }


    /**
     * Makes an async call to pull out group ids from the server and assign them to host
     */
    private void loadGroupIdsForHost(AsynchronousTransaction transaction,
                                     final SiteTreeTransferHandler transferHandler,
                                     SiteMemento siteMemento,
                                     final Host host) {

        // Update host's groups
        transaction.executeCall(siteMemento, new AsynchronousCall() {
            public Object execute() throws Exception {
                // The broker is fetched for the context's current site.
                GroupBroker broker = (GroupBroker) transferHandler.context.getAppBusinessModel().getRemoteObject(
                        GroupBroker.class, transferHandler.context.getCurrentSite());
                return broker.getGroupsForHost(host);
            }


            public void updateUI(Object result) {
                Collection groups = (Collection) result;
                // Each returned id is expected to be an Integer and is added to the shared host.
                for (Iterator it = groups.iterator(); it.hasNext();) {
                    Integer groupId = (Integer) it.next();
                    host.addGroupId(groupId);
                }
            }


            public void onException(Throwable e) {
                transferHandler.context.showError(e);
            }
        });
    }


    /**
     * Asks the user for confirmation and moves the agent into the target policy group
     */
    private void doImportSensorInfo(final GroupDeploymentNode target, final AgentDeploymentNode agentNode, final SiteTreeTransferHandler transferHandler) {
        final Agent agent = agentNode.getAgent();
        StandardDialog dlg = StandardDialog.createOkCancelHelp(
                transferHandler.context.getMainWindow(),
                I18n.getInstance().getI18n(
                    "iss.document.changePolicySubscriptionGroup.message",
                    new Object[]{agent.getFullSoftwareName()}),
                I18n.getInstance().getI18n("iss.document.changePolicySubscriptionGroup.title"),
                transferHandler.context.getHelpAction(getClass(), "assignPolicyGroup"));

        // Query the user for confirmation
        int option = dlg.showDialog();     // Modal

        // Process this as an asynch operation
        if (option == StandardDialog.OK_OPTION) {
            // The server change runs in execute; the tree is changed only in updateUI after it
            // succeeds.
            target.getSitePolicySession().executeAsynchronous(transferHandler.context,
                new AsynchronousCall() {
                    public Object execute() throws Exception {
                        SetPolicyGroupOnAgentAction.updatePolicyGroup(
                                transferHandler.context,
                                Collections.singletonList(agent),
                                target.getGroup());
                        return null;
                    }


                    public void updateUI(Object result) {
                        // Drop a host that has no id
                        if (agent.getHost().getId() == null) {
                            agent.setHost(null);
                        }

                        DefaultTreeModel treeModel = transferHandler.getTreeModel();
                        AgentParentDeploymentNode parentDeploymentNode =
                                (AgentParentDeploymentNode) agentNode.getParent();

                        // Remove agent from source location
                        parentDeploymentNode.removeAgent(agent);
                        parentDeploymentNode.expand(treeModel);

                        // Add to target location
                        ((GroupDeploymentLocation) target.getDeploymentLocation()).addAgent(agent);
                        // Clearing cached data makes the target rebuild its children, so the moved
                        // agent appears on expand.
                        target.clearCachedData();  // Ensure we'll rebuild children when expanded
                        target.expand(treeModel);

                        // Sandboxed agents moved into a group get an extra informational message.
                        if (agent.isSandbox()) {
                            // Issue informational message!
                            JOptionPaneMultiLine.showMessageDialog(
                                    transferHandler.context.getMainWindow(),
                                    I18n.getInstance().getI18n(
                                            "iss.document.changePolicyGroupForSandbox.message"));

                        }
                    }


                    public void onException(Throwable e) {
                        transferHandler.context.showError(e);
                    }
                }
            );
        }
    }


    /**
     * Checks that one of the groups of the agent's host is the target group or lies below it
     */
    private void checkAgentBelongsToGroupOrChild(GroupNode target, Agent sensorInfo, SiteTreeTransferHandler transferHandler)
            throws NotImportableException, ServiceException {
        // If the host has no group ids, the loop never returns and the method always throws.
        Collection groups = sensorInfo.getHost().getGroupIds();
        Tree tree = transferHandler.context.getAppBusinessModel().getTree(getSiteMementoFor(target));

        // Check each group
        for (Iterator it = groups.iterator(); it.hasNext();) {
            Integer groupId = (Integer) it.next();
            Object[] groupPath = tree.getPathFor(groupId);
            // The first group id whose path passes through the target accepts the drop, e.g. an id
            // under a child of the target.
            if (target.isGroupInPath(groupPath)) {
                return;
            }
        }

        String key = "GroupingTreeTransferHandler.Error.DroppedOnInvalidGroup";
        // The message is built from the host and the target group's name.
        String exc = I18n.getInstance().getI18n(key, sensorInfo.getHost(), target.getGroup().getName());
        throw new NotImportableException(exc);
    }
}
