/*
 * Builds the filter editing pane. On the left is a single-selection list of filter factories, one
 * for each displayable column plus one for each event-details (AVP) entry found in the active
 * filters. On the right is a CardLayout holding each factory's editor panel, keyed by the column's
 * database name. Selecting an entry first writes the outgoing editor's filter into the persistence
 * view, then loads the new factory and shows its card. save() commits the selected editor and
 * clears details filters for AVP entries removed meanwhile.
 */
package net.talvomex.rssp.console.analysis.filters;

import info.clearthought.layout.TableLayout;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.SortedComboBoxModel;
import net.talvomex.gui.StandardDialog;
import net.talvomex.gui.TitledSeperator;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 * This panel helps the analyst construct a filter dialog.  The
 * filters are divided into a list on the left and an editor
 * panel on the right.<br><br>
 * The list of filters is provided by the Factory, one filter
 * factory per displayed column.
 *
 */
public class FilterEditorPanel extends JPanel implements ListSelectionListener {
	/**
	 * Shared across instances; the first panel constructed loads it from the classpath, and later
	 * panels reuse it.
	 */
	private static ImageIcon filterIcon;
	private final static ImageIcon userFilterIcon = ImageManager.getInstance().getSmallIcon(
			ImageManager.ANALYSIS_AVP_COLUMN_FILTER);
	private final static ImageIcon blankIcon = ImageManager.getInstance().getSmallIcon(
			ImageManager.BLANK);;

	/**
	 * Kept as a field so valueChanged can enable it after each settled selection.
	 */
	protected Action removeAVPFilterAction;

	protected net.talvomex.rssp.console.TabContext context;
	protected Factory factory;
	protected ObservanceColumn currentFilter;
	protected PersistenceView persistenceView;
	protected JList columnFilters;
	/**
	 * AVP columns removed in this session; save() clears their details filters from the
	 * persistence view.
	 */
	protected List<ObservanceColumn> removedAVPFilters;
	protected SortedComboBoxModel comboModel;
	protected JPanel filterView;
	protected CardLayout filterViewLayout;
	protected FilterFactoryInterface currentFilterFactory;
	/**
	 * When false, the left panel leaves out the AVP separator, the label and the add and remove
	 * buttons.
	 */
	protected boolean allowAVPEdit;

	public FilterEditorPanel(PersistenceView persistenceView, TabContext context, Factory factory, boolean allowAVPEdit) {
		this(persistenceView, persistenceView.getAllColumns(), context, factory, allowAVPEdit);
	}

	public FilterEditorPanel(PersistenceView persistenceView, List<ObservanceColumn> displayedColumns, TabContext context, Factory factory, boolean allowAVPEdit) {

		this.persistenceView = persistenceView;
		this.context = context;
		this.factory = factory;
		this.allowAVPEdit = allowAVPEdit;
		// Created before the list because the first selection, made while the list is initialized,
		// runs valueChanged, which enables this action.
		this.removeAVPFilterAction = new RemoveAVPFilterAction();
		removedAVPFilters = new ArrayList<ObservanceColumn>();

		initFilterIcon();

		// Three columns: the left panel at its preferred width, a 12-pixel gap, and the editor
		// cards filling the rest.
		double sizes[][] = {{TableLayout.PREFERRED,  12, TableLayout.FILL}, {TableLayout.FILL}};
		setLayout(new TableLayout(sizes));
		setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

		filterViewLayout = new CardLayout();
		filterView = new JPanel(filterViewLayout);
		filterView.setFocusable(false);

		// Must run after filterView exists, because each inserted factory adds its panel there as
		// a card.
		initColumnFilterList(displayedColumns);

		add(getLeftPanel(), "0,0");
		add(filterView, "2 0");
	}

	protected JComponent getLeftPanel() {
		// Row 0 holds the scrolling list and fills the height. The separator goes in the 5-pixel
		// row 2, the label in row 3 and the buttons in row 5, with 10-pixel gaps in rows 1 and 4.
		double sizes[][] = {{TableLayout.PREFERRED}, {TableLayout.FILL, 10, 5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED}};

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new TableLayout(sizes));
		JScrollPane columnScrollPane = new JScrollPane(columnFilters);
		columnScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		leftPanel.add(columnScrollPane, "0 0");

		if (allowAVPEdit) {
			leftPanel.add(new TitledSeperator(""), "0 2");  
			leftPanel.add(new JLabel(I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.FilterEditorPanel.avp.label")), "0 3");
			leftPanel.add(getButtonPanel(), "0 5");
		}

		leftPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(
						I18n.getInstance().getI18n("net.talvomex.rssp.console.analysis.filters.FilterEditorPanel.filter.label")), 
						BorderFactory.createEmptyBorder(5, 5, 5, 5)));

