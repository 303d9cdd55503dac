/*
 * Saves and restores the view layout of a GridTable: grouping, sort order, displayed columns with
 * widths, and which tree nodes are expanded. getState reads the live table into comma-separated
 * strings held by a TableConfig and pairs them with the table's expansion memento, and saveState
 * writes that pair through toElement to a pretty-printed XML file. loadState reads the file back
 * through readTable and fromElement, then applies sorting, displayed columns and grouping in that
 * order, and expands saved paths last by matching node names from the root down. setState applies
 * the same configuration from an in-memory GridTableState and restores expansion through the
 * memento rather than path strings.
 */
package net.talvomex.rssp.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

import net.talvomex.cpe.config.ColumnConfig;
import net.talvomex.cpe.config.TableConfig;
import net.talvomex.gui.grid.GenericTreeTable;
import net.talvomex.gui.grid.GenericTreeTableModel;
import net.talvomex.gui.grid.GridTable;
import net.talvomex.gui.grid.GridTableModel;
import net.talvomex.gui.grid.SortableTableColumn;
import net.talvomex.gui.table.EnhancedTable;
import net.talvomex.util.XmlUtil;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Every member is static, so the class holds no state between calls; all state lives in the table,
 * the TableConfig or the view file.
 */
public class GridTablePersistence
{
    /**
     * Child element names of the root "view" element; toElement writes them and fromElement reads
     * them, so the two must stay in step.
     */
    private static final String TABLE_GROUPING_COLUMN_KEY = "TableGrouping";
    private static final String TABLE_COLUMN_INFO_KEY = "TableColumnInfo";
    private static final String TABLE_SORT_ORDER = "TableSortOrder";
    private static final String TABLE_EXPANDED_PATHS_KEY = "ExpandedPaths";
    private static final String TABLE_TREE_PATH_KEY = "TreePath";
    /**
     * Sort order marker written by getTableSorting and compared case-insensitively on load; any
     * other value is read as ascending.
     */
    private static final String DECENDING_SORT_ORDER = "desc";

    /**
     * Layout snapshot kept in memory; a null tableConfig makes setState skip sorting, columns and
     * grouping.
     */
    public static class GridTableState
    {
        public TableConfig tableConfig = null;
        public GenericTreeTable.ExpansionMemento expansionMemento = null;

        public GridTableState()
        {
        }

        public GridTableState(GenericTreeTable.ExpansionMemento expansionMemento, TableConfig tableConfig)
        {
            this.expansionMemento = expansionMemento;
            this.tableConfig = tableConfig;
        }
    }

    /**
     * A missing or unreadable file makes readTable return null, so the layout is left as it is and
     * only any paths already collected are expanded.
     */
    public static void loadState(GridTable table,
                                 File viewFile)
    {
        assert table != null;

        ArrayList<String> expandedPaths = new ArrayList<String>();
        TableConfig tableConfig = readTable(viewFile, expandedPaths);
        if (tableConfig != null)
        {
            // Grouping is applied after sorting and column setup, and expansion runs after
            // grouping so that path matching walks the grouped tree just built.
            sortTableModelWithDefaults(table, tableConfig);
            setDefaultDisplayColumnsForTreeTable(table.getTheModel(), table, tableConfig);
            groupTableModelWithDefaults((GridTableModel) table.getTheModel(), tableConfig);
        }
        expandTreeNodes(expandedPaths, table);
    }

    public static void setState(GridTableState state, GridTable table)
    {
        assert table != null;

        if (state.tableConfig != null)
        {
            // Same order as loadState: sorting, then displayed columns, then grouping.
            sortTableModelWithDefaults(table, state.tableConfig);
            setDefaultDisplayColumnsForTreeTable(table.getTheModel(), table, state.tableConfig);
            groupTableModelWithDefaults((GridTableModel) table.getTheModel(), state.tableConfig);

        }
        table.setTableMemento(state.expansionMemento);
    }

    public static void saveState(GridTable table, File viewFile) throws IOException
    {
        assert table != null;
        GridTableState state = getState(table);
        // The memento's expanded TreePaths are written as text so loadState can match them against
        // the tree by node name.
        writeTable(state.tableConfig, state.expansionMemento.getExpandedPaths(), viewFile);
    }


