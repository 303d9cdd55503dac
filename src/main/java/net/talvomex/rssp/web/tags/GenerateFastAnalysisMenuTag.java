/*
 * Writes an HTML menu listing the fast-analysis questions that are active for the current session.
 * The full list of navigation workers comes from the servlet-context attribute
 * "fastAnalysisNavMap". A boolean array in the session marks which positions to show. doEndTag
 * reads both afresh and then calls outputMenu.
 */
package net.talvomex.rssp.web.tags;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.console.analysis.navigation.AnalysisNavigationWorker;

public class GenerateFastAnalysisMenuTag extends TagSupport{

	/**
	 * Positions in this list line up with activeNavList: flag x selects worker x.
	 */
	private ArrayList navWorkerList;
	private boolean [] activeNavList;
	
    public GenerateFastAnalysisMenuTag() {
        super();
    }
    
    public int doStartTag() throws JspException {
        return SKIP_BODY;
    }
    
    public int doEndTag() throws JspException {
    		navWorkerList = (ArrayList)pageContext.getServletContext().getAttribute("fastAnalysisNavMap");
    		activeNavList = (boolean [])pageContext.getSession().getAttribute("activeFastAnalysisNavList");
    		
        try {
			outputMenu();
		} catch (IOException e) {
			e.printStackTrace();
            // An output failure is printed, and SKIP_PAGE ends the rest of the page.
            return SKIP_PAGE;
		}
		return EVAL_PAGE; 	
    }
    
    private void outputMenu() throws IOException {

    	AnalysisNavigationWorker worker = null;
    	
		StringBuffer buffer = new StringBuffer();
	    
       buffer.append("<div class=\"fatable\" id=\"layer1\">\n");
       buffer.append("	<table cellpadding=\"4\" cellspacing=\"0\">\n");
        
        // The session array drives the loop, so it must be no longer than the worker list.
        // Example: flags {true,false,true} give two rows, linking doFastAnalysis(0) and
        // doFastAnalysis(2).
        for(int x = 0; x < activeNavList.length; x++) {
	        	if (activeNavList[x]){
	        		worker = (AnalysisNavigationWorker)navWorkerList.get(x);
	        		buffer.append("		<tr><td class=\"fa\"><a class=\"falink\" ");
	        		buffer.append("onMouseOver=\"stopTime()\" ");
	        		buffer.append("onfocus=\"stopTime()\" ");
	        		buffer.append("onMouseOut=\"startTime()\" ");
	        		buffer.append("onblur=\"startTime()\" ");
	        		
	        		buffer.append("href=\"javascript:doFastAnalysis(" + x +")\">");
	        		buffer.append(worker.getActionQuestionForWeb() +"</a></td></tr>\n");
	        	}
        }

        buffer.append("	</table>\n");
        buffer.append("</div>\n");
        
        pageContext.getOut().println(buffer.toString());
    }
}
