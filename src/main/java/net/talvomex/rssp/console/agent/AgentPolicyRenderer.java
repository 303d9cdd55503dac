/*
 * Renders an agent's policy cell, showing by default the policy string from the SensorInfo. When
 * the agent has at least one delivered policy with a visible document type, the renderer builds an
 * HTML tooltip table listing each such policy and its deployment target. It then switches the
 * cell's icon and text to the policy whose type matches the one chosen for display. That display
 * type comes from the controller for the agent's version and mode, or else from the device
 * descriptor's default. toString runs the same path against the controller's table to get the
 * plain label.
 */
package net.talvomex.rssp.console.agent;

import java.awt.Component;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JTable;

import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.AgentDocumentTypeContainer;
import net.talvomex.rssp.entity.DeviceDescriptor;
import net.talvomex.rssp.entity.DocumentTypeMemento;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.entity.policy.DeploymentTarget;
import net.talvomex.rssp.entity.policy.PolicyVersion;
import net.talvomex.rssp.utils.Pair;

import org.apache.log4j.Logger;

public class AgentPolicyRenderer extends RowHighlightCellRenderer {
    private static final Logger log = Logger.getLogger(AgentPolicyRenderer.class);

    private AgentContentController controller;

    public AgentPolicyRenderer(AgentContentController controller) {
        this.controller = controller;
    }

    /**
     * One renderer instance paints every cell, so resetRendererComponent first clears the icon,
     * text and tooltip; otherwise the previous row's policy would linger.
     */
    public Component getTableCellRendererComponent(JTable table, Object vo, boolean isSelected, boolean hasFocus, int row, int col) {
        super.getTableCellRendererComponent(table, vo, isSelected, hasFocus, row, col);
        this.setFont(table.getFont());
        SensorInfo sensorInfo = (SensorInfo) vo;
        this.resetRendererComponent(sensorInfo);
        // When no display memento can be chosen, the cell keeps the plain policy string and gets
        // no tooltip.
        if (this.shouldRenderDeliveredPolicies(sensorInfo)) {
            DocumentTypeMemento docTypeMementoToDisplay = this.getDocumentTypeMementoToDisplay(sensorInfo);
            if (docTypeMementoToDisplay != null) {
                StringBuffer htmlBuffer = new StringBuffer("<html><table>");
                Set<Pair<PolicyVersion, DeploymentTarget>> deliveredPolicySet = sensorInfo.getDeliveredPolicies();
                CmlRepository cmlRepository = this.controller.getCmlRepository();
                for (Pair<PolicyVersion, DeploymentTarget> dp : deliveredPolicySet) {
                    PolicyVersion policyVersion = dp.getFirst();
                    // Policies with no document type are logged and skipped, and hidden types are
                    // skipped too, so neither kind appears in the tooltip or sets the label.
                    if (policyVersion.getDocumentType() == null) {
                        log.error("PolicyType for DeliveredPolicy '" + dp.toString()
                                + "' was null.  Not able to check if it is a hidden policy type.");
                        continue;
                    }
                    if (policyVersion.getDocumentType().isHidden()) continue;
                    StringBuffer dpHtml = this.getDeliveredPolicyHtml(dp, cmlRepository);
                    htmlBuffer.append(dpHtml);
                    // Every visible policy is added to the tooltip, but only policies whose type
                    // memento equals the display memento replace the icon and text; if several
                    // match, the last one iterated wins.
                    if (!policyVersion.getDocumentType().getTypeMemento().equals(docTypeMementoToDisplay)) continue;
                    this.setIcon(policyVersion.getDocumentType().getIcon(this.controller.getCmlRepository()));
                    this.setText(policyVersion.toString());
                }
                htmlBuffer.append("</table></html>");
                this.setToolTipText(htmlBuffer.toString());
            }
        }
        return this;
    }

    private void resetRendererComponent(SensorInfo sensorInfo) {
        this.setIcon(null);
        String policyStr = sensorInfo.getPolicy();
        this.setText(policyStr == null ? "" : policyStr);
        this.setToolTipText(null);
    }

