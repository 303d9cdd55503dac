package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;

/**
 * This is a custom tag handler for generating the Javascript method "showSecurityCheck",
 * which retrieves the descriptions of the securitychecks.
 */
public final class SecurityCheckInfoTag extends TagSupport
{
	/** Location of the HTML files describing the security checks. */
	private static String uri;
	
	/**
	 * Resolved once per class load; if the config lookup fails, uri becomes empty and help links
	 * are built from "/" alone.
	 */
	static
	{
		try
		{
			ConfigBundleFinder finder = ConfigFinderFactory.getConfigFinder();
			ConfigBundle configBundle = finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
			uri = configBundle.getConfigProperty("iss.server.help.vulnerabilities.location");
			
		}
		catch (ConfigBundleException e)
		{
			uri = "";
			e.printStackTrace();
		}
	}

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException 
	{		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("<SCRIPT LANGUAGE=\"javascript\">\n");
		buffer.append("\tvar popupWin = null;\n");
		buffer.append("\tfunction showSecurityCheck(secChkId) {\n");
		buffer.append("\t\tpopupWin = window.open ('");
		buffer.append(uri);
		
		// Ensures exactly one separator between the configured location and the check file name.
		if(!uri.endsWith("/")) {
			buffer.append("/");
		}
		
		buffer.append("' + secChkId + '.htm', 'secChkWindow");
		// Appending a value derived from the session id makes the popup window name distinct for each session.
		buffer.append(Integer.toHexString(pageContext.getSession().getId().hashCode()));	
		
		buffer.append("', 'width=600, height=500, menubar=no, ");
		buffer.append("status=no, location=no, toolbar=no, resizable=yes, scrollbars=yes');\n");
		buffer.append("\t\ttop.secChkWindow = popupWin;\n");

		buffer.append("\t\tsetTimeout('popupWin.focus()',100);\n");
		buffer.append("\t}\n");
		buffer.append("</SCRIPT>");
			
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
