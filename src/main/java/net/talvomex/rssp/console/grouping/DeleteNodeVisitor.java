/*
 * Deletes nodes of the grouping tree after asking the user to confirm, with one visit method for
 * each kind of node: sites, site ranges, groups and group deployment nodes, and policy
 * repositories. Each visit checks the needed permission where it has one, shows a yes/no dialog on
 * the main window of the shared TabContext, and passes the deletion to the GenericTreeController
 * given to the constructor. Group permission checks and repository deletion run through
 * asynchronous calls whose callbacks show the dialogs or refresh the view. After a repository is
 * deleted, its cached policies and policy versions are removed from the session's ObjectSession.
 */
package net.talvomex.rssp.console.grouping;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeNode;

import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.MultiItemPanel;
import net.talvomex.rssp.console.AsynchronousCall;
import net.talvomex.rssp.console.AsynchronousTransaction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.document.DocumentRightHandController;
import net.talvomex.rssp.console.document.GroupDeploymentLocation;
import net.talvomex.rssp.console.document.GroupDeploymentNode;
import net.talvomex.rssp.console.document.PolicyTableModel;
import net.talvomex.rssp.console.document.PolicyVersionCellRenderer;
import net.talvomex.rssp.console.document.RepositoryContentController;
import net.talvomex.rssp.console.document.RepositoryNode;
import net.talvomex.rssp.console.document.SitePolicySession;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.exceptions.DeletePolicyWithRepositoryException;
import net.talvomex.rssp.entity.exceptions.DeleteWithConstraintException;
import net.talvomex.rssp.entity.policy.Policy;
import net.talvomex.rssp.entity.policy.PolicyImpl;
import net.talvomex.rssp.entity.policy.PolicyRepository;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.entity.policy.PolicyVersionImpl;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.utils.AsynchronousCallback;
import net.talvomex.rssp.utils.ObjectCache;
import net.talvomex.rssp.utils.ObjectSession;
import net.talvomex.rssp.utils.ReferenceProxy;

/**
 *
 * An visitor pattern implementation to implement behavior for deleting nodes in a different context.
 */
public class DeleteNodeVisitor extends NodeVisitorAdapter {
    
    /**
     * Every deletion request goes to this controller; the context is taken from it once in the
     * constructor and supplies the main window, the permission checks and the error display.
     */
    private GenericTreeController controller;
    private TabContext context;

    public DeleteNodeVisitor(GenericTreeController controller) {
        this.controller = controller;
        this.context = controller.getContext();
    }

    /**
     * Sites get no permission check here; the site is deleted only when the user answers Yes, so
     * any other answer, including closing the dialog, leaves it in place.
     */
    @Override
	public void visit(SiteNode node) {
        String title = I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Site.title");
        Object [] args = {node.getName()};
        String message = MessageFormat.format(I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Site.question"),args);

        int response = JOptionPaneMultiLine.showConfirmDialog(
            context.getMainWindow(),
            message,
            title,
            JOptionPaneMultiLine.YES_NO_OPTION,
            JOptionPaneMultiLine.WARNING_MESSAGE);
        if (response == JOptionPaneMultiLine.YES_OPTION) {
            controller.deleteSite(node);
        }

    }

    @Override
	public void visit(SiteRangeNode node) {
    	// The permission is checked before any dialog is built, so a user without MANAGE_UNGROUPED
    	// sees only the access-denied message and is never asked to confirm.
    	if (context.isPermissionGranted(PermissionUtil.MANAGE_UNGROUPED)) {
        String title = I18n.getInstance().getI18n("DeleteNodeFromTreeAction.SiteRange.title");
        Object[] args = {node.getSiteRange().toString() };
        String message = MessageFormat.format(I18n.getInstance().getI18n(
            "DeleteNodeFromTreeAction.SiteRange.question"), args);
        
        
        int response = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
            message,
            title,
            JOptionPaneMultiLine.YES_NO_OPTION,
            JOptionPaneMultiLine.WARNING_MESSAGE);
        if (response == JOptionPaneMultiLine.YES_OPTION) {
            try {
				// A ServiceException from the deletion is shown through the context and does not
				// leave the visitor.
				controller.deleteSiteRange(node);
			} catch (ServiceException e) {
				context.showError(e);
			}
        }
    	} else {
    		context.showAccessDenied(PermissionUtil.MANAGE_UNGROUPED);
    	}
    }

