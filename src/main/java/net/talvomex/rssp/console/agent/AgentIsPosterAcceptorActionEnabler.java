/*
 * Enables an action only when every selected sensor type is a poster-acceptor agent. An empty
 * selection enables it, while any exception raised while reading the selection is logged and
 * disables it.
 */
package net.talvomex.rssp.console.agent;

import java.util.Iterator;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.rssp.entity.Sensor;

import org.apache.log4j.Logger;

public class AgentIsPosterAcceptorActionEnabler implements ActionEnabler {
    private AgentContentController controller;

    public AgentIsPosterAcceptorActionEnabler(AgentContentController controller) {
        this.controller = controller;
    }

    public boolean shouldEnable() {
        boolean shouldEnable = true;
        try {
            Iterator iter = this.controller.getSelectedSensorTypes().iterator();
            while (iter.hasNext()) {
                Sensor sensor = (Sensor) iter.next();
                // The first type that is not a poster acceptor decides the result, so the loop
                // stops there.
                if (sensor.isPosterAcceptorAgent()) continue;
                shouldEnable = false;
                break;
            }
        } catch (Exception e) {
            Logger.getLogger(this.getClass()).error(e);
            shouldEnable = false;
        }
        return shouldEnable;
    }
}
