/*
 * Turns clicks on a monthly stacked bar history chart, and on its portlet header, into analysis
 * navigations that open in a new tab. attach must run first: it caches the portlet, chart panel,
 * renderer and view name, and registers this object on the header panel. A click on a month label
 * or a bar builds an AnalysisNavObject limited to that month, and a bar click also limits it to
 * one severity. A header click instead uses a day span taken from the portlet's combo box. Each
 * navigation drops the issServiceScanTag tag value, carries the portlet's exceptions flag, and
 * becomes a tree-state navigation through the active TreeController before navigateInNewTab.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.SwingUtilities;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.analysis.AnalysisNavObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;

import org.jdom.Element;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.CategoryItemEntity;
import org.jfree.chart.entity.CategoryLabelEntity;
import org.jfree.chart.entity.ChartEntity;
import org.jfree.data.category.CategoryDataset;

public class VulnHistoryByMonthNavigation extends MouseAdapter implements
		GraphPortletNavigation, ChartMouseListener {
	SeriesGraphPortlet portlet;
	ChartPanel chartPanel; 	
	JFreeChart chart; 
	String analysisView;
	
	/**
	 * Holds the highlighted row and column set by the mouse handlers; (-1, -1) is passed to clear
	 * the highlight.
	 */
	ClickableStackedBarRenderer renderer;
	/**
	 * The combo box's selected Integer is multiplied by this in mouseClicked, so a selection of 6
	 * becomes addDateFilter(180).
	 */
	private static final int DAYS_IN_MONTH = 30;
	/**
	 * Tag Name value that is filtered out of every navigation this class builds.
	 */
	private static String issServiceScanTag = "iss-service-scan";
	
//-------------------------------------------------------------------------------------------------------------		
	public void attach(SeriesGraphPortlet portlet, Element navigationElement) {
		this.portlet = portlet;
		chartPanel = portlet.getChartPanel(); 	
		chart = portlet.getChart();
		this.portlet.getView().getHeaderPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.portlet.getView().getHeaderPanel().addMouseListener(this);
		
        // The chart's category plot must use a ClickableStackedBarRenderer, or this cast throws
        // ClassCastException from attach.
        renderer = 
            (ClickableStackedBarRenderer)chart.getCategoryPlot().getRenderer();
        // JDOM returns null when the view attribute is absent, and that value is then passed to
        // every setView call.
        analysisView = navigationElement.getAttributeValue("view");
	}	
//-------------------------------------------------------------------------------------------------------------		
	public void chartMouseMoved(ChartMouseEvent e) {
		ChartEntity entity = e.getEntity(); 
		if (entity instanceof CategoryLabelEntity) {
            chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
		else if (entity instanceof CategoryItemEntity) {
			CategoryItemEntity cie = (CategoryItemEntity) entity;
        	CategoryDataset dataset = cie.getDataset();
        	// The row index selects the severity series and the column index selects the month, so
        	// the bar under the pointer is highlighted.
        	renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()), dataset.getColumnIndex(cie.getColumnKey()));
        	try {
				// IndexOutOfBoundsException from fetching the zoom cursor is printed and
				// swallowed, which leaves the previous cursor in place.
				chartPanel.setCursor(portlet.getZoomInCursor());
        	}catch(IndexOutOfBoundsException ex){
        		ex.printStackTrace(); 
        	}
		}
        else {
       		chartPanel.setCursor(Cursor.getDefaultCursor()); 
       		// Passing (-1, -1) clears any highlight once the pointer is off both labels and bars.
       		renderer.setHighlightedItem(-1, -1);
       	}
	}
