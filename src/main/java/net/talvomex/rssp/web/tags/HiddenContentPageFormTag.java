package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.web.beans.ContentPage;

/**
 * This is a custom tag handler for generating a HTML form that keeps the state of the top-level page
 * view on the client.
 */
public final class HiddenContentPageFormTag extends TagSupport
{
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException 
	{		
		// get the content page from the session
		ContentPage contentPage = 
			(ContentPage)this.pageContext.getSession().getAttribute("contentPage");
		
		// create form and hidden inputs
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<form name=").append("\"").append("hiddenForm").append("\"");                                        
		buffer.append(" action=\"select.do\"");
		buffer.append(" method=\"post\">\n");
		buffer.append("\t<input type=\"hidden\" name=").append("\"").append("currentGroup").append("\"/>\n");
		buffer.append("\t<input type=\"hidden\" name=").append("\"").append("groupDataRecursive").append("\"/>\n");
		buffer.append("\t<input type=\"hidden\" name=").append("\"").append("currentReportFolder").append("\"/>\n");

		buffer.append("\t<input type=\"hidden\" name=").append("\"").append("actionForward").append("\" value=").append("\"");
		// The hidden actionForward field is left empty when there is no content page or it has no
		// URL string.
		if (contentPage != null && contentPage.getURLString() != null)
		{
			buffer.append(contentPage.getURLString());
		}
		buffer.append("\"/>\n");
		buffer.append("</form>\n\n");
		
		
		
		// write result into output buffered stream
		//
		JspWriter out = pageContext.getOut();
		try
		{
			out.println(buffer.toString());
		} catch (IOException e)
		{
			throw new JspException(e);
		}
	
		return EVAL_PAGE;
	}
}
