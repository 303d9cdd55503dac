package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Checks if the isBrowserOk flag is set on the session.  If not forwards to the
 * check browser jsp page.
 */
public class CheckBrowserTag extends TagSupport {

	//run-time tag processing starts from here
	public int doStartTag()
	throws JspException {
		return (SKIP_BODY);
	}
	
	/**
	 * run-time processing after the tag end occurs
	 */
	public int doEndTag()
	throws JspException {
			
		HttpSession session = pageContext.getSession();
		
		Boolean b = (Boolean)session.getAttribute("isBrowserOk");
		
		// Only an explicit TRUE renders the page; null or FALSE forwards.
		if ( b != null && b ) {
			return EVAL_PAGE;
		}
		
		
		// browser not yet checked, so forward to the check page
		try {			
			pageContext.forward("/checkbrowser.jsp");
			// SKIP_PAGE stops the rest of the calling page after the forward.
			return (SKIP_PAGE);
		} catch (ServletException e) {
			throw new JspException("Page forward encountered a ServeletException.", e);
		} catch (IOException e) {
			throw new JspException("Page forward encountered an IOException.", e);
		}
	}
}
