/*
 * Builds an admin tab whose main panel holds one titled table backed by a ConfigTableModel that
 * the subclass supplies. The constructor builds the panel, and the panel builds the table, calling
 * the abstract getDataModel and getTableLabel from inside the superclass constructor, before any
 * subclass field initializers have run. createTable hides the columns the model flags invisible.
 * It also registers the model as listener on the table's default String, Boolean and Integer
 * editors. A finished edit is compared with the value recorded when isCellEditable was asked, and
 * a changed row gets a database add or update type.
 */
package net.talvomex.rssp.console.ticketing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.gui.table.TableScrollPane;
import net.talvomex.logging.LoggingService;
import net.talvomex.rssp.console.ContentController;
import net.talvomex.rssp.console.TabContext;
import net.talvomex.rssp.console.renderers.RowHighlightCellRenderer;
import net.talvomex.rssp.entity.ImageManager;
import net.talvomex.rssp.ticketing.service.entity.TicketingConfigInstance;

import org.apache.log4j.Logger;

/**
 * base class for TicketingAdmin tabs that also display contents in table
 *
 */

public abstract class TicketingAdminTabWithJTable extends TicketingAdminTab {

    /**
     * Row height applied to every table built by createTable.
     */
    public static final int    INITIAL_ROWHEIGHT    = 16;

    /**
     * Action codes read by markRowToBePersisted, which acts only on NEW and UPDATE; any other
     * code, DELETE included, leaves the row's process type as it was.
     */
    public static final int    UI_ACTION_NEW        = 1;
    public static final int    UI_ACTION_UPDATE     = 2;
    public static final int    UI_ACTION_DELETE     = 3;

