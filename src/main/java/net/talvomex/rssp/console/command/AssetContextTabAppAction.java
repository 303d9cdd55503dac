/*
 * Base Swing action for tabs that act on selected hosts. On activation it asks the tab context to
 * choose a sensor type and action element for this action's Object/Host entry, and returns quietly
 * if none is chosen. It then checks the RBAC permission against the current managed object. With a
 * workUri, the selected table rows are exported to an XML document that becomes the single memento
 * of a Task opened in the command operator's editor. Otherwise the selected hosts go to the
 * subclass hook.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.Icon;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.asset.AssetContentController;
import net.talvomex.rssp.console.asset.AssetXMLExporter;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;

public abstract class AssetContextTabAppAction extends BlockableTabAppAction {
    private String actionKey;
    private AssetContentController controller;

    public AssetContextTabAppAction(String actionKey, Icon icon, TabContext context, AssetContentController controller) {
        super(I18n.getInstance().getI18n(actionKey), icon, context);

        this.actionKey = actionKey;
        this.controller = controller;

        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionKey + ".description"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            Pair st2action = context.getSelectedAction(I18n.getInstance().getI18nNoAmpersand(actionKey), actionKey, "Host", "Object");

            // Unlike the analysis variant, a null choice ends the action without any message.
            if (st2action == null) {
                return;
            }

            Sensor sensorType = (Sensor) st2action.getFirst();
            Element actionElement = (Element) st2action.getSecond();

            // checking RBAC permissions
            AclPermission permission = sensorType.getPermission("/st:SensorType/st:Actions/st:Object/st:Host/st:Action"
                + "[@Name=''{0}'']", actionKey);
            ManagedObject managedObject = controller.getCurrentManagedObject();
            if (!context.isPermissionGranted(permission, managedObject)) {
                context.showAccessDenied(permission);
                return;
            }

            Group group = null;
            if (managedObject instanceof GroupNode) {
                group = ((GroupNode) managedObject).getGroup();
            }

            String workUri = actionElement.getAttributeValue("workUri");
            if (workUri != null) {
                // The exporter reads the filter table and the controller together, writing only
                // the selected rows into the document.
                EnhancedTable et = this.controller.getFilterTable().getTable();
                AssetXMLExporter exporter = new AssetXMLExporter(et, this.controller);

                Document document = exporter.createDocument(controller.getSelectedRows());
                this.actionPerformedTask(sensorType, group, document, actionElement, workUri);
            } else {
                List selection = controller.getSelectedHosts();
                this.actionPerformed(sensorType, group, selection);
            }

        } catch (Exception ee) {
            context.showError(ee);
        }
    }

    /**
     * group.getId() requires a group, so this path fails into showError when the current object is
     * not a GroupNode.
     */
    public void actionPerformedTask(Sensor sensorType, Group group, Document document, Element actionElement, String workUri) throws IOException {
        Task task = new Task();
        task.setGroupId(group.getId());
        task.setWorkUri(workUri);
        task.setAgentNamespace(sensorType.getNamespace());
        Element docroot = document.getRootElement();
        // The task key comes from the exported root's namespace URI with schema version fixed at
        // "1.0", so the exporter's namespace decides where the document lands.
        DocumentTypeMemento memento = new DocumentTypeMemento(docroot.getNamespace().getURI(), "1.0");
        task.set(memento.toString(), XmlUtil.output(document));

        AbstractCommand command = new TaskCommand(task, sensorType, actionElement);
        BaseCommandOperator op = command.getCommandOperator();
        op.editCommand(context, command);
    }

    /**
     * Subclass hook for actions without a workUri; receives the controller's selected hosts and a
     * possibly null group.
     */
    public abstract void actionPerformed(Sensor sensorType, Group group, List selection);
}
