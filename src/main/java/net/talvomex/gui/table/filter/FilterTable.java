package net.talvomex.gui.table.filter;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.i18n.I18n;
import net.talvomex.gui.table.AddRemoveColumnsAction;
import net.talvomex.gui.table.ColumnSelectionPopup;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.SelectableTableColumnListener;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.SelectionTrackable;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.gui.table.test.ArrayTableEntity;
import net.talvomex.util.SortedTableModel;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * A <code>FilterTable</code> is a component wrapping a JTable that presents an
 * additional interface that gives the user more control over how data is
 * displayed in the table. It includes a region at the top of the display that
 * allows the user to select specific filters for data; it provides a popup
 * that enables/disables visual columns in the table; and it provides the
 * ability to sort the table.
 * 
 */
public class FilterTable extends AbstractFilterTable {

    /**
     * Logger
     */
    private static final Logger log = Logger.getLogger(FilterTable.class);

    /**
     * Action to sort the table by the column from which the key stroke was
     * pressed.
     */
    public static final String SORT_ACTION = "sort";

    /**
     * Action to sort in descending order the table by the visual column the last selected
     * from which the key stroke was pressed.
     */
    public static final String SORT_DESCENDING_ACTION = "sortDescending";

    /**
     * Action to sort in ascending order the table by the visual column the last selected
     * from which the key stroke was pressed.
     */
    public static final String SORT_ASCENDING_ACTION = "sortAscending";

    /**
     * Action to show a dialog allowing the user to select which columns to
     * display for the table.
     */
    public static final String ADD_REMOVE_COLUMN_ACTION = "addRemoveColumn";

    /**
     * Action to show a dialog to filter the table according to the column in which
     * the key stroke was pressed.
     */
    public static final String FILTER_ACTION = "filter";

    /**
     * Action to load a particular view of the table from a file
     */
    public static final String LOAD_VIEW_ACTION = "loadView";

    /**
     * Action to save the current view.
     */
    public static final String SAVE_VIEW_ACTION = "saveView";

    /**
     * Action to clear all of the current filters.
     */
    public static final String CLEAR_FILTERS = "clearFilters";

    /**
     * The JTable used to display the enhanced table
     */
    @SuppressWarnings("serial") EnhancedTable table;

    /**
     * The gutter that indicates the filters in use for the table
     */
    FilterGutter gutter;

    /**
     * The model containing information on columns visible and hidden from the
     * table.
     */
    SelectableTableColumnModel colModel;

    /**
     * The popup dialog that allows the user to show/hide columns in the table
     */
    @SuppressWarnings("serial") ColumnSelectionPopup popup;

    /**
     * The model that contains a list of filters that are being applied to the
     * table
     */
    FilterModel filterModel;

    /**
     * The table model for this table.
     */
    FilterTableModel filterTableModel;

    /**
     * The filter panel
     */
    FilterEditorPanel filterPanel;

    /**
     * The loader for this table used to fill the table with new data.
     */
    FilterTableLoader loader;

    /**
     * The directory where saved views are stored (can be null)
     */
    File viewDirectory;

    /**
     * The current view that is active (can be null)
     */
    File currentView;

    /**
     * The listener for when the filter editor panel is opened.
     */
    private FilterEditorLoader filterEditorLoader;

    /**
     * Create a filter table with the specified model.
     */
    public FilterTable(AbstractTableModel tableModel, File viewDirectory) {
        // This table acts as its own loader, so filter changes run filterTable here, which
        // re-filters in memory instead of reloading data.
        init(tableModel, this, viewDirectory);
    }

    /**
     * Create a filter table with a model and a loader.
     */
    public FilterTable(AbstractTableModel aTableModel, FilterTableLoader aLoader,
            File aViewDirectory) {
        init(aTableModel, aLoader, aViewDirectory);
    }

    /**
     * Set the listener notified when the filter editor is opened.
     */
    public void setFilterEditorLoader(FilterEditorLoader filterEditorLoader) {
        this.filterEditorLoader = filterEditorLoader;
    }

