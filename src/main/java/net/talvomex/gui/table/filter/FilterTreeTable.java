/*
 * Builds a Swing panel that puts an EnhancedTable under a FilterGutter, gives the table a column
 * popup with filter and sort actions, and registers those actions, plus load/save view actions
 * when a view directory is given, in the panel's action map. The FilterTableFactory supplies the
 * table, the FilterTableModel and the Sortable, while the shared FilterModel holds the criteria.
 * Every filter change follows the same order: change the FilterModel, refresh the gutter, then ask
 * the loader to filter. The two-argument constructors pass this panel as its own loader, so
 * filtering ends in filterTableModel.filter(). View state moves to and from XML files through
 * FilterTableViewState, and every other method depends on init having run first.
 */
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
import net.talvomex.util.Sortable;
import net.talvomex.util.TableModelDecorator;
import net.talvomex.util.XmlUtil;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * FilterTreeTable offers an efficient and user friendly
 * GUI for filtering and grouping trees.
 *
 * @see FilterModel
 */
public class FilterTreeTable extends AbstractFilterTable {

    /**
     * Used only by loadState, to record the cause of a view file that could not be read.
     */
    private static final Logger log = Logger.getLogger(FilterTreeTable.class);

    // Public Constants
    // -----------------------------------------------------------------------

    public static final String SORT_ACTION = "sort";

    /**
     * Action map key for the sort-descending action, which sorts on the column stored in the
     * popup.
     */
    public static final String SORT_DESCENDING_ACTION = "sortDescending";

    public static final String SORT_ASCENDING_ACTION = "sortAscending";

    /**
     * Action map key for the AddRemoveColumnsAction, which is registered but not added to the
     * popup.
     */
    public static final String ADD_REMOVE_COLUMN_ACTION = "addRemoveColumn";

    public static final String FILTER_ACTION = "filter";

    /**
     * Action map key for loading a view; it is only registered when a view directory was given.
     */
    public static final String LOAD_VIEW_ACTION = "loadView";

    public static final String SAVE_VIEW_ACTION = "saveView";
    
    /**
     * Action map key for the action that asks for confirmation and then removes every criterion
     * from the filter model.
     */
    public static final String CLEAR_FILTERS = "clearFilters";

    // Instance Members
    // -----------------------------------------------------------------------

    EnhancedTable table;

    /**
     * Strip above the table that shows the current filters; it must be refreshed through
     * updateGutter after every change to filterModel.
     */
    FilterGutter gutter;

    /**
     * The table's own column model, cast once in init; sorting, popup lookups and state
     * save/restore all go through it.
     */
    SelectableTableColumnModel colModel;

    ColumnSelectionPopup popup;

    /**
     * Holds the filter criteria shared by the gutter, the editor panel and the view state.
     */
    FilterModel filterModel;

    /**
     * Produced by the factory together with the table; it maps column model indexes to filter
     * names and applies the filters.
     */
    FilterTableModel filterTableModel;

    FilterEditorPanel filterPanel;

    /**
     * Receives filterTable calls after the filters change; with the two-argument constructors it
     * is this panel.
     */
    FilterTableLoader loader;

    /**
     * When null, init registers no load or save view actions.
     */
    File viewDirectory;
    /**
     * Last file handed to loadState, kept even if that file did not exist.
     */
    File currentView;

    /**
     * Sorting strategy from the factory; the sort methods delegate to it and then repaint the
     * header.
     */
    Sortable sortable;
    
    /**
     * Optional hook told before the filter editor dialog is built; it stays null until
     * setFilterEditorLoader is called.
     */
    private FilterEditorLoader filterEditorLoader;

    /**
     * Creates a new FilterTreeTable.
     * 
     */
    public FilterTreeTable(AbstractTableModel tableModel, File viewDirectory) {
        // Wraps the plain model in a DefaultFilterTableFactory, which builds the table and the
        // filtering model around it.
        this(new DefaultFilterTableFactory(tableModel), viewDirectory);
    }

