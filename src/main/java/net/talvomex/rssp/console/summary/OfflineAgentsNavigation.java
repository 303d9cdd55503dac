/*
 * Makes the count column (column 1) of the offline agents tree table behave like a link. Moving
 * the mouse over a positive count shows a hand cursor. A non-right click on a selected positive
 * count opens a new tab with the agent view. That view is filtered to offline, stopped and not
 * responding statuses, with the grouping tree set to the clicked node. attach must run before any
 * event, because it sets the portlet and treeTable fields that the handlers use.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;

import net.talvomex.gui.table.filter.Filter;
import net.talvomex.gui.table.filter.FilterTableViewState;
import net.talvomex.gui.table.filter.FilterViewState;
import net.talvomex.gui.table.filter.MultiChoiceFilter;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.agent.AgentContentControllerFactory;
import net.talvomex.rssp.console.agent.AgentNavObject;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;

public class OfflineAgentsNavigation extends MouseAdapter implements MouseMotionListener {

    OfflineAgentsPortlet portlet;
    OfflineAgentsTreeTable treeTable;
    FilterTableViewState state;
    /**
     * These three status values are combined into the single "status" filter built on navigation.
     */
    private static final String OFFLINE_STATUS = "Offline";
    private static final String STOPPED_STATUS = "Stopped";
    private static final String NOT_RESPONDING_STATUS = "Not Responding";

    public void attach(OfflineAgentsPortlet portlet) {

        this.portlet = portlet;
        this.treeTable = portlet.getTreeTable();
        // Column 1 holds the counts, the same index that mouseClicked and the filter logic check.
        treeTable.getColumnModel().getColumn(1).setCellRenderer(new CustomHyperlinkRenderer(treeTable, 1));
        treeTable.addMouseListener(this);
        treeTable.addMouseMotionListener(this);
    }

    public void mouseClicked(MouseEvent e) {

        if (!SwingUtilities.isRightMouseButton(e)) {

            // Row and column come from the current selection, not from the click point.
            int row = treeTable.getSelectedRow();
            int column = treeTable.getSelectedColumn();

            if (treeTable.getValueAt(row, 1) != null) {
                // Only counts above zero navigate; a zero count does nothing.
                if (column == 1 && ((Integer) treeTable.getValueAt(row, 1)).intValue() > 0) {
                    // The clicked node comes from the tree's selection path, whose user object is
                    // an OfflineAgentsData.
                    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
                            treeTable.getTree().getSelectionPath().getLastPathComponent();
                    ManagedObject node = ((OfflineAgentsData) treeNode.getUserObject()).getNode();

                    ContentController controller = portlet.getContext().getActiveContentController();
                    // Navigation happens only when the active controller is a TreeController;
                    // otherwise the click is ignored.
                    if (controller instanceof TreeController) {
                        HashMap<String, Filter> map = new HashMap<String, Filter>();
                        TreeController treeController = (TreeController) controller;
                        MultiChoiceFilter statusFilter;
                        ArrayList<String> statusFilters = new ArrayList<String>();
                        statusFilters.add(OFFLINE_STATUS);
                        statusFilters.add(STOPPED_STATUS);
                        statusFilters.add(NOT_RESPONDING_STATUS);
                        statusFilter = new MultiChoiceFilter("status", statusFilters);
                        // The filter map is keyed by the filter's own view name.
                        map.put(statusFilter.getFilterViewName(), statusFilter);

                        // The filter state is also kept in the state field.
                        state = new FilterTableViewState(new FilterViewState(map), null);
                        AgentNavObject navObject = new AgentNavObject(AgentContentControllerFactory.class.getName(),
                                state);
                        TreeStateNavObject treeNavObj =
                                treeController.getTreeStateNavigationObject(navObject);
                        // Keeps the current tree expansion and replaces the selection with the
                        // clicked node's path.
                        treeNavObj.setGroupingTreeState(
                                new TreeStateMemento(treeNavObj.getGroupingTreeState().getExpansionList(),
                                        node.getUserObjectPath()));
                        portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
                    }
                }
            }
        }
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        int visualColumn = treeTable.columnAtPoint(e.getPoint());
        int visualRow = treeTable.rowAtPoint(e.getPoint());
        TableColumn col = treeTable.getColumnModel().getColumn(visualColumn);
        Integer value = (Integer) treeTable.getValueAt(visualRow, visualColumn);
        // A hand cursor shows only when the column under the pointer sits at its model position
        // and holds a positive count, for example 4; otherwise the default cursor shows.
        if (col.getModelIndex() == visualColumn && (value != null) && (value > 0)) {
            treeTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            treeTable.setCursor(Cursor.getDefaultCursor());
        }
    }
}