    /**
     * For example, grouping "Host", sorting "Host:asc,Port:desc" and column order
     * "Host:120,Port:80" go into the config, alongside the table's current expansion memento.
     */
    public static GridTableState getState(GridTable table)
    {
        assert table != null;
        String tableGrouping = getTableGrouping(table);
        String tableSorting = getTableSorting(table);
        String columnDisplayOrder = getTableColumnOrder(table);
        TableConfig tableConfig = new TableConfig("",
                                                  "",
                                                  tableGrouping,
                                                  tableSorting,
                                                  columnDisplayOrder);
        GenericTreeTable.ExpansionMemento expansionMemento = table.getTableMemento();
        return new GridTableState(expansionMemento, tableConfig);
    }

    /**
     * Joins the identifiers of the grouped columns with commas, e.g. Host and Port give
     * "Host,Port"; no grouped columns give an empty string.
     */
    protected static String getTableGrouping(GridTable table)
    {
        assert table != null;

        StringBuffer groupStringBuffer = new StringBuffer();
        List groupedColumns = table.getGridTableModel().getGroupedColumns();
        for (Iterator it = groupedColumns.iterator(); it.hasNext(); )
        {
            groupStringBuffer.append(((SortableTableColumn)it.next()).getIdentifier());
            if (it.hasNext())
            {
                groupStringBuffer.append(",");
            }
        }

        return groupStringBuffer.toString();
    }

    /**
     * Writes sorted columns followed by grouped columns as "id:asc" or "id:desc", joined by
     * commas, so grouped columns also keep their direction when the string is read back.
     */
    protected static String getTableSorting(GridTable table)
    {
        StringBuffer sortingBuff = new StringBuffer();

        // shouldn't run into null pointer here
        List sortedColumns = table.getGridTableModel().getSortedColumns();

        //this will be a noop if there are no grouping columns
        sortedColumns.addAll(table.getGridTableModel().getGroupedColumns());

        for (Iterator it = sortedColumns.iterator(); it.hasNext(); )
        {
            SortableTableColumn sortedTableColumn = (SortableTableColumn)it.next();

            // With Port sorted descending this appends "Port:desc".
            sortingBuff.append(sortedTableColumn.getIdentifier()).append(":");

            if (sortedTableColumn.isSortedAscending())
            {
                sortingBuff.append("asc");
            }
            else
            {
                sortingBuff.append(DECENDING_SORT_ORDER);
            }

            if (it.hasNext())
            {
                sortingBuff.append(",");
            }
        }

        return sortingBuff.toString();
    }

    /**
     * Walks the column model in its current display order, so both the on-screen order and each
     * column's current pixel width are saved, e.g. "Host:120,Port:80".
     */
    protected static String getTableColumnOrder(GridTable table)
    {
        StringBuffer columnBuff = new StringBuffer();

        Enumeration columns = table.getColumnModel().getColumns();
        for (;columns.hasMoreElements(); )
        {
            TableColumn tableColumn = (TableColumn) columns.nextElement();
            String columnId = tableColumn.getIdentifier().toString();

            columnBuff.append(columnId).append(":").append(tableColumn.getWidth());

            if (columns.hasMoreElements())
            {
                columnBuff.append(",");
            }
        }
        return columnBuff.toString();
    }

