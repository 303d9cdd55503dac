package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 *	This class is a custom tag that writes whatever is stored in the summaryImageMap
 * session attribute to the page.
 */
public final class AnalysisSummaryImageMapTag extends TagSupport {
	/**
	 * The category logger for this class
	 */
	Logger logCategory = Logger.getLogger(this.getClass().getName());

	/**
	 *	Opens the tag
	 */
	public int doStartTag()
	throws JspException {
		return (SKIP_BODY);
	}
	
	/**
	 *	Writes the contents of the summaryImageMap to the page 
	 */
	public int doEndTag()
	throws JspException {
		HttpSession session = pageContext.getSession();
		// The attribute is written to the page as is, so it must already be valid markup.
		String imageMap = (String)session.getAttribute("summaryImageMap");
		
		try {
			// A missing attribute writes nothing, and the page still continues.
			if (null != imageMap) {
				pageContext.getOut().println(imageMap);
			}
			return(EVAL_PAGE);
		} catch (IOException e) {
			throw new JspException(e);
		}
	}
}
