/*
 * Looks up the sensor component named by the "sensorComponentId" request parameter and, when the
 * command broker knows it, stores it with its sensor info in the session and forwards to
 * "success"; otherwise it forwards to "failure". It runs from SessionValidatingAction.execute,
 * after the session check and while holding the session lock.
 */
package net.talvomex.rssp.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.IssComponent;
import net.talvomex.rssp.entity.SensorInfo;
import net.talvomex.rssp.web.beans.SensorDetailData;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SensorDetailAction extends SessionValidatingAction {

    public ActionForward executeBody(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {

        // A missing or non-numeric parameter throws NumberFormatException here, which propagates
        // out of executeBody.
        Integer sensorComponentId = new Integer(request.getParameter("sensorComponentId"));
        IssComponent sensor = WebManagerSingletonAccessor.getInstance().getCommandBroker().getComponent(sensorComponentId);

        if (sensor != null) {
            // Sensor info is fetched only after the component lookup succeeds.
            SensorInfo sensorInfo = WebManagerSingletonAccessor.getInstance().getCommandBroker().getSensorInfo(sensorComponentId);
            request.getSession().setAttribute("sensorComponentData", new SensorDetailData(sensor, sensorInfo));
            return actionMapping.findForward("success");
        }

        return actionMapping.findForward("failure");
    }
}
