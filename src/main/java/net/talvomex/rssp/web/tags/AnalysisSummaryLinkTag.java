package net.talvomex.rssp.web.tags;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.NumberFormat;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.entity.AnalysisSummary;

import org.apache.log4j.Logger;

/**
 *	This class is a custom tag that prints out the integer value of the specified severity level of a
 * <code>AnalysisSummary</code> object.
 */
public final class AnalysisSummaryLinkTag extends TagSupport {
	/**
	 * The category logger for this class
	 */
	Logger logCategory = Logger.getLogger(this.getClass().getName());
	
	/**
	 * the String that represents the severity level to return.
	 */
	private String countType = "Total";
	
	/**
	 *	Opens the tag
	 */
	public int doStartTag()
	throws JspException {
		return (SKIP_BODY);
	}
	
	/**
	 * Sets the severity level to return.
	 * @param countType		String that is of the value severity.
	 */
	public void setCountType(String countType) {
		this.countType = countType;
	}

	/**
	 *	Writes the severity value of the corresponding AnalysisSummary object
	 */
	public int doEndTag()
	throws JspException {
		ServletRequest request = pageContext.getRequest();
		HttpSession session = pageContext.getSession();
		// With no session or no analysisSummary attribute, the tag writes nothing.
		if (null != session && null != session.getAttribute("analysisSummary")) {
			AnalysisSummary analysisSummary = (AnalysisSummary)session.getAttribute("analysisSummary");
			try {
				
				int count;
				// countType must be one of the nine names below; it defaults to "Total". Any other
				// value throws JspException naming the getter it looked for.
				if ( countType.equals("TotalSuccessful")) {
					count = analysisSummary.getTotalSuccessfulAttacksCount();
				}
				else if ( countType.equals("HighSuccessful")) {
					count = analysisSummary.getHighSeveritySuccessfulAttacksCount();
				}
				else if ( countType.equals("MediumSuccessful")) {
					count = analysisSummary.getMediumSeveritySuccessfulAttacksCount();
				}
				else if ( countType.equals("LowSuccessful")) {
					count = analysisSummary.getLowSeveritySuccessfulAttacksCount();
				}
				else if ( countType.equals("TotalOther")) {
					count = analysisSummary.getTotalOtherEventsCount();
				}
				else if ( countType.equals("HighOther")) {
					count = analysisSummary.getHighSeverityOtherEventsCount();
				}
				else if ( countType.equals("MediumOther")) {
					count = analysisSummary.getMediumSeverityOtherEventsCount();
				}
				else if ( countType.equals("LowOther")) {
					count = analysisSummary.getLowSeverityOtherEventsCount();
				}
				else if ( countType.equals("Total")) {
					count = analysisSummary.getTotalEventsCount();
				}
				else {
					throw new JspException("Can't find getter on AnalysisSummary: get"+countType+"Count");
				}
		
				// keep the 0 count as non-links
				if ( count == 0 ) {
					pageContext.getOut().println(String.valueOf(count));
				}
				else {
					// Build a call to analysis.do?command=commandSummary
					StringBuffer buffer = new StringBuffer("<A HREF=\"analysis.do?");
					buffer.append("command=");
					buffer.append("commandSummary");
					buffer.append("&");
					buffer.append("viewName");
					buffer.append("=");
					buffer.append("eventname");	
					buffer.append("&");
					buffer.append("summaryViewDrillDown");
					buffer.append("=").append(countType);
					// Read from the request, not the session; when it is absent, no startDate
					// parameter is added.
					String afterDate = (String)request.getAttribute("summaryAfterDate");
					if ( null != afterDate ) {
						buffer.append("&").append("startDate");
						buffer.append("=").append(URLEncoder.encode(afterDate, "UTF-8"));
					}
					buffer.append("\">");
					// Uses the default locale's grouping, so 12345 becomes "12,345" in an English
					// locale, while zero prints as a bare "0".
					buffer.append(NumberFormat.getInstance().format(count));
					buffer.append("</a>");
			
					pageContext.getOut().println(buffer.toString());
				}
			} catch (IOException e) {
				throw new JspException(e);
			}
		}
		return(EVAL_PAGE);
	}
}
