/*
 * Runs as the target of container error handling. It flags the session's content page as failed,
 * creating one if none exists, and logs any exception the container stored in the request. It also
 * exposes that exception to the error page as javax.servlet.jsp.jspException. When a status code
 * is present, that attribute is replaced by a WebException with a localized message, and then
 * control forwards to "success".
 */
package net.talvomex.rssp.web.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.beans.ContentPage;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Central point for handling web container error codes and exceptions.
 * Marks the current content page as having an error and stores the
 * exception to be displayed.
 */
public class ErrorHandlerAction extends Action {

    private Logger logCategory = Logger.getLogger(this.getClass().getName());

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest request,
		HttpServletResponse response)
		throws Exception {
        
        ContentPage contentPage = (ContentPage)request.getSession().getAttribute("contentPage");
        if ( contentPage == null ) {
            contentPage = new ContentPage();
        }
        contentPage.setHasError(true);
        // Storing the page back keeps the error flag even when the page was created here.
        request.getSession().setAttribute("contentPage", contentPage);
        
            
		Throwable t = (Throwable)request.getAttribute("javax.servlet.error.exception");
        if ( t != null ) {
            logException(t);
            request.setAttribute("javax.servlet.jsp.jspException",t);
        }
		handleErrorCode(request, t);

		return mapping.findForward("success");
	}    
    
    private void logException(Throwable t) {
        logCategory.debug("ErrorHandlerAction called, handling error...", t);
        // Walks the cause chain to its end so the innermost exception is logged on its own as well
        // as the top-level one.
        Throwable cause=t;
        while ( cause.getCause() != null ) {
            cause = cause.getCause();
        }
        logCategory.debug("Cause of Exception", cause);
    }
    
    
    private void handleErrorCode(HttpServletRequest request, Throwable t) {
		Integer errorCode = 
			(Integer)request.getAttribute("javax.servlet.error.status_code");

		if ( errorCode != null ) {
			String requestUri = (String)request.getAttribute("javax.servlet.error.request_uri");
			logCategory.error("HTTP Error Code " + errorCode + " occurred during request for " +
			"'" + requestUri + "'");
			
			// The key is built from the code; for example status 404 looks up "error.code.404",
			// and the text "Error 404 occurred" is used when the lookup returns null.
			String message = ResourceManager.getInstance().getWeb().getString("error.code." + errorCode);
			
			if ( message == null ) {
				message = "Error " + errorCode + " occurred";
			}
			
			// The exception from the request, which may be null, becomes the cause.
			WebException we = new WebException(message,t);
			request.setAttribute("javax.servlet.jsp.jspException",we);
		}
		
    }
}
