/*
 * Lets the user move selected agents to a different event collector. shouldEnable turns the action
 * on when any selected sensor reports to the collector role given at construction. actionPerformed
 * runs reassignEC, which splits the selection into sensors reporting to themselves and candidates,
 * checks WRITE_AGENT on each candidate's host, and shows a dialog listing the controller's
 * collector-role sensors. On OK, reassignSensors keeps the candidates that report to the context's
 * event collector role and sends them with the chosen collector to the CommandBroker, and the view
 * is refreshed if any succeeded. The dialog field is shared with the dialog's input verifier.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.JOptionPaneMultiLine;
import net.talvomex.gui.StandardDialog;
import net.talvomex.rssp.console.BlockableTabAppAction;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.grouping.SiteMemento;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;

import org.apache.log4j.Logger;

/**
 * Assign Event Collector
 */
public class AssignECAction extends BlockableTabAppAction implements ActionEnabler {
    private AgentContentController agentController;
    /**
     * Role ID used only by shouldEnable; the dialog itself lists sensors of the controller's
     * collectorRole field.
     */
    private int collectorRoleID;

    static Logger trace = Logger.getLogger(AssignECAction.class);

    /**
     * Kept in a field so the anonymous input verifier can parent its confirmation on it; set in
     * reassignEC and cleared by actionPerformed once reassignEC returns.
     */
    private StandardDialog assignECDlg;

