/*
 * Handles a console login. Any existing session is discarded, and a fresh one is set up with
 * configuration, a timeout and a starting group. The credentials are then checked through
 * UserLoginManager, and the user's SID is looked up for the lock check. A successful login stores
 * the User under "WebUser" and records an audit entry, but it must also pass a group tree load.
 * Any error, or a lock, clears "WebUser", saves the messages in the session and returns to the
 * input page. Otherwise a remembered "successPage" is handed to the content page and the browser
 * is redirected to /index.jsp.
 */
package net.talvomex.rssp.web.actions;

import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.audit.AuditConstant;
import net.talvomex.rssp.db.AuditManager;
import net.talvomex.rssp.db.DataAccessException;
import net.talvomex.rssp.db.EntityNotFoundException;
import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.security.server.NTPrincipalModule;
import net.talvomex.rssp.security.server.NTUser;
import net.talvomex.rssp.security.server.SPLoginInterfaceException;
import net.talvomex.rssp.security.server.SiteProtectorUser;
import net.talvomex.rssp.security.server.UserLoginManager;
import net.talvomex.rssp.server.database.GroupHandler;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.forms.LoginForm;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;
import net.talvomex.rssp.web.utils.CookieUtil;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Validates the Web Console user at login and sets up the session.
 *  
 */
public final class LoginAction extends Action {

