package net.talvomex.rssp.web.actions;

import java.util.HashMap;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of <strong>Action </strong> that handles logging out from
 * the console
 */

public final class LogoutAction extends Action {

    // --------------------------------------------------------- Public Methods

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another Web component that will create it).
     * Return an <CODE>ActionForward</CODE> instance describing where and how
     * control should be forwarded.
     *
     * @param mapping The ActionMapping used to select this instance
     * @param form The ActionForm bean for this request (if any)
     * @param request The HTTP request we are processing
     * @param response The HTTP response we are creating
     *
     * @exception Exception if business logic throws an exception
     */

     public ActionForward execute(ActionMapping mapping,
			  ActionForm form,
			  HttpServletRequest request,
			  HttpServletResponse response)
	throws Exception {

	Logger logCategory = Logger.getLogger(this.getClass().getName());
        // getSession() creates a session if none exists, so logout works without a prior login;
        // the user is then null.
        HttpSession session = request.getSession();

        // log the logout
        User user = (User)session.getAttribute( "WebUser" );
        if(user!=null)
          logCategory.debug("LogoffAction: User '" +
            user.getName() + "' logged off in session " +
            session.getId());
        else
          logCategory.debug("LogoffActon: User logged off in session " +
            session.getId());
        // Add Audit Entry

        addAuditEntry(user,request);

	// invalidate session
	session.setAttribute( "WebUser", null );
        // Must come last: the user and session id are read above, and the session cannot be used
        // after this call.
        session.invalidate();

	// Now forward them normally thru the ActionServlet
	return (mapping.findForward("success"));

    }

    /**
     * Same as the login audit entry but with the logout event type; the user may be null.
     */
    private void addAuditEntry(User user,HttpServletRequest request)
    {
        ResourceBundle rb = ResourceManager.getInstance().getServerMessage();
        HashMap auditValues = new HashMap();
        String userNameAudit = (user==null)?null:user.toString();
        auditValues.put(rb.getString("Audit.Location"),request.getRemoteAddr());
        AuditManager.addAuditEntry(AuditConstant.WEB_LOGOUT, userNameAudit, auditValues );
    }

}
