package net.talvomex.rssp.entity;

import java.io.File;
import java.util.List;
import java.util.Map;

import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslator;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;

/**
 *  This interface is implemented by the PersistenceView 
 *  class. It provides access to various view properties.
 */
public interface PersistenceView {
	//0-8
	public static final int NUM_FLAGS = 9;
	/**
	 * Flag indices 0 to 8, valid for getFlag and setFlag. Flag arrays are expected to have
	 * NUM_FLAGS entries.
	 */
	public static final int SOURCE_FLAG = 0;
	public static final int TARGET_FLAG = 1;
	public static final int SENSOR_FLAG = 2;
	public static final int INCIDENT_FLAG = 3;
	public static final int EXCEPTION_FLAG = 4;
	public static final int DETAIL_FLAG = 5;
	public static final int UNCATEGORIZED_FLAG = 6;
	public static final int ATTACK_FLAG = 7;
	public static final int DETAIL_AVP_FLAG = 8;
	/**
	 * Analysis mode codes for get/setAnalysisModeType. RESTORE_MODE is the only negative one.
	 */
	public static final int RESTORE_MODE = -1;
	public static final int UNKNOWN_MODE = 0;
	public static final int SOURCE_ANALYSIS = 1;
	public static final int TARGET_ANALYSIS = 2;
	public static final int TARGET_SOURCE_ANALYSIS = 3;
	public static final int SENSOR_ANALYSIS = 4;
	public static final int TARGET_SOURCE_SENSOR_ANALYSIS = 5;
	public static final int SOURCE_SENSOR_ANALYSIS = 6;
	public static final int TARGET_SENSOR_ANALYSIS = 7;
	/**
	 * Kept separate from SCHEMA_VERSION and reported by getVersion and getSchemaVersion.
	 */
	public static final float VERSION = 2.0f;
	public static final String SCHEMA_VERSION = "1.0.0";

	/**
	 * Retrieves the filter descriptor.
	 * @return  the filter descriptor
	 */
	String getDescription();

	/**
	 * Sets the description for the filter
	 * @param description a filter description.
	 */
	void setDescription(String description);

	float getVersion();

	String getSchemaVersion();

	/**
	 * Retrieves the list of observance columns for this filter.
	 * @return the list of observance columns for this filter.
	 */
	List<ObservanceColumn> getColumns();

	/**
	 * Set the observance columns to a new list, maintains the grouped and sorted collections
	 * if any of the columns passed in also exist in one of those collections, but maintains those
	 * objects and only updates their database names with the replaced version from the observance
	 * columns in the list parameter
	 * @param columns the columns to be set
	 */
	void setColumns(List<ObservanceColumn> columns);

	/**
	 * Adds the list of columns to be display in the analysis view and updates
	 * all columns grouping from any filters on the view i.e. updates the set of
	 * columns that we are grouping by in the analysis view
	 * @param columns the columns to be added for display and grouping
	 */
	void addColumns(List<ObservanceColumn> columns);

	/**
	 * Removes the list of columns to be display in the analysis view and updates
	 * all columns grouping from any filters on the view i.e. updates the set of
	 * columns that we are grouping by in the analysis view
	 * @param columns the columns to be removed for display and grouping
	 */
	void removeColumns(List<ObservanceColumn> columns);

	/**
	 * Set the columns that we display in the analysis view to the observance
	 * columns list passed in by the user while Restoring a View.
	 * @param columns the faults to be displayed in the analysis view
	 */
	void setObservanceColumns(List<ObservanceColumn> columns);

	/**
	 * Retrieves the observance column object at the specified index.
	 * @param index the value associated with the observance column database name.
	 * @return The observance column object indicated by the index = null if a column does not exist at that index
	 */
	ObservanceColumn getColumn(int index);

	/**
	 * Retrieves the array of all visible columns.
	 * @param includeHiddenColumn includes hidden columns if true
	 * @return the list of visible columns.
	 */
	List<ObservanceColumn> getVisibleColumns(boolean includeHiddenColumn);

	/**
	 * Retrieves the database names of all the visible columns
	 * @param includeHiddenColumn includes hidden columns if true
	 * @return the list of database names of all the visible columns
	 */
	List<String> getVisibleColumnDatabaseNames(boolean includeHiddenColumn);

	/**
	 * Gets all the filters contained in the view
	 * @return the collection of filters for this view
	 */
	FilterCollection getFilters();

	/**
	 * Gets the filter object contained in the database column
	 * @param databaseName - corresponds to the name of the database column
	 * for the filter
	 * @return the filter in the databaseColumn
	 */
	Filter getFilter(String databaseName);

	/**
	 * Gets all the active filters contained in the list of filters in the view
	 * @return the collection of filters for this view with only active filters
	 */
	FilterCollection getActiveFilters();

	/**
	 * Sets the list of filters for this PersistenceView object
	 */
	void setFilters(FilterCollection columnFilters);

	/**
	 * Sets the filter at the database Column name, creates or replaces the filter
	 *  already at the column and updates the fault visibility status
	 * @param columnFilter a FilterInfo object describing filter on the column
	 * containing its data
	 */
	void setFilter(Filter columnFilter);

