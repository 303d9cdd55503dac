/*
 * Writes a hidden form named "theHiddenForm" whose action matches the page named by the "page"
 * request parameter. doEndTag opens the form tag, and one handler per known page appends the
 * action, the method and, for the form pages, hidden inputs. The tag is then closed and printed.
 * Every known page except "analysisForm" also sets the session's "currentTreeView" to
 * "groupTreeView". Values copied into inputs pass through escapeAttribute.
 */
package net.talvomex.rssp.web.tags;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.web.forms.SummaryForm;

import org.apache.log4j.Logger;

/**
 * During javascript validation, the state of the application may change.  When the top
 * level tabs in the top right hand corner of the console are modified either through mouse click
 * or through the keyboard through accelerator keys the var theHiddenForm should be updated to
 * allow for this odd javascript timing behavior.
 * The requesting page is read from the "page" request parameter.
 */
public class GenerateHiddenProgressFormTag extends TagSupport{

    /**
     * Instance logger, used only for debug traces of the values being copied.
     */
    private Logger log = Logger.getLogger(GenerateHiddenProgressFormTag.class.getName());

    /**
     * Constructs a tag
     */
    public GenerateHiddenProgressFormTag(){
        super();
    }

    /**
     * Writes the hidden form for the requesting page
     * @return     The Tag.EVAL_PAGE int value
     * @throws JspException JSP Exception
     */
    public int doEndTag() throws JspException {
        ServletRequest request = pageContext.getRequest();

        String requestingPage = request.getParameter("page");
        StringBuffer buffer = new StringBuffer();
        // The opening tag is left unclosed so each handler can append its action and method
        // attributes before ">" ends it.
        buffer.append("<form name=\"").append("theHiddenForm").append("\"");

        // The partly built buffer is dropped here, so a request without "page" writes nothing at
        // all.
        if(requestingPage == null){
            return EVAL_PAGE;
        }
        else if(requestingPage.equals("analysisForm")){
            handleAnalysisForm(buffer, request);
        }
        else if(requestingPage.equals("analysis")){
	        pageContext.getSession().setAttribute("currentTreeView", "groupTreeView");
            handleAnalysisTab(buffer);
        }
        else if(requestingPage.equals("summaryForm")){
	        pageContext.getSession().setAttribute("currentTreeView", "groupTreeView");
            handleSummaryForm(request, buffer);
        }
        else if(requestingPage.equals("summary")){
	        pageContext.getSession().setAttribute("currentTreeView", "groupTreeView");
            handleSummaryTab(buffer);
        }
        else if(requestingPage.equals("asset")){
	        pageContext.getSession().setAttribute("currentTreeView", "groupTreeView");
            handleAssetTab(buffer);
        }
        else if(requestingPage.equals("sensor")){
	        pageContext.getSession().setAttribute("currentTreeView", "groupTreeView");
            handleSensorTab(buffer);
        }
        else{
            // unknown page: fall back to logout
            handleInvalidValue(buffer);
        }
        // Reached for every non-null page value, including unknown ones, so each of them produces
        // a complete form.
        buffer.append("</form>\n\n");
        JspWriter out = pageContext.getOut();
        try {
            out.println(buffer.toString());
        } catch (IOException e) {
            // An IOException from the writer is rethrown as a JspException.
            throw new JspException(e);
        }
        return EVAL_PAGE;
    }

    /**
     * The fallback action for unrecognised page names posts to logout.do.
     */
    private void handleInvalidValue(StringBuffer buffer) {
        buffer.append(" action=\"logout.do\"");
        buffer.append(" method=\"post\">\n");
    }

    private void handleSensorTab(StringBuffer buffer) {
        buffer.append(" action=\"sensor.do\"");
        buffer.append(" method=\"post\">\n");
    }

    private void handleAssetTab(StringBuffer buffer) {
        buffer.append(" action=\"asset.do\"");
        buffer.append(" method=\"post\">\n");
    }

    private void handleCognosReportTab(StringBuffer buffer) {
        buffer.append(" action=\"cognosreports.do\"");
        buffer.append(" method=\"post\">\n");
    }

    private void handleSummaryTab(StringBuffer buffer) {
        buffer.append(" action=\"summary.do\"");
        buffer.append(" method=\"post\">\n");
    }

    private void handleSummaryForm(ServletRequest request, StringBuffer buffer) {
        // Expects the request attribute "forwardActionForm" to hold a SummaryForm. If it is
        // absent, the debug line below throws a NullPointerException.
        SummaryForm summaryForm = (SummaryForm)request.getAttribute("forwardActionForm");

        log.debug("summaryForm.getAfterTime()  = " + summaryForm.getAfterTime());

        buffer.append(" action=\"summary.do\"");
        buffer.append(" method=\"post\">\n");

        // Only the after-time value is carried over. It is written even when null, so the input is
        // always present.
        buffer.append("	<input type=\"hidden\" name=\"").append("afterTime").append("\"").append( " value=\"" + escapeAttribute(summaryForm.getAfterTime()) + "\"/>\n");
    }

    private void handleAnalysisTab(StringBuffer buffer) {
        buffer.append(" action=\"analysis.do\"");
        buffer.append(" method=\"post\">\n");
    }

