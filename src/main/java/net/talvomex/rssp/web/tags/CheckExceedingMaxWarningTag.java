package net.talvomex.rssp.web.tags;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.taglib.TagUtils;

/**
 * A JSP tag which writes the localized maximum rows warning to the page
 * when the maxWarning request attribute is true.
 */
public class CheckExceedingMaxWarningTag extends TagSupport {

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
			ServletRequest request = pageContext.getRequest();
			Locale browserLocal = request.getLocale() ;
		 	// The bundle follows the request locale. The key is looked up even when no warning is
		 	// shown, so a missing key fails every page that uses this tag.
		 	ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
		 	
		 
			String analysis = rb.getString("analysis.warningMaxRows");
			Object hasWarning = request.getAttribute("maxWarning");
			// Only a Boolean TRUE prints the warning; a missing attribute or a String "true"
			// prints nothing.
			if (null != hasWarning && (hasWarning instanceof Boolean)) {
				boolean exceedMax = ((Boolean)hasWarning).booleanValue();
				if ( exceedMax ) {
					TagUtils.getInstance().write(pageContext, analysis);
				}
			}
			return(EVAL_PAGE);
        }
}
