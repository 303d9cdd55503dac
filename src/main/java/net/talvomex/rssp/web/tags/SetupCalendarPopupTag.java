package net.talvomex.rssp.web.tags;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

/**
 * The SetupCalendarPopupTag outputs required scripts to setup calendar popup.
 */
public class SetupCalendarPopupTag extends TagSupport 
{
    /**
     * Key used to store cache of languages that are supported for calendar popup,
     * where value is a Map of language code to Boolean.
     */
    public static String  SUPPORTED_LANG_FOR_CALENDAR = "calendar_lang_rssp";
    /** 
     * Log4j category used to store all messages pertaining to this class.
     */
    Logger 	logCategory = Logger.getLogger(this.getClass().getName());
	
	public SetupCalendarPopupTag() 
	{
	    super();
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException {
		// put the corresponding language calendar javascript here
	    // get user's local language code for calendar js file configuration to work
	    String       jsFileName = null;
		// retrieve user's local
		ServletRequest request = pageContext.getRequest();
		Locale browserLocal = request.getLocale();
	    String langCode = browserLocal.getLanguage();
	    logCategory.debug("the requesting browser's local language code is: " + langCode);
	    
	    // default the js file to be included to english version if requesting
	    // user's local is not supported
	    String jsLangDir = pageContext.getServletContext().getRealPath("/lang");
	    jsFileName = "calendar-" + langCode + "-utf8.js";
	    Map<String, Boolean> supportedLang= getSupportedLangCache();
	    Boolean supported = isLanguageSupported(supportedLang, langCode,
                jsLangDir, jsFileName);
	    // Unsupported languages fall back to the English calendar script, which is assumed to
	    // exist.
	    if (!supported) {
	        jsFileName = "calendar-en-utf8.js";
	    }
	    
	    try {
            this.pageContext.getOut().println("<link rel=\"stylesheet\" type=\"text/css\" media=\"all\" href=\"stylesheet/calendar-win2k-cold-1.css\" title=\"win2k-cold-1\" />");
            this.pageContext.getOut().println("<script type=\"text/javascript\" src=\"javascript/calendar.js\"></script>");
            this.pageContext.getOut().println("<script type=\"text/javascript\" src=\"lang/" + jsFileName + "\"></script>");
            this.pageContext.getOut().println("<script type=\"text/javascript\" src=\"javascript/calendar-setup.js\"></script>");
	    } catch(IOException ioe) {
	    	logCategory.error("could not generate calendar language script on the fly", ioe);
	    	throw new JspException(ioe);
	    }

		return EVAL_PAGE;
	}

    private Boolean isLanguageSupported(Map<String, Boolean> supportedLang,
            String langCode, String jsLangDir, String jsFileName)
    {
        // Results are cached per language code in the servlet context, so a script file added
        // after the first lookup is not noticed until the context restarts.
        Boolean supported = supportedLang.get(langCode);
	    if (supported == null) {
	    	 // need to determine if selected lang is supported
	    	File jsI18nFile = new File(jsLangDir + File.separator + jsFileName);
	        if(jsI18nFile.exists()) {
	        	supported = new Boolean(true);
	        }
	        else { // language is says not supported, so plugin with english for default
	        	supported = new Boolean(false);
	        }
	        supportedLang.put(langCode, supported);
	    }
        return supported;
    }
	/**
	 * @return the cache of supported calendar languages, created in the servlet context if absent
	 */
	private Map<String, Boolean> getSupportedLangCache()
	{
	    // The check-then-set is not atomic; concurrent first requests may each create a map, and
	    // the last one stored wins, which loses only cached entries.
	    Map<String, Boolean> supportedLang = (Map<String, Boolean>)pageContext.getServletContext().getAttribute(SUPPORTED_LANG_FOR_CALENDAR);
	    if (supportedLang == null)
	    {
	        supportedLang  = new Hashtable<String, Boolean>();
	        pageContext.getServletContext().setAttribute(SUPPORTED_LANG_FOR_CALENDAR, supportedLang);
	    }
        return supportedLang;
    }	
 }
