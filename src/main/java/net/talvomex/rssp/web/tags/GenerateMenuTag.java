/*
 * Renders the application's navigation bar as a list of localized links and highlights the entry
 * for the page currently shown. doEndTag reads labels and tooltips from the ApplicationResources
 * bundle for the request locale, then builds the markup, calling getBackgroundColor for views 1,
 * 2, 3, 5 and 6 in that order. getBackgroundColor picks the current ContentPage from session
 * attributes according to the "isActionRequested" flag. The view 6 call clears that flag and may
 * save this tag's previousContentPage field, so these calls share session state and their order
 * matters.
 */
package net.talvomex.rssp.web.tags;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.web.beans.ContentPage;

/**
 * The GenerateMenuTag class generates the navigation bar for the main application.
 * 
 */
public final class GenerateMenuTag extends TagSupport
{
	/**
	 * Holds the session's "contentPage" as it was when doEndTag began; the view 6 call of
	 * getBackgroundColor copies it to the session's "previousContentPage" when no action was
	 * requested.
	 */
	ContentPage previousContentPage = null;
	
	/**
	 * @see javax.servlet.jsp.tagext.Tag#doEndTag()
	 */
	public int doEndTag() throws JspException 
	{
	   //  retrieve user's local and message resource bundle into memory 
	    Locale browserlocale = pageContext.getRequest().getLocale();
	    // A key absent from every candidate bundle makes getString throw MissingResourceException,
	    // which escapes doEndTag.
	    ResourceBundle bundle = ResourceBundle.getBundle(
	      "net.talvomex.rssp.web.i18n.ApplicationResources", browserlocale);
		
	    
		// This is read before any getBackgroundColor call, because those calls may overwrite the
		// session's "contentPage" attribute.
		previousContentPage = (ContentPage)pageContext.getSession().getAttribute("contentPage");
	    
	    /*
	    * Labels of the menu options
	    */
	    String summary = bundle.getString("menu.summary");
	    String asset = bundle.getString("menu.asset");
	    String agent = bundle.getString("menu.agent");
	    String anlysis = bundle.getString("menu.analysis");
	    String configure = bundle.getString("menu.configure");
	    String logout = bundle.getString("menu.logout");
	    String help = bundle.getString("menu.help");
	    
	    
	    /*
	     * String constants to set the tittle of the menu options
	     */
	    
	    String summaryTittle    = bundle.getString("menu.tittle.summary");
	    String assetTittle      = bundle.getString("menu.tittle.asset");
	    String agentTittle      = bundle.getString("menu.tittle.agent");
	    String analysisTittle   = bundle.getString("menu.tittle.analysis");
	    String configureTittle  = bundle.getString("menu.tittle.configure");
	    String logoutTittle     = bundle.getString("menu.tittle.logout");
	    String helpTittle       = bundle.getString("menu.tittle.help");
	
		 // set up the output buffer
		//
	    StringBuffer buffer = new StringBuffer();
	    
	    buffer.append("<body >");

	    buffer.append("<div class=\"menu1\">");
	    buffer.append("<ul>");
	    buffer.append("<li>");
	    // Each coloured link passes a view number to getBackgroundColor, and that number decides
	    // which JSP name counts as active; for example, view 1 is highlighted only when the
	    // current page is summary.jsp.
	    buffer.append("<a class=\"views\" href=\"/siteprotector/progress.do?page=summary\" " +
	    		"target=\"right\" title=\"").append(summaryTittle).append("\" "+
	    				"style=\" background-color:").append(getBackgroundColor(1)).append(" \">");
	    buffer.append(summary);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li>");
	    buffer.append("<a class=\"views\" href=\"/siteprotector/progress.do?page=asset\" " +
	    		"target=\"right\" title=\"").append(assetTittle).append("\""+
	    				"style=\" background-color:").append(getBackgroundColor(2)).append(" \">");
	    buffer.append(asset);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li>");
	    buffer.append("<a class=\"views\" href=\"/siteprotector/progress.do?page=sensor\" " +
	    		"target=\"right\" title=\"").append(agentTittle).append("\" "+
	    				"style=\" background-color:").append(getBackgroundColor(3)).append(" \">");
	    buffer.append(agent);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li>");
	    // View 5 matches by prefix, so any JSP whose name starts with "analysis" highlights this
	    // entry.
	    buffer.append("<a class=\"views\" href=\"/siteprotector/progress.do?page=analysis\" " +
	    		"target=\"right\" title=\"").append(analysisTittle).append("\""+
	    				"style=\" background-color:").append(getBackgroundColor(5)).append(" \">");
	    buffer.append(anlysis);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li>");
	    // Configure is coloured last, and its view 6 call removes the "isActionRequested" flag, so
	    // every earlier call in this render sees the same flag value.
	    buffer.append("<a class=\"views\" href=\"/siteprotector/configure.do\" " +
	    		"target=\"right\" title=\"").append(configureTittle).append("\""+
	    				"style=\" background-color:").append(getBackgroundColor(6)).append(" \">");
	    buffer.append(configure);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li >");
	    // Logout and help take no background colour and so leave the session untouched; logout
	    // targets _top to load in the top-level window instead of the "right" frame.
	    buffer.append("<a class=\"views\" href=\"/siteprotector/logout.do\" " +
	    		"target=\"_top\" title=\"").append(logoutTittle).append("\">");
	    buffer.append(logout);
	    buffer.append("</a>");
	    buffer.append("</li>");
	    buffer.append("<li>");
	    buffer.append("<a class=\"help\"href=\"javascript:showHelp()\" " +
	    		"title=\"").append(helpTittle).append("\">");
	    buffer.append(help);
	    buffer.append("</a>");
        buffer.append("</li>");
        buffer.append("</ul>");
        buffer.append("</div>");
	    
	    
	    buffer.append("</body>");

		// ouput to jsp writer
		//
		JspWriter out = pageContext.getOut();
		try
		{
			out.println(buffer.toString());
		} catch (Throwable t)
		{
			throw new JspException(t);
		}
	
		return EVAL_PAGE;
	}
	
