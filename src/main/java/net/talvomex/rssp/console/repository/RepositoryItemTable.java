/*
 * Shows repository items in a filterable, sortable Swing table whose name column and data come
 * from a RepositoryItemStrategy, with filters on name, sensor type, sensor versions, last modified
 * and validity. The constructor builds the table, lets the strategy register its actions, hooks
 * the popup menu, applies the default sort and adds the filters, in that order. Rows live in an
 * EntityTableModel in model order. The selection and lookup methods convert between visible rows
 * and model rows through FilterTable, because filtering and sorting reorder what is shown. Full
 * reloads go through updateModel, which also rebuilds the name filter's choices from the new rows.
 */
package net.talvomex.rssp.console.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.FixedValueCellRenderer;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.gui.table.filter.SingleChoiceFilterUI;
import net.talvomex.rssp.console.ActionEnablingComponent;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RepositoryItemCellRenderer;
import net.talvomex.rssp.console.renderers.RoleTableCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.RepositoryItem;
import net.talvomex.rssp.entity.Role;
import net.talvomex.rssp.entity.Sensor;
import net.talvomex.rssp.i18n.LocalizedException;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.SortedTableModel;

public class RepositoryItemTable
	extends JPanel
	implements PopupMenuListener, ActionEnablingComponent
	{
	
	private TabContext context;
	private RepositoryItemStrategy strategy;
	/**
	 * Holds the rows in model order; a row index from the visible JTable must go through
	 * filterTable.translateVisualRow before it is used here.
	 */
	private EntityTableModel entityTableModel;
	/**
	 * Wraps the JTable with per-column filter UIs; its visible row order can differ from
	 * entityTableModel once rows are sorted or filtered.
	 */
	private FilterTable filterTable;
	
	/**
	 * Create a RepositoryItemTable instance, passing in the TabContext
	 * and the strategy that supplies the table's data and actions.
	 *  
	 */
	public RepositoryItemTable(
		TabContext context,
		RepositoryItemStrategy strategy) {
		this.context = context;
		this.strategy = strategy;
		// The table must exist first, because every later step reaches it through filterTable.
		createAndAddTable();
		// Lets the strategy register its actions against this panel before the popup listener is
		// added, since that listener hands the panel's action map back to the strategy.
		strategy.addActions(this, context);
		filterTable.getTable().addPopupMenuListener(this);
		applyDefaultSortToModel();
		// At construction the model is still empty, so the name filter starts with no choices
		// until updateModel rebuilds it.
		addFilters();

		// Stores this panel under the "actionEnablingComponent" client property, where it can be
		// read back from the component.
		putClientProperty(
			"actionEnablingComponent",
			this);
	}

	private void createAndAddTable() {
		// The order of these headers fixes column indexes 0 to 4, which the renderers below,
		// addFilters and applyDefaultSortToModel all rely on.
		ArrayList columns = new ArrayList(5);
		columns.add(strategy.getNameColumnHeader());
		columns.add(I18n.getInstance().getI18n("RepositoryItemTable.column.sensorType"));
		columns.add(I18n.getInstance().getI18n("RepositoryItemTable.column.sensorVersions"));
		columns.add(I18n.getInstance().getI18n("RepositoryItemTable.column.lastModified"));
		columns.add(I18n.getInstance().getI18n("RepositoryItemTable.column.validity"));

		entityTableModel = new EntityTableModel(columns, false);
		// The table starts with no rows; they arrive later through updateModel or
		// addRepositoryItem.
		filterTable =
			ContentController.createFilterTable(
				context,
				null,
				entityTableModel,
				Collections.EMPTY_LIST);

		ContentController.updateTable(filterTable.getTable(), context);

		TableColumnModel colModel = filterTable.getColumnModel();
		// Renderers are attached by column position, so they must follow the header order built
		// above.
		colModel.getColumn(0).setCellRenderer(new RepositoryItemCellRenderer());
		colModel.getColumn(1).setCellRenderer(new RoleTableCellRenderer());
		colModel.getColumn(2).setCellRenderer(
			getSensorVersionsTableCellRenderer());
		colModel.getColumn(3).setCellRenderer(
			new RowHighlightDateCellRenderer(context));
		colModel.getColumn(4).setCellRenderer(getValidityTableCellRenderer());

		setLayout(new BorderLayout());
		add(filterTable, BorderLayout.CENTER);
	}

	/**
	 * Attaches one filter UI per column, at the same index as the column it filters.
	 */
	private void addFilters() {
		FilterFactory filterFactory = context.getFilterFactory();
		
		// filter name
		addNameFilter();

		// filter sensorType 
		MultiChoiceFilterUI sensorTypeFilterUI =filterFactory.createMultiChoice("sensorType", "RepositoryItemTable.column.sensorType");
		FixedValueCellRenderer sensorTypeRenderer = new FixedValueCellRenderer();
		// These roles are already reduced to valid software roles by getAgentTypes.
		List agentTypes = getAgentTypes();
		Iterator i = agentTypes.iterator();
		while (i.hasNext()) {
			Sensor agentType = (Sensor) i.next();
			// Only roles that support legacy policy become filter choices, but every role gets a
			// display name and icon, so a sensor type that cannot be chosen still renders.
			if(agentType.supportsLegacyPolicy())
				sensorTypeFilterUI.addChoice(agentType);
			sensorTypeRenderer.addDisplayValue(agentType, agentType.getName(), agentType.getIcon());
		}
		sensorTypeFilterUI.setCellRenderer(sensorTypeRenderer);
		filterTable.addFilterUI(1, sensorTypeFilterUI);

		//filter sensor versions 
		filterTable.addFilterUI(2, filterFactory.createRegularExpression(
			"sensorVersions", "RepositoryItemTable.column.sensorVersions" ));

		// filter lastModified
		String dateFormat = context.getCurrentDateFormat();
		filterTable.addFilterUI(3, filterFactory.createDate("lastModified", 
			"RepositoryItemTable.column.lastModified", dateFormat));

		// filter validity
		SingleChoiceFilterUI validityFilter = filterFactory.createSingleChoice("validity",
			"RepositoryItemTable.column.validity");
		FixedValueCellRenderer validityRenderer = new FixedValueCellRenderer();
		// The validity filter offers exactly the two Boolean values, labelled with the same keys
		// the validity column renderer uses.
		validityFilter.addChoice(Boolean.TRUE);
		validityRenderer.addDisplayValue(Boolean.TRUE, 
			I18n.getInstance().getI18n("RepositoryItemTable.validity.true"),
			null);
		validityFilter.addChoice(Boolean.FALSE);
		validityRenderer.addDisplayValue(Boolean.FALSE, 
			I18n.getInstance().getI18n("RepositoryItemTable.validity.false"),
			null);
		validityFilter.setCellRenderer(validityRenderer);
		filterTable.addFilterUI(4, validityFilter);

	}

	/**
	 * Re-applies AppMenuBar's enable rules to the items of the table's popup menu.
	 */
	public void evaluateActions() {
		AppMenuBar.evaluateActionEnableRules(
			filterTable.getTable().getComponentPopupMenu());
	}
	
	/**
	 * Returns the current site's roles without those that are not valid software roles. It removes
	 * from the very list context.getRoles returned, so that list must support Iterator.remove.
	 */
	private List getAgentTypes() {
        List agentTypes = context.getRoles(context.getCurrentSite());
        Iterator it = agentTypes.iterator();
        while(it.hasNext()) {
        	Role role = (Role) it.next();
        	if(!role.isValidSoftwareRole()) {it.remove();}
        }
        return agentTypes;
	}
	
	/**
	 * Builds a new name filter whose choices are the items now in the model, in model order, and
	 * installs it on column 0. Items added or replaced later by addRepositoryItem or
	 * updateRepositoryItem do not show up as choices until the next updateModel.
	 */
	private void addNameFilter() {
		FilterFactory filterFactory = context.getFilterFactory();
		MultiChoiceFilterUI nameFilterUI = filterFactory.createMultiChoice("name",
			strategy.getNameColumnI18nKey());
		for (int i = 0; i < entityTableModel.getRowCount(); i++) {
			RepositoryItem item =
				(RepositoryItem) entityTableModel.getEntity(i);
			nameFilterUI.addChoice(item);
		}
		nameFilterUI.setCellRenderer(new RepositoryItemCellRenderer());
		filterTable.addFilterUI(0, nameFilterUI);
	}
	
	/**
	 * The casts assume the JTable's model is a SortedTableModel. Columns 1 and 2 are configured
	 * first and name column 0 last, and then sort() runs once.
	 */
	private void applyDefaultSortToModel() {
		((SortedTableModel) filterTable.getTable().getModel()).setColumnSorted(
			1, true, true);
		((SortedTableModel) filterTable.getTable().getModel()).setColumnSorted(
			2, false, false);
		// initial sort on name column
		((SortedTableModel) filterTable.getTable().getModel()).setColumnSorted(
			0, true, false);
		((SortedTableModel) filterTable.getTable().getModel()).sort();
	}
			
	

	/**
	 * Answers the selected RepositoryItem in the table <b>if, and only if</b>
	 * single selection mode is set.
	 * 
	 * @return the selected RepositoryItem
	 */
	public RepositoryItem getSelectedRepositoryItem() {
		// getSelectedRow gives the lowest selected visual row, or -1 when nothing is selected.
		// With several rows selected, only that first one is returned.
		int row = filterTable.getTable().getSelectedRow();
		if (row == -1)
			return null;
		// Converts the visible position to a model position, since filtering and sorting reorder
		// the rows.
		row = filterTable.translateVisualRow(row);
		return (RepositoryItem) entityTableModel.getEntity(row);
	}
	

	/**
	 * Returns the selected items in the order of the selected visual rows, each translated to its
	 * model row, or an empty list when nothing is selected.
	 */
	public List getSelectedRepositoryItems() {
		List list = new ArrayList();
		
		int[] selectedRows = filterTable.getSelectedRows();
		
		for (int i=0; i<selectedRows.length; i++) {
			int row = filterTable.translateVisualRow(selectedRows[i]);
			list.add(entityTableModel.getEntity(row));
		}
		return list;
	}

	public int getSelectedRowCount() {
		return filterTable.getTable().getSelectedRowCount();
	}
	
	public void setSelectionMode(int selectionMode) {
		filterTable.getTable().setSelectionMode(selectionMode);
	}
	


	/**
	 * Shows the Boolean validity value as localized text; both labels are looked up once, when the
	 * renderer is built.
	 */
	private TableCellRenderer getValidityTableCellRenderer() {
		return new RowHighlightCellRenderer() {
			String valid;
			String invalid;
			{
				valid = I18n.getInstance().getI18n("RepositoryItemTable.validity.true");
				invalid = I18n.getInstance().getI18n("RepositoryItemTable.validity.false");
			}
			@Override
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
				// Runs before setText, so the text set afterwards is the one shown.
				super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					hasFocus,
					row,
					column);
				Boolean isValid = (Boolean) value;
				if(isValid.booleanValue())
					setText(valid);
				else setText(invalid);
				return this;
			}
		};
	}
	
	/**
	 * Shows the versions string as it is, or the localized unknown-versions text when the cell
	 * value is null.
	 */
	private TableCellRenderer getSensorVersionsTableCellRenderer() {
		return new RowHighlightCellRenderer() {
			String unknownVersion;
			{
				unknownVersion = I18n.getInstance().getI18n("RepositoryItemTable.unknownSensorVersions");
			}
			@Override
			public Component getTableCellRendererComponent(
				JTable table,
				Object value,
				boolean isSelected,
				boolean hasFocus,
				int row,
				int column) {
				super.getTableCellRendererComponent(
					table,
					value,
					isSelected,
					hasFocus,
					row,
					column);
				String versions = (String) value;
				if (versions != null) {
					setText(versions);
				} else {
					setText(unknownVersion);
				}
				return this;
			}
		};
	}
	


    public RepositoryItemStrategy getStrategy() {
        return strategy;
    }
    
	/**
	 * Update the table model.
	 * 
	 * @param list List of RepositoryItems to be placed into the table's data model. 
	 */
	public void updateModel(List list) {
		// Clears first so that the list replaces the rows instead of being appended; the name
		// filter is then rebuilt from the new rows.
		entityTableModel.clear();
		entityTableModel.addAll(list);
        addNameFilter();		
	}

	/**
	 * Update the Repository Item Table's data model.
	 * 
	 * @throws ServiceException
	 */
	public void updateModel() throws ServiceException {
		// Like updateModel(List), but the rows come from the strategy. If getTableData throws, the
		// exception propagates after the clear, leaving the table empty.
		entityTableModel.clear();
		entityTableModel.addAll(strategy.getTableData(context));
        addNameFilter();		
	}

	public void resizeToBestFit() {
		filterTable.getTable().resizeToBestFit();
	}

	
	public void updateRepositoryItem(
		RepositoryItem oldItem,
		RepositoryItem newItem) {

		// When oldItem is not in the model, nothing changes and newItem is not added.
		int policyIndex = entityTableModel.indexOf(oldItem);
		if (policyIndex >= 0) {
			entityTableModel.set(policyIndex, newItem);
			entityTableModel.fireTableRowsUpdated(policyIndex, policyIndex);
		}
	}
    
    public void addRepositoryItem(RepositoryItem item) {
        // An item the model already holds is replaced in place; otherwise it is appended. For
        // example, with 4 rows the new item goes to index 4 and fireTableRowsInserted(4, 4) is
        // sent.
        int itemIndex = entityTableModel.indexOf(item);
        if(itemIndex >= 0) {
            entityTableModel.set(itemIndex, item);
		    entityTableModel.fireTableRowsUpdated(itemIndex, itemIndex);
        }
        else {
            entityTableModel.add(item);
            entityTableModel.fireTableRowsInserted(entityTableModel.size() - 1, entityTableModel.size() - 1);
        }
    }

	public void deleteRepositoryItem(RepositoryItem item) {

		// The index is taken before the remote call, and the row is removed only after the broker
		// delete returns. On a LocalizedException the row stays and an error dialog is shown.
		int index = entityTableModel.indexOf(item);

		try {
			CommandBroker broker =
				(CommandBroker) context.getRemoteObject(CommandBroker.class);
			broker.deleteRepositoryItem(item);
			entityTableModel.remove(index);
			entityTableModel.fireTableRowsDeleted(index,index);
		} catch (LocalizedException be) {
			context.showError(
				I18n.getInstance().getI18n("CommandBrokerException.DeleteRepositoryItem"),
				I18n.getInstance().getI18n("CommandBrokerException.ExceptionTitle"),
				be);
		}

	}
	
	public void clearTableSelection() {
		// an empty table has no row interval to clear
		if (filterTable.getTable().getRowCount() > 0) {
			filterTable.getTable().removeRowSelectionInterval(0, filterTable.getTable().getRowCount()-1);
		}
	}


	/**
	 * Adds each item to the existing selection without clearing it first; selectItem skips items
	 * that are not in the model.
	 */
	public void selectItems(List repositoryItems) {

		Iterator iter = repositoryItems.iterator();
		while (iter.hasNext()) {
			selectItem((RepositoryItem) iter.next());
		}		
	}
	
	public void selectItem(RepositoryItem currentItem) {
		int matchingItemIndex = entityTableModel.indexOf(currentItem);
		if (matchingItemIndex != -1) {
			// Converts the model index to its visible row. addSelectionInterval extends the
			// current selection rather than replacing it.
			int index = filterTable.translateModelRow(matchingItemIndex);
			filterTable.getTable().getSelectionModel().addSelectionInterval(index, index);
		}
	}

	/**
	 * Walks the model rows in model order, regardless of any filter or sort.
	 */
	public Iterator iterator() {
		return entityTableModel.iterator();
	}
	
	public String getColumnName(int columnIndex) {
		return entityTableModel.getColumnName(columnIndex);
	}
	
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// Each time the popup opens, the strategy fills it from this panel's action map.
		strategy.addActionsToPopupMenu(e, getActionMap());

	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	}

	public void popupMenuCanceled(PopupMenuEvent e) {
	}
	

}
