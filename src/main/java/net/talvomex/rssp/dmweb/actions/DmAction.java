/*
 * Struts action that only chooses a forward: a request with a non-empty "back" parameter goes to
 * the mapping's "back" forward, and any other request goes to "success".
 */
package net.talvomex.rssp.dmweb.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The default action class
 */
public class DmAction extends Action {

    /**
     * Default execution: back button check
     * 
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, 
        HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception {

        ActionForward forward;
        String back = httpServletRequest.getParameter("back");
        // A missing parameter and an empty value are treated alike, so a form that posts back=
        // with no value still goes to success.
        if( back !=null && back.length() != 0)
            forward = mapping.findForward("back");
        else
            forward = mapping.findForward("success");
        return forward;
    }
}
