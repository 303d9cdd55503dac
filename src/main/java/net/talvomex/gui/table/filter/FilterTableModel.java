package net.talvomex.gui.table.filter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.talvomex.gui.table.SelectableTableColumnModel;
import net.talvomex.util.AbstractTableModelDecorator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Table model decorator that shows only the delegate rows passing the filters
 * of a {@link FilterModel}.
 */
public class FilterTableModel extends AbstractTableModelDecorator implements TableModelListener {

    /**
     * Delegate row indexes that pass the filters; null when filtering is off.
     */
    ArrayList filterList;

    /**
     * The model holding the filters to apply.
     */
    FilterModel filterModel;

    /**
     * The column model built from the delegate model; it defines the column
     * count of this model.
     */
    SelectableTableColumnModel selectableColumnModel;

    /**
     * Mapping of model column index to the name of a {@link FilterUI}
     */
    Map filterColumnMap;

    /**
     * Initialize this model with the model to delegate the filtering to
     * 
     * @param filterModel
     *            The model holding the filters
     * @param theDelegateModel
     *            The model to provide all of the data
     */
    public FilterTableModel(FilterModel filterModel, TableModel theDelegateModel) {

        super(theDelegateModel);
        // This model listens to its delegate so every delegate change triggers a re-filter.
        delegateModel.addTableModelListener(this);
        this.filterModel = filterModel;
        selectableColumnModel = new SelectableTableColumnModel(theDelegateModel);
        filterColumnMap = new HashMap(theDelegateModel.getColumnCount());
    }

    /**
     * The number of columns in the filter table can be remapped, do not return
     * the super class' value
     */
    public int getColumnCount() {

        // The column count comes from a column model built from the delegate, not from the
        // delegate itself.
        return selectableColumnModel.getColumnCount();
    }

    /**
     * Use the delegate's column class for valid column indexes.
     */
    public Class getColumnClass(int columnIndex) {

        if (columnIndex > -1) {

            return delegateModel.getColumnClass(columnIndex);
        }

        return super.getColumnClass(columnIndex);
    }

    /**
     * Override to define the size of the filter
     */
    public int getRowCount() {

        if (filterList == null) {

            return delegateModel.getRowCount();
        }

        return filterList.size();
    }

    /**
     * Perform the actual filtering of the delegate model
     */
    public void filter() {

        if (filterModel.areFiltersEnabled()) {

            if (filterList == null) {

                filterList = new ArrayList();
            }

            filterList.clear();

            for (int row = 0; row < delegateModel.getRowCount(); row++) {

                boolean filtered = false;

                // Every column is checked; a row is hidden when any installed filter rejects its
                // value, and columns without a filter name get a null filter and are skipped.
                for (int col = 0; col < delegateModel.getColumnCount(); col++) {

                    Integer column = Integer.valueOf(col);
                    String viewName = getFilterName(column);
                    Filter filter = filterModel.getFilter(viewName);

                    Object value = delegateModel.getValueAt(row, col);

                    if ((filter != null) && (!filter.filter(value))) {

                        filtered = true;
                    }
                }

                if (!filtered) {

                    // Rows are appended in ascending order, so filterList stays sorted.
                    filterList.add(Integer.valueOf(row));
                }
            }

        } else {

            // A null list means rows pass through one to one with the delegate.
            filterList = null;
        }

        // A full data change is always fired, even when tableChanged then fires further events.
        fireTableDataChanged();
    }

    /**
     * Handle delegate model changes
     */
    public void tableChanged(TableModelEvent e) {

        filter();

        switch (e.getType()) {

        case TableModelEvent.DELETE:

            // With filters enabled, filter() has already rebuilt the list without the deleted
            // rows and fired a full data change, so nothing is left to remove or report.
            if (filterList == null) {

                fireTableRowsDeleted(e.getFirstRow(), e.getLastRow());
            }

            break;

        case TableModelEvent.INSERT:

            fireTableDataChanged();
            break;

        case TableModelEvent.UPDATE:

            fireTableDataChanged();
            break;

        default:
            break;
        }
    }

    /**
     * Install a {@link FilterUI} for a particular table column. This identifies
     * the filters to use to filter the tables column data.
     * 
     * @param modelIndex
     *            The model column index to install the filter.
     */
    public void addFilterUI(int modelIndex, FilterUI filterUI) {

        // Map the graphical component to the filterview so it can retrieve the
        // filter,
        // when filters are refreshed
        filterColumnMap.put(Integer.valueOf(modelIndex), filterUI.getName());

        // Install the filter into the model.
        filterModel.addFilterUI(filterUI);
    }

    /**
     * @return The name of the filterUI for a particular modelIndex; null if
     *         there is no filter at the modelIndex.
     */
    public String getFilterName(Integer modelIndex) {

        // The key must be an Integer model index; a null key returns null.
        return (String) filterColumnMap.get(modelIndex);
    }

    /**
     * @return The number of column filters.
     */
    public int getFilterColumnCount() {

        return filterColumnMap.size();
    }

    /**
     * Serialize the filter to the xml element. This will include some general
     * data about the definition of the table as well as list of the filters.
     */
    public void serializeFilterState(FilterTableViewState state, OutputStream os) throws IOException {

        try {

            // Map the filter state to the xml element
            Element root = state.toElement();

            // Map the element to the output stream
            XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
            outputter.output(root, os);
            os.flush();
        } finally {

            // The stream is closed even when output fails, so callers must not reuse it.
            os.close();
        }
    }

    /**
     * Deserialize the filter state held on the input stream and map it to a
     * FilterTableViewState.
     */
    public FilterTableViewState deserializeFilterState(InputStream is) throws Exception {

        SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build(is);

        FilterTableViewState state = new FilterTableViewState(this, doc.getRootElement());

        return state;
    }

    /**
     * @see FilterTableModel#filterModel
     */
    public FilterModel getFilterModel() {

        return filterModel;
    }

    /**
     * Return the index in the delegate model for the index in the visual table
     */
    public int getModelIndex(int visualRow) {

        if (filterList == null) {

            return visualRow;
        }

        if ((visualRow >= 0) && (visualRow < filterList.size())) {

            return ((Integer) filterList.get(visualRow)).intValue();
        }

        return -1;
    }

    /**
     * Return the index in the visual table for the delegate model index
     */
    public int getVisibleIndex(int modelRow) {

        if ((modelRow < 0) || (filterList == null)) {

            return modelRow;
        }

        // A linear search; returns -1 when the delegate row is hidden by the filters.
        int visibleRow = filterList.indexOf(Integer.valueOf(modelRow));

        return visibleRow;
    }
}
