package net.talvomex.rssp.console.analysis.filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;

import net.talvomex.rssp.entity.AnalysisDimensionInfo;
import net.talvomex.rssp.entity.Filter;
import net.talvomex.rssp.entity.FilterCollection;
import net.talvomex.rssp.entity.FilterData;
import net.talvomex.rssp.entity.PersistenceView;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

import org.jdom.Element;

/**
 * AVPColumnFilterFactory implements the custom filter user interface for AVP pseudo-columns on the Filter Manager
 * panel.
 * AVP filter column types can be user-defined so this approach uses a default user interface for input.
 */
public class AVPColumnFilterFactory extends AbstractLoadableListFactory
{
    /**
     * The column containing the AVP data.
     */
    private ObservanceColumn detailsColumn;

    /**
     * The text pane where text based filter components are defined by the user.
     */
    protected FilterTextPane filterTextPane;

    /**
     * Operation given to every element rebuilt in load, whatever operator the stored values were
     * saved with.
     */
    private static final String DEFAULT_OPERATOR = "OR";

    /**
     * Default constructor
     *
     * @param avpColumn   the column for this filter
     * @param strategy    the factory's strategy
     */
    public AVPColumnFilterFactory(ObservanceColumn avpColumn, FilterBuilderStrategy strategy) {
        // The superclass sets up observanceColumn, strategy, mainPanel and listModel, which the
        // lines below rely on.
        super(avpColumn, strategy);
        // All AVP filters are stored under this shared details column, not under the AVP
        // pseudo-column itself.
        detailsColumn = strategy.getEventDetailsColumn();
        filterTextPane = new FilterTextPane(new AVPFilterParser(), new DefaultFilterModelBuilder(), new NonValidatingFilterHighlighter());
        // The text pane is the only input widget for this factory; it sits inside the main panel.
        mainPanel.add(new JScrollPane(filterTextPane));
    }

    /**
     * Clears the UI components.
     */
    public void clearUIComponent() {
        listModel.removeAllElements();
        // Rebuilding from the now empty model also empties the text pane.
        filterTextPane.buildFromModel(listModel);
    }

    /**
     * Requests keyboard focus to the most appropriate widget on the popup.
     */
    public void requestFocus() {
        filterTextPane.requestFocus();
    }

    /**
     * Loads the user interface from a persistence view. Populates any lists with the attributes and their possible values.
     *
     * @param view   the persistence view
     */
    @Override
    public void load(PersistenceView view) {
        FilterCollection fc = view.getActiveFilters();
        // getFilterData is called on this without a null check, so the details column must already
        // have a filter here.
        Filter detailsFilter = fc.getFilter(detailsColumn);

        // For filters of this type, the filter index 0 is the AVP name and the remaining indices the dimension info values
        List<FilterData> filterDataList = detailsFilter.getFilterData();

        // Clear the list model first, and then add the existing AVP values for the selected AVP
        listModel.removeAllElements();
        for (FilterData filterData : filterDataList) {
            List<AnalysisDimensionInfo> dataList = filterData.getDataList();
            // Entry 0 names the AVP; an empty data list would make this get throw.
            AnalysisDimensionInfo parameter = dataList.get(0);
            // Only the entry for this AVP is loaded; entries for other AVPs sharing the details
            // column are skipped.
            if (parameter.getValue().equals(observanceColumn.getDatabaseName())) {
                // Add all values for this column
                for (int i = 1; i < dataList.size(); i++) {
                    AnalysisDimensionInfo value = dataList.get(i);
                    listModel.addElement(AbstractFilterListDataElement.create(value.getValue().toString(), "", DEFAULT_OPERATOR,
                        detailsColumn.getDatabaseName()));
                }
            }
        }
        // Pushes the rebuilt model into the text pane so what the user sees matches the stored
        // filter.
        filterTextPane.buildFromModel(listModel);
    }

