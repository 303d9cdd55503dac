package net.talvomex.rssp.web.tags;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.web.WebException;

import org.apache.struts.taglib.TagUtils;

/**
 * This is a custom tag handler for show a WebException as a standalone exception
 * string or a trace of the exception.
 */
public final class WebExceptionTag extends TagSupport
{
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException 
	{	
		// get user's language settings and retrieve locale-sensitive messages
		Locale browserlocale = pageContext.getRequest().getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle(
		      "net.talvomex.rssp.web.i18n.ApplicationResources", browserlocale);

		String errorMessage = null;
		// Only a WebException carries a message meant for the user;
		//  any other exception is shown with a generic message.
		Exception e = pageContext.getException();
		// Only a WebException carries a message for the user; any other exception, or none, gets
		// the generic localized message.
		if (e instanceof WebException)
		{
			errorMessage = e.getMessage();
		}
		else
		{
			errorMessage = bundle.getString("error.unknownApplicationError");
		}

		// output error
		TagUtils.getInstance().write(pageContext, TagUtils.getInstance().filter(errorMessage));
		return SKIP_BODY;
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException 
	{
		StringBuffer buffer = new StringBuffer();
		
		Exception e = pageContext.getException();
		
		if (e != null)
		{
			addThrowableStackTrace(e, buffer);
			Throwable t = e;
			// Walks the getCause chain, each cause once; a ServletException's getCause is its root cause.
			while (t.getCause() != null) {
				t = t.getCause();
				if (t != null) {
					buffer.append("<br>\n");
					buffer.append("Caused by:&nbsp;&nbsp;");
					addThrowableStackTrace(t, buffer);
				}
			}
		}
		
		// output error
		TagUtils.getInstance().write(pageContext, buffer.toString());
		return EVAL_PAGE;
	}
	
	/**
	 * Add the formatted string for this Throwable class and message
	 *   along with the stack elements.
	 *   
	 * @param t		The throwable
	 * @param buffer The buffer to add the stack trace info to
	 */
	private void addThrowableStackTrace(Throwable t, StringBuffer buffer) 
	{
		// Skipping null lets callers pass getRootCause without checking it; throwables with empty
		// stack traces are left out entirely.
		if (t == null) return;
		StackTraceElement[] stes = t.getStackTrace();
		if (stes.length > 0) {
			buffer.append(t.getClass().getName());
			buffer.append(": ").append(TagUtils.getInstance().filter(t.getMessage())).append("\n");
			for (int i=0; i<stes.length; ++i) {
				StackTraceElement ste = stes[i];
				buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;at ");
				buffer.append(TagUtils.getInstance().filter(ste.toString())).append("\n");
			}
		}
	}
}