    /**
     * Constructor
     */
    public AssignECAction(TabContext context, AgentContentController controller, int collectorRoleIn) {
        super(I18n.getInstance().getI18n("iss.menu.action.agent.assignEventCollector"), context);
        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_EVENT_COLLECTOR));
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n("iss.menu.action.agent.assignEventCollector.description"));
        agentController = controller;
        collectorRoleID = collectorRoleIn;
        addActionEnabler(this);
    }

    /**
     * ActionHandler for Reassign Event Collector Command.
     */
    public void actionPerformed(ActionEvent e) {
        // Any exception from reassignEC, including the RuntimeException thrown by reassignSensors
        // when no candidate reports to an event collector, is logged and shown as an error here.
        try {
            this.reassignEC();
            assignECDlg = null;
        } catch (Exception exp) {
            trace.error("assign EC action caught exception.", exp);
            context.showError(exp.getMessage(), exp);
        }
    }

    public boolean shouldEnable() {
        // With no filter table or an empty table the action is disabled without looking at the
        // selection.
        if (agentController.getFilterTable() == null
                || agentController.getFilterTable().getTable().getRowCount() == 0)
            return false;

        Collection sensorInfos = agentController.getSelectedSensorInfo();

        // return true if any of the selected Sensors reports to the
        // collector role of this action.
        for (Iterator iterator = sensorInfos.iterator(); iterator.hasNext();) {
            SensorInfo sensorInfo = (SensorInfo) iterator.next();
            Sensor sensor = (Sensor) sensorInfo.getRole();
            // The site is read per sensor; when there is no current site, no sensor can enable the
            // action.
            SiteMemento site = context.getCurrentSite();
            if (site != null) {
                Sensor collectorRole = context.getRole(site, collectorRoleID);
                if (sensor.reportsTo(collectorRole))
                    return true;
            }
        }
        return false;
    }

    /**
     * Reassigns the collection sensor for a sensor.
     */
    public boolean reassignEC() throws ServiceException {
        boolean retValue = false;
        List selectedSensorInfo = agentController.getSelectedSensorInfo();
        ArrayList selectedList = new ArrayList();
        ArrayList excludes = new ArrayList();
        for (int i = 0; i < selectedSensorInfo.size(); i++) {
            SensorInfo sinfo = (SensorInfo) selectedSensorInfo.get(i);
            Sensor sensor = (Sensor) sinfo.getRole();

            // sensors reporting to themselves are excluded from reassignment
            if (sensor.reportsTo(sensor)) {
                excludes.add(sinfo);
            } else
                selectedList.add(sinfo);
        }

        // check permission
        boolean allowedAssignEC = true;
        // Every candidate host needs WRITE_AGENT and the loop stops at the first denial, so with
        // hosts A and B a denial on A shows access denied and no dialog. With no candidates the
        // flag stays true and the dialog still opens.
        for (int i = 0; i < selectedList.size(); i++) {
            allowedAssignEC = context.isPermissionGranted(
                    PermissionUtil.WRITE_AGENT, ((SensorInfo) selectedList.get(i)).getHost());
            if (!allowedAssignEC)
                break;
        }

        if (allowedAssignEC) {
            // The dialog offers every sensor of the controller's collector role, not of the role
            // ID given to this action.
            List sensorInfo = agentController.getAllSensorInfoForRole(agentController.collectorRole);
            String label = I18n.getInstance().getI18n("ReassignEventCollectorDialog.label");
            final SelectAgentPanel ecPanel = new SelectAgentPanel(agentController.collectorRole, sensorInfo, label);
            // the excluded sensors cannot be chosen as the new collector
            ecPanel.init(excludes);
            Action helpAction = context.getHelpAction(getClass(), "AssignEventCollectorDialog");
            InputVerifier inputVerifier = new InputVerifier() {
                public boolean verify(JComponent input) {
                    // With no collector chosen, the verifier returns true only when the user
                    // answers Yes to the confirmation.
                    if (ecPanel.getSelectedSensorInfo() == null) {

                        String title = I18n.getInstance().getI18n(
                                "ReassignEventCollectorDialog.NoSelectConfirm.Title");
                        String message = I18n.getInstance().getI18n("ReassignEventCollectorDialog.NoSelectConfirm");
                        int confirm = JOptionPaneMultiLine.showConfirmDialog(assignECDlg, message, title,
                                JOptionPane.YES_NO_OPTION);
                        return confirm == JOptionPane.YES_OPTION;
                    }
                    return true;
                }
            };

            assignECDlg = StandardDialog.createOkCancelHelp(context.getMainWindow(), ecPanel, null, helpAction);
            assignECDlg.setTitle(I18n.getInstance().getI18n("ReassignEventCollectorDialog.Title"));
            assignECDlg.setInputVerifier(inputVerifier);
            if (assignECDlg.showDialog(true) == StandardDialog.OK_OPTION) {
                // May be null when the user confirmed an empty choice; it is passed on unchanged.
                SensorInfo newCollector = ecPanel.getSelectedSensorInfo();

                List successList = reassignSensors(selectedList, newCollector);
                // Refresh happens only when the broker reports at least one sensor reassigned.
                if (successList.size() > 0)
                    agentController.refresh();

            }

        } else {
            context.showAccessDenied(PermissionUtil.WRITE_AGENT);
        }
        return retValue;
    }

    /** reassigns a list of Sensors to a new Collector.
     * @param reportingSensors
     * @param newCollector
     * @throws ServiceException
     * @return List The list of successfully reassigned {@link net.talvomex.rssp.entity.SensorInfo}s.
     */
    private List reassignSensors(ArrayList reportingSensors, SensorInfo newCollector) throws ServiceException {
        // keep only the sensors that report to an event collector.
        SensorInfo sensorInfo = null;
        // The filter uses the context's event collector role, not the chosen collector; e.g. of
        // three candidates where one reports elsewhere, two are sent.
        Iterator sensorIt = reportingSensors.iterator();
        ArrayList toBeAssignedSensorList = new ArrayList();
        while (sensorIt.hasNext()) {
            sensorInfo = (SensorInfo) sensorIt.next();
            Sensor sensor = (Sensor) sensorInfo.getRole();
            Sensor collector = context.getECRole();

            if (sensor.reportsTo(collector))
                toBeAssignedSensorList.add(sensorInfo);
        }

        // An empty filtered list aborts with a RuntimeException before the broker is contacted.
        if (toBeAssignedSensorList.size() == 0) // error do not proceed.
            throw new RuntimeException("No agents in the current selection can be "
                    + "reassigned new EventCollector.  This is an error condition.");

        // The broker is obtained with the context's blockable window, and the list it returns
        // becomes the success list.
        CommandBroker cmdBroker = (CommandBroker) context.getRemoteObject(CommandBroker.class,
                context.getBlockableWindow());
        return cmdBroker.reassignEventCollector(toBeAssignedSensorList, newCollector);
    }
}