    /**
     * Gets the updated filter for the current column or this widget
     */
    @Override
    public Filter getFilter(PersistenceView persistenceView) {
        FilterCollection fc = persistenceView.getActiveFilters();
        // The same filter object is cleared and refilled further down, so the persistence view
        // passed in is changed in place.
        Filter masterFilter = fc.getFilter(detailsColumn);

        // Build a map of filters for each distinct filter column
        HashMap<Object, List<net.talvomex.rssp.entity.AnalysisDimensionInfo>> filterMap = buildFilterMap(masterFilter);

        // Update the map with the selected filter values for the AVP
        String currentColumnName = observanceColumn.getDatabaseName();
        // Reads the text pane's model, not the inherited listModel, so text the user typed is what
        // gets saved.
        DefaultListModel listModel = filterTextPane.getListModel();

        List<AnalysisDimensionInfo> list = new ArrayList<AnalysisDimensionInfo>();
        // Entry 0 is the AVP name, matching the layout that load reads back.
        list.add(new AnalysisDimensionInfo(currentColumnName));
        // When the list is empty, only the name entry is stored, leaving an AVP entry with no
        // values.
        if (!listModel.isEmpty()) {
            for (int i = 0; i < listModel.getSize(); i++) {
                list.add(createDimensionInfo(((AbstractFilterListDataElement) listModel.getElementAt(i)).toFilterString()));
            }
        }
        // Replaces any earlier entry for this AVP and keeps the entries for other AVPs.
        filterMap.put(currentColumnName, list);

        return buildFilterFromMap(filterMap, masterFilter);
    }

    /**
     * Builds the filter based on the map entries
     */
    private Filter buildFilterFromMap(HashMap<Object, List<AnalysisDimensionInfo>> filterMap, Filter masterFilter) {
        // The master filter's data is cleared and rebuilt from the map, so callers get back the
        // same object, now changed.
        masterFilter.getFilterData().clear();
        // HashMap iteration order is not defined, so the order of entries may change after each
        // save.
        for (List<AnalysisDimensionInfo> distinctFilter : filterMap.values()) {
            masterFilter.getFilterData().add(new FilterData("OR", distinctFilter));
        }
        return masterFilter;
    }

    /**
     * Build the filter map
     */
    private HashMap<Object, List<AnalysisDimensionInfo>> buildFilterMap(Filter detailFilter) {
        HashMap<Object, List<AnalysisDimensionInfo>> filterMap = new HashMap<Object, List<AnalysisDimensionInfo>>();
        List<FilterData> filterDataList = detailFilter.getFilterData();
        for (FilterData filterData : filterDataList) {
            List<AnalysisDimensionInfo> dataList = filterData.getDataList();
            // Empty data lists have no key entry, so they are dropped from the rebuilt filter.
            if (dataList.size() > 0) {
                // Keyed by the value of entry 0; if two entries share a name, the later one wins.
                filterMap.put(dataList.get(0).getValue(), dataList);
            }
        }
        return filterMap;
    }
    
    /**
     * Returns a filter value for a columns
     *
     * @param adi   the dimension info for an attribute
     * @return the filter value
     */
    @Override
    protected String getFilterValue(AnalysisDimensionInfo adi) {
        // A null value turns into an empty string instead of throwing.
        return (adi.getValue() != null) ? adi.getValue().toString() : "";
    }

    /**
     * Creates a dimension info element from a string value
     *
     * @param value A filter value
     * @return the dimension info element
     */
    @Override
    protected AnalysisDimensionInfo createDimensionInfo(String value) {
        return new AnalysisDimensionInfo(value);
    }

    /**
     * Loading the analysis view column element is not supported.
     */
	@Override
    public void load(Element columnElement) throws Exception {
    }

    /**
     * Updating the column element is not supported.
     */
	@Override
    public void updateElement(Element columnElement) {
    }
    
    /**
     * Returns whether the column supports both out and in context menu filtering
     */
    @Override
    public boolean supportsFilterOutAndIn() {
    	// Only one context-menu filter direction is offered, which also disables the grid filter
    	// actions for this column.
    	return false;
    }

    @Override
    public void filter(Set values, boolean isIn) {
        // The superclass updates listModel; the text pane is then rebuilt so it shows the new
        // values.
        super.filter(values, isIn);
        this.filterTextPane.buildFromModel(listModel);
    }

}