    @Override
	public void visit(GroupNode node) {
        visitGroupNode(node);
    }

    /**
     * GroupDeploymentNode is accepted by visitGroupNode, so it is a GroupNode, and both kinds take
     * the same confirm-and-delete path.
     */
    @Override
	public void visit(GroupDeploymentNode node) {
        visitGroupNode(node);
    }

    /**
     * Both texts are formatted up front from the node name and held in final locals so the
     * anonymous call below can choose between them once the group is known.
     */
    private void visitGroupNode(final GroupNode node) {
        final String title;
        title = I18n.getInstance().getI18n(
            "DeleteNodeFromTreeAction.Group.title");
        
        Object [] args = {node.getName()};
        final String message;
        message = MessageFormat.format(I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Group.question"),args);

        final String ADMessage;
        ADMessage = MessageFormat.format(I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Group.information"),args);
        AsynchronousTransaction transaction = AsynchronousTransaction.createEmptyTransaction(context);
        transaction.executeCall(context.getCurrentSite(), new AsynchronousCall() {

			public Object execute() throws Exception {
				// The returned value is ignored, so only an exception from this check stops the
				// dialog; onException turns a PermissionSecurityException into an access-denied
				// message.
				context.isPermissionGrantedRecursive(PermissionUtil.WRITE_GROUP, node.getId());
				return null;

			}

			public void updateUI(Object result) {

				// The wording depends on the group of the visited node. Active Directory groups get the
				// "information" text.
				Group group = node.getGroup();
				if (group.isActiveDirGroup()){
					displayMessageToUser(title,ADMessage,node,controller);    		
				} else {
					displayMessageToUser(title,message,node,controller);   		
				}
			}
			
            // Shows the yes/no dialog and, on Yes, deletes the group, handling three kinds of
            // failure in order: a repository failure, a constraint failure and any other
            // ServiceException.
            private void displayMessageToUser(String title,String message,final GroupNode groupNode,
					final GenericTreeController controller) {
				int response = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
						message,
						title,
						JOptionPaneMultiLine.YES_NO_OPTION,
						JOptionPaneMultiLine.WARNING_MESSAGE);
				if (response == JOptionPaneMultiLine.YES_OPTION) {
					try {
						// A node without a parent is not deleted, so answering Yes for it does
						// nothing.
						if (groupNode.getParent() != null) {
							controller.deleteGroup(groupNode);
						}
					} catch (final DeletePolicyWithRepositoryException e) {
						// A group whose policy repository blocks the deletion gets a fixed error
						// message, and no retry is offered.
						I18n.getInstance().showMessageDialog(context.getMainWindow(),
								"DeleteNodeFromTreeAction.Group.reposistory.cannot.delete",
								"DeleteNodeFromTreeAction.Group.cannot.delete.title",
								JOptionPaneMultiLine.ERROR_MESSAGE);
					} catch (final DeleteWithConstraintException e) {
						// The offending objects from the constraint are listed, drawn by the
						// policy version renderer, so the user can see what blocks the deletion
						// before deciding.
						MultiItemPanel errorPanel = new MultiItemPanel(null, e.getOffendingObjects(),
								new PolicyVersionCellRenderer(context), 10);
						int option = JOptionPaneMultiLine.showConfirmDialog(
								context.getMainWindow(),
								new Object[] {
										I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Group.warning.delete"),
										errorPanel },
								I18n.getInstance().getI18n("DeleteNodeFromTreeAction.Group.warning.delete.title"),
								JOptionPaneMultiLine.YES_NO_OPTION,
								JOptionPaneMultiLine.WARNING_MESSAGE);
						if (option == JOptionPaneMultiLine.OK_OPTION) {
							try {
								// The deletion is repeated only after this second confirmation,
								// this time with the boolean argument set to true; a failure of
								// the repeated call is shown as an error.
								controller.deleteGroup(groupNode,true);
							} catch (ServiceException e1) {
								context.showError(e1);
							}
						}
					} catch (ServiceException se) {
						context.showError(se);
					}
				}
            }

			// Receives failures of the permission check in execute, so no delete dialog is shown
			// for them.
			public void onException(Throwable e) {
                if (e instanceof PermissionSecurityException) {
                    PermissionSecurityException pse = (PermissionSecurityException) e;
                    context.showAccessDenied(pse.getMessage(), pse.getPermission());
                } else {
                    context.showError(e);
                }
			}
        	
        });
        
        
    }

    @Override
	public void visit(final RepositoryNode node) {
        // The session and repository are held in final locals because the callback below uses them
        // after this method has returned.
        final SitePolicySession session = node.getSitePolicySession();
        final PolicyRepository policyRepository = node.getPolicyRepository();
        try {
            
            // Throws PermissionSecurityException before any dialog, which the outer catch turns
            // into an access-denied message.
            PermissionUtil.verifyDeployPermission(context, policyRepository.getGroup());
            // Site-level repositories are left alone silently: no dialog and no message.
            if (policyRepository.isSiteLevel()) {
                return;
            }
            int response = JOptionPaneMultiLine.showConfirmDialog(context.getMainWindow(),
                    I18n.getInstance().getI18n("iss.document.delete.repository.description",new Object[]{node.getParent()}),
                    I18n.getInstance().getI18n("iss.document.action.confirmation"),
                    JOptionPaneMultiLine.YES_NO_OPTION);
           
            if (response == JOptionPaneMultiLine.YES_OPTION) {
                // The deletion result arrives in the callback, dataLoaded for success and error
                // for failure, and the view is updated only on success.
                session.deletePolicyRepository(context, policyRepository, new AsynchronousCallback()
                    {
                        public void dataLoaded(Object data) {
                            // If the right-hand side currently shows repository contents, its
                            // policy list is emptied so it no longer shows policies of the deleted
                            // repository.
                            DocumentRightHandController rhController = (DocumentRightHandController) controller.getContentController();
                            if (rhController.getControllerToShow() instanceof RepositoryContentController){
                                ((RepositoryContentController)rhController.getControllerToShow()).clearPolicies();
                            }
                            
                            TreeNode parent = node.getParent();
                            
                            // Only a deployment node parent carries a deployment location: its
                            // cached data is cleared, the location for the repository's group is
                            // dropped from the session, and the node is expanded again from the
                            // site tree model before the location loses its repository.
                            if (parent instanceof GroupDeploymentNode) {
                                GroupDeploymentNode locationNode = (GroupDeploymentNode) parent;
                                GroupDeploymentLocation location = (GroupDeploymentLocation) locationNode.getDeploymentLocation();
                                locationNode.clearCachedData();
                                session.removeDeploymentLocation(policyRepository.getGroup());
                                locationNode.expand(((TreeController) controller).getSiteTreeModel());
                                location.setPolicyRepository(null);
                            }
                            
                            // Drops the cached policies and versions of the deleted repository
                            // from the session.
                            removeAllFromRepository(session.getObjectSession(), policyRepository);
                            GroupingTree groupingTree = ((TreeController)controller).getGroupingTree();
                            // The parent node is collapsed so that no stale children of the
                            // removed repository stay visible.
                            groupingTree.collapsePath(groupingTree.getTreePathForNode((ManagedObject) parent));
                        }
                        
                        public void error(Throwable t) {
                            // Constraint failures list the offending objects in an error dialog;
                            // every other failure is shown as a general error.
                            if (t instanceof DeleteWithConstraintException) {
                                MultiItemPanel errorPanel = new MultiItemPanel(null,
                                ((DeleteWithConstraintException) t).getOffendingObjects(),
                                new PolicyVersionCellRenderer(context), 10);
                                JOptionPaneMultiLine.showMessageDialog(
                                    context.getMainWindow(),
                                    new Object [] {
                                        I18n.getInstance().getI18n("iss.document.cannot.delete.repository.description"),
                                        errorPanel
                                    },
                                I18n.getInstance().getI18n(
                                    "iss.document.cannot.delete.repository"),
                                JOptionPaneMultiLine.ERROR_MESSAGE);
                            } else {
                                context.showError(t);
                            }
                        }
            
            });
        }
        } catch (PermissionSecurityException e) {
            context.showAccessDenied(e.getPermission());
        }
        
    }
    
    /**
     * Policies are matched first and policy versions second, each by comparing their repository
     * with equals, and removal happens only after each loop has finished.
     */
    private void removeAllFromRepository(ObjectSession objectSession, PolicyRepository policyRepository) {
        // Remove the policies first from the repository
        Collection<ReferenceProxy> policyReferences = objectSession.getAll(PolicyImpl.class);
        List<Object> policyObjs = new ArrayList<Object>();
        for (ReferenceProxy proxy: policyReferences) {
            Object obj = proxy.getReference();
            if (((Policy)obj).getPolicyRepository().equals(policyRepository)) {
                ObjectCache cache = objectSession.getCacheFor(obj);
                // Listeners on matched policies are dropped except those of PolicyTableModel,
                // while listeners on matched versions are all dropped.
                cache.removeAllListenersExcept(PolicyTableModel.class);
                policyObjs.add(obj);
            }
        }
        objectSession.removeAll(policyObjs);
        
        // Search for the appropriate versions for this repository and remove them all
        List<Object> pvObjs = new ArrayList<Object>();
        Collection<ReferenceProxy> policyVersionReferences = objectSession.getAll(PolicyVersionImpl.class);
        for (ReferenceProxy proxy: policyVersionReferences) {
            Object obj = proxy.getReference();
            if (((PolicyVersion)obj).getPolicyRepository().equals(policyRepository)) {
                ObjectCache cache = objectSession.getCacheFor(obj);
                cache.removeAllListeners();
                pvObjs.add(obj);
            }
        }
        objectSession.removeAll(pvObjs);
    }

    @SuppressWarnings("unused")
	private boolean hasDeployedPolicies(SitePolicySession session, PolicyRepository policyRepository) {
        Collection<ReferenceProxy> proxies = session.getObjectSession().getAll(PolicyVersion.class);
        List<Policy> policies = getPoliciesInRepository(session, policyRepository);
        
        for (Iterator<Policy> iterator = policies.iterator(); iterator.hasNext();) {
            Policy policy = iterator.next();
                        
            for (Iterator<ReferenceProxy> versions = proxies.iterator(); versions.hasNext();) {
                ReferenceProxy referenceProxy = versions.next();
                PolicyVersion version = (PolicyVersion) referenceProxy.getReference();
                if (policy.getId().equals(version.getPolicy().getId())) {
                    if (version.getScheduledCount().intValue() > 0 || version.getDeploymentCount().intValue() > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Collects the session's policies whose repository equals the given one; with no match the
     * list is empty.
     */
    private List<Policy> getPoliciesInRepository(SitePolicySession session, PolicyRepository policyRepository) {
        List<Policy> policies = new ArrayList<Policy>();
        Collection<ReferenceProxy> proxies = session.getObjectSession().getAll(Policy.class);
        for (Iterator<ReferenceProxy> iterator = proxies.iterator(); iterator.hasNext();) {
            ReferenceProxy referenceProxy = iterator.next();
            Policy policy = (Policy) referenceProxy.getReference();
           
            if (policy.getPolicyRepository().equals(policyRepository)) {
                policies.add(policy);
            }
        }
        return policies;
    }

}