    /**
     * Builds one tooltip row: an icon cell (blank when there is no icon), the formatted policy
     * name, then the target. A SensorInfo target takes its image from a file: location, and other
     * targets take it from their Icon's string form. A null target gives a single cell with the
     * missing-target message instead of icon and label cells.
     */
    private StringBuffer getDeliveredPolicyHtml(Pair<PolicyVersion, DeploymentTarget> dp, CmlRepository cmlRepository) {
        StringBuffer dpHtml = new StringBuffer("<tr valign=\"middle\">");
        Icon icon = dp.getFirst().getDocumentType().getIcon(this.controller.getCmlRepository());
        if (icon == null) {
            dpHtml.append("<td>&nbsp;</td>");
        } else {
            dpHtml.append("<td><img src=\"").append(icon.toString()).append("\"></td>");
        }
        dpHtml.append("<td>").append(I18n.getInstance().getI18n("iss.agent.column.Policy.format", new Object[] { dp.getFirst() }))
                .append("</td>");
        DeploymentTarget deploymentTarget = dp.getSecond();
        if (deploymentTarget != null) {
            if (deploymentTarget instanceof SensorInfo) {
                String iconloc = ((SensorInfo) deploymentTarget).getIconlocation();
                if (iconloc == null) {
                    dpHtml.append("<td>&nbsp;</td>");
                } else {
                    dpHtml.append("<td><img src=\"file:").append(iconloc).append("\"></td>");
                }
                dpHtml.append("<td>").append(deploymentTarget.getLabel()).append("</td>");
            } else {
                Icon icon2 = deploymentTarget.getIcon();
                if (icon2 == null) {
                    dpHtml.append("<td>&nbsp;</td>");
                } else {
                    dpHtml.append("<td><img src=\"").append(icon2.toString()).append("\"></td>");
                }
                dpHtml.append("<td>").append(deploymentTarget.getLabel()).append("</td>");
            }
        } else {
            dpHtml.append("<td>").append(I18n.getInstance().getI18n("iss.agent.column.Policy.missingDeploymentTarget")).append("</td>");
        }
        dpHtml.append("</tr>");
        return dpHtml;
    }

    /**
     * The controller's choice for the agent's version and mode takes precedence. Only when that is
     * null is the default for the sensor's model taken from the role's device descriptor for this
     * version; a missing descriptor leaves null.
     */
    private DocumentTypeMemento getDocumentTypeMementoToDisplay(SensorInfo sensorInfo) {
        DocumentTypeMemento docTypeMemento = this.controller.getDocumentTypeMementoToDisplay(sensorInfo.getAgentVersionAndMode());
        if (docTypeMemento == null) {
            Sensor sensorRole = (Sensor) sensorInfo.getRole();
            AgentDocumentTypeContainer docTypeContainer = sensorRole.getDocumentTypeContainer();
            DeviceDescriptor deviceDesc = docTypeContainer.getDeviceDescriptor(sensorInfo.getVersion());
            if (deviceDesc != null) {
                docTypeMemento = deviceDesc.getDefaultDisplayMemento(sensorInfo.getModelDescription());
            }
        }
        return docTypeMemento;
    }

    /**
     * Returns true at the first delivered policy with a non-null, non-hidden type; an empty set,
     * or one holding only hidden or untyped policies, returns false.
     */
    private boolean shouldRenderDeliveredPolicies(SensorInfo sensorInfo) {
        Set<Pair<PolicyVersion, DeploymentTarget>> deliveredPolicySet = sensorInfo.getDeliveredPolicies();
        if (deliveredPolicySet.isEmpty()) {
            return false;
        }
        for (Pair<PolicyVersion, DeploymentTarget> dp : deliveredPolicySet) {
            PolicyVersion policyVersion = dp.getFirst();
            if (policyVersion.getDocumentType() == null || policyVersion.getDocumentType().isHidden()) continue;
            return true;
        }
        return false;
    }

    /**
	 * Returns the string this renderer would render onto a label.
	 */
    public String toString(Object value) {
        // Renders as an unselected, unfocused cell at row 0, column 0; the text set here depends
        // only on the value, which must be a SensorInfo.
        JTable table = this.controller.getFilterTable().getTable();
        this.getTableCellRendererComponent(table, value, false, false, 0, 0);
        return this.getText();
    }
}
