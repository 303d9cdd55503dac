/*
 * Turns clicks in a per-OS summary table, and on its portlet header, into analysis navigations
 * opened in a new tab. attach registers this object for clicks and motion on the table, adds a
 * separate HeaderMouseListener to the header panel, and gives the OS column a hyperlink renderer.
 * A cell click reads the OS name from its row. When the cell's model column is neither the OS
 * column nor the total column, the click also filters by that column as a severity. Every
 * navigation uses the portlet's default date filter, drops the issServiceScanTag tag value, and
 * goes through navigate, which acts only when the active controller is a TreeController.
 */
package net.talvomex.rssp.console.summary;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.analysis.AnalysisNavObject;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.grouping.TreeController;
import net.talvomex.rssp.console.grouping.TreeStateMemento;
import net.talvomex.rssp.console.grouping.TreeStateNavObject;
import net.talvomex.rssp.console.history.NavigationObject;

import org.jdom.Element;

public class VulnSummaryByOSNavigation extends MouseAdapter implements
        TablePortletNavigation {

    SeriesTablePortlet portlet;

    JTable portletTable;

    String analysisView;

    /**
     * View index of the OS column. findColumnIndexes refreshes it before each click is handled,
     * because the user may reorder columns.
     */
    int osColumn;

    int totalColumn;

    /**
     * Model index of the OS column. Model indexes stay fixed when columns are dragged; view
     * indexes do not.
     */
    private static final int OS_INDEX = 0;

    /**
     * Model index of the total column. Any model column other than this one and OS_INDEX is
     * treated as a severity count.
     */
    private static final int TOTAL_INDEX = 4;

    private static String issServiceScanTag = "iss-service-scan";

    // -------------------------------------------------------------------------------------------------------------
    public void attach(SeriesTablePortlet portlet, Element navigationElement) {
        this.portlet = portlet;
        portletTable = portlet.getTable();
        portletTable.addMouseListener(this);
        portletTable.addMouseMotionListener(this);
        this.portlet.getView().getHeaderPanel().addMouseListener(
                new HeaderMouseListener());
        portletTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        portlet.getView().getHeaderPanel().setCursor(
                Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        analysisView = navigationElement.getAttributeValue("view");
        // Installed at attach time, when view column 0 is the OS column. The renderer belongs to
        // the TableColumn, so it moves with that column if the user reorders the table.
        portletTable.getColumnModel().getColumn(OS_INDEX).setCellRenderer(
                new CustomHyperlinkRenderer(portletTable, OS_INDEX));
    }

    // -------------------------------------------------------------------------------------------------------------
    public void mouseClicked(MouseEvent e) {

        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }

        try {
            // Reads the table's current selection rather than the click point. The row is -1 when
            // no row is selected, and such clicks are ignored.
            int row = portletTable.getSelectedRow();
            int column = portletTable.getSelectedColumn();

            // Cells showing "0" open nothing, matching the default cursor that mouseMoved shows
            // over them.
            if (row > -1
                    && (!(portletTable.getValueAt(row, column)).toString()
                            .equals("0"))) {
                findColumnIndexes();
                TableColumn severityColumn = portletTable.getColumnModel()
                        .getColumn(column);
                // From here, column is a model index, so it keeps the same severity meaning
                // wherever the column was dragged. For example, model index 2 filters Severity 2.
                column = severityColumn.getModelIndex();
                // osColumn is a view index, which is the kind getValueAt expects.
                String os = portletTable.getValueAt(row, osColumn).toString();

                AnalysisNavObject analysisNav = null;

                // Severity branch: OS, severity and date filters together narrow the navigation to
                // one cell's count.
                if (column != OS_INDEX && column != TOTAL_INDEX) { // one of
                    // severities
                    // clicked
                    analysisNav = (new AnalysisNavObject())
                            .setView(analysisView, portlet.getContext())
                            .addDefaultDateFilter(portlet.getContext())
                            .filterOutByValue(
                                    portlet.getContext().getObservanceColumn(
                                            "Tag Name"), issServiceScanTag)
                            .filterByValue(
                                    portlet.getContext().getObservanceColumn(
                                            "Target OS"), os).filterByID(
                                    portlet.getContext().getObservanceColumn(
                                            "Severity"), column)
                            .setExceptionsFlag(portlet.isExceptionsIncluded());
                }

                else { // OS or total column clicked
                    // For the OS name or total cell, only the OS filter applies, so all severities
                    // for that OS are included.
                    analysisNav = (new AnalysisNavObject())
                            .setView(analysisView, portlet.getContext())
                            .addDefaultDateFilter(portlet.getContext())
                            .filterOutByValue(
                                    portlet.getContext().getObservanceColumn(
                                            "Tag Name"), issServiceScanTag)
                            .filterByValue(
                                    portlet.getContext().getObservanceColumn(
                                            "Target OS"), os).setExceptionsFlag(
                                    portlet.isExceptionsIncluded());
                }

                navigate(analysisNav);
            }

        } catch (Exception ex) {
            portlet.getContext().showError(ex);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    public void mouseMoved(MouseEvent e) {
        // Unlike clicks, hover uses the point under the pointer; each index is -1 when the point
        // falls outside the rows or columns.
        int row = portletTable.rowAtPoint(e.getPoint());
        int column = portletTable.columnAtPoint(e.getPoint());
        // The header title goes back to TITLE_COLOR whenever the pointer moves over the table.
        portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);

        if (!(row > -1 && column > -1)) {
            portletTable.setCursor(Cursor.getDefaultCursor());
        } else {
            // The hand cursor appears only over non-null cells whose text is not "0", which are
            // the cells a click would act on.
            if (portletTable.getValueAt(row, column) != null
                    && (!(portletTable.getValueAt(row, column)).toString()
                            .equals("0"))) {
                portletTable.setCursor(Cursor
                        .getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                portletTable.setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    private void navigate(AnalysisNavObject agent) {
        ContentController controller = portlet
                .getContext().getActiveContentController();
        // Any other active controller makes this a no-op.
        if (controller instanceof TreeController) {
            TreeController treeController = (TreeController) controller;
            TreeStateNavObject treeNavObj = treeController
                    .getTreeStateNavigationObject(agent);
            // Keeps the current expansion list and records this portlet's node path as the
            // grouping tree state.
            treeNavObj.setGroupingTreeState(new TreeStateMemento(treeNavObj
                    .getGroupingTreeState().getExpansionList(), portlet
                    .getNode().getUserObjectPath()));
            portlet.getContext().navigateInNewTab((NavigationObject) treeNavObj, true);
        }

    }

    // -------------------------------------------------------------------------------------------------------------
    //Because column can be moved across table
    public void findColumnIndexes() {
        // Walks the view columns and records where the OS and total model columns currently sit;
        // for example, if OS is dragged to third place, osColumn becomes 2.
        for (int i = 0; i < portletTable.getColumnCount(); i++) {
            TableColumn column = portletTable.getColumnModel().getColumn(i);
            if (column.getModelIndex() == OS_INDEX) {
                osColumn = i;
            }
            else if (column.getModelIndex() == TOTAL_INDEX) {
                totalColumn = i;
            }
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    private class HeaderMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (SwingUtilities.isRightMouseButton(e))
                return;
            // The listener is attached to the header panel, so the event point is in that panel's
            // coordinates.
            if (portlet.getView().getHeaderPanel().contains(e.getPoint())) {
                AnalysisNavObject analysisNav = null;
                try {
                    // A header click opens the whole view with only the default date, tag and
                    // exceptions settings.
                    analysisNav = (new AnalysisNavObject())
                            .setView(analysisView, portlet.getContext())
                            .addDefaultDateFilter(portlet.getContext())
                            .filterOutByValue(
                                    portlet.getContext().getObservanceColumn(
                                            "Tag Name"), issServiceScanTag)
                            .setExceptionsFlag(portlet.isExceptionsIncluded());
                } catch (PersistenceViewTranslationException ex) {
                    // Both catch blocks report the failure through the context.
                    portlet.getContext().showError(ex);
                } catch (Exception ex) {
                    portlet.getContext().showError(ex);
                }
                navigate(analysisNav);
            }
        }

        // -------------------------------------------------------------------------------------------------------------
        public void mouseEntered(MouseEvent e) {
            // Blue signals that the header is clickable; mouseExited restores TITLE_COLOR.
            portlet.getView().getHeaderTitle().setForeground(Color.BLUE);
        }

        // -------------------------------------------------------------------------------------------------------------
        public void mouseExited(MouseEvent e) {
            portlet.getView().getHeaderTitle().setForeground(TITLE_COLOR);
        }

    }
}