    /**
     * Copies analysis request parameters into hidden inputs with the same names. analysisMode,
     * viewName and startDate are always written, even when their parameter is missing.
     */
    private void handleAnalysisForm(StringBuffer buffer, ServletRequest request) {
        buffer.append(" action=\"analysis.do\"");
        buffer.append(" method=\"post\">\n");

        //analysisMode
        String analysisMode = request.getParameter("analysisMode");
        log.debug("analysisMode = " + analysisMode);
        // A missing analysisMode parameter gives the value text "null" rather than leaving the
        // input out.
        buffer.append("	<input type=\"hidden\" name=\"").append("analysisMode").append("\"").append( " value=\"" + escapeAttribute(analysisMode) + "\"/>\n");

        //viewName
        String viewName = request.getParameter("viewName");
        log.debug("viewName = " + viewName);
        buffer.append("	<input type=\"hidden\" name=\"").append("viewName").append("\"").append( " value=\"" + escapeAttribute(viewName) + "\"/>\n");

        //startDate
        String startDate = request.getParameter("startDate");
        log.debug("startDate = " + startDate);
        buffer.append("	<input type=\"hidden\" name=\"").append("startDate").append("\"").append( " value=\"" + escapeAttribute(startDate) + "\"/>\n");

        //endDate
        String endDate = request.getParameter("endDate");
        log.debug("endDate = " + endDate);
        // From endDate onward, each input is written only when its parameter is present.
        if(endDate != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("endDate").append("\"").append( " value=\"" + escapeAttribute(endDate) + "\"/>\n");
        }

        // srcIp
        String srcIp = request.getParameter("sourceIp");
        log.debug("srcIp = " + srcIp);
        if(srcIp != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("sourceIp").append("\"").append( " value=\"" + escapeAttribute(srcIp) + "\"/>\n");
        }

        //targetIp
        String targetIp = request.getParameter("targetIp");
        log.debug("targetIp = " + targetIp);
        if(targetIp != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("targetIp").append("\"").append( " value=\"" + escapeAttribute(targetIp) + "\"/>\n");
        }

        //tagName
        String tagName = request.getParameter("tagName");
        log.debug("tagName = " + tagName);
        if(tagName != null){
            // Tag and object names that hold a script marker in any letter case are emptied, then
            // escaped. Example: "A<SCRIPT>x" becomes an empty value, while "a<b" becomes "a&lt;b".
            tagName = removeScriptTag(tagName);
            buffer.append("	<input type=\"hidden\" name=\"").append("tagName").append("\"").append( " value=\"" + escapeAttribute(tagName) + "\"/>\n");
        }

        //objectName
        String objectName = request.getParameter("objectName");
        log.debug("objectName = " + objectName);
        if(objectName != null){
            objectName = removeScriptTag(objectName);
            buffer.append("	<input type=\"hidden\" name=\"").append("objectName").append("\"").append( " value=\"" + escapeAttribute(objectName) + "\"/>\n");
        }

        //showAttkPtn
        String showAttkPtn = request.getParameter("showAttackPatterns");
        log.debug("showAttkPtn = " + showAttkPtn);
        if(showAttkPtn != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("showAttackPatterns").append("\"").append( " value=\"" + escapeAttribute(showAttkPtn) + "\"/>\n");
        }

        //showException
        String showException = request.getParameter("showExceptions");
        log.debug("showException = " + showException);
        if(showException != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("showExceptions").append("\"").append( " value=\"" + escapeAttribute(showException) + "\"/>\n");
        }

        //showIncidents
        String showIncidents = request.getParameter("showIncidents");
        log.debug("showIncidents = " + showIncidents);
        if(null != showIncidents){
            buffer.append("	<input type=\"hidden\" name=\"").append("showIncidents").append("\"").append( " value=\"" + escapeAttribute(showIncidents) + "\"/>\n");
        }

        //showUncategorized
        String showUncategorized = request.getParameter("showUncategorized");
        log.debug("showUncategorized = " + showUncategorized);
        if(showUncategorized != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("showUncategorized").append("\"").append( " value=\"" + escapeAttribute(showUncategorized) + "\"/>\n");
        }

        //question
        String faQuestion = request.getParameter("question");
        log.debug("faQuestion = " + faQuestion);
        if(faQuestion != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("question").append("\"").append( " value=\"" + escapeAttribute(faQuestion) + "\"/>\n");
        }

        //hashCode
        String hashCode = request.getParameter("hashCode");
        log.debug("hashCode = " + hashCode);
        if(hashCode != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("hashCode").append("\"").append( " value=\"" + escapeAttribute(hashCode) + "\"/>\n");
        }

        //command
        String analysisCommand = request.getParameter("command");
        log.debug("analysisCommand = " + analysisCommand);
        if(analysisCommand != null){
            buffer.append("	<input type=\"hidden\" name=\"").append("command").append("\"").append( " value=\"" + escapeAttribute(analysisCommand) + "\"/>\n");
        }
    }

    /**
     * The test runs on a lowercased copy, so "<ScRiPt" also matches. When neither marker is found,
     * the original string is returned unchanged. Any match returns the empty string rather than a
     * stripped version.
     */
    private String removeScriptTag(String string) {
        String temp = string.toLowerCase();
        if(temp.indexOf("<script") == -1 && temp.indexOf("</script") == -1){
            return string;
        }
        return "";
    }

    /**
     * Escapes a value for use inside a double-quoted HTML attribute
     */
    private String escapeAttribute(Object value) {
        // Null becomes the four letters "null". Example: a"b<c becomes a&quot;b&lt;c.
        String text = String.valueOf(value);
        // The buffer is presized to the input length. Five characters expand to entities, so the
        // result is never shorter than the input.
        StringBuffer escaped = new StringBuffer(text.length());
        for(int i = 0; i < text.length(); i++){
            char c = text.charAt(i);
            switch(c){
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                // Single quotes are escaped too, so the result also fits inside single-quoted
                // attributes. Example: O'Neil & Co becomes O&#39;Neil &amp; Co.
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
