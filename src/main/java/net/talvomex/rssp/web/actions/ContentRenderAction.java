/*
 * Decides where the content pane goes. A request that arrived by forward is sent to /content.jsp,
 * and any other request is treated as a refresh and redirected to the action of the session's
 * current content page.
 */
package net.talvomex.rssp.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.web.beans.ContentPage;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ContentRenderAction extends SessionValidatingAction {

	public ActionForward executeBody(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();

		if (isRefresh(request)) {
			ContentPage cp = (ContentPage) session.getAttribute("contentPage");
			if (cp == null) {
				cp = new ContentPage();
			}

			String actionName = cp.getActionName();

			// The true flag makes this a redirect; with no content page stored, a new ContentPage
			// supplies the action name.
			return (new ActionForward(actionName, true));
		} else {
			return (new ActionForward("/content.jsp"));
		}
	}

	private boolean isRefresh(HttpServletRequest request) {

		if (request.getAttribute("forward") != null) {
			// The forward variable was set, so this is a forward. Not a refresh.
			return false;
		} else {
			return true;
		}

	}
}
