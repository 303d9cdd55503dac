/*
 * Swing panel that lists the binary data items of one type in a filterable, sortable two-column
 * table, showing a name with a type icon and a last-modified date, and offers view/edit, derive,
 * import, export and delete actions on them. The constructor builds the table, registers the
 * actions in the panel's action map, applies the default sort and installs the filters. Rows
 * arrive later through updateModel, which either takes ready entities or fetches them from the
 * remote CommandBroker via getTableData. entityTableModel holds rows in model order while
 * filterTable shows a filtered, sorted view, so every selection lookup translates between visual
 * and model rows. The popup menu is refilled from the action map each time it opens.
 */
package net.talvomex.rssp.console.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableColumnModel;

import net.talvomex.gui.table.EntityTableModel;
import net.talvomex.gui.table.filter.FilterTable;
import net.talvomex.gui.table.filter.MultiChoiceFilterUI;
import net.talvomex.rssp.console.ActionEnablingComponent;
import net.talvomex.rssp.console.AppMenuBar;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.FilterFactory;
import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RepositoryItemCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.console.renderers.RowHighlightDateCellRenderer;
import net.talvomex.rssp.entity.BinaryData;
import net.talvomex.rssp.remote.interfaces.CommandBroker;
import net.talvomex.rssp.remote.interfaces.ServiceException;
import net.talvomex.util.SortedTableModel;

/**
 * <p>
 * Table of <code>BinaryData</code> items of one type that displays a
 * file name and modification date for each item.
 * </p>
 */