    /**
     * Rebuilds the displayed columns in config order; an empty display order leaves the current
     * columns untouched.
     */
    private static void setDefaultDisplayColumnsForTreeTable(GenericTreeTableModel treeTableModel,
                                                             EnhancedTable table,
                                                             TableConfig config)
    {
        // check for available display columns
        ColumnConfig[] defaultDisplayColumns = config.getDisplayOrder();
        if (defaultDisplayColumns.length == 0)
        {
            return;
        }

        // Displayed columns are cleared only after the config is known to list some, then re-added
        // one by one in config order.
        treeTableModel.clearDisplayedColumns();

        // A single column with a static width turns auto layout off for the whole table.
        boolean shouldAutoLayout = true;
        HashMap relativeWidths = new HashMap();
        SortableTableColumn tableColumn;
        for (int i = 0; i < defaultDisplayColumns.length; i++)
        {
            ColumnConfig columnConfig = defaultDisplayColumns[i];
            if (columnConfig != null)
            {
                String defaultDisplayColumn = columnConfig.getColumnIdentifier();

                // Null entries and identifiers that match no model column are skipped, so unknown
                // columns in an old file drop out quietly.
                tableColumn = verifyColumnIdentifiers(treeTableModel, defaultDisplayColumn);
                if (tableColumn != null)
                {
                    // -1 marks an unset width, and a static width takes precedence over a relative
                    // one; e.g. static 150 sets the preferred width to 150, while static -1 with
                    // relative 2 records 2 under the column's identifier.
                    if (columnConfig.getStaticWidth() != -1)
                    {
                        tableColumn.setPreferredWidth(columnConfig.getStaticWidth());
                        shouldAutoLayout = false;
                    }
                    else if (columnConfig.getRelativeWidth() != -1)
                    {
                        relativeWidths.put(tableColumn.getIdentifier(), new Integer(columnConfig.getRelativeWidth()));
                    }
                    treeTableModel.addColumnToDisplay(tableColumn);
                }
            }
        }

        // Applied once after the loop so the table sees the final auto-layout choice and the
        // complete map of relative widths.
        table.setAutoLayout(shouldAutoLayout);
        table.setRelativeColumnWidths(relativeWidths);
    }

    /**
     * Searches all columns the model knows, not only the displayed ones, and returns the first
     * match under identifiersMatch, or null when none matches.
     */
    protected static SortableTableColumn verifyColumnIdentifiers(GenericTreeTableModel treeTableModel,
                                                                 String defaultDisplayColumn)

    {
        List allCols = treeTableModel.getAllColumns();
        for (Iterator it = allCols.iterator(); it.hasNext();)
        {
            SortableTableColumn column = (SortableTableColumn)it.next();

            if (identifiersMatch(column, defaultDisplayColumn))
            {
                return column;
            }
        }

        return null;
    }

    /**
     * The identifier of a TableColumn can contain additional info appended
     * with a period. So we make sure we are ignoring
     * any information after a period in the id.
     */
    protected static boolean identifiersMatch(TableColumn column,
                                              String identifierToMatch)
    {
        // For example "Host.ip" matches "Host", but "Hostname" does not, because a prefix match
        // counts only when a period follows it.
        String columnIdentifier = column.getIdentifier().toString();

        if (columnIdentifier.equals(identifierToMatch))
        {
            return true;
        }

        return (columnIdentifier.startsWith(identifierToMatch + '.'));
    }

    /**
     * Performs initial sort on grid table.
     * 
     */
    protected static void sortTableModelWithDefaults(GridTable table,
                                                     TableConfig config)
    {
        // Sort columns are added in config order, so the first entry becomes the first sort key.
        int colIndex;
        String sortColumnId;
        boolean sortAscending;
        ColumnConfig[] sortColumns = config.getSortOrder();
        for (int i = 0; i < sortColumns.length; i++)
        {
            sortColumnId = sortColumns[i].getColumnIdentifier();
            // "DESC" and "desc" both give descending; any other value, including "asc", gives
            // ascending.
            sortAscending = !DECENDING_SORT_ORDER.equals(sortColumns[i].getSortOrder().toLowerCase());

            // check to make that the desired sort column exists in the table model
            try
            {
                // The column model's getColumnIndex matches identifiers exactly, not by prefix,
                // and throws IllegalArgumentException for an unknown identifier, which is mapped
                // to -1 so that entry is skipped.
                colIndex = table.getColumnModel().getColumnIndex(sortColumnId);
            }
            catch (IllegalArgumentException e)
            {
                colIndex = -1;
            }

            if (colIndex != -1)
            {
                // The index comes from the table's column model, so it is the column's position in
                // the view.
                table.getGridTableModel().addSortColumn(colIndex, sortAscending);
            }
        }
    }

