/*
 * Prepares the progress page. With no "page" parameter it forwards to "login". For "summaryForm",
 * in any letter case, it builds a SummaryForm from the "afterTime" parameter and puts it in the
 * request as "forwardActionForm". Every other value, "analysisForm" included, just goes on to
 * /progress.jsp as a plain forward.
 */
package net.talvomex.rssp.web.actions;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.web.analysis.WebPersistenceView;
import net.talvomex.rssp.web.forms.SummaryForm;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProgressAction extends SessionValidatingAction {
	@Override
	public ActionForward executeBody(
		ActionMapping actionMapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response)
		throws ServletException {
		String pageFrom = request.getParameter("page");

		if (pageFrom == null) {
			return actionMapping.findForward("login");
		}

		if (!pageFrom.equalsIgnoreCase("analysisForm")) {
			if (pageFrom.equalsIgnoreCase("summaryForm")) {
				SummaryForm form = getSummaryForm(request);
				form.getAfterTime();
				request.setAttribute("forwardActionForm", form);
			}
		}

		return new ActionForward("/progress.jsp");
	}

	private WebPersistenceView getWebPersistenceView(HttpServletRequest request) {

		return null;
	}
	
	/**
	 * The form carries only afterTime, copied as the raw parameter string, which is null when the
	 * parameter is absent.
	 */
	private SummaryForm getSummaryForm(HttpServletRequest request) {

		SummaryForm form = new SummaryForm();

		form.setAfterTime(request.getParameter("afterTime"));
		
		return form;
	}
	

}
