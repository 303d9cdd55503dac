/*
 * Base Swing action for tabs that act on selected agents, labelled and described from i18n entries
 * keyed by actionKey. On activation it takes the controller's selected sensor type and checks the
 * RBAC permission for this action against the current managed object. If the action element has a
 * workUri, it builds a Task whose memento lists the selected agents' component IDs and opens it in
 * the command operator's editor. Otherwise it hands the sensor type, group and selection to the
 * subclass hook.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.cml.AvpSections;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.agent.AgentContentController;
import net.talvomex.rssp.console.agent.AgentSelectionContext;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.entity.exceptions.UnsupportedCommandException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.util.Utf8Utils;

import org.jdom.Element;

public abstract class AgentContextTabAppAction extends BlockableTabAppAction implements AgentSelectionContext {
    private String actionKey;
    private AgentContentController controller;

    public AgentContextTabAppAction(String actionKey, Icon icon, TabContext context, AgentContentController controller) {
        super(I18n.getInstance().getI18n(actionKey), icon, context);

        this.actionKey = actionKey;
        this.controller = controller;

        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionKey + ".description"));
    }

    public String getActionKey() {
        return actionKey;
    }

    public List getSelectedSensorInfo() {
        return this.controller.getSelectedSensorInfo();
    }

    public Sensor getSelectedSensorType() throws Exception {
        return controller.getSelectedSensorType();
    }

    /**
     * Any exception on the way, including from the subclass hook, is reported through
     * context.showError rather than propagated.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Sensor sensorType = controller.getSelectedSensorType();

            // No sensor type selected means nothing to act on; the action ends silently.
            if (sensorType == null) {
                return;
            }

            // checking RBAC permissions
            AclPermission permission = sensorType.getPermission("/st:SensorType/st:Actions/st:Subject/st:Sensor/st:Action"
                + "[@Name=''{0}'']", actionKey);
            ManagedObject managedObject = controller.getCurrentManagedObject();
            if (!context.isPermissionGranted(permission, managedObject)) {
                context.showAccessDenied(permission);
                return;
            }

            // Group remains null unless the current managed object is a GroupNode.
            Group group = null;
            if (managedObject instanceof GroupNode) {
                group = ((GroupNode) managedObject).getGroup();
            }

            List selection = controller.getSelectedSensorInfo();

            // The presence of a workUri attribute on the action element decides between the task
            // path and the subclass hook.
            Element actionElement = controller.getActionElement(sensorType, actionKey);
            String workUri = actionElement.getAttributeValue("workUri");
            if (workUri != null) {
                this.actionPerformedTask(sensorType, group, selection, actionElement, workUri);
            } else {
                this.actionPerformed(sensorType, group, selection);
            }

        } catch (Exception ee) {
            context.showError(ee);
        }
    }

    /**
     * group.getId() is called directly, so this path needs a group; a null group throws and ends
     * up in showError.
     */
    public void actionPerformedTask(Sensor sensorType, Group group, List selection, Element actionElement, String workUri) throws IOException {
        Task task = new Task();
        task.setGroupId(group.getId());
        task.setWorkUri(workUri);
        task.setAgentNamespace(sensorType.getNamespace());
        String ids = enumSelection(selection, "|");
        String memento = generateAvpSections(ids);
        task.set(AvpSections.AVP_MEMENTO.toString(), memento);
        AbstractCommand command = new TaskCommand(task, sensorType, actionElement);
        BaseCommandOperator op = command.getCommandOperator();
        op.editCommand(context, command);
    }

    /**
     * Joins component IDs in selection order, e.g. IDs 12, 40, 7 with "|" give "12|40|7". An empty
     * selection gives "", and every element must be a SensorInfo.
     */
    public String enumSelection(List selection, String delim) {
        StringBuffer ids = new StringBuffer();

        for (Object obj : selection) {
            SensorInfo info = (SensorInfo) obj;
            if (ids.length() > 0) {
                ids.append(delim);
            }
            ids.append(info.getComponentId());
        }

        return ids.toString();
    }

    /**
     * Builds a task_services section with an agent-id parameter holding the joined IDs, then turns
     * the serialized AVP XML into a String with Utf8Utils.
     */
    public String generateAvpSections(String ids) throws IOException {
        AvpSections avp = new AvpSections();
        avp.addSection("task_services", "1");
        avp.addParam("task_services", "agent-id", ids, "1");

        return Utf8Utils.toString(avp.toXml());
    }

    /**
     * Subclass hook for actions without a workUri; gets the possibly null group and the raw
     * selection list.
     */
    public abstract void actionPerformed(Sensor sensorType, Group group, List selection) throws UnsupportedCommandException;
}
