/*
 * Builds a sorted Swing table over an analysis view result so exporters can read rows, column
 * names, widths and rendered cell values from it. The constructor wraps an inner model in a
 * SortedTableModel, applies the view's saved sort columns, and then installs one renderer per
 * column. The inner model's columns are the view's columns joined with its AVP columns. Renderers
 * come last because the columns they are set on are created from the model when it is set. Cell
 * values are found by matching a column's localized name against the result's own column list, so
 * the two lists may differ in order and size. Column widths come from the view's stored widths, or
 * from measuring rendered header and cells when none is stored.
 */
package net.talvomex.rssp.console.export;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.talvomex.gui.table.RowHighlightColorHandler;
import net.talvomex.policy.CmlRepository;
import net.talvomex.rssp.config.ConfigBundle;
import net.talvomex.rssp.config.ConfigBundleException;
import net.talvomex.rssp.config.ConfigBundleFinder;
import net.talvomex.rssp.config.ConfigFinderFactory;
import net.talvomex.rssp.console.renderers.AnalysisTableRendererFactory;
import net.talvomex.rssp.constants.PropertyBundleConstants;
import net.talvomex.rssp.entity.AnalysisTableRow;
import net.talvomex.rssp.entity.AnalysisViewResult;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.utils.CollectionUtil;
import net.talvomex.rssp.utils.gui.StatusFilterNameIconMap;
import net.talvomex.util.SortedTableModel;

import org.apache.log4j.Logger;

/** 
 * Sorted table of analysis view results, used for exporting.
 *
 */
public class AnalysisExportTable extends JTable {

    private static final Logger log = Logger.getLogger(AnalysisExportTable.class);
    private PersistenceView persistenceView;
    private AnalysisExportTableModel tableModel;
    private SortedTableModel sortedModel;
    /**
     * Padding unit in pixels; header and cell measurements each add three of these, 12 pixels, to
     * the rendered preferred width.
     */
    public static final int SPACER = 4;
    /**
     * Null when built with the two-argument constructor; it decides which renderer factory method
     * createRenderers calls.
     */
    private TimeZone timeZone;
    private Locale locale;

    /**
     * Passes no time zone and the default locale, so every column gets the factory's plain
     * renderer rather than the time-zone variant.
     */
    public AnalysisExportTable(AnalysisViewResult analysisViewResult,
                               PersistenceView persistenceView) {
        this(analysisViewResult, persistenceView, null, Locale.getDefault());
    }

    public AnalysisExportTable(AnalysisViewResult analysisViewResult,
                               PersistenceView persistenceView,
                               TimeZone timeZone, Locale locale) {
        this.timeZone = timeZone;
        this.locale = locale;
        this.persistenceView = persistenceView;
        // The inner model is kept apart from the sorted wrapper so column positions and widths can
        // be looked up by name in unsorted column order.
        tableModel = new AnalysisExportTableModel(analysisViewResult, persistenceView);
        sortedModel = new SortedTableModel(tableModel);
        sortedModel.addMouseListener(this);
        setModel(sortedModel);
        sortModel();
        createRenderers();
    }

    /**
     * Turns each column the view marks as sorted into a memento keyed by its sort position,
     * resolves each memento's localized name to a model column position, adds it as a sort column
     * and then sorts once. Two columns sharing a sort position keep only the later one, since the
     * map put replaces the earlier entry.
     */
    private void sortModel() {
        List<ObservanceColumn> columns = persistenceView.getColumns();
        HashMap sortColsMap = new HashMap();
        for (ObservanceColumn column : columns) {
            if (column.isSorted()) {
                SortMemento memento = new SortMemento(column.getI18nName(),
                                                      column.getSortPosition(),
                                                      column.getSortOrder());
                sortColsMap.put(column.getSortPosition(), memento);
            }
        }
        for (Iterator iterator = sortColsMap.keySet().iterator();
             iterator.hasNext();) {
            Object o = iterator.next();
            SortMemento memento =
                (SortMemento)sortColsMap.get((Integer)o);
            // The position indexes the model's combined column list; a name not found there yields
            // -1.
            int columnPosition =
                tableModel.getColumnPosition(memento.getColumnName());
            // A sort order of 0 is passed as true and any other value as false.
            sortedModel.addSortColumn(columnPosition,
                                      memento.sortOrder == 0);

        }
        sortedModel.sort();
    }

