/*
 * JSP custom tag that prints its property, passed through Utilities.encodeLiterals, to the page
 * output at the tag's start and skips any body.
 */
package net.talvomex.rssp.dmweb.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import net.talvomex.rssp.dmweb.Utilities;

import org.apache.log4j.Logger;

public class EncodeTag extends TagSupport
{
    Logger logCategory = Logger.getLogger( this.getClass().getName() );

    /**
     * Defaults to empty, so encodeLiterals gets an empty string rather than null when the
     * attribute is omitted.
     */
    private String property = "";

    public int doStartTag() throws JspException
    {
    String sbuf = Utilities.encodeLiterals( property );

      try
      {
            pageContext.getOut().print( sbuf.toString() );
      }
      catch( IOException ex )
      {
            throw new JspException( ex.getMessage() );
      }

      return SKIP_BODY;
    }

    public String getProperty()
      { return property; }

    public void  setProperty( String property )
      { this.property = property; }
}
