package net.talvomex.rssp.web.tags;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Checks if the browser version and setting is okay.
 * <p>
 *
 * If version or setting is not okay, forward to an error page.
 *
 * The browser version and setting check is done as follows :
 * <ol><li>
 * 	if a "cookie" parameter exists, the tag stores it as a Boolean object named
 *      isBrowserOk in the session and forwards to the login page or the error page.
 * <li>
 *	otherwise, if the browserCheck cookie exists or the browser version is valid,
 * 	the page is evaluated, otherwise forward to an error page.
 * </ol>
 */

public final class CheckBrowserVersionAndSettingTag extends TagSupport {

	//run-time starting tag processing
	public int doStartTag()
	throws JspException {
		return (SKIP_BODY);
	}
	
	/**
	 * run-time processing after the tag end occurs
	 */
	public int doEndTag()
	throws JspException {
		
		HttpServletRequest request =
			(HttpServletRequest)pageContext.getRequest();
		String cookie = request.getParameter("cookie");
		
		// Without the parameter, an existing browserCheck cookie alone accepts the page and skips
		// the user-agent check.
		if (cookie == null ){
			// first visit, check if cookies exists.
			if( findCookie(request, "browserCheck") ) {
				 return EVAL_PAGE;
			}
			// no browserCheck cookie found, need to check if browser version is ok.
			else if( isValidBrowser() ){
				// A valid browser gets the cookie, so later requests skip the check.
				setCookie();
				return EVAL_PAGE;
			}
			// browser is invalid, so forward to warning message page.
			else {
				try {		
					String userAgent = request.getHeader("user-agent");
					// Encoded because it is appended as a query parameter.
					userAgent = URLEncoder.encode(userAgent,"UTF-8");
					// The path has no leading '/', so it resolves against the current page's
					// directory, unlike the other forwards.
					pageContext.forward("browserInvalid.jsp?userAgent="+userAgent);
					return SKIP_PAGE;
				} catch (ServletException e) {
					throw new JspException("Page fowarding encountered a ServletException", e);
				} catch (IOException e) {
					throw new JspException("Page fowarding encountered an IOException", e);
				}
			}
		} 
		else {
			
			HttpSession session = pageContext.getSession();
			// Only "true", in any case, counts as true; every other value counts as false.
			boolean canClientSaveCookie = new Boolean(cookie).booleanValue();
			
			try {			

				if (canClientSaveCookie) {
					// client browser setting is ok, so forward to login page.
					session.setAttribute("isBrowserOk", new Boolean(true));
					pageContext.forward("/login.jsp");
				} else {
					// client browser setting is incorrect, so forward to warning message page.			
					session.setAttribute("isBrowserOk", new Boolean(false));
					pageContext.forward("/browserInvalid.jsp?cookie=false");
				}

				return SKIP_PAGE;
			} catch (ServletException e) {
				throw new JspException("Page fowarding encountered a ServletException", e);
			} catch (IOException e) {
				throw new JspException("Page fowarding encountered an IOException", e);
			}
		}
	} // end of method doEndTag()
	
	
	/**
	 * find the the special cookie marked for cookie checking
	 * @param request		The HttpServletRequest
	 * @param cookieName	the name representing the special marked cookie. 
	 */
	private boolean findCookie(HttpServletRequest request, String cookieName) {

		boolean hasCookie = false;

		Cookie[] cookies = request.getCookies();
		
		if (cookies != null) for (int i = 0; i < cookies.length; i++) {
			Cookie cookie = cookies[i];
			// Matches by name only; the cookie's value is not checked.
			if (cookie.getName().equals(cookieName)) {
				hasCookie = true;
				break;
			}
		}
		return hasCookie;
	}		

	
	/**
	 * Sets a persistent cookie marking the browser as checked.
	 */
	private void setCookie() {
		
		final int NUM_SECONDS_PER_DAY = 24*60*60;
		
		HttpServletResponse response = 
			(HttpServletResponse)pageContext.getResponse();
		Cookie myCookie = new Cookie("browserCheck", "valid");
		// This cookie expires in 1 year
		myCookie.setMaxAge(NUM_SECONDS_PER_DAY * 365);
		response.addCookie(myCookie);
	}


		
	private boolean isValidBrowser(){
	
		HttpServletRequest request = 
			(HttpServletRequest)pageContext.getRequest();		
		String userAgent = request.getHeader("user-agent");
		// Lowercased so every substring test below ignores case.
		userAgent = userAgent.toLowerCase().trim();	
		
		boolean valid = false;
				
		
		final String mozillaString = "mozilla/";
		// The major version is the first character after "mozilla/"
		final int mozillaPos = userAgent.indexOf(mozillaString);
		final int mozillaIndex = mozillaPos + mozillaString.length();
		// Only the single character after "mozilla/" is read. "Mozilla/4.79" gives 4 and
		// "Mozilla/10.0" gives 1. A non-digit there throws NumberFormatException.
		final int majorVersion = (mozillaPos == -1) ? 0
				: Integer.parseInt(userAgent.substring(mozillaIndex, mozillaIndex+1));
	
		// Opera can claim MSIE in its agent string, so agents containing "opera" are not treated
		// as IE.
		final boolean isIE = ( userAgent.indexOf("msie") != -1 && userAgent.indexOf("opera") == -1 );
	 	
	 	/*
			Chose to use Mozilla. In order to mask itself as other Netscape browser, a browser would
			need to put "Mozilla" in the user-agent. This is not best methodology though. For
			example,Internet Explorer with Netscape as its user agent would be identified as Netscape.
		*/

		// NS 6.2.3 is : Mozilla/5.0 (Windows; U; Win98; en-US; m18) Gecko/20001108 Netscape6/6.2.3,
		// NS 4.79 is : Mozilla/4.79 [en] (Windows NT 5.0; U)
		// VS.NET is : Mozilla/4.0 (compatible; MSIE 5.0; Windows NT 5.0; .NET CLR 1.0.2204)
		final boolean isNS = 	(userAgent.indexOf("mozilla") != -1) && 
							(userAgent.indexOf("spoofer") == -1) &&
							(userAgent.indexOf("compatible") == -1) &&
							(userAgent.indexOf("opera") == -1) &&
							(userAgent.indexOf("webtv") == -1) &&
							(userAgent.indexOf("hotjava") == -1);	
		final boolean isOpera = userAgent.indexOf("opera") != -1;
	 	
	 	// Mozilla-style agents with major version 5 or higher get the extra rv check below.
	 	final boolean isMozilla = (isNS && majorVersion >= 5);
		
		if (isIE) {
			// Versions come from the Mozilla major version plus the msie token. For example,
			// "Mozilla/4.0 (compatible; MSIE 6.0; ...)" has major 4 and neither "msie 4" nor "msie
			// 5", so isIE5up and isIE6up are both true.
			final boolean isIE3 = isIE && majorVersion < 4;
			final boolean isIE4 = isIE && majorVersion == 4 && userAgent.indexOf("msie 4")!=-1;
			final boolean isIE5 = isIE && majorVersion == 4 && userAgent.indexOf("msie 5")!=-1;
			final boolean isIE5up = isIE && ! isIE3 && ! isIE4;
			final boolean isIE6up = isIE && ! isIE3 && ! isIE4 && ! isIE5;
			
			if (isIE5up || isIE6up) {
				valid = true;
			}
		}
	
		// Mozilla-style agents that pass the exclusions above are accepted from major version 4
		// up.
		if (isNS && isNS && majorVersion >= 4) {
			valid = true;
		}	
		if (isOpera) {
			// Only Opera 7 is accepted, written either "opera 7" or "opera/7".
			if(userAgent.indexOf("opera 7") != -1 || userAgent.indexOf("opera/7") != -1) {
				valid = true;
			}
		}
		
		if (isMozilla) {
			
// Mozilla 1.0 is : Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0) Gecko/20020430
// RedHat7.3 is : Mozilla/5.0 (X11; U; Linux i686; en-US; rv:0.9.2) Gecko/20010726 Netscape6/6.1			

			Pattern p = Pattern.compile("rv:1.[3-9][0-9]*");

			// Create a matcher with the input CharSequence
			Matcher m = p.matcher(userAgent);

			// Find the first subsequence of the input sequence that matches the pattern
			if ( m.find() ) {
				valid = true;
			}
		}
		
		return valid;
	} // end of method isValidBrowser()

}
