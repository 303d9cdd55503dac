/*
 * Maps clicks on a weekly stacked bar history chart, and on its portlet header, to analysis
 * navigations opened in a new tab. attach caches the portlet, chart panel, renderer and view name,
 * and must run before any mouse event arrives. A week label click filters from the first day of
 * that week to portlet.getNextDate of the label date. A bar click adds a Severity filter derived
 * from the bar's series row. A header click filters by the combo box count times seven days. Each
 * navigation drops the issServiceScanTag tag value and carries the exceptions flag.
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

public class VulnHistoryByWeekNavigation extends MouseAdapter implements GraphPortletNavigation, ChartMouseListener {
	SeriesGraphPortlet portlet;
	ChartPanel chartPanel; 	
	JFreeChart chart; 
	String analysisView;
	
	ClickableStackedBarRenderer renderer;
	/**
	 * In mouseClicked the combo box value is multiplied by this, so 4 becomes addDateFilter(28).
	 */
	private static final int DAYS_IN_WEEK = 7;
	private static String issServiceScanTag = "iss-service-scan";
	
	
	public void attach(SeriesGraphPortlet portlet, Element navigationElement) {
		this.portlet = portlet;
		chartPanel = portlet.getChartPanel(); 	
		chart = portlet.getChart();
		this.portlet.getView().getHeaderPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		this.portlet.getView().getHeaderPanel().addMouseListener(this);
		
        // The cast requires the chart's category plot to use a ClickableStackedBarRenderer.
        renderer = 
            (ClickableStackedBarRenderer)chart.getCategoryPlot().getRenderer();
        analysisView = navigationElement.getAttributeValue("view");
	}	
	
	public void chartMouseMoved(ChartMouseEvent e) {
		ChartEntity entity = e.getEntity(); 
		if (entity instanceof CategoryLabelEntity) {
            chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
		else if (entity instanceof CategoryItemEntity) {
			CategoryItemEntity cie = (CategoryItemEntity) entity;
			CategoryDataset dataset = cie.getDataset();
			// Highlights the hovered bar by its series row and week column.
			renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()), dataset.getColumnIndex(cie.getColumnKey()));
			try {
				chartPanel.setCursor(portlet.getZoomInCursor());
			}catch(IndexOutOfBoundsException ex){
				ex.printStackTrace(); 
			}
		}
        else {
       		chartPanel.setCursor(Cursor.getDefaultCursor()); 
       		// Passing (-1, -1) clears the highlight when the pointer is over neither a label nor a
       		// bar.
       		renderer.setHighlightedItem(-1, -1);
       	}
	}
	
	public void chartMouseClicked(ChartMouseEvent e) {

		// Right-clicks are ignored before any highlight or navigation is built.
		if (SwingUtilities.isRightMouseButton(e.getTrigger()))
		{
		    return;
		}
		
		try {
			TreeController treeController = null; 
			ChartEntity entity = e.getEntity();
			
			// Both chart branches call treeController, so the active content controller has to be
			// a TreeController.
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
				// The label key is the week's Date, converted to local time before the week range
				// is computed from it.
				filterEndDate = portlet.getLocalDate((Date)cle.getKey()); 
				agent = new AnalysisNavObject()
					.setView(analysisView, portlet.getContext())
					.filterByDate(portlet.getFirstDayOfWeek(filterEndDate), portlet.getNextDate(filterEndDate))
					.filterOutByValue(portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag);
				agent.setExceptionsFlag(portlet.isExceptionsIncluded());
		        treeNavObj = treeController.getTreeStateNavigationObject(agent); 
	        }
	        else if (entity instanceof CategoryItemEntity) {
				CategoryItemEntity cie = (CategoryItemEntity) entity;
            	CategoryDataset dataset = cie.getDataset();
            	renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()), dataset.getColumnIndex(cie.getColumnKey()));
            	// Severity is the series row plus one, so row index 1 filters Severity 2.
            	severity =  dataset.getRowIndex(cie.getRowKey()) + 1;
            	filterEndDate = portlet.getLocalDate((Date)cie.getColumnKey()); 
            	
            	agent = new AnalysisNavObject()
					.setView(analysisView, portlet.getContext())
					.filterByDate(portlet.getFirstDayOfWeek(filterEndDate), portlet.getNextDate(filterEndDate))
					.filterByID(portlet.getContext().getObservanceColumn("Severity"), severity)
					.filterOutByValue(portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag);
            	agent.setExceptionsFlag(portlet.isExceptionsIncluded());
		        treeNavObj = treeController.getTreeStateNavigationObject(agent); 
            }
            else {
            	// A click on empty chart space clears the highlight and returns without
            	// navigating.
            	renderer.setHighlightedItem(-1, -1);
            	return;
            }
	        
			
			// The current expansion list is kept, and this portlet's node path is recorded as the
			// grouping tree state.
			treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj
					.getGroupingTreeState().getExpansionList(), portlet
					.getNode().getUserObjectPath()));
			portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
		} catch (Exception ex) {
			// Errors from building or opening the navigation are shown through the context.
			portlet.getContext().showError(ex); 
		} 
    
	}
	
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e)) {
            try {
            	// The combo box must hold Integer items, or this cast throws and the error is
            	// shown.
            	int numOfDays = ((Integer)portlet.getComboBox().getSelectedItem()).intValue();
                AnalysisNavObject agent = null;
                agent = (new AnalysisNavObject())
                	.setView(analysisView, portlet.getContext())
                	.addDateFilter(numOfDays * DAYS_IN_WEEK)
                	.filterOutByValue(portlet.getContext().getObservanceColumn("Tag Name"), issServiceScanTag)
                	.setExceptionsFlag(portlet.isExceptionsIncluded());
                	
	                
                ContentController controller = portlet.getContext().getActiveContentController();
                // Nothing opens unless the active controller is a TreeController.
                if (controller instanceof TreeController) {
					TreeController treeController = (TreeController)controller;
					TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
					treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj
							.getGroupingTreeState().getExpansionList(), portlet
							.getNode().getUserObjectPath()));
					portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
            }
        } catch (Exception ex) {
            portlet.getContext().showError(ex);
        }
    }	}

	
	public void mouseEntered(MouseEvent e) {
		// Blue marks the header as clickable while hovered; mouseExited puts TITLE_COLOR back.
		portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
	}
	public void mouseExited(MouseEvent e) {
		portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
	}
	

	
}
