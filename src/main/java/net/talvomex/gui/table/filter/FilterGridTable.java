package net.talvomex.gui.table.filter;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.grid.GridGroupingGutter;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.SortableTableColumn;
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
 * A <code>FilterTable</code> set up to display hierarchicly.
 */
public class FilterGridTable extends AbstractFilterTable {
	private static final Logger log = Logger.getLogger(FilterGridTable.class);

	public static final String SORT_ACTION = "sort";

	public static final String SORT_DESCENDING_ACTION = "sortDescending";

	public static final String SORT_ASCENDING_ACTION = "sortAscending";

	public static final String ADD_REMOVE_COLUMN_ACTION = "addRemoveColumn";

	public static final String FILTER_ACTION = "filter";

	public static final String LOAD_VIEW_ACTION = "loadView";

	public static final String SAVE_VIEW_ACTION = "saveView";

	public static final String CLEAR_FILTERS = "clearFilters";

	GridTable table;

	FilterGutter filterGutter;

	GridGroupingGutter groupingGutter;

	SelectableTableColumnModel colModel;

	ColumnSelectionPopup popup;

	FilterModel filterModel;

	FilterTableModel filterTableModel;

	FilterEditorPanel filterPanel;

	FilterTableLoader loader;

	File viewDirectory;

	File currentView;

	Sortable sortable;

	/**
	 * Loads any editor state and such that should be created when a FilterEditor is loaded.
	 * 
	 * @see FilterEditorLoader
	 */
	private FilterEditorLoader filterEditorLoader;

	private TableColumn currentColumnSelection;

	public FilterGridTable(AbstractTableModel newModel, File viewDirectory) {
		this(new FilterGridTableFactory(newModel), viewDirectory);
	}

	public FilterGridTable(FilterGridTableFactory factory, File viewDirectory) {
		init(factory, this, viewDirectory);
	}

	public FilterGridTable(AbstractTableModel newModel, FilterTableLoader aLoader, File viewDirectory) {
		this(new FilterGridTableFactory(newModel), aLoader, viewDirectory);
	}

	/**
	 * @param factory
	 *            creates the table and the filter table model that is "wrapped" around the data.
	 * @param aLoader
	 *            is the callback that will be notified when the filter changes.
	 */
	public FilterGridTable(FilterGridTableFactory factory, FilterTableLoader aLoader, File viewDirectory) {
		init(factory, aLoader, viewDirectory);
	}