		return leftPanel; 

	}

	protected JComponent getButtonPanel() {
		double sizes[][] = { 
				// Cols
				{TableLayout.FILL, 5,
					TableLayout.FILL // Button Cols
				},
				// Rows
				{
					TableLayout.PREFERRED // Button Rows				
				}
		};

		JPanel panel = new JPanel();
		TableLayout layout = new TableLayout(sizes);
		panel.setLayout(layout);

		if (allowAVPEdit) {
			panel.add(new JButton(new AddAVPFilterAction()), "0,0");
			panel.add(new JButton(removeAVPFilterAction), "2,0");
		}

		return panel;
	}

	/**
	 * Initialize the filter icon.
	 */
	private void initFilterIcon() {
		if (filterIcon == null) {
			filterIcon = new ImageIcon(getClass().getResource("/net/talvomex/gui/table/filter/filter.png"));
		}
	}

	/**
	 * Turns each FilterData of the active event-details filter into a new displayable EventDetails
	 * column, named by the first value in its data list.
	 */
	protected  List<ObservanceColumn> buildAVPColumnFilterList() {
		List<ObservanceColumn> avpFilters = new ArrayList<ObservanceColumn>();

		FilterCollection fc = persistenceView.getActiveFilters();
		// Requires the active filter collection to yield a filter for the event-details column,
		// because its data list is read directly.
		Filter detailsFilter = fc.getFilter(context.getAnalysisCache(false).getEventDetailsColumn());

		List<FilterData> filterDataList = detailsFilter.getFilterData();

		for (FilterData filterData : filterDataList) {
			List<AnalysisDimensionInfo> dataList = filterData.getDataList();
			// The first entry holds the AVP name; an empty data list makes get(0) throw
			// IndexOutOfBoundsException.
			AnalysisDimensionInfo parameter = dataList.get(0);
			ObservanceColumn column = new ObservanceColumn();
			column.setDatabaseName((String)parameter.getValue());
			column.setAvpColumn(true);
			column.setDisplayable(true);
			column.setFilterCategory(FilterCategory.EventDetails);
			avpFilters.add(column);
		}

		return avpFilters;
	}

	private void initColumnFilterList(List<ObservanceColumn> displayedColumns) {
		comboModel = new SortedComboBoxModel();
		columnFilters = new JList(comboModel);
		columnFilters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		for (ObservanceColumn column : displayedColumns) {
			if (column.isDisplayable()) {
				insertNewFilterFactory(column);
			}
		}

		// AVP entries are inserted after the regular columns; each was marked displayable above,
		// so the check below passes for all of them.
		List<ObservanceColumn> avpColumns = buildAVPColumnFilterList();

		for (ObservanceColumn column : avpColumns) {
			if (column.isDisplayable()) {
				insertNewFilterFactory(column);
			}
		}

		// The listener is attached only after all entries exist and before selectFilterUI, so the
		// initial selection runs valueChanged and shows its card.
		columnFilters.addListSelectionListener(this);
		selectFilterUI();
		columnFilters.setCellRenderer(getRenderer());
	}

	protected FilterFactoryInterface insertNewFilterFactory(ObservanceColumn column) {
		FilterFactoryInterface filterFactory = factory.getFilter(column);

		// Only associate a UI panel with a filter factory if
		// the filter factory provides a panel.
		if (!(filterFactory instanceof UnsupportedFilterFactory)) {
			// The card name is the column's database name, the same key setCurrentView uses to
			// show it.
			filterView.add(filterFactory.getPanel(), column.getDatabaseName());
			((SortedComboBoxModel)columnFilters.getModel()).addElement(filterFactory);
		}

		return filterFactory;
	}

	public void hideFilterFactory(ObservanceColumn column) {
		FilterFactoryInterface filterFactory = factory.getFilter(column);
		// removeLayoutComponent only drops the card mapping in the CardLayout; the panel is not
		// removed from filterView, and the factory stays cached in the Factory.
		filterViewLayout.removeLayoutComponent(filterFactory.getPanel());
		((SortedComboBoxModel)columnFilters.getModel()).removeElement(filterFactory);
	}

	protected DefaultListCellRenderer getRenderer() {
		return new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(
					JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index,
						isSelected, cellHasFocus);
				FilterFactoryInterface filterFactory = (FilterFactoryInterface)value;
				setText(filterFactory.getObservanceColumn().getI18nName());
				// The blank icon keeps text aligned for entries without a filter. Filtered entries
				// get the user-filter icon if they are AVP columns and the shared filter icon
				// otherwise.
				setIcon(blankIcon);

				if (hasFilter(filterFactory)) {
					if (filterFactory.getObservanceColumn().isAvpColumn()) {
						setIcon(userFilterIcon);
					} else {
						setIcon(filterIcon);
					}
				}
				return this;
			}
		};
	}

	private void selectFilterUI() {
		// Determine which filter was saved last
		String lastFilter = context.getConfig("/iss/console/analysis/filter/lastfilter/@value");

		// A missing or empty saved name falls back to the first entry that already has a filter.
		if (lastFilter != null && !lastFilter.equals("")) {
			selectLastUserFilter(lastFilter);
		} else {
			selectFirstFilterWithData();
		}
	}

	private void selectLastUserFilter(String lastFilter) {
		final ListModel model = columnFilters.getModel();
		// Select the last selected filter	
		for (int i=0;i<model.getSize();i++) {
			final FilterFactoryInterface filterFactory = (FilterFactoryInterface)model.getElementAt(i);
			if (filterFactory.getObservanceColumn().getDatabaseName().equals(lastFilter)) {
				// A match is selected on a later turn of the Swing event queue, while the fallback
				// below selects index 0 immediately.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						columnFilters.setSelectedValue(filterFactory, true);
					}
				});
				return;
			}
		}
		// Select first tab if last tab settings could not be found
		columnFilters.setSelectedIndex(0);
	}

	private void selectFirstFilterWithData() {
		// Example: with entries A, B and C where only B is filtered, B is selected; with none
		// filtered, index 0 is selected.
		for (int i=0;i<columnFilters.getModel().getSize();i++) {
			FilterFactoryInterface filterFactory = (FilterFactoryInterface)columnFilters.getModel().getElementAt(i);
			if (hasFilter(filterFactory)) {
				columnFilters.setSelectedValue(filterFactory, true);
				return;
			}
		}
		columnFilters.setSelectedIndex(0);
	}

	public boolean hasFilter(FilterFactoryInterface filterFactory) {
		final ObservanceColumn observanceColumn = filterFactory.getObservanceColumn();
		// The Category Type column is judged by the view's category flags: any set flag counts as
		// filtered, while no set flags or an empty flag array counts as unfiltered.
		if (observanceColumn.getDatabaseName().equals("Category Type")) {
			int[] categoryFlags = persistenceView.getCategoryFlags();
			for (int i=0;i<categoryFlags.length;i++) {
				if(persistenceView.getFlag(categoryFlags[i]))
					return true;
			}
		} else {
			return persistenceView.isFiltered(observanceColumn);
		}
		return false;
	}

	public void setCurrentView(ObservanceColumn column) {
		currentFilter = column;
		filterViewLayout.show(filterView, column.getDatabaseName());
	}

	public void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			if (currentFilterFactory != null) {
				// Writes the outgoing editor's state into the view before switching, so edits made
				// there are kept.
				persistenceView.setFilter(currentFilterFactory.getFilter(persistenceView));
			}

			FilterFactoryInterface filterFactory = (FilterFactoryInterface)columnFilters.getSelectedValue();

			if (filterFactory != null) {
				// Loads the new editor from the view and immediately writes its filter back, even
				// when the shown entry is selected again.
				filterFactory.load(persistenceView);
				persistenceView.setFilter(filterFactory.getFilter(persistenceView));
				if (filterFactory.getObservanceColumn().equals(currentFilter)) {
					// Selecting the shown column again returns here, which skips saving the
					// last-filter setting and enabling the remove action below.
					return;
				}
				setCurrentView(filterFactory.getObservanceColumn());
				currentFilterFactory = filterFactory;
				context.setConfig("/iss/console/analysis/filter/lastfilter/@value", 
						currentFilterFactory.getObservanceColumn().getDatabaseName());
			}
			// Reached for every settled event except a reselection of the shown column, including
			// when nothing is selected.
			removeAVPFilterAction.setEnabled(true);
		}
	}

	/**
	 * Commits the current editors to the persistence view.
	 * @return The persistence view
	 */
	public PersistenceView save() {
		// A selection is required here; with nothing selected, filterFactory is null and the next
		// line throws.
		FilterFactoryInterface filterFactory = (FilterFactoryInterface)columnFilters.getSelectedValue();
		persistenceView.setFilter(filterFactory.getFilter(persistenceView));

		// Removed AVP columns are cleared from the event-details filter only at save time, after
		// the selected editor has been committed.
		for (ObservanceColumn col : removedAVPFilters) {
			persistenceView.clearDetailsFilter(context.getAnalysisCache(false).getEventDetailsColumn(), col);
		}

		return persistenceView;
	}

	/**
	 * Matches by database name; when nothing matches, a new UnsupportedFilterFactory is returned
	 * instead of null.
	 */
	public FilterFactoryInterface getFilterFactory(final String columnName) {
		SortedComboBoxModel model = (SortedComboBoxModel)columnFilters.getModel();

		for (int i=0;i<model.getSize();i++) {
			FilterFactoryInterface filterFactory = (FilterFactoryInterface)model.getElementAt(i);
			if (filterFactory.getObservanceColumn().getDatabaseName().equals(columnName)) {
				return filterFactory;
			}
		}

		return new UnsupportedFilterFactory();
	}

	/**
	 * Returns the list of filter factories for use in displaying a list
	 * of criteria in the detailed filter dialog before the UI is displayed.
	 * @return The list of filter factories
	 */
	public List<FilterFactoryInterface> getFilterFactories() {
		List<FilterFactoryInterface> filterFactories = new ArrayList<FilterFactoryInterface>();

		for (int i=0;i<columnFilters.getModel().getSize();i++) {
			FilterFactoryInterface filterFactory = (FilterFactoryInterface)columnFilters.getModel().getElementAt(i);
			filterFactories.add(filterFactory);
		}

		return filterFactories;
	}

	/**
	 * Removes the selected AVP entry from the list and records its column for save(); for a
	 * regular column it does nothing.
	 */
	public class RemoveAVPFilterAction extends EnablingAction implements ActionEnabler {
		public RemoveAVPFilterAction () {
			super(I18n.getInstance().getI18n("Filter.Remove"), 
					ImageManager.getInstance().getSmallIcon(ImageManager.ICON_MINUS));
			addActionEnabler(this);
		}

		public void actionPerformed(ActionEvent e) {
			final FilterFactoryInterface filterFactoryInterface = (FilterFactoryInterface)columnFilters.getSelectedValue();
			if (filterFactoryInterface.getObservanceColumn().isAvpColumn()) {
				// The index is read before removal because removal shifts later entries up.
				// Example: with five entries and the last one (index 4) selected, four remain, and
				// min(4, 3) selects index 3.
				int currentSelectionIndex = columnFilters.getSelectedIndex();
				((AVPColumnFilterFactory)filterFactoryInterface).clearUIComponent();
				((SortedComboBoxModel)columnFilters.getModel()).removeElement(filterFactoryInterface);
				// Recorded so save() clears this column's event-details filter; until then only
				// the list entry is gone.
				removedAVPFilters.add(filterFactoryInterface.getObservanceColumn());
				// Keeps the cursor at the same position, which now holds the next entry. Removing
				// the last entry selects the new last entry.
				columnFilters.setSelectedIndex(Math.min(currentSelectionIndex, columnFilters.getModel().getSize() - 1));
			}
		}

		public boolean shouldEnable() {
			FilterFactoryInterface filterFactory = (FilterFactoryInterface)columnFilters.getSelectedValue();

			if (filterFactory != null && filterFactory.getObservanceColumn().isAvpColumn()) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Asks for an AVP column name, adds a new EventDetails entry for it, then selects that entry
	 * and focuses its editor.
	 */
	public class AddAVPFilterAction extends AbstractAction {

		public AddAVPFilterAction() {
			super(I18n.getInstance().getI18n("TicketingAdminDialog.updateCategory.buttonLabel.addNew"), 
					ImageManager.getInstance().getSmallIcon(ImageManager.ICON_PLUS));
		}

		public void actionPerformed(ActionEvent e) {
			AddAVPFilterDialog dialog = new AddAVPFilterDialog(context);
			// 1 means the dialog was confirmed
			if (dialog.show(FilterEditorPanel.this) == StandardDialog.OK_OPTION) {
				String avpFilterName = dialog.getAVPColumnName();
				ObservanceColumn column = new ObservanceColumn();
				column.setDatabaseName(avpFilterName);
				column.setAvpColumn(true);
				column.setFilterCategory(FilterCategory.EventDetails);
				// The listener is detached during the insert so a model change there cannot run
				// valueChanged; the selection below runs it with the listener reattached.
				columnFilters.removeListSelectionListener(FilterEditorPanel.this);
				FilterFactoryInterface insertedFilterFactory = insertNewFilterFactory(column);
				columnFilters.addListSelectionListener(FilterEditorPanel.this);

				if (!(insertedFilterFactory instanceof UnsupportedFilterFactory)) {
					columnFilters.setSelectedValue(insertedFilterFactory, true);
					((AVPColumnFilterFactory)insertedFilterFactory).requestFocus();
				}
			}
		}
	}
}