public class BinaryDataTable extends JPanel
                             implements PopupMenuListener,
                                        ActionEnablingComponent {
                                        
    /**
     * Keys shared by the action map in createActions and the popup menu in
     * popupMenuWillBecomeVisible; both must use the same strings for a menu item to find its
     * action.
     */
    public static final String VIEW_EDIT_ACTION = "iss.policy.viewEdit";
    public static final String DERIVE_ACTION = "iss.policy.derive";
    public static final String IMPORT_ACTION = "iss.policy.import";
    public static final String EXPORT_ACTION = "iss.policy.export";
    
    protected TabContext context;
    /**
     * Rows in model order; indexes into it are model rows, which differ from the rows the user
     * sees once filtering or sorting applies.
     */
    protected EntityTableModel entityTableModel;
    protected FilterTable filterTable;
    /**
     * Type code passed to the broker in getTableData; it is assigned only at the end of the
     * constructor.
     */
    protected int binaryDataType;
    
    /**
     * createAndAddTable must run first because the sort and filter steps read filterTable, which
     * it creates. The model is still empty here, so the name filter installed by addFilters starts
     * with no choices until updateModel refills it.
     */
    public BinaryDataTable(TabContext context, int aBinaryDataType, Icon aTypeIcon) {
        this.context = context;
        createAndAddTable(aTypeIcon);
        createActions();
        applyDefaultSortToModel();
        addFilters();
        binaryDataType = aBinaryDataType;
        
        putClientProperty("actionEnablingComponent", this);
    }
    
    private void createAndAddTable(Icon aTypeIcon) {
        // Header order fixes the column indexes used below: 0 is the name and 1 the last-modified
        // date, matching BinaryDataTableEntity.getValue.
        List columns = new ArrayList(2);
        columns.add(getNameColumnHeader());

        columns.add(I18n.getInstance().getI18n("RepositoryItemTable.column.lastModified"));
        
        entityTableModel = new EntityTableModel(columns, false);

        filterTable = ContentController.createFilterTable(context, null, entityTableModel, Collections.EMPTY_LIST);
        ContentController.updateTable(filterTable.getTable(), context);
        
        // Listening here lets popupMenuWillBecomeVisible rebuild the menu just before each
        // display.
        filterTable.getTable().addPopupMenuListener(this);
        
        TableColumnModel colModel = filterTable.getColumnModel();
        // Column 0 gets a renderer that adds the type icon to every name cell; column 1 renders
        // the dates with row highlighting.
        colModel.getColumn(0).setCellRenderer(new BinaryDataTypeCellRenderer(aTypeIcon));
        colModel.getColumn(1).setCellRenderer(new RowHighlightDateCellRenderer(context));

        this.setLayout(new BorderLayout());
        this.add(filterTable, BorderLayout.CENTER);
    }
    
    /**
     * Update the enabled/disabled state of actions.
     */
    public void evaluateActions( ) {
        // Evaluates the enable rules for the table's popup menu, whose items are the Action
        // objects stored in this panel's action map.
        AppMenuBar.evaluateActionEnableRules(filterTable.getTable().getComponentPopupMenu());
    }
    
    /**
     * With a single-selection mode, getBinaryData returns at most one item.
     */
    public void setSelectionMode(int selectionMode) {
        filterTable.getTable().setSelectionMode(selectionMode);
    }
    
    private void addFilters() {
        FilterFactory factory = context.getFilterFactory();
        
        // The name filter is added first and is rebuilt by every updateModel call; the date filter
        // is built only once here.
        addNameFilter();
        
        //the FilterFactory knows how to create filter UIs for the table
        String dateFormat = context.getCurrentDateFormat();
        // The date filter works in the context's current date format, read once at construction.
        filterTable.addFilterUI(2, factory.createDate("lastModified",
                                                      "RepositoryItemTable.column.lastModified",
                                                      dateFormat));
    }
    
    /**
     * Sorts the view by column 1, the last-modified date; both setColumnSorted calls are applied
     * before sort() reorders the rows.
     */
    private void applyDefaultSortToModel() {
        ((SortedTableModel)filterTable.getTable().getModel()).setColumnSorted(1, true, true);
        ((SortedTableModel)filterTable.getTable().getModel()).setColumnSorted(1, false, false);
        ((SortedTableModel)filterTable.getTable().getModel()).sort();
    }
    
    private void createActions() {
        getActionMap().put(VIEW_EDIT_ACTION, 
                                       new ViewEditBinaryDataAction(
                                       I18n.getInstance().getI18n("RepositoryItemStrategy.viewEditAction.NAME"), context, this));
        getActionMap().put(DERIVE_ACTION, new DeriveBinaryDataAction(
                                       I18n.getInstance().getI18n("RepositoryItemStrategy.deriveAction.NAME"), context, this));
        getActionMap().put(IMPORT_ACTION, new ImportBinaryDataAction(
                                       I18n.getInstance().getI18n("RepositoryItemStrategy.importAction.NAME"), context, this, 19));
        getActionMap().put(EXPORT_ACTION, new ExportBinaryDataAction(
                                       I18n.getInstance().getI18n("RepositoryItemStrategy.exportAction.NAME"), context, this));
        
        // The delete action uses a literal key rather than a constant; popupMenuWillBecomeVisible
        // looks it up with the same literal, so the two must stay equal.
        getActionMap().put("iss.menu.edit.delete", 
                                        new DeleteBinaryDataAction(
                                       I18n.getInstance().getI18n("iss.menu.edit.delete"), context, this));
    }

    /**
     * Get the visibly selected <code>BinaryData</code> in this table.
     *
     * @return the visibly selected <code>BinaryData</code>
     */
    public BinaryData getSelectedBinaryData() {
        // The selected row is a visual index; translateVisualRow maps it back to a model row so
        // the right entity is read. For example, visual row 0 of a date-sorted view may be model
        // row 3.
        int row = filterTable.translateVisualRow(filterTable.getTable().getSelectedRow());
        return ((BinaryDataTableEntity)entityTableModel.getEntity(row)).getBinaryData();
    }
    
    public void setSelectedBinaryData(BinaryData binaryData) {
        if (binaryData != null) {
            //translate to row in the filtered table
            int modelRow = entityTableModel.indexOf(new BinaryDataTableEntity(binaryData));
            if (modelRow > -1) {
                int visualRow = filterTable.translateModelRow(modelRow);
                // addRowSelectionInterval extends the current selection rather than replacing it.
                filterTable.getTable().addRowSelectionInterval(visualRow, visualRow);
            }
        }
    }

    /**
     * Get a <code>List</code> of visually selected <code>BinaryData</code> in this
     * table.
     *
     * @return a <code>List</code> of <code>BinaryData</code>; will not be <code>null</code>
     *         but could be empty
     */
    public List getBinaryData() {
        // Selected rows are visual indexes; each is translated to a model row before its entity is
        // read.
        int[] rows = filterTable.getSelectedRows();
        List binaryDataList = new ArrayList(rows.length);
        for (int i=0; i < rows.length; i++) {
            int row = filterTable.translateVisualRow(rows[i]);
            BinaryDataTableEntity binaryDataTableEntity = (BinaryDataTableEntity)entityTableModel.getEntity(row);
            binaryDataList.add(binaryDataTableEntity.getBinaryData());
        }
        return binaryDataList;
    }

    /**
     * Get a count of the visibly selected rows in this repository table.
     *
     * @return either 0, 1 or n
     */
    public int getSelectedRowCount() {
        return filterTable.getTable().getSelectedRowCount();
    }
    
    /**
     * Get a <code>List</code> of upper-case <code>String</code> file names of the 
     * file names currently in the table.
     *
     * @return a <code>List</code> of <code>String</code> file names; will not be null, 
     *         but could be empty
     */
    public List getFileNames() {
        // Every model row is read, including rows a filter hides, so the names cover the whole
        // table.
        int rowCount = entityTableModel.getRowCount();
        // Names come from the full file name, not the extension-less name shown in column 0, and
        // are upper-cased; duplicates are kept.
        List fileNames = new ArrayList(rowCount);
        for (int i=0; i < rowCount; i++) {
            BinaryDataTableEntity binaryDataTableEntity = (BinaryDataTableEntity)entityTableModel.getEntity(i);
            BinaryData binaryData = binaryDataTableEntity.getBinaryData();
            fileNames.add(binaryData.getFileName().toUpperCase());
        }
        return fileNames;
    }

    public List getTableData() throws ServiceException {
        CommandBroker broker = (CommandBroker)context.getRemoteObject(CommandBroker.class);
        // Fetches the items of binaryDataType from the remote broker; a ServiceException from the
        // broker passes straight to the caller.
        List binaryDataList = broker.getBinaryDataByType(binaryDataType, new Date(0), Boolean.FALSE);

        return convertToTableEntities(binaryDataList);
    }
    
    /**
     * Convert a List of <code>BinaryData</code> into table model entities.
     */
    private List convertToTableEntities(List binaryDataList) {
        // Each BinaryData becomes one BinaryDataTableEntity in the broker's order; an empty list
        // gives an empty result.
        List tableEntities = new ArrayList(binaryDataList.size());
        Iterator it = binaryDataList.iterator();
        while (it.hasNext()) {
            BinaryData binaryData = (BinaryData)it.next();
            tableEntities.add(new BinaryDataTableEntity(binaryData));
        }
        return tableEntities;
    }
    
    public String getNameColumnHeader() {
        return I18n.getInstance().getI18n(getNameColumnHeaderKey());
    }
    
    private String getNameColumnHeaderKey() {
        return "BinaryDataTable.nameColumnHeader";
    }

    /**
     * Update the underlying table model with new data.
     *
     * @param newData a <code>List</code> of <code>TableEntity</code> data
     */
    public void updateModel(List newData) {
        // Entities must be BinaryDataTableEntity instances, since the selection and file-name
        // methods cast model rows to that type. addNameFilter runs after the refill because its
        // choices are read from the current rows.
        entityTableModel.clear();
        entityTableModel.addAll(newData);
        addNameFilter();
    }

    /**
     * Update the underlying table model with new data.
     *
     * @throws ServiceException
     */
    public void updateModel() throws ServiceException {
        // The model is cleared before getTableData runs, so if the broker call throws, the table
        // is left empty and the name filter is not rebuilt.
        entityTableModel.clear();
        entityTableModel.addAll(getTableData());
        addNameFilter();
    }
    
    //this is broken out so it can be specially handled in subclasses
    protected void addNameFilter() {
        FilterFactory factory = context.getFilterFactory();
        // Choices are the row entities themselves, one per model row, including rows hidden by
        // other filters; the renderer set below draws each choice.
        MultiChoiceFilterUI nameFilterUI = factory.createMultiChoice("name", 
                                                                     getNameColumnHeaderKey());
        for (int i=0; i < entityTableModel.getRowCount(); i++) {
            Object entity = (Object)entityTableModel.getEntity(i);
            nameFilterUI.addChoice(entity);
        }
        nameFilterUI.setCellRenderer(new RepositoryItemCellRenderer());
        // Slot 0 of the filter table holds the name filter; it is installed again on each call.
        filterTable.addFilterUI(0, nameFilterUI);
    }
    
    public void resizeToBestFit() {
        filterTable.getTable().resizeToBestFit();
    }
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        //rebuild the menu each time it is shown
        JPopupMenu menu = (JPopupMenu)e.getSource();
        // Removing everything first keeps items from piling up across openings; the five actions
        // are then added in a fixed order.
        menu.removeAll();
        menu.add(getActionMap().get(BinaryDataTable.VIEW_EDIT_ACTION));
        menu.add(getActionMap().get(BinaryDataTable.DERIVE_ACTION));
        menu.add(getActionMap().get(BinaryDataTable.IMPORT_ACTION));
        menu.add(getActionMap().get(BinaryDataTable.EXPORT_ACTION));
        menu.add(getActionMap().get("iss.menu.edit.delete"));
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {
    }
    
    protected class BinaryDataTypeCellRenderer extends RowHighlightCellRenderer {
        private Icon typeIcon;
        
        public BinaryDataTypeCellRenderer(Icon typeIcon) {
            this.typeIcon = typeIcon;
        }
        
        @Override
		public Component getTableCellRendererComponent(JTable table, Object value,
                                                    boolean isSelected, boolean hasFocus,
                                                    int row, int column) {
            // The superclass call sets the cell's text and row highlighting first; the icon is set
            // afterwards so it appears on every row.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                                                    row, column);

            //every cell in this column shows the type icon
            setIcon(typeIcon);
            return this;
        }

    }
    
}
