/*
 * Builds the summary pie chart image for the web view and offers a helper that parses hex color
 * strings. createSummaryChart loads labels for the request's locale and fills six slices from the
 * analysis counts. It then styles the plot and renders a 320 by 240 image, whose rendering info
 * records the chart entities with their tooltips and URLs.
 */
package net.talvomex.rssp.utils.gui;

import java.awt.Color;
import java.awt.Image;
import java.awt.Paint;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

import net.talvomex.rssp.entity.AnalysisSummary;
import net.talvomex.rssp.entity.SummaryChart;
import net.talvomex.rssp.web.actions.SummaryAction;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class SummaryChartUtil {

    public static Color getColorForHexString(String hexString) {
    	// Expects at least six hex digits with no leading #, read as red, green and blue pairs:
    	// "FF8000" gives (255, 128, 0); shorter input throws StringIndexOutOfBoundsException and
    	// non-hex digits throw NumberFormatException.
    	return 
    	  new Color(Integer.parseInt(hexString.substring(0,2),16),
                    Integer.parseInt(hexString.substring(2,4),16),
                    Integer.parseInt(hexString.substring(4,6),16));
    }
    
	public static SummaryChart createSummaryChart(AnalysisSummary analysisSummary, 
			                                      Paint[] chartColors,
			                                      SummaryAction.SummaryPieChartURLGenerator urlGenerator,
			                                      String afterDate,
                                                  HttpServletRequest request) {
		Locale browserLocal = request.getLocale();
		ResourceBundle resourceBundle = ResourceBundle.getBundle("net.talvomex.rssp.web.i18n.ApplicationResources",browserLocal);
		
		DefaultPieDataset data = new DefaultPieDataset();

		// With no events at all, the dataset is set to null and the generator's date is not set,
		// so the chart is built with no data.
		if (analysisSummary.getTotalEventsCount() > 0) {
		  if (urlGenerator != null) {
		  	urlGenerator.setAfterSummaryDate(afterDate);
		  }
		  // Slice order matters because colors are applied by index below, so chartColors[0]
		  // paints high-severity successful and chartColors[5] paints low-severity other.
		  data.setValue(resourceBundle.getString( "SummaryPanel.HighSeveritySuccessful" )      , 
                  new Double(analysisSummary.getHighSeveritySuccessfulAttacksCount()  ) );
		  data.setValue(resourceBundle.getString( "SummaryPanel.MediumSeveritySuccessful" )      , 
					    new Double(analysisSummary.getMediumSeveritySuccessfulAttacksCount()) );
		  data.setValue(resourceBundle.getString( "SummaryPanel.LowSeveritySuccessful" )      , 
                        new Double(analysisSummary.getLowSeveritySuccessfulAttacksCount()   ) );
		  data.setValue(resourceBundle.getString( "SummaryPanel.HighSeverityOther" )           , 
                        new Double(analysisSummary.getHighSeverityOtherEventsCount()        ) );
		  data.setValue(resourceBundle.getString( "SummaryPanel.MediumSeverityOther" )           , 
					    new Double(analysisSummary.getMediumSeverityOtherEventsCount()    ) );
		  data.setValue(resourceBundle.getString( "SummaryPanel.LowSeverityOther" )           , 
                        new Double(analysisSummary.getLowSeverityOtherEventsCount()         ) );
		}
		else {
			data = null;
		}
			
		
		JFreeChart chart = ChartFactory.createPieChart("", 
                                                       data, 
                                                       false, // legend?
                                                       true, // tooltips?
                                                       true // URLs?
                                                       );
		PiePlot plot = (PiePlot) chart.getPlot();
		
		chart.setTitle((TextTitle)null);
		chart.setBackgroundPaint(Color.WHITE);
		// The first slice starts at twelve o'clock and the rest follow clockwise; foreground alpha
		// 0.5 draws the slices half transparent.
		plot.setStartAngle(90d);
        plot.setDirection(org.jfree.util.Rotation.CLOCKWISE);
        plot.setForegroundAlpha(0.5f);
        plot.setBackgroundPaint(Color.white);
        plot.setOutlinePaint(Color.white);
        
        if (urlGenerator != null) {
        	// Replaces the generator the factory installed for the URLs flag, so clickable slices
        	// link through the summary action; with no generator given, the factory's one stays in
        	// place.
        	plot.setURLGenerator(urlGenerator);
        }
        
        for (int i = 0; i < chartColors.length; i++) {
        	plot.setSectionPaint(i, chartColors[i]);
        }

		// The entity collection gathers each slice's area, tooltip and URL while drawing, and the
		// returned SummaryChart carries it along with the image.
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		Image theImage = chart.createBufferedImage(320, 240, info);
		
		return new SummaryChart(theImage, info);
	}

}