    private List<ObservanceColumn> getGroupedColumns() {
        return persistenceView.getGroupedColumns();
    }

    /**
     * Hooks row highlight colors into the look-and-feel defaults and makes sure the status icon
     * map singleton exists before any renderer is created.
     */
    private void createRenderers() {
        RowHighlightColorHandler.hookup(UIManager.getLookAndFeelDefaults());
        initStatusFilterNameIconMap();

        Enumeration columns = getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn tableColumn = (TableColumn)columns.nextElement();
            // With a time zone, the factory gets the column, time zone and locale; otherwise
            // createRenderer gets null and the locale field is not used.
            if (timeZone != null) {
                tableColumn.setCellRenderer(AnalysisTableRendererFactory.createTableRenderer(tableColumn,
                                                                                             timeZone,
                                                                                             locale));
            } else {
                tableColumn.setCellRenderer(AnalysisTableRendererFactory.createRenderer(tableColumn,
                                                                                        null));
            }
        } //end while

    }


    /** 
     *  lazy initialization of the singleton  
     */
    private void initStatusFilterNameIconMap() {
        try {
            // Runs only while no instance exists, so the configuration lookup repeats on each
            // table construction until one succeeds.
            if (StatusFilterNameIconMap.getInstance() == null) {
                ConfigBundleFinder finder =
                    ConfigFinderFactory.getConfigFinder();
                ConfigBundle configBundle =
                    finder.find(PropertyBundleConstants.getConfigPropertiesFileName());
                String cmlProperty =
                    configBundle.getConfigProperty("iss.sync.root.schemas");
                CmlRepository cmlRepository = new CmlRepository(cmlProperty);
                StatusFilterNameIconMap.setInstance(cmlRepository.getRepositoryPath());
            }
        } catch (ConfigBundleException e) {
            // A configuration failure is only logged; the singleton stays unset and renderers are
            // still created afterwards.
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Exact, case-sensitive match of the display name against each grouped column's localized
     * name.
     */
    public boolean isGrouped(String displayName) {
        for (ObservanceColumn col : getGroupedColumns()) {
            if (col.getI18nName().equals(displayName)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Uses the width stored in the view when it is positive, otherwise measures the column over
     * every row; a stored 0 or an unknown name (-1) both fall back. JTable.getColumn finds the
     * column by identifier, which for columns created from the model is their header value, the
     * model's column name, and throws IllegalArgumentException when none matches.
     */
    public int getColumnWidth(String columnName) {
        return tableModel.getColumnWidth(columnName) >
               0 ? tableModel.getColumnWidth(columnName) :
               getBestFitSizeForColumn(getColumn(columnName),
                                       getModel().getRowCount());
    }

    //size to fit header and rows
    public int getBestFitSizeForColumn(TableColumn column, int rowCount) {
        // Takes the larger of the padded header width and the widest padded cell in rows 0 to
        // rowCount-1. Example: a 60 px header becomes 72, cells of 40 and 90 px become 52 and 102,
        // so 102 is returned; with rowCount 0 the starting -1 loses to the header width.
        int columnIndex =
            getColumnModel().getColumnIndex(column.getIdentifier());
        int headerWidth = getHeaderPreferredWidth(column);

        int maxWidth = -1;

        for (int r = 0; r < rowCount; r++) {
            int cellWidth = getCellPreferredWidth(r, columnIndex);
            maxWidth = cellWidth > maxWidth ? cellWidth : maxWidth;
        }
        return Math.max(headerWidth, maxWidth);
    }

    //size to fit header
    protected int getHeaderPreferredWidth(TableColumn column) {
        // Falls back to the table header's default renderer when the column has none, and renders
        // the header value as row 0 at the column's view index.
        TableCellRenderer headerRenderer = column.getHeaderRenderer();
        if (headerRenderer == null) {
            headerRenderer = getTableHeader().getDefaultRenderer();
        }
        int columnIndex =
            getColumnModel().getColumnIndex(column.getIdentifier());
        Component comp =
            headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(),
                                                         false, false, 0,
                                                         columnIndex);
        return comp.getPreferredSize().width + SPACER * 3;
    }

    protected int getCellPreferredWidth(int row, int col) {
        // Measures whatever component the installed renderer returns for the value at this view
        // row and column.
        TableCellRenderer renderer = getCellRenderer(row, col);
        Component cellComp =
            renderer.getTableCellRendererComponent(this, getValueAt(row, col),
                                                   false, false, row, col);

        int cellWidth = cellComp.getPreferredSize().width + SPACER * 3;
        return cellWidth;
    }


    /**
     * Carries one sorted column's localized name, position and order from collecting to applying
     * the sort; only the name and order are read back.
     */
    class SortMemento {
        private String columnName;
        private int sortPosition;
        private int sortOrder;

        public SortMemento(String columnName, int sortPosition,
                           int sortOrder) {
            this.columnName = columnName;
            this.sortPosition = sortPosition;
            this.sortOrder = sortOrder;
        }

        public String getColumnName() {
            return columnName;
        }

        public int getSortPosition() {
            return sortPosition;
        }

        public int getSortOrder() {
            return sortOrder;
        }
    }

    /**
     * Computes its column set from the view on every call, so a change to the view's columns shows
     * up without rebuilding the model, at the cost of a rebuild and a name scan per cell read.
     */
    class AnalysisExportTableModel extends AbstractTableModel {
        private AnalysisViewResult analysisViewResult;
        private PersistenceView view;

        public AnalysisExportTableModel(AnalysisViewResult analysisViewResult,
                                        PersistenceView view) {
            super();
            this.analysisViewResult = analysisViewResult;
            this.view = view;
        }

        public int getColumnCount() {
            return getColumns().size();
        }

        public int getRowCount() {
            return analysisViewResult.getViewRows().size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            AnalysisTableRow tableRow =
                (AnalysisTableRow)analysisViewResult.getViewRows().get(rowIndex);
            // Maps the displayed column to the result's own column index by localized name.
            // Example: if column 2 here is Risk and Risk is index 5 in the result, field 5 of the
            // row is returned; a name the result lacks gives null.
            int col =
                getAnalysisViewResultColumnIndex(getColumnName(columnIndex));
            if (col == -1) {
                return null;
            }
            return tableRow.getField(col);
        }

        @Override
        public String getColumnName(int column) {
            ObservanceColumn observanceColumn =
                getColumns().get(column);
            return observanceColumn.getI18nName();
        }

        /**
         * Index of the first column with this localized name, or -1.
         */
        public int getColumnPosition(String columnName) {
            List<ObservanceColumn> columns = getColumns();
            for (int i = 0; i < columns.size(); i++) {
                ObservanceColumn column = columns.get(i);
                if (column.getI18nName().equals(columnName)) {
                    return i;
                }
            }
            return -1;
        }

        public int getColumnWidth(String columnName) {
            List<ObservanceColumn> columns = getColumns();
            for (int i = 0; i < columns.size(); i++) {
                ObservanceColumn column = columns.get(i);
                if (column.getI18nName().equals(columnName)) {
                    // The stored width is keyed by the column's database name, not its localized
                    // name; an unknown name gives -1, which the outer getColumnWidth treats as no
                    // stored width.
                    return view.getColumnWidth(column.getDatabaseName());
                }
            }
            return -1;
        }

        public int getAnalysisViewResultColumnIndex(String columnName) {
            List<ObservanceColumn> columns =
                analysisViewResult.getColumns();
            for (int i = 0; i < columns.size(); i++) {
                ObservanceColumn column = columns.get(i);
                if (column.getI18nName().equals(columnName)) {
                    return i;
                }
            }
            return -1;
        }

        private List<ObservanceColumn> getColumns() {
            // View columns joined with the AVP columns chosen below through CollectionUtil.union.
            return (List)CollectionUtil.union(view.getColumns(),
                                              getDisplayableAVPColumns());

        }

        private List<ObservanceColumn> getDisplayableAVPColumns() {
            List<ObservanceColumn> displayableAVPColumns =
                new ArrayList<ObservanceColumn>();
            List<ObservanceColumn> avpColumns = view.getAVPColumns();
            // When the view lists no AVP columns, every AVP column available in the result is used
            // as is; otherwise only the view's AVP columns marked displayable.
            if (avpColumns.size() == 0) {
                return analysisViewResult.getAvailableAvpColumns();
            }
            for (ObservanceColumn avpColumn : avpColumns) {
                if (avpColumn.isDisplayable()) {
                    displayableAVPColumns.add(avpColumn);
                }
            }
            return displayableAVPColumns;
        }
    }
}
