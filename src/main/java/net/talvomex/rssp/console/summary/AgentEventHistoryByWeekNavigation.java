/*
 * Turns clicks on a week-by-week stacked bar chart into drill-down navigation. attach hooks this
 * object into a portlet's chart panel and header panel, and it must be called before any event
 * because all handlers depend on the fields it fills. Moving over a bar outlines it via the shared
 * renderer and changes the cursor. Clicking a week label or a bar opens the configured analysis
 * view in a new tab, limited to that week and, for a bar, one severity. A header click covers the
 * number of weeks picked in the combo box, at seven days per week.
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

public class AgentEventHistoryByWeekNavigation extends MouseAdapter implements GraphPortletNavigation, ChartMouseListener
{
    /**
     * Set once by attach and read by every handler. The renderer must be the instance the plot
     * draws with for outlines to appear.
     */
    SeriesGraphPortlet portlet;
    ChartPanel         chartPanel;
    JFreeChart         chart;
    String             analysisView;
    /**
     * Multiplier turning the combo box's week count into days.
     */
    private static final int DAYS_IN_WEEK = 7;
    ClickableStackedBarRenderer renderer;
    
    /**
     * Registers this object with the chart panel and the header panel, and gives the header a hand
     * cursor. It throws ClassCastException if the plot's renderer is not a
     * ClickableStackedBarRenderer. analysisView is null when the element lacks a "view" attribute.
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
     * Only updates cursor and highlight. A label gets a hand cursor, a bar gets the zoom-in cursor
     * plus an outline, and anything else is reset.
     */
    @Override
    public void chartMouseMoved(ChartMouseEvent e)
    {
		ChartEntity entity = e.getEntity();
        if (entity instanceof CategoryLabelEntity)
        {
            chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
        else if (entity instanceof CategoryItemEntity)
        {
            CategoryItemEntity cie = (CategoryItemEntity)entity;
            CategoryDataset dataset = cie.getDataset();
            // Row and column are resolved from the entity's keys so the outline lands on the
            // hovered bar.
            renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()),dataset.getColumnIndex(cie.getColumnKey()));
            // If getZoomInCursor throws IndexOutOfBoundsException, the trace is printed and the
            // highlight remains.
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
            // (-1, -1) matches no bar, which removes the outline.
            renderer.setHighlightedItem(-1,-1);
        }
    }

    /**
     * Right clicks do nothing. Other clicks on a week label or bar open a filtered view, and
     * errors go to showError.
     */
    @Override
    public void chartMouseClicked(ChartMouseEvent e)
    {
        if (!SwingUtilities.isRightMouseButton(e.getTrigger()))
        {
            try
            {
                TreeController treeController = null;
                ChartEntity entity = e.getEntity();
                ContentController controller = this.portlet.getContext().getActiveContentController();
                // Only a TreeController is kept. Otherwise treeController stays null while the
                // branches below still call it.
                if (controller instanceof TreeController)
                {
                    treeController = (TreeController)controller;
                }
                TreeStateNavObject treeNavObj;
                if (entity instanceof CategoryLabelEntity)
                {
                    CategoryLabelEntity cle = (CategoryLabelEntity)entity;
                    // The clicked key marks the end of the week. The range runs from
                    // getFirstDayOfWeek of it to getNextDate of it.
                    Date filterEndDate = this.portlet.getLocalDate((Date)cle.getKey());
                    AnalysisNavObject agent = new AnalysisNavObject().setView(this.analysisView, 
                    		this.portlet.getContext()).filterByDate(
                    		    this.portlet.getFirstDayOfWeek(filterEndDate),
                                this.portlet.getNextDate(filterEndDate));
                    agent.setExceptionsFlag(this.portlet.isExceptionsIncluded());
                    treeNavObj = treeController.getTreeStateNavigationObject(agent);
                }
                else if (entity instanceof CategoryItemEntity)
                {
                    CategoryItemEntity cie = (CategoryItemEntity)entity;
                    CategoryDataset dataset = cie.getDataset();
                    // Re-highlighting on click keeps the chosen bar outlined even if no mouse-move
                    // came first.
                    renderer.setHighlightedItem(dataset.getRowIndex(cie.getRowKey()),dataset.getColumnIndex(cie.getColumnKey()));
                    // Severity equals row index plus one: row 1 filters severity 2.
                    Integer severity = dataset.getRowIndex(cie.getRowKey()) + 1;
                    Date filterEndDate = this.portlet.getLocalDate((Date)cie.getColumnKey());
                    AnalysisNavObject agent = new AnalysisNavObject().setView(this.analysisView,
                    		this.portlet.getContext()).filterByDate(
                            this.portlet.getFirstDayOfWeek(filterEndDate),
                            this.portlet.getNextDate(filterEndDate)).filterByID(
                            this.portlet.getContext().getObservanceColumn("Severity"), severity);
                    agent.setExceptionsFlag(this.portlet.isExceptionsIncluded());
                    treeNavObj = treeController.getTreeStateNavigationObject(agent);
                }
                else 
                {
                	// Clicks outside labels and bars only clear the highlight.
                	renderer.setHighlightedItem(-1,-1);
                    return;
                }
                // The tree state keeps its expansion list but is re-rooted at this portlet's node
                // path.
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
	 * A header click opens the last N weeks of the view, where N is the combo's selected Integer.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!SwingUtilities.isRightMouseButton(e))
        {
            try
            {
                int numOfDays = ((Integer) this.portlet.getComboBox().getSelectedItem()).intValue();
            	// Weeks become days at seven each: a selection of 4 asks addDateFilter for 28
            	// days.
            	AnalysisNavObject agent = new AnalysisNavObject().setView(analysisView, 
                		this.portlet.getContext()).addDateFilter(
                		numOfDays * DAYS_IN_WEEK).setExceptionsFlag(this.portlet.isExceptionsIncluded());
                ContentController controller = this.portlet.getContext().getActiveContentController();
                // The header click has no effect unless the active controller is a TreeController.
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
     * Colours the header title blue on hover and restores TITLE_COLOR when the pointer leaves.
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
