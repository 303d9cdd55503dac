/*
 * Shows health events in a grouping grid (tree) table, with a grouping panel above it, and saves
 * the table's layout to artifacts.xml in a configured directory. The constructor works in a fixed
 * order: create the grid table, resolve the save file, set cell and group renderers, load the
 * saved state, block grouping on the timestamp column, build the view, and then give the last
 * column the leftover width. refreshHealthStatus reloads the data while preserving which tree
 * nodes are expanded, and dispose writes the table state back to the file.
 */
package net.talvomex.rssp.console.health;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import net.talvomex.gui.BorderlessScrollPane;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.style.ShadowBorder;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RelativeDateTableCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.utils.GridTablePersistence;

import org.apache.log4j.Logger;

public class HealthEventsPanel implements PopupMenuListener
{
    private final static String SAVE_FILENAME = "artifacts.xml";

    private HealthEventsTableModel tableModel;
    private GridTable gridTable;
    private GridTableModel gridModel;
    private JPanel appArtifactPanel;
    private TabContext tabContext;
    private File saveFile;
    private Logger logger = Logger.getLogger(getClass());

    public HealthEventsPanel(TabContext context, HealthEventsTableModel healthEventsTableModel, GridTableModel gridTableModel)
    {
        this.tabContext = context;
        this.tableModel = healthEventsTableModel;
        this.gridModel = gridTableModel;
        // The grid table is built from gridModel; in this class tableModel is used for its column
        // indices and for change notifications.
        this.gridTable = ContentController.createGridTable(context, gridModel);

        // The directory comes from the configuration path, defaults to config/notification, and is
        // resolved against the console directory; it is created when absent.
        File navDir = new File(context.getConsoleDirectory(), context.getConfig("/iss/console/notifications/view/@directory", "config/notification"));
        if (!navDir.exists()) {
            navDir.mkdirs();
        }

        saveFile = new File(navDir, SAVE_FILENAME);

        refresh();

        initColumns(gridModel);
        initGroupRenderers(gridTable);

        // The saved state is loaded before preventGroupingOnTime, so the timestamp setting is
        // applied last.
        loadState();
        preventGroupingOnTime(gridTable);

        buildUI();

        // Turns off tooltips for the last column in the column model.
        gridTable.disableTooltipForColumnModel(gridTable.getColumnCount() - 1);

        // After best fit, the last column receives whatever width the others leave: with a view
        // width of 1000 and the other columns summing to 700, it gets 300.
        gridTable.resizeToBestFit();
        int totalwidth = gridTable.getViewWidth();
        TableColumnModel columnModel = gridTable.getColumnModel();
        int colCount = columnModel.getColumnCount();
        int currentSize = 0;
        for (int i = 0; i < colCount - 1; i++) {
            currentSize += columnModel.getColumn(i).getPreferredWidth();
        }
        gridTable.getColumnModel().getColumn(colCount - 1).setPreferredWidth(totalwidth - currentSize);
        gridTable.repaint();
    }