    /**
     * Create the UI for this component.
     */
    @SuppressWarnings("serial") private void init(AbstractTableModel tableModel,
            FilterTableLoader aLoader, File aViewDirectory) {
        viewDirectory = aViewDirectory;
        setLayout(new BorderLayout());

        loader = aLoader;
        filterModel = new FilterModel();
        colModel = new SelectableTableColumnModel(tableModel);

        // Models are layered as delegate, then FilterTableModel, then SortedTableModel; visual
        // rows pass through both layers, so translateVisualRow and translateModelRow must undo
        // them in reverse order.
        filterTableModel = new FilterTableModel(filterModel, tableModel);
        SortedTableModel model = new SortedTableModel(filterTableModel, true);

        table = new EnhancedTable(model, colModel);

        // Columns come from colModel, which tracks hidden and shown columns; auto-creating them
        // from the model would discard that selection.
        table.setAutoCreateColumnsFromModel(false);
        table.addKeyListener(this);

        popup = new ColumnSelectionPopup(colModel, table);
        popup.hookUpTable(table);
        model.addMouseListener(table);

        filterPanel = new FilterEditorPanel(filterModel);

        // Setup actions
        Action addRemoveColumnsAction = new AddRemoveColumnsAction(I18n.getInstance().getString(
                "AddRemoveColumnsAction"), null, this);
        FilterAction filterByAction = new FilterAction(this);
        // The filter action is enabled when the column under the popup has a filter, or when no
        // column is known.
        filterByAction.addActionEnabler(new ActionEnabler() {
            public boolean shouldEnable() {
                return doesCurrentTableColumnHaveFilter();
            }
        });
        // Both sort actions act on the column the popup was last shown over; if none is recorded
        // nothing is sorted.
        Action sortAscendingAction = new EnablingAction(I18n.getInstance().getString("SortAscending")) {
            public void actionPerformed(ActionEvent e) {
                Integer colIndex = getTableColumnModelIndex();
                if (colIndex != null) {
                    sortAscending(colIndex);
                }
            }
        };
        Action sortDescendingAction = new EnablingAction(I18n.getInstance().getString("SortDescending")) {
            public void actionPerformed(ActionEvent e) {
                Integer colIndex = getTableColumnModelIndex();
                if (colIndex != null) {
                    sortDescending(colIndex);
                }
            }
        };
        Action sortAction = new SortAction(I18n.getInstance().getString("SortAction"), this,
                colModel, (SortedTableModel) table.getModel());

        // Asks for confirmation first; on yes the gutter is refreshed before the loader re-applies
        // the now empty filter set.
        Action clearFilters = new EnablingAction(I18n.getInstance().getString("ClearFiltersAction")) {
            public void actionPerformed(ActionEvent e) {
                if (JOptionPane.showConfirmDialog(FilterTable.this, I18n.getInstance().getString(
                        "ClearFilters.question"), I18n.getInstance().getString("ClearFilters.title"),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                    filterModel.clear();
                    gutter.updateGutter();
                    loader.filterTable(filterModel, filterTableModel.getDelegateModel());
                }
            }
        };

        // Load and save view actions exist only with a view directory, so saveCurrentView gets a
        // null action when the table was built without one.
        if (viewDirectory != null) {
            // Load Action
            Action loadViewAction = new LoadViewAction(this, viewDirectory);
            // Save Action
            Action saveViewAction = new SaveViewAction(this, viewDirectory);
            getActionMap().put(LOAD_VIEW_ACTION, loadViewAction);
            getActionMap().put(SAVE_VIEW_ACTION, saveViewAction);
        }

        getActionMap().put(SORT_ACTION, sortAction);
        getActionMap().put(SORT_ASCENDING_ACTION, sortAscendingAction);
        getActionMap().put(SORT_DESCENDING_ACTION, sortDescendingAction);
        getActionMap().put(FILTER_ACTION, filterByAction);
        getActionMap().put(ADD_REMOVE_COLUMN_ACTION, addRemoveColumnsAction);
        getActionMap().put(CLEAR_FILTERS, clearFilters);
        // The popup offers filter and sort entries in addition to the column choices it manages
        // itself.
        popup.add(filterByAction);
        popup.addSeparator();
        popup.add(sortAscendingAction);
        popup.add(sortDescendingAction);

        // The gutter is created last; the clear filters action and restoreState use it, so neither
        // may run before init completes.
        gutter = new FilterGutter(this, filterModel);
        add(gutter, BorderLayout.NORTH);
        add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);
    }

