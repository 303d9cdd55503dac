/*
 * Turns clicks on a stacked bar chart of daily vulnerability history into analysis views opened in
 * new tabs, and gives hover feedback. attach stores the portlet, its chart panel, chart and plot
 * renderer, plus the view name from the navigation element, and registers this object on the
 * portlet header. It must run before any handler fires. Clicking a date label filters to that day,
 * clicking a bar segment also filters by severity, and clicking the header filters to the number
 * of days chosen in the portlet's combo box. Every view excludes service-scan tags, carries the
 * portlet's exceptions flag, and reuses the tree controller's expansion list with the portlet's
 * node path.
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

/**
 * Receives header mouse events through MouseAdapter and chart events through ChartMouseListener.
 */
public class VulnHistoryByDayNavigation extends MouseAdapter implements GraphPortletNavigation, ChartMouseListener {

    SeriesGraphPortlet portlet;
    ChartPanel chartPanel;
    JFreeChart chart;
    /**
     * Read from the navigation element's view attribute; it is null when that attribute is absent.
     */
    String analysisView;
    /**
     * Cast from the plot's renderer in attach, so a chart with any other renderer type makes
     * attach throw ClassCastException.
     */
    ClickableStackedBarRenderer renderer;
    // the tag name for the service scan
    private static String issServiceScanTag = "iss-service-scan";
    
    public void attach( SeriesGraphPortlet portlet, Element navigationElement ){
        this.portlet = portlet;
        chartPanel = portlet.getChartPanel();
        chart = portlet.getChart();
        this.portlet.getView().getHeaderPanel().setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
        this.portlet.getView().getHeaderPanel().addMouseListener( this );
        renderer = (ClickableStackedBarRenderer) chart.getCategoryPlot().getRenderer();
        analysisView = navigationElement.getAttributeValue( "view" );
    }

