package net.talvomex.gui.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.TableColumn;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Basically encapsulates JDOM manipulation.  The SelectableColumnViewState(Element)
 * constructor should handle packing up the persistent state into table column state.
 *
 */
public class SelectableColumnViewState {
    /**
     * A list of the columns we are maintining state for.
     */
    List tableColumnStates;

    /**
     * Model indexes of the columns the rows are sorted by, first sort key first.
     */
    List sortColumnModelIndices = new ArrayList();

    /**
     * Build the data structure for SelectableTableColumnModel state encapsulation.
     */
    public SelectableColumnViewState() {
        tableColumnStates = new ArrayList();
    }

    /**
     * Reads the format written by toElement: each "column" child must carry integer "modelIndex"
     * and "width" attributes. A missing attribute fails with a NullPointerException, and a
     * non-integer value throws DataConversionException. Element order gives display order.
     */
    public SelectableColumnViewState(Element columnsElement) throws DataConversionException {
        List columns = columnsElement.getChildren("column");
        tableColumnStates = new ArrayList(columns.size());

        for (Iterator it = columns.iterator(); it.hasNext();) {
            Element colElement = (Element) it.next();
            int modelIndex = colElement.getAttribute("modelIndex").getIntValue();
            int columnWidth = colElement.getAttribute("width").getIntValue();
            TableColumnState columnState = new TableColumnState(modelIndex, columnWidth);
            // "ascending" or "descending" when the rows are sorted by the column
            columnState.sort = colElement.getAttributeValue("sort");
            tableColumnStates.add(columnState);
        }

        for (Iterator it = columnsElement.getChildren("sortColumn").iterator(); it.hasNext();) {
            Element sortElement = (Element) it.next();
            sortColumnModelIndices.add(Integer.valueOf(sortElement.getAttribute("modelIndex").getIntValue()));
        }
    }

    public void addTableColumnState(TableColumn col) {
        // Captures the current width, not the preferred width; restoreState applies this value as
        // the preferred width.
        tableColumnStates.add(new TableColumnState(col));
    }

    public int getColumnCount() {
        return tableColumnStates.size();
    }

    public int modelIndex(int column) {
        return ((TableColumnState) tableColumnStates.get(column)).modelIndex;
    }

    public int columnWidth(int column) {
        return ((TableColumnState) tableColumnStates.get(column)).columnWidth;
    }

    /**
     * Returns "ascending" or "descending" when the rows are sorted by the column, else null.
     */
    public String columnSort(int column) {
        return ((TableColumnState) tableColumnStates.get(column)).sort;
    }

    public int getSortColumnCount() {
        return sortColumnModelIndices.size();
    }

    /**
     * Returns the model index of the column of the given sort key (0 for the first).
     */
    public int getSortColumnModelIndex(int sortColumn) {
        return ((Integer) sortColumnModelIndices.get(sortColumn)).intValue();
    }

    /**
     * Basic pojo to handle packaging up table column information
     */
    private static class TableColumnState {
        /**
         * Index into the table model, which restoreState also uses as the position in allColumns.
         */
        int modelIndex;
        int columnWidth;
        String sort;

        public TableColumnState(TableColumn col) {
            modelIndex = col.getModelIndex();
            columnWidth = col.getWidth();
        }

        public TableColumnState(int modelIndex, int columnWidth) {
            this.modelIndex = modelIndex;
            this.columnWidth = columnWidth;
        }
    }


    /**
     * Convert this SelectableColumnViewState into a JDOM Element
     *
     * @return Element returns a &lt;columns&gt; Element
     */
    public Element toElement() {

        // Attribute names here must match those read by the Element constructor, or saved state
        // cannot be restored.
        Element columnsElement = new Element("columns");

        for (Iterator it = tableColumnStates.iterator(); it.hasNext();) {
            TableColumnState tableColumnState = (TableColumnState) it.next();

            Element columnElement = new Element("column");
            columnElement.setAttribute("width", Integer.toString(tableColumnState.columnWidth));
            columnElement.setAttribute("modelIndex", Integer.toString(tableColumnState.modelIndex));
            if (tableColumnState.sort != null) {
                columnElement.setAttribute("sort", tableColumnState.sort);
            }
            columnsElement.addContent(columnElement);
        }

        for (Iterator it = sortColumnModelIndices.iterator(); it.hasNext();) {
            Element sortElement = new Element("sortColumn");
            sortElement.setAttribute("modelIndex", it.next().toString());
            columnsElement.addContent(sortElement);
        }

        return columnsElement;
    }

}
