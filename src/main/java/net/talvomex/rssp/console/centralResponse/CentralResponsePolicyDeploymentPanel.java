package net.talvomex.rssp.console.centralResponse;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.talvomex.cpe.I18n;
import net.talvomex.cpe.config.ColumnConfig;
import net.talvomex.cpe.config.ConfigController;
import net.talvomex.cpe.config.TableConfig;
import net.talvomex.gui.ActionEnabler;
import net.talvomex.gui.EnablingAction;
import net.talvomex.gui.TitleBarPanel;
import net.talvomex.gui.grid.DefaultGroupCellRenderer;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.GridGroupingListener;
import net.talvomex.gui.grid.GridGroupingPanel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.entity.policy.DeploymentJob;

/**
 * Panel that lists deployment jobs in a grouping, sortable grid table, with an edit/add/remove
 * toolbar and a layout (columns, sort, grouping) that is loaded from and saved to table config
 * under DOC_KEY and ELEMENT_KEY.
 */
public class CentralResponsePolicyDeploymentPanel extends JPanel {
    private static final String EDIT_ACTION_NAME = "edit";
    private static final String DECENDING_SORT_ORDER = "desc";
    private static final String DOC_KEY = "cml_CentralAlerting_policyDeployment_1_0";
    private static final String ELEMENT_KEY = ".policy.PolicyDeployment";

    protected TabContext tabContext;
    protected PolicyDeploymentTableModel tableModel;
    protected GridTable table;
    protected PolicyDeploymentEdit editor;
    private DeploymentResponseCollection responseCollection;
                              
    protected TitleBarPanel titlePanel;

    protected EnablingAction addAction;               //adds new policy element to table
    protected EnablingAction removeAction;            //removes policy element from table
    protected EnablingAction editAction;              //opens detail panel for selected policy element
    protected EnablingAction removeSortingAction;      //clears grouping and sorting for the table

    //grouping and column selection actions taken from the table's action map
    protected Action groupingAction; 
    protected Action clearGroupingAction;
    protected Action selectColumnsAction;

    protected Action sortAscendingAction;
    protected Action sortDescendingAction;

    protected TableConfig workingTableConfig;

    public CentralResponsePolicyDeploymentPanel(TabContext tabContext, PolicyDeploymentEdit editor, DeploymentResponseCollection responseCollection) {

        this.tabContext = tabContext;
        this.editor = editor;
        this.responseCollection = responseCollection;

        // init must run before setButtonState, because setButtonState reads table and the toolbar
        // actions that init creates.
        init();
        setButtonState();
    }

    public void init() {
        titlePanel = new TitleBarPanel( " ", Color.GRAY, Color.GRAY );

        JPanel tablePanel = new JPanel( new BorderLayout() );
        // createTable must run before createToolBar: the toolbar's edit action registers itself in
        // the table's action map, and the grouping and column actions are read from that map, so
        // reversing these calls would break on a null table.
        tablePanel.add( createTable(), "Center" );
        tablePanel.add( createToolBar(), "North" );
        tablePanel.add( Box.createVerticalStrut( 8 ), "South" );
        tablePanel.add( Box.createHorizontalStrut( 5 ), "East" );
        tablePanel.add( Box.createHorizontalStrut( 32 ), "West" );
        tablePanel.setBorder( BorderFactory.createCompoundBorder(
            BorderFactory.createLoweredBevelBorder(),
            BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) ) );

        JPanel contentPanel = new JPanel( new BorderLayout( 0, 0 ) );
        contentPanel.add( Box.createVerticalStrut( 10 ), "North" );
        contentPanel.add( tablePanel, "Center" );

        setLayout( new BorderLayout() );
        add( contentPanel, "Center" );