    protected static final ImageIcon     checkmark = ImageManager.getInstance().getSmallIcon(ImageManager.ICON_SELECTED);
    /**
     * Shared static renderer that shows a Boolean cell as a centered checkmark for true and as
     * blank for false; other values keep what the superclass renderer set.
     */
    protected static DefaultTableCellRenderer booleanCellRenderer = new RowHighlightCellRenderer() {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (value instanceof Boolean) {
                Boolean bool = (Boolean)value;
                if (bool.booleanValue()) {
                    // Text is cleared after the superclass call so the Boolean's own string form
                    // does not appear beside or instead of the icon.
                    setText(null);
                    setIcon(checkmark);
                } else {
                    setIcon(null);
                    setText(null);
                }
                setHorizontalAlignment(SwingConstants.CENTER);
            }
            return this;
        }
    };

    protected ConfigTableModel dataModel = null;
    protected JTable table;
    protected JPanel tablePanel;

    protected transient Logger trace = LoggingService.getLoggerInstance("net.talvomex.rssp.console.ticketing");

    /**
     * Constructor
     *
     * @param tabContext  TabContext to which this tab belongs
     * @param parent JDialog parent component
     */
    public TicketingAdminTabWithJTable(TabContext tabContext, JDialog parent) {
        // Order matters: the panel and table must exist before the initContent hook runs, so
        // subclasses can rely on table and tablePanel there.
        super(tabContext, parent);
        initTabPanel();
        initContent();
    }

    /**
     * abstract method to get table model
     *
     * @return a ConfigTableModel for table to use
     */
    public abstract ConfigTableModel getDataModel();

    /**
     * abstract method to get label of table
     *
     * @return String of label used for table
     */
    public abstract String getTableLabel();

    /**
     * getDataModel is called several times here and is also the editor listener, so a subclass
     * must return the same model instance on every call or hiding and change tracking act on
     * different models.
     */
    public JScrollPane createTable() {
        // After normal rendering, each cell component is recolored for row highlighting based on
        // its row and selection state; the outer table field is read at paint time, by which point
        // it has been assigned.
        table = new TicketingAdminTable(getDataModel()) {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
                Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
                RowHighlightColorHandler.configureRendererComponent(TicketingAdminTabWithJTable.this.table, isCellSelected(rowIndex, vColIndex), rowIndex, (JComponent)c);
                return c;
            }
        };
        // With false, typing into a cell starts editing without moving keyboard focus into the
        // editor component.
        table.setSurrendersFocusOnKeystroke(false);
        table.setShowGrid(false);
        ContentController.updateTable(table, tabContext);

        // Columns are gathered first and removed afterwards because removing inside the first loop
        // would shift column-model indexes so getColumn(i) no longer matched data column i; with
        // visibility {true,false,true,false}, columns 1 and 3 are collected, then both removed,
        // leaving data columns 0 and 2 on screen.
        Vector columnToBeRemoved = new Vector();
        for (int i = 0; i < getDataModel().getColumnCount(); i++) {
            if (!getDataModel().isDataColumnVisible(i)) {
                columnToBeRemoved.add(table.getColumnModel().getColumn(i));
            }
        }

        for (int i = 0; i < columnToBeRemoved.size(); i++) {
            table.removeColumn((TableColumn)columnToBeRemoved.elementAt(i));
        }

        table.setSelectionMode(getTableSelectionMode());

      //set border for table header
      JTableHeader tableHeader = table.getTableHeader();
      tableHeader.setBorder(new EmptyBorder(5, 5, 5, 5));
      table.setTableHeader(tableHeader);
      table.setRowHeight(INITIAL_ROWHEIGHT);
      
      
        // The default editors are shared by all cells of their class, so any edit of a String,
        // Boolean or Integer column reaches the model's editingStopped and editingCanceled;
        // columns of another class are never tracked.
        TableCellEditor stringTableCellEditor = table.getDefaultEditor(String.class);
        if (stringTableCellEditor != null) {
            stringTableCellEditor.addCellEditorListener(getDataModel());
        }
        TableCellEditor booleanTableCellEditor = table.getDefaultEditor(Boolean.class);
        if (booleanTableCellEditor != null) {
            booleanTableCellEditor.addCellEditorListener(getDataModel());
        }
        TableCellEditor IntegerTableCellEditor = table.getDefaultEditor(Integer.class);
        if (IntegerTableCellEditor != null) {
            IntegerTableCellEditor.addCellEditorListener(getDataModel());
        }

        return new TableScrollPane(table);
    }

    /**
     * get table selection mode
     *
     * @return integer
     */
    protected int getTableSelectionMode() {
        // Override to narrow selection, for example to a single row.
        return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    }

    /**
     * hook for derived classes to initialize their content
     *
     */
    public void initContent() {
    }

    /**
     * Meant to run once from the constructor; a second call would build another table, replace the
     * table field and add a second panel to the main panel.
     */
    public void initTabPanel() {
        getMainPanel().setLayout(new BorderLayout());

        tablePanel = new JPanel(new BorderLayout());
        String tableLabel = getTableLabel();
        // The titled border is added only for a non-null, non-empty label; otherwise the panel has
        // no border.
        if(tableLabel != null && !tableLabel.equals("")){
            tablePanel.setBorder(new TitledBorder(new EmptyBorder(1, 1, 1, 1), tableLabel, TitledBorder.LEFT, TitledBorder.TOP, new Font("", Font.BOLD, 13)));

        }
        tablePanel.add(createTable(), BorderLayout.CENTER);

        getMainPanel().add(tablePanel, BorderLayout.CENTER);

    }

    //JTextFieldVerifier. empty interface for derived class
    protected JTextFieldVerifier getJTextFieldVerifier() {
        return new JTextFieldVerifier();
    }

    class JTextFieldVerifier extends InputVerifier {
        @Override
        public boolean verify(JComponent input) {
            JTextField tf = (JTextField)input;
            //todo:verifier
            return false;
        }
    }

    /**
     * Tracks one edit at a time: isCellEditable records the cell and its pre-edit value through
     * init, and commitChange records the new value; since the model owns a single tracker, a later
     * init overwrites an earlier one.
     */
    class ConfigTableCellEditTracker {
        protected int row;
        protected int column;
        protected Object valueBefore;
        protected Object valueAfter;

        /**
         * Null-safe comparison: both null gives true, only valueAfter null gives false, otherwise
         * equals decides, so "abc" before and "abc" after gives true.
         */
        public boolean isBeforeAndAfterEditObjectSameValue() {
            if (valueAfter == null) {
                if (valueBefore == null) {
                    return true;
                } else {
                    return false;
                }
            }
            return valueAfter.equals(valueBefore);
        }

        public void cancelChange() {

        }

        public void init(int row, int column, Object value) {
            this.row = row;
            this.column = column;
            valueBefore = value;
        }

        public int getEditRow() {
            return row;
        }

        public int getEditColumn() {
            return column;
        }

        public Object getValueBefore() {
            return valueBefore;
        }

        public void setValueBefore(Object valueBefore) {
            this.valueBefore = valueBefore;
        }

        public Object getValueAfter() {
            return valueAfter;
        }

        public void setValueAfter(Object valueAfter) {
            this.valueAfter = valueAfter;
        }

        /**
         * Returns true when the value did not change, so callers act on a false result.
         */
        public boolean commitChange(Object value) {
            valueAfter = value;
            return isBeforeAndAfterEditObjectSameValue();
        }
    }

    //ConfigTableModel
    abstract class ConfigTableModel extends AbstractTableModel implements TableModel, CellEditorListener {
        protected ConfigTableCellEditTracker cellEditTracker = new ConfigTableCellEditTracker();
        /**
         * One TicketingConfigInstance per row, in display order; every row accessor casts elements
         * to that type.
         */
        protected Vector  tableData             = new Vector();

        public ConfigTableModel() {

        }

        @Override
        public Object getValueAt(int row, int col) {
            // Rows or columns at or past the end return null instead of throwing, which lets
            // getColumnClass probe row 0 of an empty table.
            if (row >= getRowCount()) {
                return null;
            }
            if (col >= getColumnCount()) {
                return null;
            }
            return getColumnObject(getConfigInstance(row), col);
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            if (column >= getColumnCount()) {
                return;
            }
            if (row > getRowCount()) {
                return;
            }
            // Writes through setColumnObject on the row's instance and fires no table event
            // itself.
            setColumnObject(getConfigInstance(row), column, aValue);
        }

        /**
         * check if the column is visual column
         *
         * @param column integer, column index
         * @return boolean, true if column is for visual
         */
        public boolean isDataColumnVisible(int column) {
            // A missing flag array means every column is visible, and columns past the array's end
            // are visible too; with {true,false} and four columns, only column 1 is hidden.
            if (getIsColumnVisible() != null) {
                if (column < getIsColumnVisible().length) {
                    return getIsColumnVisible()[column];
                } else { //more columns in table than we have visibility flags for
                    return true;
                }
            } else {
                return true;
            }
        }

        /** return which column in visual table represent specified data column(input parameter).
         *  for example, we actually have six columns in table, from 0 to 5, but we only display 2, 3 and 5 columns for specific reason. then,
         *  column with index 1 in VISUAL table represent column with index 2 in DATA table, column with index 2 in VISUAL table will represent
         *  column with index 5 in data table
         *
         * @param dataColumn: index of DATA table
         * @return which VISUAL column represent dataColumn of DATA table
         */
        public int getVisualColumnFromDataColumn(int dataColumn) {
            // An out-of-range column gives 0, which is also a real visual index. For a hidden data
            // column the result is the visual slot of the next visible one: with flags
            // {false,false,true,true,false,true}, data column 4 has two hidden before it and
            // yields 2, the same as data column 5.
            if (dataColumn >= getColumnCount()) {
                return 0;
            }
            int columnsInvisibleBeforeDataColumn = 0;
            for (int i = 0; i < dataColumn; i++) {
                if (!isDataColumnVisible(i)) {
                    columnsInvisibleBeforeDataColumn++;
                }
            }
            return dataColumn - columnsInvisibleBeforeDataColumn;
        }

        /**
         * Copies the list's elements into the existing vector; a null or empty list leaves the
         * model empty. No change event is fired, so the caller must refresh the table.
         */
        public void setTableData(List list) {
            tableData.clear();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    tableData.add(list.get(i));
                }
            }
        }

        /**
         * Returns the live internal vector, so changes made through it bypass table events.
         */
        public List getTableData() {
           return tableData;
        }

        public TicketingConfigInstance getConfigInstance(int row) {
            if (tableData == null) {
                return null;
            }
            // An out-of-range row throws from elementAt instead of returning null.
            return (TicketingConfigInstance)tableData.elementAt(row);
        }

        @Override
        public int getColumnCount() {
            // The names array sets the column count, so the visibility flags and
            // getColumnObject/setColumnObject must use the same column indexes.
            return getNames().length;
        }

        @Override
        public int getRowCount() {
            return tableData.size();
        }

        public String getDataId(int row) {
            if (row >= getRowCount()) {
                return null;
            }
            // The id column's value is cast to String, so that column must hold strings or nulls.
            return (String)getColumnObject(getConfigInstance(row), getIdIndexOfTable());
        }

        protected abstract boolean[] getIsColumnVisible();

        protected abstract String[] getNames();

        public abstract int getNameIndexOfTable();

        public abstract int getIdIndexOfTable();

        public abstract Object getColumnObject(TicketingConfigInstance configInstance, int column);

        public abstract void setColumnObject(TicketingConfigInstance configInstance, int column, Object o);

        public void reset(TicketingConfigInstance configInstance) {
            // clear every visible String column
            for (int i = 0; i < getColumnCount(); i++) {
                // Column class comes from getColumnClass, which inspects row 0; with an empty
                // table or a null in row 0, every visible column counts as String and is set to an
                // empty string.
                if ((isDataColumnVisible(i)) && (getColumnClass(i) == (new String()).getClass())) {
                    setColumnObject(configInstance, i, "");
                }
            }
        }

        /**
         * get TicketingConfigInstance from table whose column[column] is matching matchingObject but except which row we specified, normally it is just row of the configInstance
         * we previous get.
         */
        public TicketingConfigInstance getConfigFromColumnMatchingExceptSpecifiedRow(int column, Object matchingObject, int specifiedRow) {
            // Returns the first row other than specifiedRow whose cell matches; two strings match
            // ignoring case, so "ABC" matches "abc", and other values are compared with equals.
            if (tableData == null || tableData.size() == 0) {
                return null;//in case it is just initialized
            }
            for (int i = 0; i < tableData.size(); i++) {
                if (i != specifiedRow) {
                    Object oValue = getValueAt(i, column);
                    if (oValue instanceof String && matchingObject instanceof String) {
                        String sValue = (String)oValue;
                        if (sValue.equalsIgnoreCase((String)matchingObject)) {
                            return (TicketingConfigInstance)tableData.elementAt(i);
                        }
                    } else {
                        if (oValue.equals(matchingObject)) {
                            return (TicketingConfigInstance)tableData.elementAt(i);
                        }
                    }
                }
            }
            return null;
        }

        //searches all rows
        public TicketingConfigInstance getConfigFromColumnMatching(int column, Object matchingObject) {
            // -1 is never a row index, so no row is skipped.
            return getConfigFromColumnMatchingExceptSpecifiedRow(column, matchingObject, -1);
        }

        /**
         * Returns a one-entry map from the first matching row index to its instance, or null for
         * no match or no data; comparison is by equals, so strings are case-sensitive here, unlike
         * the search above.
         */
        public HashMap<Integer,TicketingConfigInstance> getMatchedRowAndObject(int column, Object matchingObject) {
            if (tableData == null || tableData.size() == 0) {
                return null;//in case it is just initialized
            }
            for (int i = 0; i < tableData.size(); i++) {

                if (getValueAt(i, column).equals(matchingObject)) {
                    HashMap<Integer,TicketingConfigInstance> hm = new HashMap<Integer,TicketingConfigInstance>();
                    hm.put(new Integer(i), ((TicketingConfigInstance)tableData.elementAt(i)));
                    return hm;
                }
            }
            return null;
        }

        @Override
        public String getColumnName(int column) {
            return getNames()[column];
        }

        @Override
        public Class getColumnClass(int c) {
            // The class is taken from row 0's value, and JTable uses it to choose the default
            // renderer and editor, which also decides which registered editor listener sees edits
            // of that column.
            if (getValueAt(0, c) == null) {
                return String.class;
            }
            return getValueAt(0, c).getClass();
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // JTable asks this before starting an edit, so the call doubles as the point where the
            // pre-edit value is recorded; the base model stays read-only, and subclasses that
            // allow editing must still run this init, for example through super, or editingStopped
            // compares against a stale cell.
            cellEditTracker.init(row, col, getValueAt(row, col));
            return false;
        }

        /**
         * Appends the row and fires a full data change so the table redraws.
         */
        public void addDataFromConfig(TicketingConfigInstance configInstance) {
            if (tableData == null) {
                tableData = new Vector();
            }
            tableData.add(configInstance);
            fireTableDataChanged();
        }

        public void setRow(int row, TicketingConfigInstance configInstance) {
            if (tableData == null || tableData.size() < row) {
                return;
            }
            // Replaces the row's instance and fires a full data change; setConfigAtRow does the
            // same.
            tableData.set(row, configInstance);
            fireTableDataChanged();
        }

        public void resetRow(int row) {
            // Clears the row's visible String columns without firing a table event.
            reset(getConfigInstance(row));
        }

        public void setConfigAtRow(int row, TicketingConfigInstance config) {
            if (tableData == null || tableData.size() < row) {
                return;
            }
            tableData.set(row, config);
            fireTableDataChanged();
        }

        public void clearData() {
            tableData.clear();
            fireTableDataChanged();
        }
       
        
        /**
         * NEW marks an unsaved row for add. UPDATE marks a saved row for update and an unsaved one
         * for add, so a row created this session and then edited is still inserted, not updated.
         */
        public void markRowToBePersisted(int row, int uiAction) {
            TicketingConfigInstance configInstance = (TicketingConfigInstance)tableData.elementAt(row);
            switch (uiAction) {
                case UI_ACTION_NEW:
                    if (!configInstance.isPersisted()) {
                        configInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_ADD);
                    }
                    tableData.setElementAt(configInstance, row);
                    break;

                case UI_ACTION_UPDATE:
                    if (configInstance.isPersisted()) {
                        configInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_UPDATE);
                    } else {
                        configInstance.setDbProcessType(TicketingConfigInstance.DB_PROCESS_ADD);
                    }
                    tableData.setElementAt(configInstance, row);
                    break;
                default:
                    break;
            } //end switch
        }

        public void editingCanceled(ChangeEvent e) {
            cellEditTracker.cancelChange();
        }

        public void editingStopped(ChangeEvent e) {
            // Reads the value now stored at the tracked cell, so it relies on the editor's value
            // having already been written through setValueAt; with "a" before and "b" after,
            // commitChange returns false and the row is marked UPDATE.
            if (!cellEditTracker.commitChange(getValueAt(cellEditTracker.getEditRow(), cellEditTracker.getEditColumn()))) {
                markRowToBePersisted(cellEditTracker.getEditRow(), UI_ACTION_UPDATE);
            }
        } //end editingStopped
    } //end of inner class ConfigTableModel

    //ItemToBePersisted
    public class ItemToBePersisted {
        /**
         * Holds one of the UI_ACTION_* codes, paired with a row number and that row's persisted
         * flag.
         */
        protected int    uiAction;
        protected boolean isPersisted;
        protected int    rowNumber;

        public ItemToBePersisted(int rowNumber, boolean isPersisted, int uiAction) {
            setRowNumber(rowNumber);
            setPersisted(isPersisted);
            setUiAction(uiAction);
        }

        public boolean isPersisted() {
            return isPersisted;
        }

        public void setPersisted(boolean persisted) {
            isPersisted = persisted;
        }

        public int getRowNumber() {
            return rowNumber;
        }

        public void setRowNumber(int rowNumber) {
            this.rowNumber = rowNumber;
        }

        public int getUiAction() {
            return uiAction;
        }

        public void setUiAction(int uiAction) {
            this.uiAction = uiAction;
        }
    } //end of inner class ItemToBePersisted


    /**
     * Table using a SelectableTableColumnModel over the same model, with each header and cell
     * preferred width increased by 4.
     */
    class TicketingAdminTable extends EnhancedTable {
        
        public TicketingAdminTable(TableModel dm) {
          super(dm, new SelectableTableColumnModel(dm));
        }
        
        @Override
      protected int getHeaderPreferredWidth(TableColumn column) {
            return super.getHeaderPreferredWidth(column) +4;
        }
       
        
        @Override
      protected int getCellPreferredWidth(int row, int col) {
           return super.getCellPreferredWidth(row, col) +4;
      }
    }



}//end of class TicketingAdminTabWithJTable
