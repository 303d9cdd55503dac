package net.talvomex.rssp.console.document;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.Agent;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.policy.DeploymentTarget;

/**
 * {@link PolicyActionContextStrategy} that is used on deployment targets, not the main Repository
 */
public class DeploymentTargetPolicyActionContextStrategy
    implements PolicyActionContextStrategy {

    private TabContext context;
    private String actionName;

    /**
     * Constructor
     *
     * @param ctx        The {@link TabContext}
     * @param actionName The name of the action associated with the strategy
     */
    public DeploymentTargetPolicyActionContextStrategy(TabContext ctx,
            String actionName) {
        this.context = ctx;
        this.actionName = actionName;
    }

    /**
     * Resolves the selection on every call rather than caching it, so enablers and getters always
     * see the node currently selected in the active tree.
     */
    private Object getCurrentUserObject() {
        ContentController contentController = context.getActiveContentController();
        // Only a TreeController exposes a current managed object; any other active controller
        // throws IllegalStateException instead of returning null.
        if (contentController instanceof TreeController) {
            TreeController      treeController = (TreeController)contentController;
            ManagedObject       managedObject  = treeController.getCurrentManagedObject();
            // With no selected managed object this returns null, which every caller below treats
            // as "nothing selected".
            return (managedObject != null ? managedObject.getUserObject() : null);
        } else {
            throw new IllegalStateException("The current content controller is not a TreeController");
        }
    }

    /**
     * Returns the currently selected {@link DeploymentTarget}
     *
     * @return The selected {@link DeploymentTarget}
     */
    public DeploymentTarget getCurrentDeploymentTarget() {
        // Throws ClassCastException if the selection is an object other than a DeploymentTarget; a
        // null selection is returned as null.
        return (DeploymentTarget) getCurrentUserObject();
    }

    /**
     * Adds {@link ActionEnabler}s for the supplied EnablingAction
     *
     * @param theAction The {@link EnablingAction} for which to add the
     *                  {@link ActionEnabler}s
     */
    public void addActionEnablers(EnablingAction theAction) {
        // Add the DeploymentTarget enabler
        theAction.addActionEnabler(new ActionEnabler() {
                // Enables only when something is selected and it is a DeploymentTarget.
                public boolean shouldEnable() {
                    Object userObject = getCurrentUserObject();
                    return (userObject != null ?
                                (userObject instanceof DeploymentTarget) : false);
                }
            });

            // Add the namespace enabler
            theAction.addActionEnabler(new NamespaceEnabler(context, actionName) {
                    /** {@inheritDoc} */
                    public boolean shouldEnable() {
                        // A Group selection skips the namespace check entirely, so group-level
                        // actions stay enabled for every document type.
                        Object userObject = getCurrentUserObject();

                        // If we're on a Group, we're good
                        if (userObject != null && userObject instanceof Group) {
                            return true;
                        }

                        // Otherwise, perform the superclass's behavior
                        return super.shouldEnable();
                    }

                    /** {@inheritDoc} */
                    protected AgentVersionAndMode getSelectedAgentVersionAndMode() {
                        // Only an Agent carries a version and mode; for a Group or any other
                        // selection the namespace enabler receives null.
                        Object userObject = getCurrentUserObject();
                        if (userObject instanceof Agent) {
                            return ((Agent)userObject).getAgentVersionAndMode();
                        }

                        // If we have an unknown object, return null
                        return null;
                    }
                }
            );
    }

    /**
     * Returns the {@link DeploymentTarget} on which the <code>Action</code>
     * will take place
     *
     * @return The target
     */
    public String getActionTarget() {
        // Returns the kind of target as a plain label rather than the target object, despite the
        // javadoc.
        Object userObject = getCurrentUserObject();
        if (userObject == null) {
            return null;
        } else {
            // Agents are sensors, anything else is a group
            return (userObject instanceof Agent ?
                        "Sensor" :
                        "Group");
        }
    }

    /**
     * Returns <code>true</code> if the specified {@link DocumentTypeMemento}
     * relates to a {@link DocumentType} that is configurable on the current
     * {@link DeploymentTarget}
     *
     * @param docMemento Determine if this {@link DocumentTypeMemento} is relevant
     *                   to the currently active {@link DeploymentTarget}
     * @return Whether this memento is relevant
     */
    public boolean isRelevantNamespace(DocumentTypeMemento docMemento) {
        // Get the userObject
        Object userObject = getCurrentUserObject();
        // With nothing selected no namespace is relevant.
        if (userObject == null) {
            return false;
        }

        // If we're on a Group, it's always Relevant
        if (userObject instanceof Group) {
            // A Group accepts every document type, matching the Group shortcut in the namespace
            // enabler.
            return true;
        }

        // If we're on an Agent
        if (userObject instanceof Agent) {

            // Determine if the agent's type mementos contain the supplied one
            return (((Agent)userObject).getAgentVersionAndMode().getTypeMementos().contains(docMemento));
        }

        // Otherwise it's not relevant
        return false;
    }
}