    /**
     * Performs initial grouping on grid table.
     * 
     */
    protected static void groupTableModelWithDefaults(GridTableModel gridTableModel, TableConfig config)
    {
        // When no configured column matches, an empty list is passed to groupBy.
        List defaultGroupColumns = getDefaultGroupingColumns(gridTableModel, config);
        gridTableModel.groupBy(defaultGroupColumns);

        setTreeColumnWidth(gridTableModel, config);
    }

    /**
     * Returns matching model columns in config order; identifiers are trimmed first, so " Host" in
     * the file still matches.
     */
    protected static List getDefaultGroupingColumns(GridTableModel gridTableModel,
                                                    TableConfig config)
    {
        List defaultGroupColumnsList = new ArrayList();
        SortableTableColumn tableColumn;
        ColumnConfig[] groupingColumns = config.getGroupingOrder();
        for (int i = 0; i < groupingColumns.length; i++)
        {
            ColumnConfig col = groupingColumns[i];

            if (col != null)
            {
                String defaultGroupColumn = col.getColumnIdentifier().trim();

                tableColumn = verifyColumnIdentifiers(gridTableModel, defaultGroupColumn);
                if (tableColumn != null)
                {
                    if (col.isDescendingOrder())
                    {
                        // The direction is set on the model's own column object before grouping,
                        // so groupBy sees it.
                        tableColumn.setDescending();
                    }
                    defaultGroupColumnsList.add(tableColumn);
                }
            }
        }

        return defaultGroupColumnsList;
    }

    protected static void setTreeColumnWidth(GridTableModel gridTableModel,
                                             TableConfig config)
    {
        // The tree column's width is stored under this fixed key; its static width is applied only
        // when both the config entry and a tree column exist.
        ColumnConfig treeColumnConfig = config.getColumn("GenericTreeTableModel.treeColumn");
        TableColumn treeColumn = gridTableModel.getTreeTableColumn();
        if ((treeColumnConfig != null) && (treeColumn != null))
        {
            treeColumn.setPreferredWidth(treeColumnConfig.getStaticWidth());
        }
    }

    /**
     * Any existing file is overwritten; IOExceptions reach the caller, and the stream is flushed
     * and closed in finally even when output fails.
     */
    protected static void writeTable(TableConfig config,
                                     ArrayList<TreePath> expandedPaths,
                                     File viewFile)
        throws IOException
    {
        Element savedViewElement = toElement(config, expandedPaths);

        XMLOutputter xml = new XMLOutputter(Format.getPrettyFormat());
        OutputStream stream =  new BufferedOutputStream(new FileOutputStream(viewFile));
        try
        {
            xml.output(savedViewElement, stream);
        }
        finally
        {
            stream.flush();
            stream.close();
        }
    }

    /**
     * Returns null without reading when the file does not exist; otherwise paths are collected
     * into expandedPaths as a side effect.
     */
    protected static TableConfig readTable(File viewFile,
                                           ArrayList<String> expandedPaths)
    {
        TableConfig tableConfig = null;
        if (viewFile.exists())
        {
            try
            {
                InputStream fis = new BufferedInputStream(new FileInputStream(viewFile));
                try
                {
                    Document doc = XmlUtil.parse(fis);
                    tableConfig = fromElement(doc.getRootElement(), expandedPaths);
                }
                finally
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                // -- Ignore
                tableConfig = null;
            }
        }

        return tableConfig;
    }

    /**
     * 
     * @return org.jdom.Element
     */
    protected static Element toElement(TableConfig config,
                                      ArrayList<TreePath> expandedPaths)
    {
        // The root "view" element holds grouping, sort and column strings plus one TreePath child
        // per expanded path.
        Element viewElement = new Element("view");

        Element tableGroupingElement = new Element(TABLE_GROUPING_COLUMN_KEY);
        tableGroupingElement.addContent(config.getGroupingOrderStr());

        Element tableSortingOrderElement = new Element(TABLE_SORT_ORDER);
        tableSortingOrderElement.addContent(config.getSortOrderStr());

        Element tableColumnInfoElement = new Element(TABLE_COLUMN_INFO_KEY);
        tableColumnInfoElement.addContent(config.getDisplayOrderStr());

        Element tableExpandedPathsElement = new Element(TABLE_EXPANDED_PATHS_KEY);

        Element treePathElement;
        for (TreePath p : expandedPaths)
        {
            treePathElement = new Element(TABLE_TREE_PATH_KEY);
            treePathElement.addContent(p.toString());
            tableExpandedPathsElement.addContent(treePathElement);
        }

        viewElement.addContent(tableGroupingElement);
        viewElement.addContent(tableSortingOrderElement);
        viewElement.addContent(tableColumnInfoElement);
        viewElement.addContent(tableExpandedPathsElement);
        
        return viewElement;
    }