        add( titlePanel, "North" );
        add( Box.createHorizontalStrut( 5 ), "East" );
        add( Box.createHorizontalStrut( 5 ), "West" );
        add( Box.createVerticalStrut( 15 ), "South" );
    }

    public void updateTitle( String title, Icon icon) {
        titlePanel.setTitleBarText(title);
        titlePanel.setTitleBarIcon(icon);
    }

    /**
     * Column 0 is fixed at 20 pixels and hidden; it is cast to SortableTableColumn, so GridTable
     * must supply columns of that type.
     */
    protected void specializeColumn0() {
        SortableTableColumn column0 = (SortableTableColumn)table.getColumnModel().getColumn( 0 );

        int columnWidth = 20;
        column0.setMaxWidth( columnWidth );
        column0.setMinWidth( columnWidth );
        column0.setPreferredWidth( columnWidth );
        column0.setResizable( false );
        column0.setHidden( true );
    }

    /**
     * Builds the grid table and applies the saved layout. The config must be loaded by
     * loadTableView before the display column, sort and grouping defaults are applied, since they
     * all read workingTableConfig.
     */
    protected JComponent createTable() {
        JPanel panel = new JPanel( new BorderLayout() );
        panel.setBorder( javax.swing.BorderFactory.createEmptyBorder() );

        tableModel = new PolicyDeploymentTableModel(responseCollection);

        //set table model to be a group by column table model with sorting enabled
        GridTableModel gridTableModel = new GridTableModel( tableModel, tableModel, true );
        //add individual listeners
        gridTableModel.addTreeModelListener( new TableTreeModelListener() );
        gridTableModel.addColumnGroupingListener( new TableGroupingListener() );

        table = new GridTable( gridTableModel );
        // This runs before display columns are set, so index 0 is the model's first column and not
        // a configured one.
        specializeColumn0();  //fix the width of column 0 and hide it

        //create render for grouping labels
        //by default this uses model as received to retrieve column value
        table.setGroupCellRenderer( new DefaultGroupCellRenderer( table ) {
            public String renderValue( Object userObject ) {
                return super.renderValue( userObject );
            }
        } );

        //enable group-by-column rendering for all columns
        int col_n = table.getColumnModel().getColumnCount();
        for( int i = 0; i < col_n; i++ ) {
            table.enableRenderGroupByColumnRenderer( i, true );
        }

        //enable the toolbar actions once a selection has been made
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Events are ignored while the selection is still changing, so the actions are set
                // once per completed change. They are enabled on any change, even when rows are
                // deselected.
                if(!e.getValueIsAdjusting()) {
                    //make toolbar active
                    editAction.setEnabled(true);
                    addAction.setEnabled(true);
                    removeAction.setEnabled(true);
                }
            }
        });

        //use the row highlight renderer for all columns
        setColumnRenderers( table );

        //borrow from table panel to support column control and scrolling
        JScrollPane scrollPane = new JScrollPane( table,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        scrollPane.getViewport().setBackground( table.getBackground() );

        //place group display panel above table
        JPanel completeComponent = new JPanel( new BorderLayout( 5, 5 ) );
        GridGroupingPanel groupDisplayPanel = new GridGroupingPanel( table );
        completeComponent.add( groupDisplayPanel, "North" );
        completeComponent.add( scrollPane, "Center" );

        panel.add( completeComponent, "Center" );

        // This must come before the three default steps below; without it workingTableConfig is
        // null and they throw.
        loadTableView();

        //set default display columns
        setDefaultDisplayColumnsForTreeTable( gridTableModel, table );

        //apply default sorting
        sortTableModelWithDefaults( table );

        //apply default grouping
        groupTableModelWithDefaults( gridTableModel);

        return panel;
    }

    private JPanel createToolBar() {
        JPanel toolPanel = new JPanel();

        toolPanel.setLayout( new BoxLayout( toolPanel, BoxLayout.X_AXIS ) );
        toolPanel.add( Box.createHorizontalGlue() );

        JToolBar bar = new JToolBar();
        bar.setFloatable( false );
        bar.setRollover( true );
        bar.setBorderPainted( false );

        // Every button is icon only; the tooltip comes from SHORT_DESCRIPTION.
        createButton( bar, createEditAction(), false );
        createButton( bar, createAddAction(), false);
        createButton( bar, createRemoveAction(), false);
        bar.addSeparator();        
        createButton( bar, createGroupAction(), false);
        createButton( bar, createClearGroupAction(), false);
        createButton( bar, createSelectColumnsAction(), false);
        createButton( bar, createRemoveSortingAction(), false);  //clears all sorting

        toolPanel.add( bar );

        return toolPanel;
    }

    /**
     * A null action is skipped, so if the table's action map has no entry for a grouping key, that
     * button is simply left off.
     */
    private void createButton( JToolBar toolbar, Action action, boolean showText ) {
        if( action == null ) {
            return;
        }

        JButton button = new JButton();
        if( !showText ) {
            // The "hideActionText" client property tells the button to show only the icon even
            // though the action has a name.
            button.putClientProperty( "hideActionText", Boolean.TRUE );
        }
        button.setAction( action );

        toolbar.add( button );
    }

    private Action createEditAction() {
        editAction = new ExceptionHandlingAction("Edit", ImageManager.getInstance().getIcon( "listEdit.png" ), tabContext) {

            public void doAction( ActionEvent e ) throws Exception {
                // The editor gets a placeholder object, not the selected rows; it has to get the
                // selection in its own way, for example through getSelectedDeploymentJobs.
                editor.handleEdit(new Object());
            }
        };
        editAction.addActionEnabler( new ActionEnabler() {
            public boolean shouldEnable() {
                // Edit is allowed only for exactly one selected view row; a group row counts as
                // one even if it covers several jobs.
                return getSelectionSize() == 1;
            }
        } );
        editAction.setEnabled( true );
         editAction.putValue( EnablingAction.SHORT_DESCRIPTION, I18n.get( "GUI", "UI.EditList.ToolTip" ) );

        // Run the edit action on double-click.
        table.getActionMap().put( EDIT_ACTION_NAME, editAction );
        table.setDoubleClickActionKey( EDIT_ACTION_NAME );

        return editAction;
    }

    private Action createAddAction() {
        addAction = new ExceptionHandlingAction("New", ImageManager.getInstance().getIcon( "listNew.png" ), tabContext) {
            public void doAction( ActionEvent e ) throws Exception {
                editor.handleAdd(new Object());
            }
        };
        addAction.setEnabled( true);
        addAction.putValue( EnablingAction.SHORT_DESCRIPTION, I18n.get( "GUI", "UI.AddToList.ToolTip" ) );
        return addAction;
    }

    /**
     * Create the action to remove the currently selected item
     * @return the remove action
     */
    private Action createRemoveAction() {
        removeAction = new ExceptionHandlingAction("Delete", ImageManager.getInstance().getIcon( "listRemove.png" ), tabContext) {

            public void doAction( ActionEvent e ) throws Exception {
                editor.handleRemove(new Object());
            }
        };
        removeAction.addActionEnabler( new ActionEnabler() {
            public boolean shouldEnable() {
                return getSelectionSize() > 0 ;
            }
        } );        
        removeAction.putValue( EnablingAction.SHORT_DESCRIPTION, I18n.get( "GUI", "UI.RemoveFromList.ToolTip" ) );
        removeAction.setEnabled( true);
        return removeAction;
    }

    private Action createRemoveSortingAction() {
        this.removeSortingAction = new ExceptionHandlingAction( "Unsort", ImageManager.getInstance().getIcon( "/net/talvomex/gui/grid/unsort.png" ), tabContext ) {

            public void doAction(ActionEvent e) throws Exception {
                removeSorting();
            }
        };
        removeSortingAction.addActionEnabler( new ActionEnabler() {
            public boolean shouldEnable() {
                //enable removing sorting if table model is sorted or has grouping
                return table.getGridTableModel().isModelSorted() || table.getGridTableModel().areAnyColumnsGrouped();
            }
        } );
        removeSortingAction.setEnabled( true );
        removeSortingAction.putValue( EnablingAction.SHORT_DESCRIPTION,
                I18n.get( "GUI", "UI.ListPolicyElementView.UnsortAction.tooltip" ) );
        
        return removeSortingAction;
    }

    //action to add grouping to the table
    private Action createGroupAction() {
        groupingAction = table.getActionMap().get("GroupByAction");
        return groupingAction;
    }
    //action to clear grouping from the table
    private Action createClearGroupAction() {
        clearGroupingAction = table.getActionMap().get("ResetGroupsAction");
        return clearGroupingAction;
    }

    private Action createSelectColumnsAction() {
        selectColumnsAction = table.getActionMap().get("addRemoveColumn");
        return selectColumnsAction;
    }

    /**
     * Returns the jobs behind the selected view rows, in order of first selection, without
     * duplicates. An empty list is returned when nothing is selected or the table is empty.
     */
    public List<DeploymentJob> getSelectedDeploymentJobs() {
        List<DeploymentJob> result = null;
        //retrieve the appropriate row indexes in table model
        //for all selected rows in the viewer
        int rows[] = table.getSelectedRows();
        rows = getModelRows( rows );

        result = new ArrayList(rows.length);
        //retrieve deployment jobs in the order they are selected
        for (int row : rows) {
            result.add(tableModel.getPolicyDeployment(row));
        }

        return result;
    }

    /**
     * Maps view rows to model rows. A single group row can cover several model rows, so the result
     * can be longer than the input; for example, a group row over model rows 3 and 5 together with
     * leaf row 5 gives [3, 5].
     */
    protected int[] getModelRows( int[] viewRows ) {
        ArrayList modelRows = new ArrayList( viewRows.length );

        // An empty table gives an empty array whatever view rows are passed in.
        if( table.getRowCount() == 0 ) {
            return new int[ 0 ];
        }

        //multiple model rows can be selected in the table in the case that
        //rows have been grouped
        for( int i = 0; i < viewRows.length; i++ ) {
            int rows[] = table.getModelRow( viewRows[ i ] );

            for( int j = 0; j < rows.length; j++ ) {
                Integer modelRow = new Integer( rows[ j ] );

                // A linear contains check keeps the first occurrence, which makes the loop
                // quadratic in the number of selected model rows.
                if( !modelRows.contains( modelRow ) ) {
                    modelRows.add( modelRow );
                }
            }
        }

        //convert modelRows to an int array
        int rows[] = new int[ modelRows.size() ];
        {
            for( int i = 0; i < modelRows.size(); i++ ) {
                rows[ i ] = ( ( Integer )modelRows.get( i ) ).intValue();
            }
        }

        return rows;
    }

    public int getSelectionSize() {
        // This is called through action enablers that may fire before the table is built, so a
        // null table counts as no selection.
        return table == null ? 0 : table.getSelectedRows().length;
    }

    /**
     * Uses the configured display order to choose visible columns. If any column has a static
     * width, auto layout is turned off; otherwise relative widths are applied.
     */
    private void setDefaultDisplayColumnsForTreeTable( GenericTreeTableModel treeTableModel, EnhancedTable table) {
        ColumnConfig[] defaultDisplayColumns = workingTableConfig.getDisplayOrder();

        // We need to make sure that we have defaults or else that default
        // methods are not called.
        if ( defaultDisplayColumns.length == 0 ) {
            return;
        }

        // Clear out all displayed columns so we can now force the load of
        // provided default columns
        treeTableModel.clearDisplayedColumns();

        //disable auto table layout in order to set column widths
        //layout will become disabled if any column is loaded with a width
        //determine whether all column widths for display have valid fixed widths
        boolean shouldAutoLayout = true;

        //build up hash of columns that will have relative widths assigned
        //unless autolayout is later revoked due to the setting of absolute widths for
        //any displaying column
        HashMap relativeWidths= new HashMap();

        //loop through for each default column
        for (ColumnConfig columnConfig : defaultDisplayColumns) {
            if (columnConfig != null) {
                String defaultDisplayColumn = columnConfig.getColumnIdentifier();

                SortableTableColumn tableColumn = verifyColumnIdentifiers(treeTableModel, defaultDisplayColumn);
                if (tableColumn != null) {
                    //enforce custom width if specified
                    if (columnConfig.getStaticWidth() != -1) {
                        tableColumn.setPreferredWidth(columnConfig.getStaticWidth());
                        shouldAutoLayout = false;
                    }
                    //enforce relative width if specified
                    else if (columnConfig.getRelativeWidth() != -1) {
                        relativeWidths.put(tableColumn.getIdentifier(), new Integer(columnConfig.getRelativeWidth()));
                    }

                    treeTableModel.addColumnToDisplay(tableColumn);
                }
            }
        }

        //set table auto layout according to calculation
        table.setAutoLayout(shouldAutoLayout);
        //set relative widths
        table.setRelativeColumnWidths(relativeWidths);
    }

    /**
     * Sort columns are applied one by one in config order, so the last one applied may decide the
     * final order, depending on how sortBy combines them. The sort order is compared
     * case-insensitively: only "desc" gives a descending sort, and any other value is ascending.
     */
    private void sortTableModelWithDefaults( EnhancedTable table ) {
        // Move default sort order into view
        ColumnConfig[] sortColumns = workingTableConfig.getSortOrder() ;
        for (ColumnConfig sortColumn : sortColumns) {
            String sortColumnId = sortColumn.getColumnIdentifier();
            boolean sortAscending = !DECENDING_SORT_ORDER.equals(sortColumn.getSortOrder().toLowerCase());
            int colIndex;
            try {
                // TableColumnModel.getColumnIndex throws on an unknown identifier, so config
                // entries for columns that are missing or hidden are skipped.
                colIndex = table.getColumnModel().getColumnIndex(sortColumnId);
            } catch (IllegalArgumentException e) {
                colIndex = -1;
            }
            if (colIndex != -1) {
                sort(colIndex, sortAscending);
            }
        }
    }

    private void sort( int columnIndex, boolean sortAscending ) {
        table.sortBy(columnIndex, sortAscending);
    }

    private void removeSorting() {
        table.clearSorting(true);
    }

    private void groupTableModelWithDefaults(GridTableModel gridTableModel) {
        //prune column name list of displayed columns for which we need
        //specify grouping of table
        List defaultGroupColumns = getDefaultGroupingColumns( gridTableModel);
        gridTableModel.groupBy(defaultGroupColumns);

        setTreeColumnWidth(gridTableModel);
    }

    private List getDefaultGroupingColumns(GridTableModel gridTableModel) {
        List defaultGroupColumnsList = new ArrayList();

        ColumnConfig[] groupingColumns = workingTableConfig.getGroupingOrder();
        for( int i = 0; i < groupingColumns.length; i++ ) {
            ColumnConfig col= groupingColumns[ i ];

            //skip empty entries
            if( col != null ) {
                // The identifier is trimmed here but not in the display or sort paths.
                String defaultGroupColumn = col.getColumnIdentifier().trim();
                SortableTableColumn tableColumn = verifyColumnIdentifiers( gridTableModel, defaultGroupColumn );
                if( tableColumn != null ) {
                    if( col.isDescendingOrder() ) {
                        tableColumn.setDescending();
                    }

                    defaultGroupColumnsList.add( tableColumn );
                }
            }
        }

        return defaultGroupColumnsList;
    }

    private void setTreeColumnWidth( GridTableModel gridTableModel) {
        ColumnConfig treeColumnConfig =
                workingTableConfig.getColumn( "GenericTreeTableModel.treeColumn" );
        TableColumn treeColumn = gridTableModel.getTreeTableColumn();

        if( ( treeColumnConfig != null ) && ( treeColumn != null ) ) {
            treeColumn.setPreferredWidth( treeColumnConfig.getStaticWidth() );
        }
    }

    /**
     * Returns the first column whose identifier equals the given id or is a child of it, so an id
     * like "a" also matches "a.b". Returns null when nothing matches.
     */
    private SortableTableColumn verifyColumnIdentifiers( GenericTreeTableModel treeTableModel,
                                                         String defaultDisplayColumn ) {
        //exhaustive search: all columns of the model are checked for a matching id

        List allCols = treeTableModel.getAllColumns();
        for (Object allCol : allCols) {
            SortableTableColumn column = (SortableTableColumn) allCol;
            if (identifiersMatch(column, defaultDisplayColumn)) {
                return column;
            }
        }

        return null;
    }

    private boolean identifiersMatch( TableColumn column, String identifierToMatch ) {
        String columnIdentifier = column.getIdentifier().toString();

        // Simple check
        if( columnIdentifier.equals( identifierToMatch ) ) {
            return true;
        }

        // Check for a column which is a child of the provided column, i.e. whose
        // identifier starts with the provided identifier followed by a period
        if( columnIdentifier.startsWith( identifierToMatch + '.' ) ) {
            return true;
        }

        return false;
    }

    public void loadTableView() {
        // The empty grouping, sorting and column strings act as the defaults, and readTable
        // returns the stored config for this key.
        TableConfig tableConfigSpecifier = new TableConfig( DOC_KEY, ELEMENT_KEY, "", "", "" );
        workingTableConfig = ConfigController.readTable( tableConfigSpecifier );
    }

    private String getCurrentColumnOrder() {
        StringBuffer columnBuff = new StringBuffer();

        Enumeration columns = table.getColumnModel().getColumns();
        while( columns.hasMoreElements() ) {
            TableColumn tableColumn = ( TableColumn )columns.nextElement();
            String columnId = tableColumn.getIdentifier().toString();
            // Each column is written as "id:width", joined by commas, for example
            // "name:120,status:80".
            columnBuff.append( columnId ).append( ':' ).append( tableColumn.getWidth() );
            if( columns.hasMoreElements() ) {
                columnBuff.append( "," );
            }
        }

        return columnBuff.toString();
    }

    private String getCurrentGrouping() {
        StringBuffer groupStringBuffer = new StringBuffer();
        List groupedColumns = table.getGridTableModel().getGroupedColumns();
        //save out all grouping columns in order, separated by commas
        Iterator it = groupedColumns.iterator();
        while( it.hasNext() ) {
            groupStringBuffer.append( ( ( SortableTableColumn )it.next() ).getIdentifier() );
            if( it.hasNext() ) {
                groupStringBuffer.append( "," );
            }
        }

        return groupStringBuffer.toString();
    }

    /**
     * Gives "id:asc" or "id:desc" entries, joined by commas; grouped columns follow the sorted
     * ones. addAll changes the list returned by getSortedColumns, which may be the model's own
     * list.
     */
    public String getCurrentSorting() {
        StringBuffer sortingBuff = new StringBuffer();
        List sortedColumns = table.getGridTableModel().getSortedColumns();

        //also add all grouped columns
        sortedColumns.addAll( table.getGridTableModel().getGroupedColumns() );

        Iterator it = sortedColumns.iterator();
        while( it.hasNext() ) {
            SortableTableColumn sortedTableColumn = ( SortableTableColumn )it.next();

            //save out all sorted columns in order, separated by commas
            sortingBuff.append( sortedTableColumn.getIdentifier() );
            sortingBuff.append( ':' );
            //add descending or ascending
            if( sortedTableColumn.isSortedAscending() ) {
                sortingBuff.append( "asc" );
            }
            else {
                sortingBuff.append( DECENDING_SORT_ORDER );
            }
            if( it.hasNext() ) {
                sortingBuff.append( "," );
            }
        }

        return sortingBuff.toString();
    }

    public void saveTableView() {
        String tableGrouping = getCurrentGrouping();
        String tableSorting = getCurrentSorting();
        String columnDisplayOrder = getCurrentColumnOrder();

        workingTableConfig = new TableConfig( DOC_KEY, ELEMENT_KEY, tableGrouping , tableSorting, columnDisplayOrder );
        // The empty second config is passed as the subordinate config to writeTable.
        TableConfig subordinateConfig = new TableConfig( DOC_KEY, ELEMENT_KEY, "", "", "" );

        ConfigController.writeTable( workingTableConfig, subordinateConfig);
    }

    /**
     * Sets the enabled state of the actions from the grouping and sorting state; while the panel
     * is disabled, all three stay off.
     */
    private void setButtonState() {

        //enable clear sorting action if the table has grouped columns
        //or the table model is ordered
        if(removeSortingAction != null) {
            removeSortingAction.setEnabled( isEnabled() && ( table.getGridTableModel().isModelSorted()
                || table.getGridTableModel().areAnyColumnsGrouped() ) );
        }

        //enable clear grouping action if the table has any grouped columns
        if(this.clearGroupingAction != null) {
            clearGroupingAction.setEnabled( isEnabled() && table.getGridTableModel().areAnyColumnsGrouped() );
        }

        //enable grouping action if any non-leaf columns remain to be selected for grouping
        if(this.groupingAction != null) {
            groupingAction.setEnabled( isEnabled()
                && ( table.getGridTableModel().getGroupedColumns().size() < table.getColumnCount() - 1 ) );
        }
    }

    class TableTreeModelListener implements TreeModelListener {
        public void treeNodesChanged( TreeModelEvent e ) {
            //if any columns have been grouped: enable clear grouping action
            setButtonState();
        }

        public void treeNodesInserted( TreeModelEvent e ) { }

        public void treeNodesRemoved( TreeModelEvent e ) { }

        public void treeStructureChanged( TreeModelEvent e ) { }
    }

    //listener for table group changes, to control calbacks for state such as toolbar buttons
    class TableGroupingListener implements GridGroupingListener {
        public void groupingAdded(SortableTableColumn column) {
            // Turn off group actions as necessary
            setButtonState();
        }

        public void groupsReset() {
            // Turn off group actions as necessary
            setButtonState();
        }
    }

    //method to set default column renderer to be row highlight column renderer
    //for all table columns
    private static void setColumnRenderers( GridTable table ) {
        RowHighlightCellRenderer renderer = new RowHighlightCellRenderer();

        TableColumnModel model = table.getColumnModel();
        int columnCount = model.getColumnCount();
        for( int i = 0; i < columnCount; i++ ) {
            model.getColumn( i ).setCellRenderer( renderer );
        }
    }
}