	/**
	 * num is one of the *_FLAG indices.
	 */
	boolean getFlag(int num);

	void setFlag(int num, boolean val);

	void setFlags(boolean[] s);

	boolean[] getFlags();

	/**
	 * Sticky flags are indexed with the same *_FLAG constants as the ordinary flags.
	 */
	boolean getStickyFlag(int num);

	void setStickyFlag(int num, boolean b);

	boolean[] getStickyFlags();

	void setStickyFlags(boolean[] s);

	void setFile(File f);

	File getFile();

	/**
	 * Returns one of the *_MODE or *_ANALYSIS codes.
	 */
	int getAnalysisModeType();

	/**
	 * Writes the view to disk in form of a file
	 * @param newPath - full path to the file location
	 * @param fv - file version translator for the different versions of the filter
	 */
	void write(String newPath, PersistenceViewTranslator fv) throws PersistenceViewTranslationException;

	void setAnalysisModeType(int type);

	/**
	 * Resets the definition of all the filters in the view
	 * e.g. in a filter on "Events and Exceptions" :$
	 * 		Default
	 *
	 * 		Filter Name:
	 *
	 * 		If:
	 * 		ANY of the following are true for the filtered data:
	 *
	 * 		Filter row = Events and Exceptions
	 * 		AND Filter row = Traffic and Attacks]
	 *
	 */
	void resetFilters();

	/**
	 * Clears the filter defined at the databaseName
	 * @param databaseName the database column name where a filter is to be cleared
	 * (all filters defined for this database will be cleared)
	 */
	void clearFilter(String databaseName);

	/**
	 * Removes the details filter from the column that set it
	 * @param columnThatSetDetailsFilter the column that set the details filter that
	 * is to be cleared
	 * @param detailsColumn the column containing the details data whose filter is
	 * to be removed
	 * @return the details filter that was removed
	 */
	Filter clearDetailsFilter(ObservanceColumn columnThatSetDetailsFilter, ObservanceColumn detailsColumn);

	/**
	 * Resets the details filter set by the given column
	 * @param columnThatSetDetailsFilter the column that set the details filter
	 * @param detailsFilter the details filter to be reset
	 */
	Filter resetDetailFilter(ObservanceColumn columnThatSetDetailsFilter, Filter detailsFilter);

	/**
	 * Flag indices of the categories.
	 */
	int[] getCategoryFlags();

	boolean equals(Object obj);

	Object clone();

	Map getColumnWidths();

	void setColumnWidths(Map map);

	void setColumnWidth(Object key, int width);

	/**
	 * Keyed the same way as the map from getColumnWidths.
	 */
	int getColumnWidth(Object key);

	boolean isReadOnly();

	void setReadOnly(boolean readOnly);

	void setExportTimeSpan(ExportTimeSpan timeSpan);

	ExportTimeSpan getExportTimeSpan();

	void setManagedObject(ManagedObject object);

	ManagedObject getManagedObject();

	void initTimeFilter();

	/**
	 * Returns a value contained within a filter
	 * @param databaseName the column database name contained in the filter
	 * @param index the index of the FilterDataItem (logical OR operator) contained
	 * within the filter to be retrieved
	 * @return the object value of the FilterDataItem contained in the filter
	 */
	Object getValueFromFilter(String databaseName, int index);

	/**
	 * Reverses the locations of the columns with the passed indeces
	 */
	void swapColumns(int columnIndexOne, int columnIndexTwo);

	/**
	 * Each of these tests which kind of data the view shows.
	 */
	boolean isVulnView();

	boolean isEventView();

	boolean isAppScanView();

	boolean isVirtualView();

	boolean isAppMonitoringView();

	boolean isFileIntegrityView();

	boolean isFiltered(ObservanceColumn column);

	List<ObservanceColumn> getAllColumns();

	/**
	 * Keyed by column name, as the filter constructors look columns up here.
	 */
	Map<String, ObservanceColumn> getAllColumnsMap();

	List<ObservanceColumn> getDisplayableColumns();

	List<ObservanceColumn> getAvpColumnNames();

	List<ObservanceColumn> getGroupedColumns();

	/**
	 * Sets scrollable Text (grouped) columns for the view
	 * Sorted with respect to the order of grouping of the columns
	 * @param groupedColumns the list of scrollable Text columns
	 */
	void setGroupedColumns(List<ObservanceColumn> groupedColumns);

	List<ObservanceColumn> getSortedColumns();

	/**
	 * Sets the collection of columns that have sort filters saved in the view
	 * Sorted with respect to the order in which they exist in the UNIQUE_ROW_IDENTIFIER filter
	 * @param sortedColumns the sortedColumns to set
	 */
	void setSortedColumns(List<ObservanceColumn> sortedColumns);

	List<ObservanceColumn> getAVPColumns();

	/**
	 * Sets the collection of columns that have avps-value filters saved in the view
	 * Sorted with respect to the order in which they exist in the UNIQUE_ROW_IDENTIFIER filter
	 * @param avp the avp columns to set
	 */
	void setAVPColumns(List<ObservanceColumn> avp);

	/**
	 * Adds to the existing AVP columns instead of replacing them as setAVPColumns does.
	 */
	void addAVPColumns(List<ObservanceColumn> newColumns);
}
