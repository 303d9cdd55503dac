/*
 * Handles the user configuration page along three paths tested in order. An invalid form records a
 * global "error.invalid.config" message, a valid submitted form is saved as cookies, and any other
 * request fills the form from the "config" cookie. Every path then makes the configure page the
 * current content page and forwards to "success".
 */
package net.talvomex.rssp.web.actions;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.web.beans.ContentPage;
import net.talvomex.rssp.web.forms.ConfigForm;
import net.talvomex.rssp.web.utils.CookieUtil;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Class provides methods for configuring/validating user application state.
 * A valid submitted configuration is saved in cookies; on an initial request
 * the configuration is loaded from the "config" cookie.
 */
public class ConfigureAction extends SessionValidatingAction {

	public ActionForward executeBody(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		/* get language locale from the request */
		Locale browserLocal = request.getLocale();
		ResourceBundle.getBundle(
				"net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);

		ConfigForm af = null;
		af = (ConfigForm) form;
		
		// Validation comes first, so a submit with invalid values never reaches the save step and
		// saveSuccess is set to false.
		if(!af.isValid(request)){
			ActionErrors errors = new ActionErrors();
			errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error.invalid.config",af.getError()));
			saveErrors(request, errors);
			af.setSaveSuccess(false);
		} else if (isFormSubmitt(request)) {
			Object hidden = request.getSession().getAttribute(
					"hiddenField");
			String paramhidden = request.getParameter("hdField");
			// Saving happens only when the hdField parameter equals the session's hiddenField
			// value and the method is POST. Otherwise nothing is written and saveSuccess keeps the
			// value the form already had.
			if (hidden.equals(paramhidden)
					&& request.getMethod().equalsIgnoreCase("post")) {
				Cookie cookie = af.createCookie();
				Cookie timezone;
				// 60 * 60 * 24 * 365 is 31,536,000 seconds, so both cookies last about one year.
				cookie.setMaxAge(60 * 60 * 24 * 365);
				timezone = new Cookie("savedTimeZone",af.getTimeZone());
				timezone.setMaxAge(60 * 60 * 24 * 365);
				response.addCookie(timezone);
				response.addCookie(cookie);
				// The timeout is taken as minutes; for example "30" gives 1800 seconds of allowed
				// inactivity. A null or non-numeric value makes parseInt throw
				// NumberFormatException.
				request.getSession().setMaxInactiveInterval(Integer.parseInt(af.getSessionTimeout())*60);
				af.setSaveSuccess(true);
			}
		} else {
			/* initial request, if no cookie, no problem, rest works fine. */
			af.setSaveSuccess(false);
			Cookie cookie = CookieUtil.findCookie(request,
					"config");
			if (cookie != null)
				ConfigForm.setConfigFromCookie(cookie, af, request);
		}

		// Now, set the content page to what we want.
		request.getSession().setAttribute("previousContentPage",
				request.getSession().getAttribute("contentPage"));
		// The page shown before is kept as previousContentPage before it is replaced, and the tree
		// view is reset to the group tree.
		request.getSession().setAttribute("contentPage",
				new ContentPage("configure.jsp", request));
		request.getSession().setAttribute("isActionRequested", "true");
		request.getSession().setAttribute("currentTreeView", "groupTreeView");

		return mapping.findForward("success");
	}


	/**
	 * Any "submit" parameter counts as a submit, whatever its value, including an empty string.
	 */
	private boolean isFormSubmitt(HttpServletRequest request) {
		String submitAction = request.getParameter("submit");
		if (submitAction != null) {
			return true;
		} else {
			return false;
		}
	}
}