    /*(non-Javadoc)
     * @see org.jfree.chart.ChartMouseListener#chartMouseMoved(org.jfree.chart.ChartMouseEvent)
     */
    public void chartMouseMoved(ChartMouseEvent e) {
        // get the chart entity that the mouse is currently on
        ChartEntity entity = e.getEntity();

        // if it's a category label entity, set the tool tip to its key
        if( entity instanceof CategoryLabelEntity ) {
            CategoryLabelEntity cle = ( CategoryLabelEntity ) entity;
            // The tooltip shows the label key's toString text.
            cle.setToolTipText(cle.getKey().toString());
            chartPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else if( entity instanceof CategoryItemEntity ) {
            CategoryItemEntity cie = ( CategoryItemEntity ) entity;
            // The segment's row index selects the series and its column index selects the day;
            // both are looked up by key in the entity's own dataset.
            CategoryDataset dataset = cie.getDataset();
            // when hovering over a bar segment, highlight it so it's apparent what they're clicking on
            renderer.setHighlightedItem( 
				dataset.getRowIndex( cie.getRowKey()), dataset.getColumnIndex( cie.getColumnKey()));
            // getZoomInCursor may throw an IndexOutOfBoundsException
            try {
                chartPanel.setCursor( portlet.getZoomInCursor());
            } catch( IndexOutOfBoundsException ex ) {
                ex.printStackTrace();
            }
        } else {
		    // set cursor to the default and make sure there aren't any highlighted bar segments
            chartPanel.setCursor(Cursor.getDefaultCursor());
		    renderer.setHighlightedItem(-1, -1);
        }
    }

    /*(non-Javadoc)
     * @see org.jfree.chart.ChartMouseListener#chartMouseClicked(org.jfree.chart.ChartMouseEvent)
     */
    public void chartMouseClicked(ChartMouseEvent e) {
        // don't respond to right mouse clicks
        if (!SwingUtilities.isRightMouseButton(e.getTrigger()) ) {
            // Any exception while building or opening the view is reported through showError
            // instead of propagating.
            try {
                TreeStateNavObject treeNavObj;
                // Stays null unless the active controller is a TreeController.
                TreeController treeController = null;
                ChartEntity entity = e.getEntity();
                ContentController controller = portlet.getContext().getActiveContentController();
                if (controller instanceof TreeController) {
                    treeController = (TreeController) controller;
                }
                if( entity instanceof CategoryLabelEntity ) {
                    CategoryLabelEntity cle = ( CategoryLabelEntity ) entity;
                    // The filter runs from the converted label key to portlet.getNextDate of that
                    // date; the portlet decides how the key is converted.
                    Date filterStartDate = portlet.getLocalDate((Date)cle.getKey());
                    AnalysisNavObject agent = new AnalysisNavObject().setView( analysisView, portlet.getContext())
                        .filterOutByValue( portlet.getContext().getObservanceColumn( "Tag Name" ), issServiceScanTag )
                        .filterByDate( filterStartDate, portlet.getNextDate( filterStartDate ));
                    agent.setExceptionsFlag( portlet.isExceptionsIncluded() );
                    treeNavObj = treeController.getTreeStateNavigationObject(agent);
                } else if( entity instanceof CategoryItemEntity ) {
                    CategoryItemEntity cie = ( CategoryItemEntity ) entity;
                    CategoryDataset dataset = cie.getDataset();
                    // Highlights the clicked segment as hovering does, even when no mouse move
                    // came before the click.
                    renderer.setHighlightedItem(
                        dataset.getRowIndex( cie.getRowKey()), dataset.getColumnIndex( cie.getColumnKey()));
                    // Severity is the 1-based series index: row 0 filters by severity 1 and row 2
                    // by severity 3, so the dataset's row order must follow severity.
                    Integer severity = dataset.getRowIndex( cie.getRowKey()) + 1;
                    Date filterStartDate = portlet.getLocalDate((Date)cie.getColumnKey());
                    AnalysisNavObject agent = new AnalysisNavObject().setView( analysisView, portlet.getContext())
                        .filterByDate( 
							filterStartDate, portlet.getNextDate( filterStartDate ))
                        .filterOutByValue( 
							portlet.getContext().getObservanceColumn( "Tag Name" ), issServiceScanTag )
						.filterByID(portlet.getContext().getObservanceColumn( "Severity" ), severity);
                    agent.setExceptionsFlag( portlet.isExceptionsIncluded() );
                    treeNavObj = treeController.getTreeStateNavigationObject( agent );
                } else {
                    // not on a bar segment or label, so clear any highlighting and do nothing
                    renderer.setHighlightedItem( -1, -1 );
                    return;
                }
                // Keeps the controller's expansion list but points the grouping path at this
                // portlet's node, so the new tab opens on the same node.
                treeNavObj.setGroupingTreeState( 
					new TreeStateMemento( treeNavObj.getGroupingTreeState().getExpansionList(), portlet.getNode().getUserObjectPath()));
                portlet.getContext().navigateInNewTab( (NavigationObject) treeNavObj, true );    
            } catch( Exception ex ) {
                portlet.getContext().showError( ex );
            }
        }
        
    }

    /**
     * A header click filters to the last N days chosen in the portlet's combo box, whose selected
     * item must be an Integer.
     */
    public void mouseClicked(MouseEvent e) {
        // don't respond to right mouse clicks
        if ( !SwingUtilities.isRightMouseButton(e) ) {
            try {
                // For example, selecting 7 in the combo box passes 7 to addDateFilter.
                int numOfDays = ( (Integer) portlet.getComboBox().getSelectedItem()).intValue();
                AnalysisNavObject agent = new AnalysisNavObject().setView( analysisView, portlet.getContext())
                    .addDateFilter( numOfDays )
                    .filterOutByValue( portlet.getContext().getObservanceColumn( "Tag Name" ), issServiceScanTag )
                    .setExceptionsFlag( portlet.isExceptionsIncluded() );
                ContentController controller = portlet.getContext().getActiveContentController();
                // Without a TreeController, no tab opens and no error is shown.
                if (controller instanceof TreeController) {
                    TreeController treeController = (TreeController) controller;
                    TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
                    treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(),
                            portlet.getNode().getUserObjectPath()));
                    portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
                }
            } catch( Exception ex ){
                portlet.getContext().showError( ex );
            }
        }
    }

    /*(non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    public void mouseEntered(MouseEvent e) {
        // The title turns blue on hover and returns to TITLE_COLOR on exit; because this class
        // declares no field by that name, it resolves through an implemented interface.
        portlet.getView().getHeaderTitle().setForeground( Color.BLUE );
    }

    /*(non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    public void mouseExited(MouseEvent e) {
        portlet.getView().getHeaderTitle().setForeground( TITLE_COLOR );
    }

}
