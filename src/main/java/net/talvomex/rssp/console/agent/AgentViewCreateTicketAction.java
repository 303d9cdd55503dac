/*
 * Creates a ticket about the agents selected in the agent view. The action is enabled only while
 * the controller's filter table has a selected row. When run, it checks WRITE_TICKET permission on
 * the controller's current managed object and gathers the component ID of every selected sensor.
 * It then asks the current site's ticketing service facade for the matching ticket data and hands
 * that data to the inherited buildTicket; without permission it shows access denied instead.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ticketing.TicketingCreateTicketAction;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.ticketing.service.entity.TicketAppendedData;
import net.talvomex.rssp.ticketing.service.entity.TicketFilterComponents;

/**
 * Creates a ticket for the selected agents
 * 
 */
public class AgentViewCreateTicketAction extends TicketingCreateTicketAction {
    /**
     * Supplies the table selection that drives enabling and the selected sensor infos whose
     * component IDs feed the ticket.
     */
    protected AgentContentController controller;

    /**
     * Action Constructor.
     */
    public AgentViewCreateTicketAction(String name, TabContext aContext, AgentContentController aController) {
        super(name, aContext);
        controller = aController;
        context = aContext;
        // The long description is looked up under the action name with ".description" appended, so
        // each name used here needs that second key.
        putValue(Action.LONG_DESCRIPTION, I18n.getInstance().getI18n(name + ".description"));
        // Registers this object, whose shouldEnable checks the table selection, as an enabler of
        // the action.
        addActionEnabler(this);
    }

    /**
     * @see net.talvomex.gui.ActionEnabler#shouldEnable()
     */
    public boolean shouldEnable() {
        if (controller.getFilterTable().getSelectedRows().length > 0) {
            return true;
        }
        return false;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        if (context.isPermissionGranted(PermissionUtil.WRITE_TICKET, controller.getCurrentManagedObject())) {
            Vector<TicketAppendedData> tableData = getAgentData(controller);
            // getAgentData returns its own empty vector on ServiceException, so null here can only
            // come from the facade's return value.
            if (null == tableData) {
                return;
            }
            super.buildTicket(tableData, null, 1);
        } else {
            context.showAccessDenied(PermissionUtil.WRITE_TICKET);
        }
    }

    /**
     * Example: two selected sensors with component IDs 12 and 40 give a filter over [12, 40]. On
     * ServiceException the error is shown and the empty vector created first is returned, so
     * buildTicket is still called, with no rows.
     */
    private Vector<TicketAppendedData> getAgentData(AgentContentController controller) {
        Vector<TicketAppendedData> tableData = new Vector<TicketAppendedData>();
        List selectedSensors = controller.getSelectedSensorInfo();
        Iterator iterator = selectedSensors.iterator();
        // get componentIDs for selected sensors
        Vector<Integer> componentIds = new Vector<Integer>();
        while (iterator.hasNext()) {
            SensorInfo sensorInfo = (SensorInfo) iterator.next();
            componentIds.add(sensorInfo.getComponentId());
        }
        TicketFilterComponents filterComponents = new TicketFilterComponents(componentIds);
        try {
            tableData = context.getAppBusinessModel().getSite(context.getCurrentSite()).getTicketingServiceFacade()
                    .getTicketComponentData(filterComponents);
        } catch (ServiceException e) {
            context.showError(e);
        }
        return tableData;
    }
}
