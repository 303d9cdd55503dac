package net.talvomex.rssp.web.actions;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewReader;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewWriter;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.ResourceManager;
import net.talvomex.rssp.web.WebException;
import net.talvomex.rssp.web.analysis.WebPersistenceView;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * This Action class handles the advanced filter.
 * 
 * Depending on the request parameters, the logic here differs.
 * 
 * When the "show" parameter is "true", the persistence view held in the
 * session attribute is written to an XML file in the temp directory under
 * the name <sessionId>.analysis where <sessionId> is the value of the browser
 * session Id.
 * 
 * When the "content" parameter is sent, the xml content is received, and a
 * proper persistence view is created from it to update the session attribute
 * with the new data.
 *  
 */
public class AdvancedFilterAction extends SessionValidatingAction {

	protected final static Logger logCategory = Logger.getLogger(AdvancedFilterAction.class);

	/**
	 * Lets every request reach executeBody, which checks the session itself
	 * and redirects when it is invalid.
	 * 
	 * @return boolean -- always true.
	 */
	protected boolean isValidSession(HttpServletRequest request) {
		// Returning true lets the base class go on to executeBody even for an invalid session, so
		// the redirect can be chosen here instead.
		return true;
	}

	public ActionForward executeBody(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException, WebException {

		// An invalid session gets the "closeAndRedirect" forward rather than an error page.
		if (!super.isValidSession(request)) {
			return mapping.findForward("closeAndRedirect");
		}

		HttpSession session = request.getSession();

		
		String showAdvancedFilter = request.getParameter("show");
		// The "show" branch returns before "content" is read, so a request carrying both only
		// writes the file.
		if ( showAdvancedFilter != null && showAdvancedFilter.equals("true") ) {
			WebPersistenceView webView = (WebPersistenceView)request.getSession().getAttribute("webPersistenceView");
			PersistenceView pView = webView.getPersistenceView();
			XMLPersistenceViewWriter xpvw = new XMLPersistenceViewWriter();		
		
			File realFile;
			// The file lives under the web application's "/temp" directory; mkdir is a no-op when
			// the directory already exists.
			File realDirectory = new File(session.getServletContext().getRealPath("/temp"));
			realDirectory.mkdir();
			// One file per session id, e.g. session "ABC" writes "ABC.analysis", so a second
			// "show" in the same session overwrites the earlier view.
			realFile = new File(realDirectory, session.getId() + ".analysis");
			realFile.createNewFile();
		
			try {
				xpvw.write(pView, realFile);
			} catch (PersistenceViewTranslationException e) {
				Logger logCategory = Logger.getLogger(this.getClass().getName());
				logCategory.debug("caught exception in AdvancedFilterAction [" + e + "]");
				throw new WebException("Failed to process request for advanced filter", e);
			}
			
			return mapping.findForward("show");
		}

		String savedContent = request.getParameter("content");
		if ( savedContent != null ) {
			XMLPersistenceViewReader xpvr = new XMLPersistenceViewReader();
			try {
				
				// The posted XML is parsed against the observance columns before the session view
				// is touched, so a parse failure leaves the stored view unchanged.
				PersistenceView pView = xpvr.read(savedContent.getBytes(), AnalysisAction.getObservanceColumns());
				WebPersistenceView webView = (WebPersistenceView)request.getSession().getAttribute("webPersistenceView");
				webView.setPersistenceView(pView);
				request.getSession().setAttribute("webPersistenceView", webView);
				// Marks that the view now comes from the advanced filter editor.
				request.getSession().setAttribute("advancedFilterEdit", "true");
				// The plain "OK" body is the client's success signal; on failure the localized
				// message is written first and then the exception is thrown.
				response.getWriter().print("OK");
				} catch (PersistenceViewTranslationException e) {
					response.getWriter().print(ResourceManager.getInstance().getWeb().getString("analysis.persistenceviewtranslationexception"));
					Logger logCategory = Logger.getLogger(this.getClass().getName());
					logCategory.debug("caught exception in AdvancedFilterAction [" + e + "]");
					throw new WebException("Failed to process request for advanced filter", e);
				}
		}
		 
		// Null means the response was written directly, or nothing was done when neither parameter
		// was sent.
		return null;
	}
}
