/*
 * Lists the tickets that concern the agents selected in the agent view. The action is enabled
 * while the controller's filter table has a selected row. When run, it collects the component ID
 * of each selected sensor and passes them, with the controller, to the inherited listTickets.
 */
package net.talvomex.rssp.console.agent;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;

import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.ticketing.TicketingListTicketsAction;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.SensorInfo;

/**
 * List tickets related to the selected agents
 * 
 */
public class AgentViewListTicketAction extends TicketingListTicketsAction {

    /**
     * Source of the row selection used for enabling and of the selected sensor infos whose IDs are
     * listed.
     */
    protected AgentContentController controller;

    /**
     * Action Constructor.
     */
    public AgentViewListTicketAction(String name, TabContext aContext, AgentContentController aController) {
        super(name, aContext);
        controller = aController;
        context = aContext;
        putValue(Action.SMALL_ICON, ImageManager.getInstance().getSmallIcon(ImageManager.ICON_LIST_TICKETS));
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
        // No permission is checked before listing, and the IDs keep the order in which the
        // controller returns the selected sensors.
        List selectedSensors = controller.getSelectedSensorInfo();
        Iterator iterator = selectedSensors.iterator();
        // get componentIDs for selected sensors
        Vector<Integer> componentIds = new Vector<Integer>();
        while (iterator.hasNext()) {
            SensorInfo sensorInfo = (SensorInfo) iterator.next();
            componentIds.add(sensorInfo.getComponentId());
        }
        super.listTickets(componentIds, null, 1, controller);
    }
}
