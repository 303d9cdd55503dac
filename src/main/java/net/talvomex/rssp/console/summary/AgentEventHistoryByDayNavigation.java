/*
 * Turns clicks on a day-by-day stacked bar chart into drill-down navigation. attach wires this
 * object to a portlet's chart panel and header panel, and it must run before any event because
 * every handler reads the fields it sets. Hovering a bar outlines it through the shared renderer
 * and changes the cursor. Clicking a day label or a bar opens the configured analysis view in a
 * new tab, filtered to that day and, for a bar, to one severity. Clicking the header opens the
 * view over the day count chosen in the portlet's combo box.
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

public class AgentEventHistoryByDayNavigation extends MouseAdapter implements GraphPortletNavigation, ChartMouseListener
{
    /**
     * Set by attach and then shared by all handlers. The renderer must be the same object the plot
     * draws with, or highlights never show.
     */
    SeriesGraphPortlet portlet;
    ChartPanel         chartPanel;
    JFreeChart         chart;
    String             analysisView;
    ClickableStackedBarRenderer renderer;
    
    /**
     * Registers this object as the chart panel's chart listener and the header panel's mouse
     * listener. It also gives the header a hand cursor to mark it clickable. The cast fails with
     * ClassCastException if the plot's renderer is not a ClickableStackedBarRenderer. A missing
     * "view" attribute leaves analysisView null.
     */
    public void attach(SeriesGraphPortlet portlet, Element navigationElement)
    {
        this.portlet = portlet;
        chartPanel = portlet.getChartPanel();
        chart = portlet.getChart();
        chartPanel.addChartMouseListener(this);
        this.portlet.getView().getHeaderPanel().setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        this.portlet.getView().getHeaderPanel().addMouseListener(this);
        renderer = (ClickableStackedBarRenderer) chart.getCategoryPlot().getRenderer();
        renderer.hasListener(this);
        analysisView = navigationElement.getAttributeValue("view");
    }

    /**
     * Gives hover feedback only and never navigates. A day label gets a hand cursor. A bar gets
     * the portlet's zoom-in cursor and a yellow outline. Anything else resets both.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent e)
    {
		ChartEntity entity = e.getEntity();
        if (entity instanceof CategoryLabelEntity)
        {
            CategoryLabelEntity cle = (CategoryLabelEntity)entity;
            // The tooltip is the category key's toString, which for this chart is the day's Date.
            cle.setToolTipText(cle.getKey().toString());
            chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else if (entity instanceof CategoryItemEntity)
        {
            CategoryItemEntity cie = (CategoryItemEntity)entity;
            CategoryDataset dataset = cie.getDataset();
            // Row and column indexes are looked up from the entity's keys so the renderer outlines
            // exactly the bar under the pointer.
            renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()),dataset.getColumnIndex(cie.getColumnKey()));
            // An IndexOutOfBoundsException from the zoom cursor is only printed. The highlight set
            // above stays in place.
            try
            {
                chartPanel.setCursor(this.portlet.getZoomInCursor());
            }
            catch (IndexOutOfBoundsException ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            chartPanel.setCursor(Cursor.getDefaultCursor());
            // (-1, -1) matches no real row or column, so no bar keeps its outline.
            renderer.setHighlightedItem(-1,-1);
        }
    }
    
    /**
     * Right clicks are ignored. Left or other clicks on a label or bar build the drill-down, and
     * any failure is reported via showError rather than thrown into Swing.
     */
    public void chartMouseClicked(ChartMouseEvent e)
    {
        if (!SwingUtilities.isRightMouseButton(e.getTrigger()))
        {
            try
            {
                TreeController treeController = null;
                ChartEntity entity = e.getEntity();
                ContentController controller = this.portlet.getContext().getActiveContentController();
                // treeController is only set when the active content controller is a
                // TreeController. The branches below call it either way.
                if (controller instanceof TreeController)
                {
                    treeController = (TreeController)controller;
                }
                TreeStateNavObject treeNavObj;
                if (entity instanceof CategoryLabelEntity)
                {
                    CategoryLabelEntity cle = (CategoryLabelEntity)entity;
                    // The label key is cast to Date, so a non-Date key throws and ends in
                    // showError. The filter runs from the local date to the portlet's getNextDate
                    // of it.
                    Date filterStartDate = this.portlet.getLocalDate((Date)cle.getKey());
                    AnalysisNavObject nav = new AnalysisNavObject().setView(
                    		analysisView, this.portlet.getContext()).filterByDate(
                    		filterStartDate, this.portlet.getNextDate(filterStartDate));
                    nav.setExceptionsFlag(this.portlet.isExceptionsIncluded());
                    treeNavObj = treeController.getTreeStateNavigationObject(nav);
                }
                else if (entity instanceof CategoryItemEntity)
                {
                    CategoryItemEntity cie = (CategoryItemEntity)entity;
                    CategoryDataset dataset = cie.getDataset();
                    // The bar is highlighted again here so it stays outlined even when no
                    // mouse-move preceded the click.
                    renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()),dataset.getColumnIndex(cie.getColumnKey()));
                    // Severity is the row index plus one: a bar in row 0 filters severity 1, and
                    // one in row 2 filters severity 3.
                    Integer severity = dataset.getRowIndex(cie.getRowKey()) + 1;
                    Date filterStartDate = this.portlet.getLocalDate((Date)cie.getColumnKey());
                    AnalysisNavObject nav = new AnalysisNavObject().setView(analysisView, 
                    		this.portlet.getContext()).filterByDate(
                    		filterStartDate, this.portlet.getNextDate(filterStartDate)).filterByID(
                    		this.portlet.getContext().getObservanceColumn("Severity"), severity);
                    nav.setExceptionsFlag(this.portlet.isExceptionsIncluded());
                    treeNavObj = treeController.getTreeStateNavigationObject(nav);
                }
                else 
                {
                	// A click on empty chart space clears the highlight and returns before any
                	// navigation.
                	renderer.setHighlightedItem(-1,-1);
                    return;
                }
                // The new memento keeps the generated expansion list but takes its path from this
                // portlet's tree node.
                treeNavObj.setGroupingTreeState(
                		new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(), 
                				this.portlet.getNode().getUserObjectPath()));
                this.portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
            }
            catch (Exception ex)
            {
                this.portlet.getContext().showError(ex);
            }
        }
    }

	/**
	 * A header click opens the view over a recent period. The combo box's selected item must be an
	 * Integer, or the cast throws into showError.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e))
        {
            try
            {
                // The selection is passed unscaled as a day count: choosing 7 asks addDateFilter
                // for 7.
                int numOfDays = ((Integer) this.portlet.getComboBox().
                		getSelectedItem()).intValue();
            	AnalysisNavObject agent = new AnalysisNavObject().setView(analysisView, 
                		this.portlet.getContext()).addDateFilter(numOfDays).setExceptionsFlag(
                				this.portlet.isExceptionsIncluded());
            	ContentController controller = this.portlet.getContext().getActiveContentController();
                // Unlike chart clicks, nothing happens when the active controller is not a
                // TreeController.
                if (controller instanceof TreeController)
                {
                    TreeController treeController = (TreeController)controller;
                    TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
                    treeNavObj.setGroupingTreeState(
                    		new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(), 
                    				this.portlet.getNode().getUserObjectPath()));
                    this.portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
                }
            }
            catch (Exception ex)
            {
                this.portlet.getContext().showError(ex);
            }
        }
	}
	
    /**
     * Colours the header title blue while the pointer is over it. mouseExited restores
     * TITLE_COLOR.
     */
    public void mouseEntered(  MouseEvent e )
    {
        this.portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
    }
    public void mouseExited(  MouseEvent e )
    {
        this.portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
    }
}
