/*
 * Turns clicks on a ticket summary portlet into navigation to a filtered ticketing view, which
 * opens in a new tab. attach registers this object as the mouse and motion listener of the
 * portlet's table. It also hooks the portlet header so the title changes color on hover and a
 * click navigates with no filter. A cell click builds a map of SingleChoiceFilter objects keyed by
 * their filter view names, wraps it in a FilterTableViewState and hands it to navigate. attach
 * must run before any mouse event arrives, since every handler reads portlet and portletTable.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;

import javax.swing.SwingUtilities;

import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.SingleChoiceFilter;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;
import net.talvomex.rssp.console.ticketing.TicketingContentControllerFactory;
import net.talvomex.rssp.console.ticketing.TicketingNavObject;

/**
 * Acts as both click and motion listener for the same table; portlet and portletTable stay null
 * until attach runs.
 */
public class TicketPortletNavigation extends MouseAdapter implements MouseMotionListener {
	TicketPortlet portlet;
	PortletTable portletTable;
	String ticketingView;
    /**
     * Holds the filter state built by the most recent navigating click; navigate receives its
     * state as a parameter and does not read this field.
     */
    FilterTableViewState state;
    /**
     * Model column holding each row's status value; every cell filter takes its status from this
     * column of the selected row.
     */
    int STATUS_COLUMN = 0;
    /**
     * Compared with equals against the clicked column's header, so only a column with exactly this
     * name counts as the total column.
     */
    String TOTAL_COLUMN = "Total";
	/**
	 * Both filters go into one map keyed by getFilterViewName, so a status and a priority filter
	 * can only coexist if those names differ.
	 */
	String STATUS_FILTER = "TicketingSingleTicketView.main.status.label";
	String PRIORITY_FILTER = "TicketingSingleTicketView.main.priority.label";
    
    /**
     * Title color restored when the mouse leaves the header.
     */
    public static final Color TITLE_COLOR = new Color(57, 96, 137);
	
	public void attach(TicketPortlet port) {
	    portlet = port;
	    portletTable = port.getPortletTable();
	    portletTable.addMouseListener(this);
	    portletTable.addMouseMotionListener(this);
	    // add the mouse listener for turning the title blue when hovering
	    portlet.getView().getHeaderPanel().addMouseListener( new MouseAdapter(){
            public void mouseEntered(MouseEvent e) {
                portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
            }
            public void mouseExited(MouseEvent e) {
                portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
            }
            public void mouseClicked(MouseEvent e) {
                new HashMap();
                // A header click passes null, so navigate builds a nav object with no filters for
                // the current site.
                navigate(null);
            }
        });
	    // The hand cursor over the whole header panel shows that it is clickable.
	    portlet.getView().getHeaderPanel().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}
	
	/**
	 * Reads the table's current selection rather than the click point; when either index is -1,
	 * neither branch runs and nothing happens.
	 */
	public void mouseClicked(MouseEvent e) {
	    // don't respond to right mouse clicks
        if (!SwingUtilities.isRightMouseButton(e)) {
            // get the selected rows and cols
            int row = portletTable.getSelectedRow();
            int col = portletTable.getSelectedColumn();
            HashMap map = new HashMap();
            // The total check comes first, so clicking a total cell yields a status filter only,
            // even though that cell holds a value.
            if (row >= 0 && col >= 0 && portletTable.getColumnName(col).equals(TOTAL_COLUMN)) {
                // For example, clicking Total in a row whose column 0 holds status S builds the
                // single filter (STATUS_FILTER, S).
                SingleChoiceFilter statusFilter = new SingleChoiceFilter(STATUS_FILTER, portletTable.getValueAt(row, STATUS_COLUMN));
                map.put(statusFilter.getFilterViewName(), statusFilter);
                state = new FilterTableViewState(new FilterViewState(map), null);                 
                navigate(state);
            } else if (row >= 0 && col >= 0 && portletTable.getValueAt(row, col) != null) {
                SingleChoiceFilter statusFilter = new SingleChoiceFilter(STATUS_FILTER, portletTable.getValueAt(row, STATUS_COLUMN));
                map.put(statusFilter.getFilterViewName(), statusFilter);
                // Column 0 is the status column itself, so clicking it filters by status alone;
                // any later column's header becomes the priority value. For example, a row with
                // status S under header High gives filters for status S and priority High.
                if (col > 0) {
                    SingleChoiceFilter priorityFilter = new SingleChoiceFilter(PRIORITY_FILTER, portletTable.getColumnName(col));
                    map.put(priorityFilter.getFilterViewName(), priorityFilter);
                }
                state = new FilterTableViewState(new FilterViewState(map), null);     
                navigate(state);
            }
        }
	}
	
	// here, null is the blank case when no row/col was selected and we just want to show everything
    private void navigate(FilterTableViewState state) {
        // The nav object names the ticketing content controller factory by class name and the
        // current site; the constructor that takes a state also carries the filters.
        TicketingNavObject agent;
        if (state == null) {
            agent = new TicketingNavObject(TicketingContentControllerFactory.class.getName(), 
                    portlet.getContext().getCurrentSite());
        } else {
            agent = new TicketingNavObject(TicketingContentControllerFactory.class.getName(), 
                    state, portlet.getContext().getCurrentSite());
        }
        ContentController controller = portlet.getContext().getActiveContentController();
        // When the active controller is not a TreeController, the click does nothing.
        if (controller instanceof TreeController) {
            TreeController treeController = (TreeController) controller;
            TreeStateNavObject treeNavObj = treeController.getTreeStateNavigationObject(agent);
            // Keeps the expansion list from the nav object's grouping state but replaces the path
            // with this portlet's node path, so the new tab opens on the same grouping node.
            treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(),
                    portlet.getNode().getUserObjectPath()));
            portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
        }
    }
	
	/**
	 * Shows a hand cursor over cells that would navigate when clicked, and the default cursor
	 * elsewhere.
	 */
	public void mouseMoved(MouseEvent e) {
	    try {
	        // rowAtPoint and columnAtPoint return -1 when the point lies outside every row or
	        // column.
	        Integer row = portletTable.rowAtPoint(e.getPoint());
	        Integer col = portletTable.columnAtPoint(e.getPoint());
	        if( row != null && col != null ) {
	            // A valid row with column -1 gets the hand cursor without reading any value.
	            // Otherwise getValueAt is tried, and an out-of-range index that raises
	            // ArrayIndexOutOfBoundsException is caught below, leaving the cursor as it was.
	            if( (row.intValue() >=0 && col.intValue() == -1) || portletTable.getValueAt(row, col) != null ) {
	                portletTable.setCursor( Cursor.getPredefinedCursor( Cursor.HAND_CURSOR ));
	            } else {
	                portletTable.setCursor( Cursor.getDefaultCursor() );
	            }
	        }
	    } catch( ArrayIndexOutOfBoundsException ex ) {
	    }
	}
	
	

	
	
}