    /**
     * Creates a new FilterTreeTable.
     * 
     */
    public FilterTreeTable(FilterTableFactory factory, File viewDirectory) {
        // Passes this panel as the loader, so committed filter changes end in this class's
        // filterTable.
        init(factory, this, viewDirectory);
    }

    /**
     * Creates a new FilterTreeTable.
     * 
     */
    public FilterTreeTable(AbstractTableModel aTableModel, FilterTableLoader aLoader, File viewDirectory) {
        // Same as the two-argument model constructor, except that filter changes go to the given
        // loader.
        this(new DefaultFilterTableFactory(aTableModel), aLoader, viewDirectory);
    }

    /**
     * Creates a new FilterTreeTable.
     * 
     */
    public FilterTreeTable(FilterTableFactory factory, FilterTableLoader aLoader, File viewDirectory) {
        // Lets the caller supply both the table construction and the object that runs filtering.
        init(factory, aLoader, viewDirectory);
    }

    /**
     * Does all of the setup. The table and models must exist before the popup, actions and gutter
     * that use them, and the gutter is built after the actions whose handlers call it.
     */
    private void init(FilterTableFactory factory, FilterTableLoader aLoader,
            File aViewDirectory) {
        viewDirectory = aViewDirectory;
        setLayout(new BorderLayout());

        loader = aLoader;
        filterModel = new FilterModel();

        table = factory.createTable(filterModel);
        filterTableModel = factory.getFilterTableModel();
        sortable = factory.getSortable();

        // Assumes the factory's table uses a SelectableTableColumnModel; any other column model
        // fails here with a ClassCastException.
        colModel = (SelectableTableColumnModel) table.getColumnModel();
        // Stops JTable from rebuilding its columns when the model's structure changes, which would
        // throw away the column order and visibility kept in colModel.
        table.setAutoCreateColumnsFromModel(false);
        // Routes key events to keyReleased, which handles the Ctrl+Shift+F shortcuts.
        table.addKeyListener(this);

        // The popup records the column it was opened on; getTableColumn reads that column back for
        // the sort and filter actions.
        popup = new ColumnSelectionPopup(colModel, table);
        popup.hookUpTable(table);

        filterPanel = new FilterEditorPanel(filterModel);

        // Sets up Actions
        Action addRemoveColumnsAction = new AddRemoveColumnsAction(I18n.getInstance().getString("AddRemoveColumnsAction"), null, this);
        
        FilterAction filterByAction = new FilterAction(this);
        // The filter action is enabled only when the popup's column has a filter, or when no
        // column has been recorded.
        filterByAction.addActionEnabler(new ActionEnabler() {
			public boolean shouldEnable() {
				return FilterTreeTable.this.doesCurrentTableColumnHaveFilter();
			}
		});

        // Sorts on the column stored in the popup, so it works on the column the popup was opened
        // for.
        Action sortAscendingAction = new EnablingAction(I18n.getInstance().getString("SortAscending")) {
			public void actionPerformed(ActionEvent e) {
				TableColumn column = getTableColumn();
				sortAscending(column);
			}
		};
        Action sortDescendingAction = new EnablingAction(I18n.getInstance().getString("SortDescending")) {
			public void actionPerformed(ActionEvent e) {
				TableColumn column = getTableColumn();
				sortDescending(column);
			}
		};

        // A general sort action that is given the column model and the sortable, not one fixed
        // column.
        Action sortAction = new SortAction(I18n.getInstance().getString("SortAction"), this, colModel, sortable);
        
        Action clearFilters = new EnablingAction(I18n.getInstance().getString("ClearFiltersAction")) {
			public void actionPerformed(ActionEvent e) {
				// JOptionPane.OK_OPTION has the same value as YES_OPTION, so choosing Yes passes
				// the check below.
				int result = JOptionPane.showConfirmDialog(FilterTreeTable.this, 
				        I18n.getInstance().getString("ClearFilters.question"),
				        I18n.getInstance().getString("ClearFilters.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (result == JOptionPane.OK_OPTION){
					// Clears the criteria first, then refreshes the gutter and refilters, so the
					// display and the rows match the now empty model.
					filterModel.clear();
					gutter.updateGutter();
	                loader.filterTable(filterModel, filterTableModel.getDelegateModel());
				}
			}};

        // Set up Loading and SavingActions
        if (viewDirectory != null){
            Action loadViewAction = new LoadViewAction(this, viewDirectory);
            Action saveViewAction = new SaveViewAction(this, viewDirectory);
            getActionMap().put(LOAD_VIEW_ACTION, loadViewAction);
            getActionMap().put(SAVE_VIEW_ACTION, saveViewAction);
        }
        
        // Add Actions to ActionMap
        getActionMap().put(SORT_ACTION, sortAction);
        getActionMap().put(SORT_ASCENDING_ACTION, sortAscendingAction);
        getActionMap().put(SORT_DESCENDING_ACTION, sortDescendingAction);
        getActionMap().put(FILTER_ACTION, filterByAction);
        getActionMap().put(ADD_REMOVE_COLUMN_ACTION, addRemoveColumnsAction);
        getActionMap().put(CLEAR_FILTERS, clearFilters);

        // Add actions to the popup
        popup.add(filterByAction);
        // The popup lists filtering first, then the two directional sorts after a separator.
        popup.addSeparator();
        popup.add(sortAscendingAction);
        popup.add(sortDescendingAction);

        // Set up Gutter
        gutter = new FilterGutter(this, filterModel);

        // Lay out
        add(gutter, BorderLayout.NORTH);
        // The gutter sits above the scrolling table in the BorderLayout.
        add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);
    }
    