    /**
     * Creates a category to handle the logging, and has it log based on the
     * class name.
     */
    protected Logger logCategory = Logger.getLogger(this.getClass().getName());

    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another Web component that will create it).
     * Return an <CODE>ActionForward</CODE> instance describing where and how
     * control should be forwarded.
     *  
     */
    public ActionForward execute(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {

        // Invalidating first means attributes from an earlier login, including "WebUser", never
        // carry into the new session.
        HttpSession session = request.getSession(false);

        if (session != null) {
            session.invalidate();
        }

        session = request.getSession(true);

        // initSession runs before the credentials are checked, so it finds no "WebUser" and takes
        // "currentGroup" from the unrestricted tree.
        initSession(request, session);

        Locale l = request.getLocale();
        ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", l);

        try {

            ActionErrors errors = new ActionErrors();

            String username = ((LoginForm) form).getUsername();
            String password = ((LoginForm) form).getPassword();

            UserLoginManager userLoginManager =
                WebManagerSingletonAccessor.getInstance().getUserLoginManager();
            SiteProtectorUser ntUser = null;
            GroupHandler groupHandler = WebManagerSingletonAccessor.getInstance().getGroupHandler();

            try {
                // A SPLoginInterfaceException is only logged. ntUser stays null, and the request
                // goes on as a failed login with the password-mismatch message.
                ntUser =
                    userLoginManager.userLogin(
                        username,
                        password.toCharArray(),
                        password.length());
            } catch (SPLoginInterfaceException spEx) {
                logCategory.error(spEx.getMessage(), spEx);
            }

            String sID = null;
            boolean userLocked = false;
            
            //get the SID for the user
            NTUser nu [] = null;
            // checkNames answers per name in the array, so nu[0] is the entry for this username.
            // When it is null, sID stays null and a failed login skips the lock lookup.
            nu = NTPrincipalModule.checkNames(new String[] {username});
            if (nu[0] != null)
            sID = nu[0].getSID();

            if (ntUser != null) {

                User aUser =
                    userLoginManager.makeSureUserInDatabases(ntUser);
                addAuditEntry(aUser, request);
                session.setAttribute("WebUser", aUser);
                session.setAttribute("LoginFailure", "false");
                userLocked = groupHandler.getUserLockStatus(sID, true);
            } else {
                session.setAttribute("LoginFailure", "true");
                errors.add(
                    ActionErrors.GLOBAL_MESSAGE,
                    new ActionMessage("error.password.mismatch"));
                session.setAttribute("WebUser", null);
                if (sID != null)
                	userLocked = groupHandler.getUserLockStatus(sID, false);
            }
            
            // Only a successful login reaches here with a user. If no group tree can be loaded for
            // that user, an access-rights error is added, which then fails the login.
            if (session.getAttribute("WebUser") != null) {
                User webUser = (User) session.getAttribute("WebUser");
                checkUserPermission(webUser, errors);
            }
            
            // A lock replaces every other message, but only for a user whose credentials were
            // accepted. A failed attempt keeps the password-mismatch message even if the account
            // is locked.
            if (userLocked == true && ntUser != null) {
                errors.clear();
                errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.user.locked"));
            }

            // Any error removes "WebUser" again, so a user who passed the password check but
            // failed the permission or lock check is not left logged in.
            if (!errors.isEmpty()) {
                session.removeAttribute("WebUser");
                saveErrors(session, errors);
                return (new ActionForward(mapping.getInput()));
            } else {
                logCategory.debug(
                    "LoginAction: User '"
                        + username
                        + "' logged on in session "
                        + session.getId());
                
                // Remove the obsolete form bean
                if (mapping.getAttribute() != null) {
                    // The form bean is removed from whichever scope the mapping declares, so the
                    // submitted credentials are not kept there.
                    if ("request".equals(mapping.getScope())) {
                        request.removeAttribute(mapping.getAttribute());
                    } else {
                        session.removeAttribute(mapping.getAttribute());
                    }
                }
				String successURIFromSession = (String) session.getAttribute("successPage");
				// A page requested before login is used once. The attribute is cleared, a leading
				// slash is dropped (e.g. "/sensor.jsp" becomes "sensor.jsp"), and the name is set
				// on the session's content page.
				if (successURIFromSession != null) {
					ContentPage contentPage =
						(ContentPage) session.getAttribute("contentPage");
					session.setAttribute("successPage", null);
					logCategory.debug("Set to user's requested page '" + successURIFromSession + "'");
					if (successURIFromSession.startsWith("/")) {
						successURIFromSession = successURIFromSession.substring(1);
					}
					contentPage.setJspPage(successURIFromSession);
				}
				logCategory.debug("Forwarding to default start page");
				request.setAttribute("refhresh",new Boolean("true") );
				// The true flag makes this a redirect, so the browser issues a new request for
				// /index.jsp.
				ActionForward af = new ActionForward("/index.jsp", true);
				return af;
            }

        } catch (Exception e) {
            logCategory.debug(e.getMessage(), e);
            throw e;
        } catch (Throwable t) {
            logCategory.debug(t.getMessage(), t);
            return new ActionForward("/errors.jsp");
        }
    }
    /**
	 * Loads the group tree, if the user has no access rights adds an error.
	 * 
	 * @param webUser -
	 *            login user
	 * @param errors -
	 *            add an error if the user has no access rights
	 */
    private void checkUserPermission(User webUser, ActionErrors errors) {
        // Only the load matters here, and the returned tree is discarded. Not-found, data-access
        // and localized failures all map to the same access-rights message.
        try {
            GroupTreeCacheManager.getInstance().getGroupTreeWeb(webUser);
        } catch (EntityNotFoundException ex) {
            errors.add(
                ActionErrors.GLOBAL_MESSAGE,
                new ActionMessage("error.no.group.access.rights"));
        } catch (DataAccessException e) {
            errors.add(
                ActionErrors.GLOBAL_MESSAGE,
                new ActionMessage("error.no.group.access.rights"));
        } catch (LocalizedException e) {
            errors.add(
                ActionErrors.GLOBAL_MESSAGE,
                new ActionMessage("error.no.group.access.rights"));
        }
    }
    /**
     * Initializes the session.
     * 
     * @param request
     * @param session
     */
    private void initSession(HttpServletRequest request, HttpSession session) {

        // Group data defaults to recursive. SensorAction reads this string back with
        // Boolean.valueOf, so only "true", in any letter case, turns it on.
        session.setAttribute("groupDataRecursive", "true");

        // Configuration already in the session is used first. Otherwise a new form is filled from
        // the "config" cookie when one exists, else left as constructed, and is then kept in the
        // session.
        ConfigForm configForm = (ConfigForm) session.getAttribute("configForm");

        // First check to see if any configuration data is stored in the
        // session
        // if not get values from cookie

        if (configForm == null) {

            configForm = new ConfigForm();

            // Get the values from cookie and set them in form

            Cookie configCookie = CookieUtil.findCookie(request, "config");

            if (configCookie != null) {
                ConfigForm.setConfigFromCookie(
                    configCookie,
                    configForm,
                    request);
            }

            // Store set form in session for later retrieval
            session.setAttribute("configForm", configForm);
        }

        try {
        	// The setting is in minutes, e.g. "20" gives 1200 seconds. A null or non-numeric value
        	// falls back to 30 minutes, which is 1800 seconds.
        	int timeoutSecs = Integer.parseInt(configForm.getSessionTimeout())*60;
        	session.setMaxInactiveInterval(timeoutSecs);
        } catch (NumberFormatException e) {
        	session.setMaxInactiveInterval(30 * 60);
        }
        
        Group group = null;
        User user =
            (User) request.getSession().getAttribute("WebUser");
        // With no user the root of the full tree is used. If the tree cannot be read, the error is
        // logged and "currentGroup" is set to null.
        try {
            if (user != null)
                group =
                    GroupTreeCacheManager.getInstance().getGroupTreeWeb(
                        user).getRoot();
            else
                group = GroupTreeCacheManager.getInstance().getGroupTree().getRoot();
        } catch (LocalizedException e) {
            logCategory.error("Could not read Grouping Tree for user: " + user, e);
        }
        session.setAttribute("currentGroup", group);
    }

    /**
     * Records a web-login audit entry with one value, the client's remote address, keyed by the
     * localized "Audit.Location" label. A null user is audited as null.
     */
    private void addAuditEntry(User user,HttpServletRequest request)
    {
        ResourceBundle rb = ResourceManager.getInstance().getServerMessage();
        HashMap auditValues = new HashMap();
        String userNameAudit = (user==null)?null:user.toString();
        auditValues.put(rb.getString("Audit.Location"),request.getRemoteAddr());
        AuditManager.addAuditEntry(AuditConstant.WEB_LOGIN , userNameAudit , auditValues );
    }
}
