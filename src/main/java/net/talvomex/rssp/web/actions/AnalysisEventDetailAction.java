/*
 * Shows the details of one row of analysis results. The row index comes from the eventDetail
 * request parameter. The row is taken from the list that ObjectPersistenceUtil stored under
 * "analysis" for this session, and it is then placed in the session as eventDetailData for the
 * page behind the "success" forward.
 */
package net.talvomex.rssp.web.actions;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.beans.AnalysisData;
import net.talvomex.rssp.web.utils.ObjectPersistenceUtil;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for viewing event details of an individual row of analysis data.
 */
public class AnalysisEventDetailAction extends SessionValidatingAction {
	
    public ActionForward executeBody(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {

        // The framework lets every request through because isValidSession below returns true, so
        // the parent's real check runs here and an invalid session gets the "closeAndRedirect"
        // forward.
        if ( !super.isValidSession(request)) {
        	return mapping.findForward("closeAndRedirect");
        }
    	
    	// A missing or non-numeric eventDetail value makes the Integer constructor throw
    	// NumberFormatException. A stored element that is not AnalysisData throws
    	// ClassCastException. Both are logged at debug level and rethrown wrapped in WebException.
    	try {
			// Get the request parameter to determine which data tuple had been selected.
			Integer i = new Integer(request.getParameter("eventDetail"));
			ObjectPersistenceUtil objectPersistenceUtil = ObjectPersistenceUtil.getInstance(request.getSession());
			ArrayList data = objectPersistenceUtil.readData(request.getSession(), "analysis");
			// The index is used as given, so a negative or too-large value throws
			// IndexOutOfBoundsException from the list, which neither catch clause handles.
			AnalysisData eventData = (AnalysisData) data.get(i.intValue());
			request.getSession().setAttribute("eventDetailData",eventData);
		
		    return mapping.findForward("success");	
		}
		catch (NumberFormatException e) {
			Logger logCategory = Logger.getLogger(this.getClass().getName());
			logCategory.debug("caught exception in AnalysisEventDetailAction [" + e + "]");
			throw new WebException("Number format exception for analysis event details", e);
		} catch (ClassCastException e) {
			Logger logCategory = Logger.getLogger(this.getClass().getName());
			logCategory.debug("caught exception in AnalysisEventDetailAction [" + e + "]");
			throw new WebException("Class cast failed for analysis event details", e);
		}
	}
      
    protected boolean isValidSession(HttpServletRequest request) {
		return true;
	}
}