    /*
     * (non-Javadoc)
     * @see net.talvomex.gui.table.filter.AbstractFilterTable#setFilterEditorLoader(net.talvomex.gui.table.filter.FilterEditorLoader)
     */
    @Override
    public void setFilterEditorLoader(FilterEditorLoader filterEditorLoader){
    	// Stores a hook that openFilterEditor calls first, before it sets up the editor panel.
    	this.filterEditorLoader = filterEditorLoader;
    }

    /**
     * Ctrl+Shift+F1 opens the filter for the first visible column, F2 the second, and so on. With
     * 5 visible columns, F3 gives index 2 and F6 is out of range and ignored.
     */
    public void keyReleased(KeyEvent e) {

        // An event that another listener already handled is left alone.
        if (e.isConsumed())
            return;
        // Ctrl+Shift+F<n> opens the filter editor for the n-th visible column
        if (e.isControlDown() & e.isShiftDown()
                && e.getKeyCode() >= KeyEvent.VK_F1
                && e.getKeyCode() < KeyEvent.VK_F1 + table.getColumnCount()) {

            // The key offset is a view position; its model index is then used to look up the
            // filter name.
            TableColumn column = table.getColumnModel().getColumn(e.getKeyCode() - KeyEvent.VK_F1);
            String filterviewname = filterTableModel.getFilterName(new Integer(column.getModelIndex()));
            // Columns without a filter give a beep instead of an editor, and the event is consumed
            // only when an editor opens.
            if (filterviewname != null){
            	e.consume();
            	openFilterEditor(filterviewname);
            } else {
            	Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {

    }

    /**
     * Passes a column model index straight through to the table.
     */
    public void disableTooltipForColumnModel(int columnIndex) {
        table.disableTooltipForColumnModel(columnIndex);
    }

    // Action Utility Methods
    // -----------------------------------------------------------------------
    private TableColumn getTableColumn() {
        // Returns null until the popup has stored a column under the tableColumn client property.
        return (TableColumn) popup.getClientProperty("tableColumn");
    }

    /**
     * Turns the popup's column into its model index, or null when no column has been recorded.
     */
    private Integer getTableColumnModelIndex() {
        TableColumn col = getTableColumn();
        if (col != null) {
            Integer modelIndex = new Integer(col.getModelIndex());
            return modelIndex;
        }
        return null;
    }

    // Sorting
    // -----------------------------------------------------------------------
    /**
     * Sort ascending on a column model index.
     * 
     * @param column
     *            the column in model index format
     */
    @Override
    public void sortAscending(int column) {
        // Looks up the TableColumn for the model index, so a model index keeps sorting the same
        // data even after the user moves the column.
        sortAscending(colModel.getColumnByModelIndex(column));
    }

    /**
     * Sort descending on a column model index.
     * 
     * @param column
     *            the column in model index format
     */
    public void sortDescending(int column) {
        sortDescending(colModel.getColumnByModelIndex(column));
    }

    /**
     * Sort descending on a table column.
     * 
     * @param column
     *            the table column to sort on
     */
    public void sortDescending(TableColumn column) {
        // The sortable reorders the rows, and repainting the header then shows the new sort state.
        sortable.sortDescending(column);
        table.getTableHeader().resizeAndRepaint();
    }

    /**
     * Sort ascending on a table column.
     * 
     * @param column
     *            the table column to sort on
     */
    public void sortAscending(TableColumn column) {
        // Same as sortDescending, but in ascending order.
        sortable.sortAscending(column);
        table.getTableHeader().resizeAndRepaint();
    }

    // Tree Table Specific Stuff
    // -----------------------------------------------------------------------

    public void filterTable(FilterModel filterModel, TableModel model) {
        // The arguments are ignored; the filter table model already holds the filter model, and it
        // reapplies the filters to its delegate.
        filterTableModel.filter();
    }

    // Public Utility Stuff
    // -----------------------------------------------------------------------
    @Override
    public void addFilterUI(int modelIndex, FilterUI filterUI) {
        // Ties a filter editor to a column model index; keyReleased, the popup actions and
        // openFilterEditor look filters up through that index.
        filterTableModel.addFilterUI(modelIndex, filterUI);
    }

    @Override
    public SelectableTableColumnModel getColumnModel() {
        return colModel;
    }

    /**
     * Returns a table view state.
     * 
     * @return a table view state
     */
    @Override
    public FilterTableViewState getState() {
        // Holds the filters and columns only; selection is added just below when it can be
        // tracked.
        FilterTableViewState state = new FilterTableViewState(filterModel.getState(), colModel.getState());
        
        // Row selection is saved as primary keys, not row numbers, so it still applies after
        // filtering or sorting moves rows. This needs a SelectionTrackable model and an existing
        // tracker.
        if (state != null && table.getModel() instanceof SelectionTrackable
                && table.getSelectionTracker() != null) {

            state.setSelectedRows(table.getSelectionTracker()
                    .getPrimaryKeys());

            // Columns are recorded only in cell selection mode, the only mode where a column
            // selection means anything.
            if (table.getCellSelectionEnabled()) {
                state.setSelectedColumns(table.getSelectionTracker()
                        .getSelectedCols());
            }
        }
        return state;
    }

    /**
     * Restore state information related to a table.
     * 
     * @param filterElement
     *            an element holding a table view state
     */
    public void restoreState(Element filterElement) throws IOException {
    	// Any failure to rebuild the state from the element, such as bad filter data, is rethrown
    	// as an IOException with the original cause attached.
    	try {
            restoreState(new FilterTableViewState(filterTableModel, filterElement));
        } catch (Exception e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    /**
     * Restore state information related to a table.
     * 
     * @param state
     *            a table view state
     */
    @Override
    public void restoreState(FilterTableViewState state) {
        // A null state leaves the table unchanged.
        if (state != null) {
            // Restores the filters and columns before the gutter update and the refilter, so both
            // reflect the restored criteria.
            filterModel.restoreState(state.getFilterState());
            colModel.restoreState(state.getColumnState(), false);
            gutter.updateGutter();
            filterTable(filterModel, filterTableModel.getDelegateModel());
        }
    }

    /**
     * Selects records in a table based off a state object. Used when restoring
     * to select the same records as when a restore was started.
     * 
     * @param state
     *            a table view state
     */
    @Override
    public void selectRowsAndColumnsFromFilterTableViewState(FilterTableViewState state) {
        // Rows are matched by primary key against the current rows, which may be filtered or
        // reordered.
        if (state == null) {
            return;
        }
        if (table.getModel() instanceof SelectionTrackable) {
            if (state.getSelectedRows() != null && table != null
                    && state.getSelectedRows().size() > 0) {
                // The scan stops once the selected row count reaches the number of saved keys.
                // With 2 saved keys and both matched by row 4, rows after 4 are never checked.
                int size = table.getRowCount();
                for (int row = 0; row < size
                        && table.getSelectedRowCount() < state
                                .getSelectedRows().size(); row++) {
                    Object pk = ((SelectionTrackable) table.getModel())
                            .getPrimaryKey(row);
                    if (state.getSelectedRows().contains(pk)) {
                        table.getSelectionModel().addSelectionInterval(row,
                                row);
                    }
                }

                // Saved column indexes are added to the column selection as they are, only in cell
                // selection mode.
                ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
                if (table.getCellSelectionEnabled() && columnSelectionModel != null) {

                    int[] selectedColumns = state.getSelectedColumns();
                    if (selectedColumns != null) {
                        for (int column = 0; column < selectedColumns.length; column++) {
                            // Select previously selected columns. Columns are
                            // added to end of current selection

                            columnSelectionModel.addSelectionInterval(selectedColumns[column], selectedColumns[column]);
                        }
                    }

                }
            }
        }
    }

    // Listeners
    // -----------------------------------------------------------------------
    public void addListener(FilterModelListener listener) {
        // Listeners are called on the filter model directly; this panel adds nothing to those
        // calls.
        filterModel.addFilterModelListener(listener);
    }

    public void removeListener(FilterModelListener listener) {
        filterModel.removeFilterModelListener(listener);
    }

    /**
     * Column listeners are registered on colModel, which emits the column change events.
     */
    public void addListener(SelectableTableColumnListener listener) {
        colModel.addListener(listener);
    }

    public void removeListener(SelectableTableColumnListener listener) {
        colModel.removeListener(listener);
    }

    /**
     * Null when the table was built without load and save view support.
     */
    public File getViewDirectory(){
        return viewDirectory;
    }

    // Main for testing
    // -----------------------------------------------------------------------
    public static void main(String[] args) throws ParseException {

        // Demo: five people over seven columns, with filters tied to model indexes 0 to 6 in list
        // order.
        List columns = new ArrayList();
        columns.add("First Name");
        columns.add("Last Name");
        columns.add("Address");
        columns.add("City");
        columns.add("State");
        columns.add("Country");
        columns.add("Birthday");

        final EntityTableModel model = new EntityTableModel(columns, false);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        model.add(new ArrayTableEntity(new Object[] { "Alex", "Sample",
                "123 First Street", "Springfield", "Georgia", "USA",
                format.parse("1976/03/21") }));
        model.add(new ArrayTableEntity(new Object[] { "Jordan", "Sample",
                "123 Second Street", "Riverton", "Georgia", "USA",
                format.parse("1948/09/19") }));
        model.add(new ArrayTableEntity(new Object[] { "Casey", "Example",
                "123 Third Street", "Springfield", "Georgia", "USA",
                format.parse("1975/09/29") }));
        model.add(new ArrayTableEntity(new Object[] { "Morgan", "Sample",
                "123 Fourth Street", "Lakeside", "Tennessee", "USA",
                format.parse("1978/07/05") }));
        model.add(new ArrayTableEntity(new Object[] { "Taylor", "Sample",
                "123 Fifth Street", "Springfield", "Georgia", "USA",
                format.parse("1980/03/25") }));

        // A null view directory means the demo has no load or save view actions.
        FilterTreeTable table = new FilterTreeTable(model, null);

        table.addFilterUI(0, new RegularExpressionFilterUI("first","First Name")); 
        table.addFilterUI(1, new RegularExpressionFilterUI("last","Last Name"));
        table.addFilterUI(2, new RegularExpressionFilterUI("address","Address"));
        table.addFilterUI(3, new RegularExpressionFilterUI("city","City"));
        table.addFilterUI(4, new RegularExpressionFilterUI("state","State"));
        table.addFilterUI(5, new RegularExpressionFilterUI("country","Country"));
        table.addFilterUI(6, new DateFilterUI("birthday", "Birthday"));

        JFrame frame = new JFrame("Filter");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setContentPane(table);
        frame.pack();
        frame.setVisible(true);
    }

	/* (non-Javadoc)
	 * @see net.talvomex.gui.table.filter.AbstractFilterTable#getTable()
	 */
	@Override
	public EnhancedTable getTable() {
		// Gives direct access to the table the factory created, whose model translateVisualRow
		// casts to a TableModelDecorator.
		return table;
	}

	/* (non-Javadoc)
	 * @see net.talvomex.gui.table.filter.AbstractFilterTable#openFilterEditor(java.lang.String)
	 */
	@Override
	public void openFilterEditor(String filterViewName){
		// The optional hook runs before the panel is set up and the dialog is shown.
		if (filterEditorLoader != null) filterEditorLoader.openFilterEditor();
		
		filterPanel.initFilterEditor();
		// With no name given, the filter comes from the column the popup was opened on.
		if (filterViewName == null){
		    Integer modelIndex = getTableColumnModelIndex();
		    filterViewName = filterTableModel.getFilterName(modelIndex);
		}
		FilterUI filterUI = filterModel.getFilterUI(filterViewName);
			
		// An unknown name leaves the panel on its current view instead of failing.
		if (filterUI != null) filterPanel.setCurrentView(filterUI);

	    Action reset = filterPanel.getClearAction();
	    Action helpAction = filterPanel.getHelpAction();

	    StandardDialog dialog = StandardDialog.createOkCancelHelp(table, filterPanel, null, helpAction, new Object[]{reset});
	    dialog.setTitle(I18n.getInstance().getString("EditFiltersTitle"));
	    // The dialog asks the panel to check the entered filters, so invalid input can stop the
	    // dialog from closing.
	    dialog.setInputVerifier(new InputVerifier(){
	        @Override
	        public boolean verify(JComponent input) {
	            return filterPanel.verifyFilters(input);
	        }});
	   
		// Only OK commits. The commit, gutter refresh and refilter follow the same order as
		// clearing filters.
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
		    filterPanel.commitChanges();
		    gutter.updateGutter();
			loader.filterTable(filterModel, filterTableModel.getDelegateModel());
		}
	}
	
	/**
	 * Determines if a filter has been defined for the current table column via a right click.
	 * If no right click has occured, return true. 
	 * @return boolean
	 */
	public boolean doesCurrentTableColumnHaveFilter(){
		// Returns true when no column has been recorded, so the filter action is enabled before
		// any right click.
		Integer col = getTableColumnModelIndex();
		if (col == null) return true;
		String filterName = filterTableModel.getFilterName(col);
		return filterName != null;
	}

	/**
	 * True when at least one column has a filter UI registered.
	 */
	public boolean canFilter() {
		return filterTableModel.getFilterColumnCount() > 0;
	}
	
	@Override
	public int translateVisualRow(int visualRow){
		// Negative rows, such as -1 for no selection, are returned unchanged.
		if (visualRow < 0) return visualRow;
		// Requires the table's model to be a TableModelDecorator; it maps a visible row through
		// every layer to the innermost model row.
		TableModelDecorator modelDecorator = (TableModelDecorator)getTable().getModel();
		return modelDecorator.getInnermostModelIndex(visualRow);
	}
	
	/**
	 * Goes the other way from translateVisualRow in two steps: filterTableModel's visible index
	 * first, then the outer decorator's visible index.
	 */
	public int translateModelRow(int modelRow) {
	    int index = filterTableModel.getVisibleIndex(modelRow);
		return ((TableModelDecorator)getTable().getModel()).getVisibleIndex(index);
	}
	
    @Override
    public int[] getSelectedRows() {
    	// Row numbers are view positions in the table, not model rows; translateVisualRow converts
    	// them.
    	return table.getSelectedRows();
    }
    
    @Override
    public String getCopyText(String itemSeperator, String lineSeperator, boolean includeHeaders){
    	// The table builds the text using the given separators, optionally with a header line
    	// first.
    	return table.getCopyText(itemSeperator, lineSeperator, includeHeaders);
    }

	public void setSelectionMode(int selectionMode) {
		// Changes how the table selects rows; saved selections are restored through the same
		// table.
		table.setSelectionMode(selectionMode);
	}
	
	public ListSelectionModel getSelectionModel(){
		return table.getSelectionModel();
	}
	
	public int getSelectedRow(){
		return table.getSelectedRow();
	}
	
    /**
     * The listener is added to the table itself, not to the surrounding panel or gutter.
     */
    public void addMouseListenerToTable(MouseListener listener){
        table.addMouseListener(listener);
    }
    /**
     * The listener goes on the table's row selection model, so it hears about row selection
     * changes only.
     */
    public void addSelectionListener(ListSelectionListener l){
        table.getSelectionModel().addListSelectionListener(l);
    }

	@Override
	public void loadState(File viewFile) {
	    // Records the file even if it does not exist, so getCurrentView reports the requested
	    // view.
	    currentView = viewFile;
		if (viewFile.exists()){
			try {
				// The stream is closed in the inner finally whether parsing succeeds or fails.
				InputStream fis = new BufferedInputStream(new FileInputStream(viewFile));
				try{
				    Document doc = XmlUtil.parse(fis);
					restoreState(new FilterTableViewState(filterTableModel, doc.getRootElement()));
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e){
				//do nothing
            } catch (Exception e) {
                // Any other failure is logged and shown to the user, and the table keeps its
                // current state.
                log.error(e.getMessage(), e);
                JOptionPane.showMessageDialog(FilterTreeTable.this, e.getMessage(), I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
            }
			// Runs whenever the file existed, even after a load error.
			table.setAutoLayout(false);
		}
	}
	
	@Override
	public void saveState(File viewFile) throws IOException{
	    // The saved file holds the filters and column layout; row and column selections are not
	    // part of toElement.
	    FilterTableViewState state = getState();
	    Element savedViewElement = state.toElement();
	    XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());

	    // FileOutputStream creates the file or overwrites it completely.
	    OutputStream stream = new BufferedOutputStream(new FileOutputStream(viewFile));
	    try {
	        xml.output(savedViewElement, stream);
	    } finally{
	        // The finally block flushes and closes the stream even when writing fails, so the file
	        // handle is released.
	        stream.flush();
	        stream.close();
	    }
	}
	
    public void saveCurrentView(){
        // The save action is registered only when a view directory was given; otherwise this
        // lookup finds nothing.
        Action saveViewAction = getActionMap().get(SAVE_VIEW_ACTION);
        saveViewAction.actionPerformed(new ActionEvent(FilterTreeTable.this, 0, "save"));
    }
    
    @Override
    public File getCurrentView(){
        // The last file handed to loadState, or null if no view has been loaded.
        return currentView;
    }
    
}