//-------------------------------------------------------------------------------------------------------------		
	public void chartMouseClicked(ChartMouseEvent e) {

		// Right-clicks return here, before anything is highlighted or built.
		if (SwingUtilities.isRightMouseButton(e.getTrigger()))
		{
		    return;
		}
		
		try {
			TreeController treeController = null; 
			ChartEntity entity = e.getEntity();
			
			// Both chart branches below call treeController, so they need the active content
			// controller to be a TreeController.
			ContentController controller = portlet.getContext().getActiveContentController();
	        if (controller instanceof TreeController){
	            treeController = (TreeController)controller; 
	        }
	        
	        AnalysisNavObject agent = null;
	        TreeStateNavObject treeNavObj = null; 
	        Integer severity = null;
	        Date filterEndDate = null;
	        
	        
	        if (entity instanceof CategoryLabelEntity) {
				CategoryLabelEntity cle = (CategoryLabelEntity) entity;
				// The label key is the month's Date, converted to local time. The filter runs from
				// the first day of that month to portlet.getNextDate of it.
				filterEndDate = portlet.getLocalDate((Date)cle.getKey()); 
				agent = new AnalysisNavObject()
					.setView(analysisView, portlet.getContext())
					.filterByDate(portlet.getFirstDayOfMonth(filterEndDate), portlet.getNextDate(filterEndDate));
				agent.filterOutByValue(
						portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag);
				agent.setExceptionsFlag(portlet.isExceptionsIncluded());
		        treeNavObj = treeController.getTreeStateNavigationObject(agent); 
	        }
	        else if (entity instanceof CategoryItemEntity) {
				CategoryItemEntity cie = (CategoryItemEntity) entity;
            	CategoryDataset dataset = cie.getDataset();
            	renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()), dataset.getColumnIndex(cie.getColumnKey()));
            	// Series rows map to severities counting from 1: the first row (index 0) filters
            	// Severity 1, and the third row filters Severity 3.
            	severity =  dataset.getRowIndex(cie.getRowKey()) + 1;
            	// The bar's column key is the same month Date that a label click uses, so the date
            	// range matches the label path.
            	filterEndDate = portlet.getLocalDate((Date)cie.getColumnKey()); 
            	agent = new AnalysisNavObject()
					.setView(analysisView, portlet.getContext())
					.filterByDate(portlet.getFirstDayOfMonth(filterEndDate), portlet.getNextDate(filterEndDate))
					.filterByID(portlet.getContext().getObservanceColumn("Severity"), severity);
            	agent.setExceptionsFlag(portlet.isExceptionsIncluded());
            	agent.filterOutByValue(
						portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag);
		        treeNavObj = treeController.getTreeStateNavigationObject(agent); 
            }
            else {
            	// Clicks anywhere else on the chart clear the highlight and open nothing.
            	renderer.setHighlightedItem(-1, -1);
            	return;
            }

	        // The new tab keeps the current expansion list but records this portlet's node path as
	        // its grouping tree state.
	        treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj
					.getGroupingTreeState().getExpansionList(), portlet
					.getNode().getUserObjectPath()));
	        portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
			
		} catch (Exception ex) {
			// Any failure while building or opening the navigation is reported through the context
			// instead of propagating to Swing.
			portlet.getContext().showError(ex); 
		} 
    
	}
//-------------------------------------------------------------------------------------------------------------	
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e)) {
            try {
            	// The combo box must hold Integer items. The count is scaled by DAYS_IN_MONTH, so
            	// 3 passes 90 to addDateFilter.
            	int numOfDays = ((Integer)portlet.getComboBox().getSelectedItem()).intValue();
                AnalysisNavObject analysisNav = null;
                analysisNav = (new AnalysisNavObject())
                	.setView(analysisView, portlet.getContext())
	            	.addDateFilter(numOfDays * DAYS_IN_MONTH)
	            	.filterOutByValue(portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag)
	            	.setExceptionsFlag(portlet.isExceptionsIncluded());
	                
            ContentController controller = portlet.getContext().getActiveContentController(); 
            // If the active controller is not a TreeController, the header click opens nothing.
            if (controller instanceof TreeController) {
            	TreeController treeController = (TreeController)controller; 
            	TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(analysisNav);
            	treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj
            		.getGroupingTreeState().getExpansionList(), portlet.getNode()
            		.getUserObjectPath()));
            	portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
            }
        } catch (Exception ex) {
            portlet.getContext().showError(ex);
        }
    }
	}

//-------------------------------------------------------------------------------------------------------------		
	public void mouseEntered(MouseEvent e) {
		// The header title turns blue while the pointer is over the header panel; mouseExited
		// restores TITLE_COLOR.
		portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
	}
//-------------------------------------------------------------------------------------------------------------		
	public void mouseExited(MouseEvent e) {
		portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
	}
//-------------------------------------------------------------------------------------------------------------	
}
