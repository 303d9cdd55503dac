/*
 * Base class for tree actions that run against a group. The user picks a sensor type and an action
 * element through the tab context, and the action element's attributes then choose how the action
 * runs. An element with a workUri becomes a task command that is edited through its operator. One
 * with a navClass goes to actionPerformedNavClass, and any other element goes to the subclass's
 * abstract actionPerformed(Sensor, Group). The shared TreeController both drives the enabler and
 * supplies the current managed object, which becomes the target group.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Icon;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupActionEnabler;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;

import org.jdom.Element;

public abstract class GroupContextTreeAppAction extends BlockableTabAppAction
{
    private String actionKey, actionContext;
    protected TreeController controller;

    /**
     * @param actionKey
     *            The resource key which stores not only the action name but also
     *            the parameterized location of the long description of this
     *            action.
     */
    public GroupContextTreeAppAction(String actionKey, String actionContext, Icon icon, TabContext context, TreeController controller)
    {
        // The resource key is resolved twice: as-is for the action name, and with ".description"
        // appended for the tooltip, so key "a.b" also reads "a.b.description".
        super(I18n.getInstance().getI18n(actionKey), icon, context);
        this.actionKey = actionKey;
        this.actionContext = actionContext;
        this.controller = controller;
        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionKey + ".description"));
        addActionEnabler(new GroupActionEnabler(controller));
    }

    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // The Pair holds the chosen Sensor first and its action Element second; a null result
            // means nothing was chosen, so the action ends quietly.
            Pair sensorTypeAndActionElement = context.getSelectedAction(
                    I18n.getInstance().getI18nNoAmpersand(actionKey), actionKey, "Group", actionContext);

            if (sensorTypeAndActionElement == null)
            {
                return;
            }
            Sensor sensorType = (Sensor) sensorTypeAndActionElement.getFirst();
            Element action = (Element) sensorTypeAndActionElement.getSecond();

            ManagedObject managedObject = controller.getCurrentManagedObject();

            // Check the permission for the ACTION
            String navClass = action.getAttributeValue("navClass");

            // The ACL check runs only for actions without a navClass attribute; navClass actions
            // reach their handler without this check.
            if (navClass == null)
            {
                AclPermission permission = sensorType.getPermission(actionContext, actionKey);
                if (!context.isPermissionGranted(permission, managedObject))
                {
                    context.showAccessDenied(permission);
                    return;
                }
            }

            // If the managed object is not a GroupNode, the group is null and is passed on as null
            // to whichever handler runs.
            Group group = (managedObject instanceof GroupNode) ? ((GroupNode) managedObject).getGroup() : null;

            String workUri = action.getAttributeValue("workUri");
            
            // workUri is tested first, so an element that has both workUri and navClass is handled
            // as a task.
            if (workUri != null)
            {
                actionPerformedTask(sensorType, group, action, workUri);
            }
            else if (navClass != null)
            {
                actionPerformedNavClass(sensorType, group, action, navClass, event);
            }
            else
            {
                actionPerformed(sensorType, group);
            }
        }
        catch (Exception e)
        {
            // Any failure, including UnsupportedCommandException from a subclass, is shown as an
            // error dialog instead of propagating into the Swing event thread.
            context.showError(e);
        }
    }

    /**
     * Handles actions against groups that are implemented as tasks. Defined here so 
     * subclasses that don't deal with tasks don't have to worry about it.
     */
    public void actionPerformedTask(Sensor sensorType, Group group, Element action, String workUri) throws IOException
    {    
        // Precondition: group must be non-null, because its id is read immediately.
        Task task = new Task();
        task.setGroupId(group.getId());       
        task.setWorkUri(workUri);
        task.setAgentNamespace(sensorType.getNamespace());
        
        // The task is wrapped in a TaskCommand together with the sensor type and action element,
        // and its own operator takes over editing with this tab's context.
        AbstractCommand command = new TaskCommand(task, sensorType, action);
        BaseCommandOperator operator = command.getCommandOperator(); 
        operator.editCommand(context, command);
    }
    
    /**
     * Handles actions against groups that are implemented as navigation classes. Defined here so 
     * subclasses that don't deal with nav classes don't have to worry about it.
     */
    public void actionPerformedNavClass(Sensor sensorType, Group group, Element action, String navClass, ActionEvent event)
    {
        // TODO implement navClass mechanism.
    }
    
    /**
     * Subclass hook for actions that have neither workUri nor navClass; it is called only after
     * the permission check has passed.
     */
    public abstract void actionPerformed(Sensor sensorType, Group group) throws UnsupportedCommandException;
}
