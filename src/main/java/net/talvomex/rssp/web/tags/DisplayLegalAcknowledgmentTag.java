/*
 * Renders a full HTML page showing a legal acknowledgment message taken from the web manager
 * singleton, or forwards the request to the browser check page when that data has no content.
 * doEndTag drives the flow: it fetches the data, chooses between writing the page and forwarding,
 * and returns SKIP_PAGE either way. generateHTML builds the page in one buffer: inline CSS, a
 * script whose handleOnOK sends the browser to checkbrowser.jsp, the message in a scrolling box,
 * and buttons that depend on requireAcceptance.
 */
package net.talvomex.rssp.web.tags;

import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.entity.LegalAcknowledgmentData;
import net.talvomex.rssp.web.server.WebManagerSingletonAccessor;

/**
 * JSP tag that displays the legal acknowledgment content, or forwards to the
 * browser check page when there is none.
 * 
 */
public class DisplayLegalAcknowledgmentTag extends TagSupport {

   /**
    * Default constructor
    */
   public DisplayLegalAcknowledgmentTag() {

   }

   /**
    * The tag body is never evaluated; all output comes from doEndTag.
    */
   public int doStartTag() throws JspException {
      return SKIP_BODY;
   }

   /**
    * Servlet and IO failures from writing or forwarding are rethrown as JspException, while a
    * ConfigBundleException from fetching the data is printed and the method still returns
    * SKIP_PAGE.
    */
   public int doEndTag() throws JspException {
      HttpServletRequest request = (HttpServletRequest) pageContext
         .getRequest();
      HttpSession session = pageContext.getSession();

      try {
         LegalAcknowledgmentData legalAcknowledgmentData = 
            WebManagerSingletonAccessor.getInstance().getLegalAcknowledgmentData();
         // hasContent picks the branch: with content the generated page goes to the JSP output,
         // without it the request moves straight to the browser check page.
         if (legalAcknowledgmentData.hasContent()) {
            StringBuffer buffer = new StringBuffer(generateHTML(legalAcknowledgmentData));
            JspWriter out = pageContext.getOut();
            out.println(buffer.toString());
         } else {
            // The forward path is relative to the web application, the same target the Accept
            // button's script later reaches.
            pageContext.forward("/checkbrowser.jsp");
         }
      } catch (ServletException e) {
         throw new JspException(
            "Page forward encountered a ServeletException.", e);
      } catch (IOException e) {
         throw new JspException("Page forward encountered an IOException.", e);
      } catch (ConfigBundleException e) {
         e.printStackTrace();
      }
      // SKIP_PAGE in every path stops evaluation of the rest of the including JSP, so nothing
      // after the tag is written.
      return SKIP_PAGE;
   }

   /**
    * Generates HTML that showing the legal acknowledgment
    * 
    * @return String
    */
   private String generateHTML(LegalAcknowledgmentData legalAcknowledgmentData) {
      StringBuffer buffer = new StringBuffer();

      ServletRequest request = pageContext.getRequest();
      // getBundle looks up the bundle for the browser's locale and falls back through less
      // specific locales to the base bundle, throwing MissingResourceException if none exists.
      Locale browserLocal = request.getLocale();
      ResourceBundle resources = ResourceBundle.getBundle(
         "net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);

      buffer
         .append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n");
      buffer.append("<html>\n");
      buffer.append("    <head>\n");
      buffer.append("    <title>Legal Acknowledgment</title>\n");
      // The page declares ISO-8859-1 as its character set.
      buffer.append(" <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
      buffer.append("    <style type=\"text/css\">\n");
      buffer.append("        body {\n"
         + "            background-color: #EEEEEE;\n"
         + "            margin: 3em;\n"
         + "            padding:0px;\n" + "            text-align:center;\n"
         + "        }\n" + "\n" + "        .header {\n"
         + "\twidth: 800px;\n" + "\ttext-align:left;\n"
         + "\tmargin:0px auto;\n"
         + "\tfont-family: Arial, Helvetica, sans-serif;\n"
         + "\tfont-size: 18px;\n" + "\tfont-weight: bold;\n"
         + "\tcolor: #2267AD;\n" + "        }\n");
      buffer.append(".insetText {\n" + "\tmargin: 5px;\n" + "}\n");
      // The legalAck box has a fixed 800 by 400 pixel size with overflow scroll, so a long message
      // scrolls inside the box; auto left and right margins center it under the 800 pixel header.
      buffer.append("\n"
         + "        .legalAck {\n"
         + "\twidth: 800px;\n"
         + "\theight: 400px;\n"
         + "\ttext-align:left;\n"
         + "\tbackground-color: white;\n"
         + "\tborder: 1px solid black;\n"
         + "\toverflow:scroll;\n"
         + "\tfont-family: Arial, Helvetica, sans-serif;\n"
         + "\tfont-size: 12px;\n"
         + "\tmargin-top: 0px;\n"
         + "\tmargin-right: auto;\n"
         + "\tmargin-bottom: 0px;\n"
         + "\tmargin-left: auto;\n" + "        }\n");
      buffer.append("\n" + "        .underlinedTitle {\n"
         + "            border-bottom: 1px solid #aaa;\n" + "        }\n");
      buffer.append("\n" + "        .buttons {\n"
         + "            padding: 1em;\n" + "        }\n");
      buffer.append("\n" + "        em {\n" + "            font-weight: bold;\n"
         + "        }\n" + "    </style>\n");
      buffer
         .append("<script language=\"javascript\">\n            function handleOnOK() {\n");

      // handleOnOK sets window.location.href to checkbrowser.jsp, so accepting leads to the same
      // page used when there is no content.
      buffer.append("                var redirect = \"checkbrowser.jsp\";");

      buffer
         .append("                window.location.href=redirect;\n            } </script>\n");

      buffer.append("    </head>\n");
      buffer.append("    <body>\n");

      buffer.append("            <div class=\"legalAck\">\n");
      buffer.append("\t\t\t<div class=\"insetText\">            \n");
      // The message sits inside a pre block so its line breaks and spacing show as stored.
      buffer.append("<pre> " + legalAcknowledgmentData.message + "</pre>");
      buffer.append("            </div>\n");
      buffer.append("\t\t\t</div>\n");
      buffer.append("            <div class=\"buttons\">\n");
      // When acceptance is required the user gets Accept plus a Cancel that tries to close the
      // window; otherwise only Accept is shown, and both Accept buttons call handleOnOK.
      if (legalAcknowledgmentData.requireAcceptance) {
         buffer
            .append("                <input name=\"ok\" type=\"submit\" value=\"Accept\" onclick=\"handleOnOK()\"/>\n");
         buffer
            .append("                <input name=\"cancel\" type=\"submit\" value=\"Cancel\" onclick=\"javascript:window.close()\"/>\n");
      } else {
         buffer
            .append("<input name=\"close\" type=\"submit\" value=\"Accept\" onclick=\"handleOnOK()\"/>\n");
      }
      buffer.append("            </div>\n");
      buffer.append("    </body>\n");
      buffer.append("</html>");

      return buffer.toString();
   }
}
