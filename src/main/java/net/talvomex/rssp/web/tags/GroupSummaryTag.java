package net.talvomex.rssp.web.tags;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.entity.GroupSummaryMemento;

import org.apache.log4j.Logger;

/**
 * The GroupSummaryTag class obtains a group count value and sends
 * 	its value to the JSP page for placement on the summary panel.
 */
public final class GroupSummaryTag extends TagSupport 
{
	/** 
	 * Log4j category used to store all messages pertaining to this class.
	 */
	Logger logCategory = Logger.getLogger(this.getClass().getName());

    /** 
     * The group summary value to return to the JSP page:
     * It must be: 
     * 			GroupDescription, GroupName, HostCount, ActiveSensors, TotalSensors, GroupPolicyHTML.
     */
	private String summaryType = null;
	

	/** 
	* Called by the JSP container when the tag is started within the JSP page.
	*/	
	public int doStartTag() throws JspException 
	{
		return SKIP_BODY;
	}
	
	/**
	 * Sets the summary type.
	 * @param countType - The summary type
	 */
	public void setSummaryType(String countType) 
	{
		summaryType = countType;
	}
	
	/** 
	* Called by the JSP container when the tag is ended within the JSP page.
	 * @return int, return value dictates how to process any following JSP code
	 * @throws JspException If an error occurs getting summary count data 
	*/	
	public int doEndTag() throws JspException 
	{	
		boolean valid = false;
		// retrieve user's local
		ServletRequest request = pageContext.getRequest();
		Locale browserLocal = request.getLocale();
		ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);		
		// get client session object
	    HttpSession session = this.pageContext.getSession();
	    // Writes nothing when there is no session or no "groupSummary" attribute, leaving the spot
	    // on the page empty.
	    if (session != null && session.getAttribute("groupSummary") != null) {
			// get the specified group information
			GroupSummaryMemento groupSummary = (GroupSummaryMemento)session.getAttribute("groupSummary");

			// return to the JSP page based on the summary type selected 
			try {
				Object output = null;
				// A null summaryType throws NullPointerException; an unrecognised value raises
				// JspException below.
				if (summaryType.equals("GroupDescription")) {
					output = groupSummary.getGroupDescription();
				} else if (summaryType.equals("GroupName")) {
					output = groupSummary.getGroupName();
				} else if (summaryType.equals("HostCount")) {
					// Counts are formatted with the default locale, not the browser locale used
					// for the resource bundle, so grouping separators may differ from the labels.
					output = NumberFormat.getInstance().format(groupSummary.getHostCount().longValue());
				} else if (summaryType.equals("ActiveSensors")) {
					output = NumberFormat.getInstance().format(groupSummary.getActiveSensors().longValue());
				} else if (summaryType.equals("TotalSensors"))  {
					output = NumberFormat.getInstance().format(groupSummary.getTotalSensors().longValue());
				} else if (summaryType.equals("GroupPolicyHTML")) {
					output = groupSummary.getGroupPolicyHTML(rb.getString("SummaryPanel.GroupPolicy"));
					// An empty policy string is replaced by a localized "no group policy" message.
					if (((String)output).length() == 0) {
						output = rb.getString("SummaryPanel.NoGroupPolicy");
					}
				} else {
					throw new JspException("GroupSummaryTag: Couldn't find appropriate action for summary type: " + summaryType);
				}
				pageContext.getOut().println(output.toString());
			} catch (IOException e) {
				throw new JspException(e);
			} 
	    }
		return EVAL_PAGE;
	}
}
