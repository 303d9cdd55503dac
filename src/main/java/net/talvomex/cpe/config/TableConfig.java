package net.talvomex.cpe.config;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The saved view of a table, kept under a document key and an element key: the grouping columns
 * ("id,id:desc"), the sort columns ("id:asc,id:desc") and the shown columns with their widths
 * ("id:120,id:25%"), each a comma-separated list.
 */
public class TableConfig {

    private final String documentKey;
    private final String elementKey;
    private final String groupingOrder;
    private final String sortOrder;
    private final String displayOrder;

    public TableConfig(String documentKey, String elementKey, String groupingOrder, String sortOrder, String displayOrder) {
        this.documentKey = documentKey != null ? documentKey : "";
        this.elementKey = elementKey != null ? elementKey : "";
        this.groupingOrder = groupingOrder != null ? groupingOrder : "";
        this.sortOrder = sortOrder != null ? sortOrder : "";
        this.displayOrder = displayOrder != null ? displayOrder : "";
    }

    public String getDocumentKey() {
        return documentKey;
    }

    public String getElementKey() {
        return elementKey;
    }

    public String getGroupingOrderStr() {
        return groupingOrder;
    }

    public String getSortOrderStr() {
        return sortOrder;
    }

    public String getDisplayOrderStr() {
        return displayOrder;
    }

    public ColumnConfig[] getGroupingOrder() {
        return parse(groupingOrder);
    }

    public ColumnConfig[] getSortOrder() {
        return parse(sortOrder);
    }

    public ColumnConfig[] getDisplayOrder() {
        return parse(displayOrder);
    }

    /**
     * @return the shown column with the identifier, or null
     */
    public ColumnConfig getColumn(String columnIdentifier) {
        ColumnConfig[] columns = getDisplayOrder();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].getColumnIdentifier().equals(columnIdentifier)) {
                return columns[i];
            }
        }
        return null;
    }

    private static ColumnConfig[] parse(String list) {
        List columns = new ArrayList();
        for (StringTokenizer entries = new StringTokenizer(list, ","); entries.hasMoreTokens();) {
            String entry = entries.nextToken();
            if (entry.trim().length() > 0) {
                columns.add(ColumnConfig.parse(entry));
            }
        }
        return (ColumnConfig[]) columns.toArray(new ColumnConfig[columns.size()]);
    }

    public boolean equals(Object o) {
        if (!(o instanceof TableConfig)) {
            return false;
        }
        TableConfig that = (TableConfig) o;
        return documentKey.equals(that.documentKey) && elementKey.equals(that.elementKey)
                && groupingOrder.equals(that.groupingOrder) && sortOrder.equals(that.sortOrder)
                && displayOrder.equals(that.displayOrder);
    }

    public int hashCode() {
        return (documentKey + elementKey + groupingOrder + sortOrder + displayOrder).hashCode();
    }
}
