package net.talvomex.rssp.web.actions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.I18nCommon;
import net.talvomex.rssp.security.PermissionSecurityException;
import net.talvomex.rssp.security.PermissionUtil;
import net.talvomex.rssp.security.acl.AclPermission;
import net.talvomex.rssp.web.WebException;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Abstract Action class which provides <code>execute</code> that ensures the user has/has not reached any session content dependencies.
 */
public abstract class SessionValidatingAction extends Action {

    /**
     * Process the specified HTTP request, and create the corresponding HTTP response (or forward to another web component that will create it).
     * Return an <code>ActionForward</code> instance describing where and how control should be forwarded, or <code>null</code>
     * if the response has already been completed.
     * This method is responsible for checking whether or not the user has content of the HttpSession before proceeding. If valid, processing is delegated to executeBody.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm for this request, if any.
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The ActionForward instance describing where and how control should be forwarded, or null if the response has already been
     * completed.
     */
    public final ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        /* -- check session related content -- */
        HttpSession session = request.getSession();
        // The session is invalidated before the forward, so whatever it held is dropped and the
        // next request starts with a new session.
        if (!isValidSession(request)) {
            session.invalidate();
            return (mapping.findForward("sessionTimeOut"));
        }

        /* -- synchronize processing -- */
        ActionForward actionForward;
        // Requests that get the same session object run executeBody one at a time, so a subclass's
        // reads and writes of session attributes do not interleave with another request's.
        synchronized (session) {

            /* -- perform the derived actions body -- */
            actionForward = executeBody(mapping, form, request, response);
        }
        return actionForward;
    }

    /**
     * Abstract method instead of execute to contain the body of the Action.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm for this request, if any.
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The ActionForward instance describing where and how control should be forwarded, or null if the response has already been
     * completed.
     */
    public abstract ActionForward executeBody(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * Disallow the use of execute by extending classes.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm for this request, if any.
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The ActionForward instance describing where and how control should be forwarded, or null if the response has already been
     * completed.
     */
    public final ActionForward execute(ActionMapping mapping, ActionForm form, ServletRequest request, ServletResponse response) throws Exception {
        // Final, like the HTTP overload, so subclasses can only put their logic in executeBody and
        // cannot skip the session check in execute.
        return super.execute(mapping, form, request, response);
    }

    /**
     * Check if the user is valid.
     * A User object is placed in the session object following a successful login.
     * @param request The HTTP servlet request.
     * @return True if the user instance is in the session or the request carries a "refid" attribute, false otherwise.
     */
    protected boolean isValidSession(HttpServletRequest request) {
        // A session counts as valid when it holds the "WebUser" attribute placed there after
        // login.
        HttpSession session = request.getSession();
        if (session != null && session.getAttribute("WebUser") != null) {
            return true;
        }

        // Otherwise a "refid" request attribute is accepted instead of a logged-in user. This is a
        // request attribute set by server-side code, not a request parameter.
        if (session != null && request.getAttribute("refid") != null) {
            return true;
        }

        return false;
    }

    /**
     * Disallow the use of perform; always throws UnsupportedOperationException.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm for this request, if any.
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Never returns normally.
     */
    public final ActionForward perform(ActionMapping mapping, ActionForm form, ServletRequest request, ServletResponse response) throws IOException, ServletException {
        // Both perform overloads are final and always throw, so this entry point cannot reach a
        // subclass without the session check in execute.
        throw new UnsupportedOperationException("perform method is not supported by SessionValidatingAction, use execute instead.");
    }

    /**
     * Disallow the use of perform; always throws UnsupportedOperationException.
     * @param mapping The ActionMapping used to select this instance.
     * @param form The ActionForm for this request, if any.
     * @param request The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return Never returns normally.
     */
    public final ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        throw new UnsupportedOperationException("perform method is not supported by SessionValidatingAction, use execute instead.");
    }

    /**
     * Checks to see if user is authorized for this activity. If they are, this method returns null.
     * Otherwise, it returns a forward to the access denied page.
     * @param mapping The ActionMapping of the current action.
     * @param webUser The web portal user to check permission against.
     * @param group The group being acted upon.
     * @param permission The requested permission.
     * @return If user is authorized, the returns null. Otherwise, it returns a ActionForward with accessDenied forward.
     * @throws WebException Exception to thrown to communicate any problems.
     */
    protected ActionForward checkPermission(ActionMapping mapping, User webUser, Group group, AclPermission permission) throws WebException {

        /* -- setup -- */
        Logger logger = Logger.getLogger(getClass().getName());

        // Every argument is required. A null argument throws WebException rather than being
        // treated as denied access.
        if (mapping == null) {
            throw new WebException("Cannot check permission - mapping object is null.");
        }

        if (webUser == null) {
            throw new WebException("Cannot check permission - webUser object is null.");
        }

        if (group == null) {
            throw new WebException("Cannot check permission - group object is null.");
        }

        if (permission == null) {
            throw new WebException("Cannot check permission - permission object is null.");
        }

        /* -- check permission, & return or error -- */
        try {
            // Returning normally means the permission is granted. The caller is told to go on by a
            // null return.
            PermissionUtil.checkPermission(permission, group, webUser);
            logger.debug("Passed permission check successfully.");

            /* -- passed permission, can continue -- */
            return null;

        } catch (PermissionSecurityException ex) {

            logger.debug("Cannot check permission - SecurityException occurred calling checkPermission.", ex);

            /* -- failed permission check -- */
            ActionForward af = mapping.findForward("accessDenied");

            // If encoding fails this stays empty, and the forward is still built with an empty
            // error parameter.
            String error = "";
            try {
                // The message is URL-encoded as UTF-8 because it is appended to a query string,
                // where spaces or "/" in the group name would otherwise break the path.
                error = URLEncoder.encode(I18n.getInstance().format("Permissions.AccessDenied", new Object[]{group.getName() + " / " + I18nCommon.VIEW.getString()}), "UTF-8");
            } catch (UnsupportedEncodingException uee) {
                logger.error("Cannot check permission - error encoding access denied forward.",uee);
            }

            // A new forward is built so the configured "accessDenied" forward, which is shared by
            // all requests, is left unchanged.
            ActionForward accessDeniedForward = new ActionForward();
            // This gives a path of the form "<accessDenied path>?error=<encoded
            // message>&accessDeniedHideOkButton=1".
            accessDeniedForward.setPath(af.getPath() +
                    "?" + "error" + "=" + error +
                    "&" + "accessDeniedHideOkButton" + "=1");

            return accessDeniedForward;

        } catch (Exception ex) {
            // Any other failure is wrapped, so callers only have to handle WebException.
            logger.error("Cannot check permission - an unexpected error occurred checking the user permissions.", ex);
            throw new WebException("An unexpected error occurred checking the user permissions.", ex);
        }
    }
}