    /**
     * Listen for a key strokes specific to this table.
     */
    public void keyReleased(KeyEvent e) {

        // Ctrl+Shift+F1 opens the filter of the first visible column, F2 the second and so on;
        // keys past the visible column count are ignored.
        if (!e.isConsumed() && (e.isControlDown() & e.isShiftDown())) {

            if (e.getKeyCode() >= KeyEvent.VK_F1 && e.getKeyCode() < KeyEvent.VK_F1 + table.getColumnCount()) {

                // The key picks a visual column, which is mapped to its model index because
                // filters are registered by model index. For example, F3 maps to visual column 2.
                TableColumn column = table.getColumnModel().getColumn(
                        e.getKeyCode() - KeyEvent.VK_F1);
                String filterviewname = filterTableModel.getFilterName(Integer.valueOf(column.getModelIndex()));

                if (filterviewname != null) {
                    e.consume();
                    openFilterEditor(filterviewname);
                } else {
                    // Beeps when the chosen column has no filter installed.
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }
    }

    public void keyPressed(KeyEvent e) {

    }

    public void keyTyped(KeyEvent e) {

    }

    public void disableTooltipForColumnModel(int columnIndex) {

        table.disableTooltipForColumnModel(columnIndex);
    }

    /**
     * Get the TableColumn int on which the last right mouse has occurred. This
     * will put the Actions into the right context for operation on the correct
     * column.
     * 
     * @return The Index of the TableColumnModel; Null if no table column can be
     *         found for which the right mouse has occurred.
     */
    private Integer getTableColumnModelIndex() {

        // The popup stores the column it was opened over as the "tableColumn" client property.
        TableColumn col = (TableColumn) popup.getClientProperty("tableColumn");

        if (col != null) {

            Integer modelIndex = Integer.valueOf(col.getModelIndex());
            return modelIndex;
        }

        return null;
    }

    /**
     * Execute sort descending method
     * 
     * @param modelIndex
     */
    public void sortDescending(int modelIndex) {

        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        sortedModel.sortDescending(modelIndex);
        // The header is repainted so its sort indicator follows the new order.
        table.getTableHeader().resizeAndRepaint();
    }

    /**
     * Execute sort ascending method
     * 
     * @param modelIndex
     */
    public void sortAscending(int modelIndex) {

        SortedTableModel sortedModel = (SortedTableModel) table.getModel();
        sortedModel.sortAscending(modelIndex);
        table.getTableHeader().resizeAndRepaint();
    }

    /**
     * Re-apply the filters to the table model.
     */
    public void filterTable(FilterModel filterModel, TableModel model) {

        // Both parameters are ignored; filtering always uses this table's own models.
        filterTableModel.filter();
    }

    public void addFilterUI(int modelIndex, FilterUI filterUI) {

        filterTableModel.addFilterUI(modelIndex, filterUI);
    }

    /**
     * @return The column model used for this table.
     */
    public SelectableTableColumnModel getColumnModel() {

        return colModel;
    }

    /**
     * @return The state of this filter table.
     */
    public FilterTableViewState getState() {

        FilterTableViewState state = new FilterTableViewState(filterModel.getState(), colModel.getState());

        // Selection is stored by primary key rather than by row index, so it survives re-sorting
        // and re-filtering; this is only possible when the model can report keys.
        if ((state != null) && (table.getModel() instanceof SelectionTrackable)) {

            if ((table.getSelectionTracker() != null)) {

                state.setSelectedRows(table.getSelectionTracker().getPrimaryKeys());

                if (table.getCellSelectionEnabled()) {

                    // Column selection is stored only when cell selection is on.
                    state.setSelectedColumns(table.getSelectionTracker().getSelectedCols());
                }
            }
        }

        return state;
    }

    /**
     * Restore the state of a filter table using the base xml settings.
     */
    public void restoreState(Element filterElement) throws IOException {

        try {

            restoreState(new FilterTableViewState(filterTableModel, filterElement));
        } catch (Exception e) {

            // Any parse failure is wrapped in an IOException, keeping the original as its cause.
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    /**
     * Restore the state of a filter table using a FilterTableViewState object.
     */
    public void restoreState(FilterTableViewState state) {

        if (state != null) {

            filterModel.restoreState(state.getFilterState());
            // The false argument is passed through to SelectableTableColumnModel, whose handling
            // is defined there.
            colModel.restoreState(state.getColumnState(), false);

            gutter.updateGutter();
            // The filters are re-applied directly on this table, not through the loader.
            filterTable(filterModel, filterTableModel.getDelegateModel());
        }
    }

    /**
     * Use the previous state of a table to reselect rows and/or columns in a table.
     */
    public void selectRowsAndColumnsFromFilterTableViewState(FilterTableViewState state) {

        int size;

        if ((state != null) && (table.getModel() instanceof SelectionTrackable)) {

            // Rows are matched by primary key against the current model, so rows that are now
            // filtered out or removed stay unselected.
            if ((state.getSelectedRows() != null) && (table != null) && (state.getSelectedRows().size() > 0)) {

                size = table.getRowCount();

                int row = 0;

                // Stop once as many rows are selected as the state holds
                while ((row < size) && (table.getSelectedRowCount() < state.getSelectedRows().size())) {

                    Object pk = ((SelectionTrackable) table.getModel()).getPrimaryKey(row);

                    if (state.getSelectedRows().contains(pk)) {

                        table.getSelectionModel().addSelectionInterval(row, row);
                    }

                    row ++;
                }

                ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();

                if (table.getCellSelectionEnabled() && (columnSelectionModel != null)) {

                    //All of the following is to restore / preserve column selection on a filter table view.
                    int[] selectedColumns = state.getSelectedColumns();

                    if (selectedColumns != null) {

                        for (int column = 0; column < selectedColumns.length; column++){

                            // Saved column indexes are reused unchanged, so they select whichever
                            // columns are now at those positions.
                            columnSelectionModel.addSelectionInterval(selectedColumns[column], selectedColumns[column]);
                        }

                    }
                }

            }
        }
    }

    /**
     * Add a listener to changes in the filter model.
     */
    public void addListener(FilterModelListener listener) {

        filterModel.addFilterModelListener(listener);
    }

    /**
     * Remove a listener to changes in the filter model.
     */
    public void removeListener(FilterModelListener listener) {

        filterModel.removeFilterModelListener(listener);
    }

    /**
     * Add a listener to changes in the column model.
     */
    public void addListener(SelectableTableColumnListener listener) {

        colModel.addListener(listener);
    }

    /**
     * Remove a listener to changes in the column model.
     */
    public void removeListener(SelectableTableColumnListener listener) {

        colModel.removeListener(listener);
    }

    /**
     * @return The view directory for this table
     */
    public File getViewDirectory() {

        return viewDirectory;
    }

    /**
     * When executed, open up a JFrame with a few components to demo the
     * application.
     */
    public static void main(String[] args) throws ParseException {

        List columns = new ArrayList();
        columns.add("First Name");
        columns.add("Last Name");
        columns.add("Address");
        columns.add("City");
        columns.add("State");
        columns.add("Country");
        columns.add("Birthday");

        EntityTableModel model = new EntityTableModel(columns, false);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        model.add(new ArrayTableEntity(new Object[] { "Alex", "Doe", "100 Sample Lane",
                "Atlanta", "Georgia", "USA", format.parse("1976/03/21") }));
        model.add(new ArrayTableEntity(new Object[] { "Maria", "Doe",
                "200 Sample Trail", "Carrollton", "Georgia", "USA", format.parse("1948/09/19") }));
        model.add(new ArrayTableEntity(new Object[] { "Sam", "Roe", "300 Sample Drive",
                "Atlanta", "Georgia", "USA", format.parse("1975/09/29") }));
        model.add(new ArrayTableEntity(new Object[] { "Chris", "Doe", "400 Sample Lane",
                "Chatanooga", "Tennessee", "USA", format.parse("1978/07/05") }));
        model.add(new ArrayTableEntity(new Object[] { "Pat", "Doe", "500 Sample Road",
                "Atlanta", "Georgia", "USA", format.parse("1980/03/25") }));

        // With a null view directory the demo has no load or save view actions.
        FilterTable table = new FilterTable(model, null);
        table.addFilterUI(0, new RegularExpressionFilterUI("first", "First Name"));
        table.addFilterUI(1, new RegularExpressionFilterUI("last", "Last Name"));
        table.addFilterUI(2, new RegularExpressionFilterUI("address", "Address"));
        table.addFilterUI(3, new RegularExpressionFilterUI("city", "City"));
        table.addFilterUI(4, new RegularExpressionFilterUI("state", "State"));
        table.addFilterUI(5, new RegularExpressionFilterUI("country", "Country"));
        table.addFilterUI(6, new DateFilterUI("birthday", "Birthday"));

        JFrame frame = new JFrame("Filter");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(table);
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * @return The JTable used to represent the data in this component.
     */
    public EnhancedTable getTable() {

        return table;
    }

    /**
     * Open the filter editor for the filter
     * 
     * @param filterViewName
     *            If this is not null, then open the filter editor for
     *            the given filter name. If this is null then the filter of
     *            the column on which the popup was last shown is used.
     */
    public void openFilterEditor(String filterViewName) {

        // The listener is told first, before the panel is reset and shown.
        if (filterEditorLoader != null) {

            filterEditorLoader.openFilterEditor();
        }

        filterPanel.initFilterEditor();

        if (filterViewName == null) {

            Integer modelIndex = getTableColumnModelIndex();
            // With no recorded column the index is null and the lookup finds no name, so the
            // editor opens without a preselected view.
            filterViewName = filterTableModel.getFilterName(modelIndex);
        }

        FilterUI filterUI = filterModel.getFilterUI(filterViewName);

        if (filterUI != null) {

            filterPanel.setCurrentView(filterUI);
        }

        Action reset = filterPanel.getClearAction();
        Action helpAction = filterPanel.getHelpAction();

        StandardDialog dialog = StandardDialog.createOkCancelHelp(table, filterPanel, null,
                helpAction, new Object[] { reset });
        dialog.setTitle(I18n.getInstance().getString("EditFiltersTitle"));

        // Always verifies the input, returns the correct value for when OK is
        // pressed.
        // When dialog is canceled then this value will not be used.
        dialog.setInputVerifier(new InputVerifier() {

            public boolean verify(JComponent input) {

                return filterPanel.verifyFilters(input);
            }
        });

        // A result of 1 is treated as OK; only then are changes committed, the gutter refreshed
        // and the loader asked to filter.
        if (dialog.showDialog() == StandardDialog.OK_OPTION) {

            filterPanel.commitChanges();
            gutter.updateGutter();
            loader.filterTable(filterModel, filterTableModel.getDelegateModel());
        }
    }

    /**
     * @return Return true if the selected table column has a filter on it.
     */
    public boolean doesCurrentTableColumnHaveFilter() {

        Integer col = getTableColumnModelIndex();

        if (col == null) {

            // Returns true when no column is recorded, so the filter action stays enabled outside
            // the popup context.
            return true;
        }

        String filterName = filterTableModel.getFilterName(col);

        return filterName != null;
    }

    /**
     * @return True if at least one column has a filter.
     */
    public boolean canFilter() {

        return filterTableModel.getFilterColumnCount() > 0;
    }

    /**
     * Translate a row from the visual table to a delegate model index.
     */
    public int translateVisualRow(int visualRow) {
        // Negative rows, such as -1 for no selection, are returned unchanged.
        if (visualRow < 0) {
            return visualRow;
        }

        // First convert to a sorted model
        SortedTableModel sorted = (SortedTableModel) getTable().getModel();
        int sortedRow = sorted.getModelIndex(visualRow);

        // Convert back to the raw model
        return filterTableModel.getModelIndex(sortedRow);
    }

    /**
     * Translate a row from the model to a table.
     */
    public int translateModelRow(int modelRow) {

        int visualRow = filterTableModel.getVisibleIndex(modelRow);

        // Convert to the sorted view
        SortedTableModel sorted = (SortedTableModel) getTable().getModel();
        return sorted.getVisibleIndex(visualRow);
    }

    /**
     * @return The currently selected rows for the table.
     */
    public int[] getSelectedRows() {

        return table.getSelectedRows();
    }

    /**
     * Get a copy of the current selection or current table based on the
     * parameters used to call copy.
     */
    public String getCopyText(String itemSeperator, String lineSeperator, boolean includeHeaders) {

        return table.getCopyText(itemSeperator, lineSeperator, includeHeaders);
    }

    /**
     * Set the selection mode.
     */
    public void setSelectionMode(int selectionMode) {

        table.setSelectionMode(selectionMode);
    }

    /**
     * @return The selection model of the table.
     */
    public ListSelectionModel getSelectionModel() {

        return table.getSelectionModel();
    }

    /**
     * @return The selected row.
     */
    public int getSelectedRow() {

        return table.getSelectedRow();
    }

    /**
     * Add a mouse listener to the table.
     */
    public void addMouseListenerToTable(MouseListener listener) {

        table.addMouseListener(listener);
    }

    /**
     * Add a selection listener for a selectable table.
     */
    public void addSelectionListener(ListSelectionListener l) {

        table.getSelectionModel().addListSelectionListener(l);
    }

    @Override
    public void loadState(File viewFile) {
        currentView = viewFile;

        // A missing file keeps currentView set but changes nothing else.
        if (viewFile.exists()) {
            // Load the mapping
            try {
                InputStream fis = new BufferedInputStream(new FileInputStream(viewFile));
                try {
                    Document doc = XmlUtil.parse(fis);
                    FilterTableViewState state = new FilterTableViewState(filterTableModel, doc.getRootElement());
                    restoreState(state);
                } finally {
                    fis.close();
                }
            } catch (FileNotFoundException fnf) {
                // Do nothing
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
                JOptionPane.showMessageDialog(this, ex.getMessage(), I18n.getInstance().getString(
                        "iss.error"), JOptionPane.ERROR_MESSAGE);
            }

            // Since a stored configuration exists, turn off auto-layout
            getTable().setAutoLayout(false);
        }
    }

    @Override
    public void saveState(File viewFile) throws IOException {
        FilterTableViewState state = getState();
        Element savedViewElement = state.toElement();
        XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
        OutputStream stream = new BufferedOutputStream(new FileOutputStream(viewFile));
        try {
            xml.output(savedViewElement, stream);
        } finally {
            stream.flush();
            stream.close();
        }
    }

    public void saveCurrentView() {
        // Save the table as a default
        Action saveViewAction = getActionMap().get(SAVE_VIEW_ACTION);
        // The event's id of 0 and command "save" are simply what is passed to SaveViewAction.
        if (saveViewAction != null) {
            saveViewAction.actionPerformed(new ActionEvent(this, 0, "save"));
        }
    }

    @Override
    public File getCurrentView() {
        return currentView;
    }
}