	private void init(FilterGridTableFactory factory, FilterTableLoader aLoader, File aViewDirectory) {
		this.viewDirectory = aViewDirectory;
		setLayout(new BorderLayout());

		loader = aLoader;
		filterModel = new FilterModel();

		table = (GridTable) factory.createTable(filterModel, this);
		filterTableModel = factory.getFilterTableModel();
		sortable = factory.getSortable();

		colModel = (SelectableTableColumnModel) table.getColumnModel();
		// Columns are no longer rebuilt from model changes, so the selectable column model keeps
		// hidden columns and their order.
		table.setAutoCreateColumnsFromModel(false);
		table.addKeyListener(this);
		popup = new ColumnSelectionPopup(colModel, table);
		popup.hookUpTable(table);

		// set up the default header renderer
		TableCellRenderer defaultHeaderRenderer = table.getTableHeader().getDefaultRenderer();
		// The existing header renderer is wrapped rather than replaced, so the look and feel
		// styling is kept and only the filter marker is added.
		table.getTableHeader().setDefaultRenderer(new TableHeaderRenderer(defaultHeaderRenderer));

		filterPanel = new FilterEditorPanel(filterModel);
		Action addRemoveColumnsAction = new AddRemoveColumnsAction(
				I18n.getInstance().getString("AddRemoveColumnsAction"), null, this);
		FilterAction filterByAction = new FilterAction(this);
		filterByAction.addActionEnabler(new ActionEnabler() {

			// Re-evaluated on each enable check; this enables the action when the popup has no
			// column set.
			public boolean shouldEnable() {
				return doesCurrentTableColumnHaveFilter();
			}

		});
		EnablingAction sortAscendingAction = new EnablingAction(I18n.getInstance().getString(
				"SortAscending")) {
			public void actionPerformed(ActionEvent e) {
				TableColumn column = getTableColumn();
				if (column != null) {
					sortAscending(column);
				}
			}
		};
		EnablingAction sortDescendingAction = new EnablingAction(I18n.getInstance().getString(
				"SortDescending")) {
			public void actionPerformed(ActionEvent e) {
				TableColumn column = getTableColumn();
				if (column != null) {
					sortDescending(column);
				}
			}
		};
		Action sortAction = new SortAction(I18n.getInstance().getString("SortAction"),
				this, colModel, sortable);
		Action clearFilters = new EnablingAction(I18n.getInstance().getString("ClearFiltersAction")) {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.showConfirmDialog(FilterGridTable.this, I18n.getInstance().getString(
						"ClearFilters.question"), I18n.getInstance()
						.getString("ClearFilters.title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
					filterModel.clear();
					filterGutter.updateGutter();
					// The loader is told to refilter after clearing, the same step used after the
					// filter editor is confirmed.
					loader.filterTable(filterModel, filterTableModel.getDelegateModel());
				}
			}
		};

		// Load and save view actions exist only when a view directory is given; the other actions
		// are always registered.
		if (viewDirectory != null) {
			// setup our load view action
			Action loadViewAction = new LoadViewAction(this, viewDirectory);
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
		// Grouping actions are taken from the grid table's own action map, so they are null if the
		// table does not register them.
		getActionMap().put("GroupByAction", table.getActionMap().get("GroupByAction"));
		getActionMap().put("ResetGroupsAction", table.getActionMap().get("ResetGroupsAction"));
		popup.add(table.getActionMap().get("GroupByHeaderAction"));
		popup.add(table.getActionMap().get("ResetGroupsAction"));
		popup.addSeparator();
		popup.add(filterByAction);
		popup.addSeparator();
		popup.add(sortAscendingAction);
		popup.add(sortDescendingAction);

		groupingGutter = new GridGroupingGutter(table);
		filterGutter = new FilterGutter(this, filterModel);
		// Two equal-width columns place the grouping gutter and the filter gutter side by side,
		// sized to their preferred height.
		double[][] sizes = { { .5, .5 }, { TableLayout.PREFERRED } };
		JPanel panel = new JPanel();
		panel.setLayout(new TableLayout(sizes));
		panel.add(groupingGutter, "0,0");
		panel.add(filterGutter, "1,0");
		add(panel, BorderLayout.NORTH);

		add(new TableScrollPane(table).turnOffBorder(), BorderLayout.CENTER);
	}

	/**
	 * Sets the loader for all the FilterUIs that are created by this table.
	 */
	public void setFilterEditorLoader(FilterEditorLoader filterEditorLoader) {
		this.filterEditorLoader = filterEditorLoader;
	}

	public void keyReleased(KeyEvent e) {
		// Fires only on Ctrl+Shift with F1..F(n), where n is the visible column count; F1 maps to
		// view column 0, F2 to column 1, and so on. With 6 columns, F6 opens column 5 and F7 is
		// ignored.
		if (!e.isConsumed() && e.isControlDown() & e.isShiftDown() && e.getKeyCode() >= KeyEvent.VK_F1
				&& e.getKeyCode() < KeyEvent.VK_F1 + table.getColumnCount()) {
			TableColumn column = table.getColumnModel().getColumn(e.getKeyCode() - KeyEvent.VK_F1);
			// A column with no registered filter gives a null name; the beep then reports that
			// there is nothing to edit, and the event is left unconsumed.
			String filterviewname = filterTableModel.getFilterName(new Integer(column.getModelIndex()));
			if (filterviewname != null) {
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
	 * Forwards to the table.
	 * 
	 * @see EnhancedTable#disableTooltipForColumnModel(int)
	 */
	public void disableTooltipForColumnModel(int columnIndex) {
		table.disableTooltipForColumnModel(columnIndex);
	}

	/**
	 * @return the underlying filterTableModel
	 */
	public FilterTableModel getFilterTableModel() {
		return filterTableModel;
	}

	/**
	 * Gets the value set in the currentColumn JPopupMenu.
	 * 
	 * @return the TableColumn that the popup was opened on if the the popup has been set to
	 *         support this column. return null otherwise.
	 */
	private TableColumn getTableColumn() {
		// The column is read from a client property stored on the popup when it opens; it is null
		// until then.
		return (TableColumn) popup.getClientProperty("tableColumn");
	}

	/**
	 * Gets the value set in the currentColumn JPopupMenu.
	 * 
	 * @return the Integer that the popup was opened on if the the popup has been set to support
	 *         this column. return null otherwise.
	 */
	private Integer getTableColumnModelIndex() {
		// Check if the popup has been set to our currently
		// selected column.
		TableColumn col = getTableColumn();
		Integer modelIndex;
		if (col != null) {
			modelIndex = new Integer(col.getModelIndex());
			return modelIndex;
		}

		return null;
	}

	public void setCurrentColumnFromPopupLocation(MouseEvent event) {
		TableColumn column = table.getColumnFromPoint(event.getPoint());
		setCurrentColumn(column);
	}

	/**
	 * Written only by the popup location handler and read back through getCurrentColumn.
	 */
	private void setCurrentColumn(TableColumn column) {
		currentColumnSelection = column;
	}

	public TableColumn getCurrentColumn() {
		return currentColumnSelection;
	}

	/**
	 * Sort the provided column in an ascending manner.
	 */
	public void sortAscending(int column) {
		sortAscending(colModel.getColumnByModelIndex(column));
	}

	/**
	 * Sort the provided column in an descending manner.
	 */
	public void sortDescending(int column) {
		sortDescending(colModel.getColumnByModelIndex(column));
	}

	/**
	 * Sort the provided column in an descending manner.
	 */
	public void sortDescending(TableColumn column) {
		sortable.sortDescending(column);
		// The header is repainted because sorting changes the header's indicator, not just the
		// rows.
		table.getTableHeader().resizeAndRepaint();
	}

	/**
	 * Sort the provided column in an ascending manner.
	 */
	public void sortAscending(TableColumn column) {
		sortable.sortAscending(column);
		table.getTableHeader().resizeAndRepaint();
	}

	/**
	 * Will force the filter to be run.
	 * 
	 * @see net.talvomex.gui.table.filter.FilterModelListener#filterTable(net.talvomex.gui.table.filter.FilterModel,
	 *      javax.swing.table.TableModel)
	 */
	public void filterTable(FilterModel filterModel, TableModel model) {
		// Re-runs the filter on the wrapping model; the given arguments are not used.
		filterTableModel.filter();
	}

	/**
	 * Adds a filter that will act on this table.
	 * 
	 * @param modelIndex
	 *            corresponds to the column in the table model that the newly added filter will act
	 *            on.
	 * @param filterUI
	 *            the actual filter to add to the table.
	 * @see net.talvomex.gui.table.filter.FilterUI
	 */
	public void addFilterUI(int modelIndex, FilterUI filterUI) {
		filterTableModel.addFilterUI(modelIndex, filterUI);
	}

	/**
	 * @return the colModel
	 */
	public SelectableTableColumnModel getColumnModel() {
		return colModel;
	}

	public FilterTableViewState getState() {
		FilterTableViewState state = new FilterTableViewState(filterModel.getState(), table
				.getGridTableModel().getGroupedColumns(), colModel.getState());
		// state is never null here, since it was just constructed; selection is recorded only when
		// the model tracks primary keys and a tracker exists.
		if (state != null && table.getModel() instanceof SelectionTrackable
				&& table.getSelectionTracker() != null) {
			state.setSelectedRows(table.getSelectionTracker().getPrimaryKeys());
			if (table.getCellSelectionEnabled()) {
				// Selected columns are saved only in cell-selection mode, which matches the check
				// made when they are restored.
				state.setSelectedColumns(table.getSelectionTracker().getSelectedCols());
			}
		}
		return state;
	}

	/**
	 * Restores the provided state to this table. This will reset all filters and the grouping and
	 * hierarchy of this model.
	 */
	public void restoreState(Element filterElement) throws IOException {
		try {
			restoreState(new FilterTableViewState(filterTableModel, filterElement));
		} catch (Exception e) {
			// Every failure while building the state is wrapped in an IOException that keeps the
			// original cause, so callers handle a single checked type.
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}
	}

	/**
	 * Sets this table to the provided state, this will reset all filters and grouping.
	 */
	public void restoreState(FilterTableViewState state) {
		if (state != null) {
			filterModel.restoreState(state.getFilterState());
			table.getGridTableModel().resetGrouping();
			colModel.restoreState(state.getColumnState(), false);
			filterGutter.updateGutter();
			// Filtering runs before the saved grouping is reapplied, so groupBy works on the
			// freshly filtered rows. resetGrouping comes first so old groups do not pile up with
			// the restored ones.
			filterTable(filterModel, filterTableModel.getDelegateModel());
			if (state.getGroupedColumnsState() != null
					&& state.getGroupedColumnsState().getGroupedColumns().size() != 0) {
				// Grouped columns may be stored either as column objects or as model indexes.
				// Indexes that no longer map to a column are skipped, and any other entry type is
				// ignored.
				Iterator it = state.getGroupedColumnsState().getGroupedColumns().iterator();
				while (it.hasNext()) {
					Object i = it.next();
					if (i instanceof SortableTableColumn) {
						table.getGridTableModel().groupBy((SortableTableColumn) i);
					}
					if (i instanceof Integer) {
						SortableTableColumn column = table.getGridTableModel()
								.convertModelIndexToTableColumn((Integer) i);
						if (column != null) {
							table.getGridTableModel().groupBy(column);
						}
					}
				}
			}
		}
	}

	/**
	 * @see net.talvomex.gui.table.filter.FilterTableViewState
	 */
	public void selectRowsAndColumnsFromFilterTableViewState(FilterTableViewState state) {
		if (state != null && table.getModel() instanceof SelectionTrackable) {
			// Column selection is restored only when at least one saved row exists, because it
			// sits inside this block.
			if (state.getSelectedRows() != null && table != null && state.getSelectedRows().size() > 0) {
				// Walk the rows until all saved selections are found; some saved rows
				// may be filtered out and never found
				for (int row = 0, size = table.getRowCount(); row < size
						&& table.getSelectedRowCount() < state.getSelectedRows().size(); row++) {
					Object pk = ((SelectionTrackable) table.getModel()).getPrimaryKey(row);
					if (state.getSelectedRows().contains(pk)) {
						table.getSelectionModel().addSelectionInterval(row, row);
					}
				}

				// Get Selection for columns
				ListSelectionModel columnSelectionModel = table.getColumnModel().getSelectionModel();
				if (table.getCellSelectionEnabled() && columnSelectionModel != null) {
					int[] selectedColumns = state.getSelectedColumns();
					if (selectedColumns != null) {
						for (int column = 0; column < selectedColumns.length; column++) {
							columnSelectionModel.addSelectionInterval(selectedColumns[column],
									selectedColumns[column]);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds a FilterModelListener to be notified when the FilterModel underlying this table changes
	 * it's state.
	 */
	public void addListener(FilterModelListener listener) {
		filterModel.addFilterModelListener(listener);
	}

	/**
	 * Removes a FilterModelListener from being notified when the FilterModel underlying this table
	 * changes it's state.
	 */
	public void removeListener(FilterModelListener listener) {
		filterModel.removeFilterModelListener(listener);
	}

	/**
	 * Adds a SelectableTableColumnListener to be notified when the colModel underlying this table
	 * changes it's states.
	 */
	public void addListener(SelectableTableColumnListener listener) {
		colModel.addListener(listener);
	}

	public void removeListener(SelectableTableColumnListener listener) {
		colModel.removeListener(listener);
	}

	/**
	 * @return the viewDirectory
	 */
	public File getViewDirectory() {
		return viewDirectory;
	}

	public EnhancedTable getTable() {
		return table;
	}

	public void openFilterEditor(String filterViewName) {
		if (filterEditorLoader != null) {
			filterEditorLoader.openFilterEditor();
		}
		filterPanel.initFilterEditor();
		// A null name means the call came from the popup rather than a shortcut key, so the filter
		// is taken from the column the popup opened on.
		if (filterViewName == null) {
			Integer modelIndex = getTableColumnModelIndex();
			filterViewName = filterTableModel.getFilterName(modelIndex);
		}
		FilterUI filterUI = filterModel.getFilterUI(filterViewName);
		// When no filter matches, the editor opens without preselecting a view.
		if (filterUI != null) {
			filterPanel.setCurrentView(filterUI);
		}
		Action reset = filterPanel.getClearAction();
		Action helpAction = filterPanel.getHelpAction();
		StandardDialog dialog = StandardDialog.createOkCancelHelp(table, filterPanel, null, helpAction,
				new Object[] { reset });
		dialog.setTitle(I18n.getInstance().getString("EditFiltersTitle")); //$NON-NLS-1$
		dialog.setInputVerifier(new InputVerifier() {

			public boolean verify(JComponent input) {
				return filterPanel.verifyFilters(input);
			}

		});
		// 1 is the OK result of the dialog
		if (dialog.showDialog() == StandardDialog.OK_OPTION) {
			// Changes are committed only after the input verifier accepts them and OK is chosen;
			// on cancel the filter model is left unchanged.
			filterPanel.commitChanges();
			filterGutter.updateGutter();
			loader.filterTable(filterModel, filterTableModel.getDelegateModel());
		}
	}

	/**
	 * @return true if the current table column has a filter, or if no column is set on the popup.
	 */
	public boolean doesCurrentTableColumnHaveFilter() {
		// Check if the popup has been set to our currently
		// selected column.
		Integer col = getTableColumnModelIndex();
		if (col == null) {
			// With no popup column there is nothing to check, so the filter action stays enabled.
			return true;
		}
		String filterName = filterTableModel.getFilterName(col);
		return filterName != null;
	}

	/**
	 * @return true if this filter table has any filters that can filter the visible columns.
	 */
	public boolean canFilter() {
		return filterTableModel.getFilterColumnCount() > 0;
	}

	/**
	 * Translates a visual row index to the representative row index from the InnermostModel of the
	 * EnhancedTable.
	 */
	public int translateVisualRow(//
			int visualRow) {
		// Negative indexes such as -1 for no selection are passed through untranslated.
		if (visualRow < 0)
			return visualRow;
		// Assumes that the table model is a TableModelDecorator; any other model throws
		// ClassCastException.
		TableModelDecorator modelDecorator = (TableModelDecorator) getTable().getModel();
		return modelDecorator.getInnermostModelIndex(visualRow);
	}

	/**
	 * Translates the model row index to the view row index.
	 */
	public int translateModelRow(//
			int modelRow) {
		// Two steps: the filter layer maps the model row first, then the decorator maps the result
		// to the visible row.
		int index = filterTableModel.getVisibleIndex(modelRow);
		return ((TableModelDecorator) getTable().getModel()).getVisibleIndex(index);
	}

	/**
	 * @return the selectedRows
	 */
	public int[] getSelectedRows() {
		return table.getSelectedRows();
	}

	/**
	 * Returns the seleceted cells on this table as a String.
	 * 
	 * @param itemSeperator
	 *            the String to use between items on the same row.
	 * @param lineSeperator
	 *            the String to use between the different lines.
	 * @param includeHeaders
	 *            if true the column headers in this table will be added.
	 */
	public String getCopyText(//
			String itemSeperator, //
			String lineSeperator, //
			boolean includeHeaders) {
		return table.getCopyText(itemSeperator, lineSeperator, includeHeaders);
	}

	/**
	 * Serves as a convenience for a getSelectionModel().setSelectionMode() call.
	 */
	public void setSelectionMode(int selectionMode) {
		table.setSelectionMode(selectionMode);
	}

	/**
	 * Serves as a convenience for a table.getSelectionModel() call.
	 */
	public ListSelectionModel getSelectionModel() {
		return table.getSelectionModel();
	}

	/**
	 * Serves as a convenience for a table.getSelectedRow() call.
	 */
	public int getSelectedRow() {
		return table.getSelectedRow();
	}

	/**
	 * Adds the provided MouseListener to the table for this FilterableTableModel.
	 */
	public void addMouseListenerToTable(MouseListener listener) {
		table.addMouseListener(listener);
	}

	/**
	 * Adds the provided ListSelectionListener to the table for this FilterableTableModel.
	 */
	public void addSelectionListener(ListSelectionListener l) {
		table.getSelectionModel().addListSelectionListener(l);
	}

	/**
	 * Loads the provided view for this table.
	 */
	public void loadState(File viewFile) {
		// currentView is recorded even when the file does not exist or fails to parse, so
		// getCurrentView reflects the last requested view rather than the last successful one.
		currentView = viewFile;
		if (viewFile.exists()) {
			try {
				InputStream fis = new BufferedInputStream(new FileInputStream(viewFile));
				try {
					Document doc = XmlUtil.parse(fis);
					restoreState(new FilterTableViewState(filterTableModel, doc
							.getRootElement()));
				} finally {
					fis.close();
				}
			} catch (FileNotFoundException e) {
				// This should have been checked for before, but
				// catch it anyway and do nothing.
			} catch (Exception e) {
				// Parse and restore errors are logged and shown in a dialog rather than thrown, so
				// loading a bad view never aborts the caller.
				log.error(e.getMessage(), e);
				JOptionPane.showMessageDialog(this, e.getMessage(), //
						I18n.getInstance().getString("iss.error"), JOptionPane.ERROR_MESSAGE);
			}
			// Auto layout is turned off whenever the file exists, even if restoring it failed.
			table.setAutoLayout(false);
		}

	}

	/**
	 * Saves the current view of this table to the provided file.
	 */
	public void saveState(File viewFile) throws IOException {
		// Without a view directory no save action is registered, so saveCurrentView cannot be used
		// in that case; saveState itself writes to any given file.
		FilterTableViewState state = getState();
		Element savedViewElement = state.toElement();
		XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
		OutputStream stream = new BufferedOutputStream(new FileOutputStream(viewFile));
		try {
			xml.output(savedViewElement, stream);
		} finally {
			// The stream is flushed and closed even when output throws, so the file handle is
			// always released.
			stream.flush();
			stream.close();
		}
	}

	/**
	 * Call the Save button Action.
	 */
	public void saveCurrentView() {
		// The lookup returns null when the table was built without a view directory, because the
		// save action is only registered when one is given; nothing is saved then.
		Action saveViewAction = getActionMap().get(SAVE_VIEW_ACTION);
		if (saveViewAction != null) {
			saveViewAction.actionPerformed(new ActionEvent(this, 0, "save"));
		}
	}

	/**
	 * @return the current view
	 */
	public File getCurrentView() {
		return currentView;
	}

	protected class TableHeaderRenderer implements TableCellRenderer {

		private TableCellRenderer renderer;

		public TableHeaderRenderer(TableCellRenderer anOldRenderer) {
			renderer = anOldRenderer;
		}

		public Component getTableCellRendererComponent(//
				JTable table, //
				Object value, //
				boolean isSelected, //
				boolean hasFocus, //
				int row, //
				int tableColumn) {
			Component rendereredComponent = renderer.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, tableColumn);
			if (rendereredComponent instanceof JLabel) {
				JLabel theLabel = (JLabel) rendereredComponent;
				// A header whose text equals a filter's display name gets " *" and a blue color. A
				// name such as "City" matches only while the label has not already been suffixed.
				Iterator it = filterModel.getAllFilters();
				while (it.hasNext()) {
					String filterViewName = (String) it.next();
					FilterUI filterUI = filterModel.getFilterUI(filterViewName);
					if (filterUI.getDisplayName().equals(theLabel.getText())) {
						theLabel.setText(theLabel.getText() + " *"); //$NON-NLS-1$
						theLabel.setForeground(Color.blue);
					}
				}
				theLabel.setHorizontalTextPosition(JLabel.RIGHT);
				// The tooltip is built after the suffix is added, so it includes the " *" marker.
				theLabel.setToolTipText(I18n.getInstance().getString("iss.sortmodel.column.tooltip",
						new Object[] { theLabel.getText() }));
			}
			return rendereredComponent;
		}

	}

	public GridTable getGridTable() {
		return table;
	}

	public static void main(String[] args) throws ParseException, ClassNotFoundException,
			UnsupportedLookAndFeelException, IllegalAccessException, InstantiationException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		List columns = new ArrayList();
		columns.add("First Name");
		columns.add("Last Name");
		columns.add("Address");
		columns.add("City");
		columns.add("State");
		columns.add("Country");
		EntityTableModel dataModel = new EntityTableModel(columns, false);
		dataModel
				.add(new ArrayTableEntity(new Object[] { "Victor", "Testerman", "1 Sample Place",
						"Carrollton", "Georgia", "USA" }));
		dataModel.add(new ArrayTableEntity(new Object[] { "Victor", "Testerman", "2 Sample Lane",
				"Atlanta", "Georgia", "USA" }));
		dataModel
				.add(new ArrayTableEntity(new Object[] { "Olivia", "Testerman",
						"3 Sample Trail", "Carrollton", "Georgia", "USA" }));
		dataModel.add(new ArrayTableEntity(new Object[] { "Nora", "Lindqvist",
				"4 Sample Drive", "Atlanta", "Georgia", "USA" }));
		dataModel
				.add(new ArrayTableEntity(new Object[] { "Oscar", "Testerman", "5 Sample Lane",
						"Chatanooga", "Tennessee", "USA" }));
		dataModel
				.add(new ArrayTableEntity(new Object[] { "Ivan", "Testerman", "6 Sample Road",
						"Atlanta", "Georgia", "USA" }));
		dataModel.add(new ArrayTableEntity(new Object[] { "Pavel", "Demoski",
				"7 Sample Pass", "Roswell", "GA", "USA" }));
		dataModel.add(new ArrayTableEntity(new Object[] { "Jane", "Smith", "125 Rue Seine",
				"Montreal", "Quebec", "Canada" }));
		// A null view directory creates the table without load and save view actions.
		FilterGridTable table = new FilterGridTable(dataModel, null);
		table.addFilterUI(0, new RegularExpressionFilterUI("first", "First Name"));
		table.addFilterUI(1, new RegularExpressionFilterUI("last", "Last Name"));
		table.addFilterUI(2, new RegularExpressionFilterUI("address", "Address"));
		table.addFilterUI(3, new RegularExpressionFilterUI("city", "City"));
		table.addFilterUI(4, new RegularExpressionFilterUI("state", "State"));
		table.addFilterUI(5, new RegularExpressionFilterUI("country", "Country"));
		table.getGridTable().getGridTableModel().groupBy(3);
		table.getGridTable().getGridTableModel().setGroupable(2, false);
		table.getGridTable().getGridTableModel().setRemovable(0, false);
		table.getGridTable().getGridTableModel().setSortable(2, false);
		// Paths naming values missing from the data are included here to show that expansion of
		// unknown values is tolerated.
		table.getGridTable().expandPathByValue(new Object[] { "Testerman", "Atlanta" });
		table.getGridTable().expandPathByValue(new Object[] { "Testerman", "Carrollton" });
		table.getGridTable().expandPathByValue(new Object[] { "Demoford", "Atlanta" });
		table.getGridTable().expandPathByValue(new Object[] { "The Root", "Testerman", "Denver" });
		JFrame frame = new JFrame("Filter");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setContentPane(table);
		frame.pack();
		frame.setVisible(true);
	}
}
