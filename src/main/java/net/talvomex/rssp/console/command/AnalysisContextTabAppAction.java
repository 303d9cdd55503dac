/*
 * Base Swing action for tabs that act on selected events. On activation it asks the tab context to
 * choose a sensor type and action element for this action's Object/Event entry, then checks the
 * RBAC permission against the current managed object. With a workUri, it builds a Task and fills
 * it with one generated XML document per Generate element under the action: an export of the
 * analysis selection or an agent policy listing qualifying agents. The Task then opens in the
 * command operator's editor. Without a workUri, the subclass hook runs. PrettyException carries an
 * i18n key that is shown as a translated error beside the action name.
 */
package net.talvomex.rssp.console.command;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import net.talvomex.ms.task_services.ejb.memento.Task;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.analysis.AnalysisContentController;
import net.talvomex.rssp.console.analysis.AnalysisXMLExporter;
import net.talvomex.rssp.console.commandjob.operators.BaseCommandOperator;
import net.talvomex.rssp.console.grouping.GroupNode;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.AbstractCommand;
import net.talvomex.rssp.entity.AgentVersionAndMode;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.NetworkInterface;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.TaskCommand;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.utils.Pair;
import net.talvomex.rssp.utils.XPathAdaptor;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public abstract class AnalysisContextTabAppAction extends BlockableTabAppAction {
    private String actionKey;
    private AnalysisContentController controller;

    public AnalysisContextTabAppAction(String actionKey, Icon icon, TabContext context, AnalysisContentController controller) {
        super(I18n.getInstance().getI18n(actionKey), icon, context);

        this.actionKey = actionKey;
        this.controller = controller;

        putValue(LONG_DESCRIPTION, I18n.getInstance().getI18n(actionKey + ".description"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            String actionName = I18n.getInstance().getI18nNoAmpersand(actionKey);
            // Returns a pair of sensor type and action element, or null when the user makes no
            // choice.
            Pair st2action = context.getSelectedAction(actionName, actionKey, "Event", "Object");

            if (st2action == null) {
                // Cancellation is routed through the PrettyException catch, so it shows a
                // translated message instead of returning silently.
                throw new PrettyException("StatusBar.actionCancelled");
            }

            Sensor sensorType = (Sensor) st2action.getFirst();
            Element actionElement = (Element) st2action.getSecond();

            // checking RBAC permissions
            AclPermission permission = sensorType.getPermission("/st:SensorType/st:Actions/st:Object/st:Event/st:Action"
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
                this.actionPerformedTask(sensorType, group, actionElement, workUri);
            } else {
                this.actionPerformed(sensorType, group);
            }

        } catch (PrettyException pe) {
            // the message is an i18n key
            String message = I18n.getInstance().getI18n(pe.getMessage());
            // The message key is translated first, then shown with the translated action name;
            // other exceptions fall through to the generic handler below.
            String actionName = I18n.getInstance().getI18n(actionKey);
            context.showError(message, actionName);
        } catch (Exception ee) {
            context.showError(ee);
        }
    }

    /**
     * Every document is generated before the command exists, so any failure aborts before the
     * editor opens. group.getId() requires a group.
     */
    private void actionPerformedTask(Sensor sensorType, Group group, Element actionElement, String workUri) throws IOException, ServiceException, PrettyException {
        Task task = new Task();
        task.setGroupId(group.getId());
        task.setWorkUri(workUri);
        task.setAgentNamespace(sensorType.getNamespace());

        generateDocuments(actionElement, sensorType, task);

        AbstractCommand command = new TaskCommand(task, sensorType, actionElement);
        BaseCommandOperator op = command.getCommandOperator();
        op.editCommand(context, command);
    }

    private void generateDocuments(Element actionElement, Sensor sensorType, Task task) throws IOException, PrettyException, ServiceException {
        // Generate elements are processed in document order; a second Generate of the same type
        // overwrites the first under the same task key.
        for (Object generateElement : XPathAdaptor.selectNodes(actionElement, XPATH_GENERATE_DOCUMENTS, Sensor.NS_CONTEXT)) {
            Element element = (Element) generateElement;
            generateDocument(actionElement, element, sensorType, task);
        }
    }

    private void generateDocument(Element actionElement, Element generate, Sensor sensorType, Task task) throws IOException, PrettyException, ServiceException {
        // The namespace and schemaVersion of the Generate element are compared by equals with the
        // two known document types; any other pair throws an IOException carrying only the sensor
        // type's name.
        DocumentTypeMemento docType = getMemento(generate);
        if (docType.equals(ANALYSIS_MEMENTO)) {
            task.set(ANALYSIS_MEMENTO.toString(), generateAnalysisDocument());
        } else if (docType.equals(AGENT_MEMENTO)) {
            task.set(AGENT_MEMENTO.toString(), generateAgentDocument(actionElement, sensorType));
        } else {
            throw new IOException(sensorType.getName());
        }
    }

    /**
     * Keys and types for the documents a Generate element may request; toString of each is used as
     * the task entry name.
     */
    public static final DocumentTypeMemento ANALYSIS_MEMENTO = new DocumentTypeMemento("http://www.talvomex.net/cml/SiteProtector/Analysis", "1.0");
    public static final DocumentTypeMemento AGENT_MEMENTO = new DocumentTypeMemento("http://www.talvomex.net/cml/SiteProtector/Agent", "1.0");
    /**
     * XPath is relative to the action element, with prefixes resolved through Sensor.NS_CONTEXT.
     */
    private static final String XPATH_GENERATE_DOCUMENTS = "st:SettingsDocuments/st:Device/st:Generate";

    private String generateAnalysisDocument() throws IOException {
        AnalysisXMLExporter exporter = new AnalysisXMLExporter(controller);
        Document analysisDoc = exporter.exportSelection();
        return XmlUtil.output(analysisDoc);
    }

    /**
     * The action's version attribute, or null if absent, is passed unchanged into the requirement,
     * and the controller filters the agents behind the selected rows by it. When no agent
     * qualifies, a PrettyException with an i18n key is thrown instead of producing an empty
     * policy.
     */
    public String generateAgentDocument(Element actionElement, Sensor sensorType) throws IOException, ServiceException, PrettyException {
        String required_version = actionElement.getAttributeValue("version");
        AgentVersionAndMode requirement = new AgentVersionAndMode(sensorType, required_version, null);

        Collection<AgentVersionAndMode> requirements = Collections.singleton(requirement);

        Collection<SensorInfo> selected = controller.getContributingAgents(requirements, controller.getSelectedRows());

        if (selected.size() > 0) {
            return generateAgentDocument(selected);
        } else {
            throw new PrettyException("GenericGroupAction.noAvailableAgents");
        }
    }

    private String generateAgentDocument(Collection<SensorInfo> agents) {
        Namespace ns = Namespace.getNamespace(AGENT_MEMENTO.getNamespace());
        Element root = new Element("policy", ns);
        // schema-version is the memento's version plus ".0", e.g. "1.0" becomes "1.0.0".
        root.setAttribute("schema-version", AGENT_MEMENTO.getSchemaVersion() + ".0");
        for (SensorInfo agent : agents) {
            Element agentElement = new Element("agent", ns);
            XmlUtil.setAttribute(agentElement, "agentId", agent.getComponentId().toString());
            XmlUtil.setAttribute(agentElement, "agentGuid", agent.getSensorGuid());
            XmlUtil.setAttribute(agentElement, "agentName", agent.getSensorName());
            NetworkInterface nic = agent.getNic();
            // prefer the IPv6 address when the agent has one
            InetAddress addr = nic.getIpv6address();
            // Falls back to the IPv4 address only when no IPv6 address is set; getNic is assumed
            // non-null for every agent.
            String ipAddress = (addr == null ? nic.getIpv4address() : addr.getHostAddress());
            XmlUtil.setAttribute(agentElement, "agentAddress", ipAddress);
            XmlUtil.setAttribute(agentElement, "assetName", nic.getHostname());
            root.addContent(agentElement);
        }
        return XmlUtil.output(root);
    }

    /**
     * Missing attributes become null fields, which then match neither known memento in
     * generateDocument.
     */
    private DocumentTypeMemento getMemento(Element generate) {
        String namespace = generate.getAttributeValue("namespace");
        String schemaVersion = generate.getAttributeValue("schemaVersion");
        DocumentTypeMemento memento = new DocumentTypeMemento(namespace, schemaVersion);
        return memento;
    }

    /**
     * Subclass hook for actions without a workUri; group is null unless a GroupNode is current.
     */
    public abstract void actionPerformed(Sensor sensorType, Group group);

    /**
     * Its message is an i18n key, translated only when caught in actionPerformed.
     */
    public static class PrettyException extends Exception {
        public PrettyException(String message) {
            super(message);
        }
    }
}