    /**
     * Grouping panel on top and the table in a padded, shadow-bordered scroll pane in the center;
     * the result becomes what getView returns.
     */
    private void buildUI() {
        GridGroupingPanel gridGroupingPanel = new GridGroupingPanel(gridModel);
        appArtifactPanel = new JPanel(new BorderLayout(5, 5));
        appArtifactPanel.add(gridGroupingPanel, BorderLayout.NORTH);

        BorderlessScrollPane gridScrollPane = new BorderlessScrollPane(gridTable);
        gridScrollPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4), new ShadowBorder()));
        appArtifactPanel.add(gridScrollPane, BorderLayout.CENTER);

    }

    private void initGroupRenderers(GridTable table) {
        // These four columns can serve as grouping keys, and their group rows are drawn with the
        // column's own renderer.
        table.enableRenderGroupByColumnRenderer(tableModel.getTypeIndex(), true);
        table.enableRenderGroupByColumnRenderer(tableModel.getTitleIndex(), true);
        table.enableRenderGroupByColumnRenderer(tableModel.getSeverityIndex(), true);
        table.enableRenderGroupByColumnRenderer(tableModel.getStateIndex(), true);
    }

    private void initColumns(GridTableModel model) {
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();
        // Timestamps are shown by a relative-date renderer using the localized time format in the
        // tab's current time zone, wrapped in a row-highlighting renderer.
        String timeFormat = I18n.getInstance().getI18n("CommandSchedule.TimeFormat");
        RelativeDateTableCellRenderer relativeDateRenderer = new RelativeDateTableCellRenderer(timeFormat, tabContext.getCurrentTimeZone());
        // Model indices are mapped to TableColumn objects, so renderers attach to the right
        // columns even if the view order differs.
        model.convertModelIndexToTableColumn(tableModel.getTypeIndex()).setCellRenderer(renderer);
        model.convertModelIndexToTableColumn(tableModel.getTitleIndex()).setCellRenderer(renderer);
        model.convertModelIndexToTableColumn(tableModel.getSeverityIndex()).setCellRenderer(new HealthSeverityCellRenderer());
        model.convertModelIndexToTableColumn(tableModel.getStateIndex()).setCellRenderer(new HealthStateCellRenderer());
        model.convertModelIndexToTableColumn(tableModel.getTimestampIndex()).setCellRenderer(new RowHighlightDateCellRenderer(tabContext, relativeDateRenderer) );
        model.convertModelIndexToTableColumn(tableModel.getMessageIndex()).setCellRenderer(new HealthMessageCellRenderer());
    }

    //make sure the table can't use relativedate as group basis.
    private void preventGroupingOnTime(GridTable table) {
        table.setGroupable(tableModel.getTimestampIndex(), false);
    }

    /**
     * Only the gridline and font-size keys trigger a table update; any other key is ignored.
     */
    public void configChanged(String key)
    {
        // Update the table when the grid line or font size settings change
        if (key.equals("/iss/console/base/tables/gridlines/@show") ||
                key.equals("/iss/console/base/tables/gridlines/@color") ||
                key.equals("/iss/console/base/tables/@fontSize")) {
            ContentController.updateTable(gridTable, tabContext);
        }
    }

    /**
     * memento the tree state so we preclude the issue of the tree contracting on us.
     */
    public void refresh() {

        // Reads the current expansion state and applies it again without changing any data.
        GenericTreeTable.ExpansionMemento expansionMemento = gridTable.getTableMemento();

        gridTable.setTableMemento(expansionMemento);
    }

    public void refreshHealthStatus() {

        GenericTreeTable.ExpansionMemento expansionMemento = gridTable.getTableMemento();

        // The data-change event rebuilds the tree, so the expansion memento taken beforehand is
        // reapplied afterwards.
        tableModel.fireTableDataChanged();

        gridTable.setTableMemento(expansionMemento);
    }

    public JComponent getView()
    {
        return appArtifactPanel;
    }

    /**
     * Given the list of selected treepaths, remove any that are the parent of another
     * selected treepath so that operations on the list of treepaths don't activate
     * on children of selected parents
     *
     * @return The set of paths that should be operated on
     */
    protected List<TreePath> eliminateParentNodes(TreePath[] paths) {
        // Keeps only the deepest selected paths: given /A and /A/B, /A is dropped because /A/B
        // descends from it, and /A/B is kept. A null array gives an empty list. Paths that end in
        // the same node object are not treated as parents of each other.
        List<TreePath> reducedPaths = new LinkedList<TreePath>();

        if (paths != null) {
            for (int parent = 0; parent < paths.length; parent++) {
                boolean isParent = false;
                for (int child = 0; child < paths.length; child++) {
                    if (paths[parent].getLastPathComponent() != paths[child].getLastPathComponent() &&
                            paths[parent].isDescendant(paths[child])) {
                        isParent = true;
                        break;
                    }
                }
                if (!isParent) {
                    reducedPaths.add(paths[parent]);
                }
            }
        }

        return reducedPaths;
    }

    public int getSelectedRowCount() {
        // A null selection from the tree counts as zero selected rows.
        int[] selectedRows = gridTable.getTree().getSelectionRows();
        if (selectedRows == null) {
            return 0;
        } else {
            return selectedRows.length;
        }
    }

    public boolean isBranchSelected() {
        TreePath[] paths = gridTable.getTree().getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                // True as soon as any selected path is a group node rather than an event row.
                if (gridModel.isGroupNode(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected GridTablePersistence.GridTableState getTableState()
    {
        return GridTablePersistence.getState(gridTable);
    }

    protected void setTableState(GridTablePersistence.GridTableState state)
    {
        GridTablePersistence.setState(state, gridTable);
    }

    protected ActionMap getActionMap()
    {
        return gridTable.getActionMap();
    }


    /**
     * Reads the persisted grid state from saveFile into the table.
     */
    protected void loadState() {
        GridTablePersistence.loadState(gridTable, saveFile);
    }

    public void dispose()
    {
        try {
            // Writes the current grid state to the same file that loadState reads; an IOException
            // is logged and not rethrown.
            GridTablePersistence.saveState(gridTable, saveFile);
        } catch (IOException e) {
            logger.error("Error in persisting the NotificationPanel last notification time.", e);
        }
    }

    /**
     * The popup menu callbacks are empty.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

    }

    public void popupMenuCanceled(PopupMenuEvent e) {

    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }
}
