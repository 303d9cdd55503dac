/*
 * Guards a JSP page: it decides whether the request may carry on to the rest of the page or must
 * be forwarded elsewhere. doEndTag first forwards any request for a plain .jsp URI to the login
 * page. Otherwise it writes no-cache meta tags and validates the user. A user is valid either
 * through a "refid" auth token, which installs the User and a ContentPage in the session, or
 * through an existing bean under beanName. Requests that fail are forwarded to the check-browser
 * page when "LoginFailure" is "true", or to the time-out page otherwise.
 */
package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.entity.dash.User;
import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.security.WebAuthTokenRepository;

import org.apache.log4j.Logger;

/**
 * This class determines whether or not we have a logged in user stored in the session or not
 */
public final class CheckLoginTag extends TagSupport {
    /**
     * Session attribute whose non-null presence marks a logged-in user. It can be set from the tag
     * attribute.
     */
    private String beanName = "WebUser";
    private String loginPage = "/login.jsp";
	private String checkBrowserPage = "/checkbrowser.jsp";
	private String timeOutPage = "/timeout.jsp";
    /**
     * Stays null unless the page sets it. Only a non-null value is copied into the session before
     * the forward.
     */
    private String successPage = null;
    
    private static final Logger logCategory = Logger.getLogger(CheckLoginTag.class);

    public CheckLoginTag() {
        super();
    }

    public String getBeanName() {
        return beanName;
    }

    public void setBeanName(String name) {
        beanName = name;
    }

    public String getLoginPage() {
        return loginPage;
    }

    public void setLoginPage(String page) {
        loginPage = page;
    }

    public String getSuccessPage() {
        return successPage;
    }

    public void setSuccessPage(String page) {
        successPage = page;
    }

    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        ServletRequest request = pageContext.getRequest();
        HttpSession session = pageContext.getSession();

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        String uri = httpRequest.getRequestURI();

        // This must come first. A direct JSP hit is forwarded before any output or validation, and
        // SKIP_PAGE stops the rest of the page.
        boolean isDirectAccess = checkIfDirectJSPAccess(uri);

        if (isDirectAccess) {
            try {
                pageContext.forward("/login.jsp");
                return SKIP_PAGE;
            } catch (ServletException e) {
                e.printStackTrace();
                throw new JspException(e);
            } catch (IOException e) {
                e.printStackTrace();
                throw new JspException(e);
            }
        }

    	// The meta tags are written on every request that is not a direct hit, whether or not
    	// validation then succeeds.
    	tryForceRefresh(session);
    	
    	boolean userIsValidated = validateUser(session, request);
        if (userIsValidated) {
            return EVAL_PAGE;
        }

        // if no valid webUser obj then have to login
        logCategory.debug("No valid authentication, will continue to " + loginPage + " (and then " + getSuccessPage() + ")");

        try {
            // A null success page leaves any earlier "successPage" in the session as it was, for
            // example the URI stored by checkIfDirectJSPAccess.
            if (getSuccessPage() != null) {
                session.setAttribute("successPage", getSuccessPage());
            }

            // The comparison is equals on a literal, so only the String "true" picks the
            // check-browser page. A Boolean or a missing attribute leads to the time-out page.
            if ("true".equals(session.getAttribute("LoginFailure"))) {
                pageContext.forward(checkBrowserPage);
            } else {
                pageContext.forward(timeOutPage);
            }

            return SKIP_PAGE;
        } catch (Exception e) {
            throw new JspException(e.toString());
        }
        
    }

    private void tryForceRefresh(HttpSession session) {
        try {
            // The empty catch swallows IOExceptions from these writes, so a failed write never
            // stops the page.
            pageContext.getOut().println("<META HTTP-EQUIV=\"expires\" content=\"0\">");
            pageContext.getOut().println("<meta http-equiv=\"cache-control\" content=\"no-cache\">");
            pageContext.getOut().println("<meta http-equiv=\"pragma\" content=\"no-cache\">");
            
            ConfigForm configForm = (ConfigForm)session.getAttribute("configForm");
            if (configForm != null) { 
                String sessionTimout = ((ConfigForm) session.getAttribute("configForm")).getSessionTimeoutInSecondPlus5();
                pageContext.getOut().println("<meta http-equiv=\"refresh\" content=\"" + sessionTimout + "\">");
            }
        } catch (IOException e) {
        }
    }

    /**
     * The token login is tried first. The beanName attribute is consulted only when that login
     * does not succeed.
     */
    private boolean validateUser(HttpSession session, ServletRequest request) {
        boolean valid = false;

        if (session != null) {
        	valid = isDrilldown(session, request);
 
            // check for existance of WebUser in session - it means we are logged in
        	if (!valid && session.getAttribute(beanName) != null) {
                logCategory.debug("CheckLoginTag - user authenticated via existing session info (bean Name = " + beanName + ")");

                User webUser = (User) session.getAttribute(beanName);
                if (webUser != null) {
                    logCategory.debug("username  = " + webUser.getName());
                } else {
                    logCategory.debug("webUser = NULL, WTF?");
                }

                valid = true;
            }
        }
        return valid;
    }

    private boolean checkIfDirectJSPAccess(String uri) {
        // Example: "/app/report.jsp" passes all four tests and counts as direct access, while
        // "/app/content/page.jsp" and "/app/tree.jsp" do not. indexOf matches the substring
        // anywhere in the URI.
        if (uri.endsWith(".jsp")) {
            if (uri.indexOf("content") < 0) {
                if (uri.indexOf("index") < 0) {
                    if (uri.indexOf("tree") < 0) { 
                        // it's a jsp
                        HttpSession session = pageContext.getSession();
                        session.setAttribute("successPage", uri);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the refid through the token repository. A matching user is stored under the fixed
     * key "WebUser", not under beanName, together with a ContentPage built from jumptopage and
     * jumptoaction. An unknown token returns false.
     */
    private boolean isDrilldown(HttpSession session, ServletRequest request) {
        // login via an auth token passed as the refid parameter
        boolean valid = false;

        if (session != null && request.getParameter("refid") != null) {
            valid = true;
            User webUser = WebAuthTokenRepository.getInstance().getWebUserForAuthToken(request.getParameter("refid"));
            if (webUser != null) {
                session.setAttribute("WebUser", webUser);
                logCategory.debug("**** LOGGED ON USER VIA refid");
                logCategory.debug("jumptopage = " + request.getParameter("jumptopage"));
                logCategory.debug("jumptoaction = " + request.getParameter("jumptoaction"));
                session.setAttribute("contentPage", new ContentPage(request.getParameter("jumptopage"), request.getParameter("jumptoaction")));
            } else {
                valid = false;
                logCategory.debug("*** ATTEMPTED ACCESS WITH INVALID refid");
            }
        }
        return valid;
    }

    /**
     * Resets only beanName and loginPage to their defaults. successPage and the other page paths
     * keep their last values.
     */
    public void release() {
        super.release();
        beanName = "WebUser";
        loginPage = "/login.jsp";
    }

}