    /**
     * 
     * @param rootElement org.jdom.Element
     * @return TableConfig
     */
    protected static TableConfig fromElement(Element rootElement,
                                             ArrayList<String> expandedPaths)
    {
        // getChild returns null for a missing element, so getText then throws; readTable catches
        // this and treats the file as unusable.
        Element tableGroupingElement = rootElement.getChild(TABLE_GROUPING_COLUMN_KEY);
        String tableGrouping = tableGroupingElement.getText();

        Element tableSortingOrderElement = rootElement.getChild(TABLE_SORT_ORDER);
        String tableSorting = tableSortingOrderElement.getText();

        // column info
        Element tableColumnInfoElement = rootElement.getChild(TABLE_COLUMN_INFO_KEY);
        String columnDisplayOrder = tableColumnInfoElement.getText();

        //expanded paths
        Element tableExpandedPathsElement = rootElement.getChild(TABLE_EXPANDED_PATHS_KEY);
        List<Element> treePaths = tableExpandedPathsElement.getChildren(TABLE_TREE_PATH_KEY);
        for (Element treePath : treePaths)
        {
            String s = treePath.getText();
            // get rid of [ and ]
            expandedPaths.add(s.substring(1, s.length()-1));
        }
        
        return new TableConfig("", "", tableGrouping, tableSorting, columnDisplayOrder);
    }

    /**
     * A path that throws IllegalArgumentException is skipped and the remaining paths are still
     * expanded.
     */
    protected static void expandTreeNodes(ArrayList<String> expandedPaths, GridTable table)
    {
        for (String expandedPath : expandedPaths)
        {
            try
            {
                TreePath p = constructTreePath(expandedPath, table);
                table.expandPath(p);
            }
            catch (IllegalArgumentException e)
            {
                // ignore -- just do not expand
            }
        }
    }

    /**
     * Rebuilds a TreePath by walking from the model root and matching each saved name to a child's
     * toString.
     */
    protected static TreePath constructTreePath(String path, GridTable table) throws IllegalArgumentException
    {
        String[] nodeNames = path.split(",");

        GridTableModel model = table.getGridTableModel();
        // The first saved name belongs to the root and is never compared; the loop starts at index
        // 1 and begins from the model's actual root.
        GenericTreeTableModel.GroupingNode node = (GenericTreeTableModel.GroupingNode)model.getRoot();

        ArrayList<Object> objectList = new ArrayList<Object>();
        objectList.add(node);

        for (int i=1;i<nodeNames.length;i++)
        {
            String nodeName = nodeNames[i];

            // trim any spaces introduced by comma separation
            nodeName = nodeName.trim();

            int childNodeCount = model.getChildCount(node);
            boolean nodeFound = false;
            for (int ii=0;ii<childNodeCount;ii++)
            {
                GenericTreeTableModel.GroupingNode childNode = (GenericTreeTableModel.GroupingNode)model.getChild(node, ii);
                // compareTo returning 0 means an exact, case-sensitive match with the child's
                // text.
                if (nodeName.compareTo(childNode.toString()) == 0)
                {
                    node = childNode;
                    objectList.add(node);
                    nodeFound = true;
                    break;
                }
            }
            if (!nodeFound)
            {
                // At the first name with no matching child the walk stops, so the path ends at the
                // deepest node found; e.g. "root, Host, gone" gives [root, Host].
                break;
            }
        }

        // objectList always holds at least the root, so the TreePath is never empty.
        return new TreePath(objectList.toArray());
    }

}
