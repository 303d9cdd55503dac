/*
 * Renders the table cell for one row's analysis action as an HTML button labelled from the request
 * locale's resource bundle; the cell's value becomes the argument passed to the page script when
 * the pointer enters the button.
 */
package net.talvomex.rssp.web.analysis;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.jsp.PageContext;

import net.talvomex.rssp.web.sensor.DefaultSensorTableCellDecorator;

import org.displaytag.properties.MediaTypeEnum;

/**
 * This class generates Analysis link
 */
public class AnalysisCellDecorator extends DefaultSensorTableCellDecorator {

  /**
  * This method generates Analysis link
  */
  public String decorate(Object columnValue, PageContext pageContext, MediaTypeEnum media) {


	Locale browserLocal = null;
	browserLocal = pageContext.getRequest().getLocale();

	ResourceBundle rb = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources", browserLocal);
	String analysis =  rb.getString("image.analysis");
	
    // A null cell value yields null, so no button is rendered for that row; the bundle lookup
    // above still runs first.
    if (columnValue == null) {
      return null;
    }

    StringBuffer buffer = new StringBuffer();

	buffer.append("<input type=\"button\"  value=\""+ analysis + 
				  "\" style=\"background: url(images/btn_analysis.gif); cursor:pointer;" +
				  "font-size:xx-small; border:0px; height: 18px; width: 236px;\" ");
	// The value's toString() is placed inside single quotes in the onMouseOver handler, so
	// setHashCode receives it before fastAnalysis runs, and startTime is called on mouse-out.
	buffer.append("onMouseOver=\"setHashCode('" + columnValue.toString() +  
				  "'); fastAnalysis()\" onMouseOut=\"startTime();\">");
	
	return buffer.toString();
  }
}