	/** helper function
	 * This method returns the corresponding background color depending on the view.jsp
	 * having been clicked by the user
	 */
	public String getBackgroundColor(int view)
	{
		String isActionRequested = (String)pageContext.getSession().getAttribute("isActionRequested");
		ContentPage contentPage = null;

		// With the flag set, the current page is used as is; without it, the page saved as
		// "previousContentPage" is restored as the current one before the colour is chosen.
		if(isActionRequested!=null)
		{
			contentPage = (ContentPage)pageContext.getSession().getAttribute("contentPage");
		}
		else
		{
			contentPage = (ContentPage)pageContext.getSession().getAttribute("previousContentPage");
			pageContext.getSession().setAttribute("contentPage",contentPage);
		}
		// A ContentPage must be present under the chosen key, because its JSP name decides the
		// highlighting.
		String jsp = contentPage.getJspPage();
		
		//set the corresponding background color for each menu depending on the view that is being clicked
		switch(view)
		{
			// Each case returns the highlight colour when the current JSP matches its view and the
			// default colour otherwise; with "asset.jsp", view 2 gets rgb(88,155,206) and the
			// other views get rgb(13,87,143).
			case 1:
				if(jsp.equals("summary.jsp"))
				{	
						return "rgb(88,155,206)";
				}
				else
				{
						return "rgb(13,87,143)";
				}
			case 2: 
				if(jsp.equals("asset.jsp"))
				{
					return "rgb(88,155,206)";
				}
				else
				{
					return "rgb(13,87,143)";
				}
			case 3:
				if(jsp.equals("sensor.jsp"))
				{
					return "rgb(88,155,206)";
				}
				else
				{
					return "rgb(13,87,143)";
				}
			case 4:
				if(jsp.equals("reports.jsp"))
				{	
					return "rgb(88,155,206)";
				}
				else
				{ 
					return "rgb(13,87,143)";
				}
			case 5:
				if(jsp.startsWith("analysis"))
				{	
					return "rgb(88,155,206)";
				}
				else
				{ 	
					return "rgb(13,87,143)";
				}
			// Both branches clear the flag and, when it was absent at the start of this call, save
			// the ContentPage captured in doEndTag as "previousContentPage" for a later request.
			case 6:
				if(jsp.equals("configure.jsp"))
				{
					pageContext.getSession().removeAttribute("isActionRequested");
					
					if(isActionRequested==null)
					{
							pageContext.getSession().setAttribute("previousContentPage",previousContentPage);
					}
					return "rgb(88,155,206)";
				}
				
				else
				{
					pageContext.getSession().removeAttribute("isActionRequested");
					
					if(isActionRequested==null)
					{
						pageContext.getSession().setAttribute("previousContentPage",previousContentPage);
					}
					return "rgb(13,87,143)";
				}
			default:
				return "rgb(13,87,143)";
		}
	}

}
