package net.talvomex.rssp.entity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talvomex.rssp.console.I18n;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslationException;
import net.talvomex.rssp.console.analysis.io.PersistenceViewTranslator;
import net.talvomex.rssp.console.analysis.io.XMLPersistenceViewWriter;
import net.talvomex.rssp.console.grouping.ManagedObject;
import net.talvomex.rssp.entity.analysis.FilterCategory;
import net.talvomex.rssp.entity.analysis.ObservanceColumn;
import net.talvomex.rssp.entity.analysis.RelativeDateOccurrence;
import net.talvomex.rssp.entity.analysis.RelativeDatePeriod;
import net.talvomex.rssp.utils.CollectionUtil;

/**
 *
 * The PersistenceViewImpl object is an object which resides in memory and contains
 * the data associated with an Analysis Map.  It encapsulates the information
 * about columns, filters and a flag to indicate the current mode of the view.
 *
 */

public class PersistenceViewImpl implements PersistenceView, Serializable {

	private Map columnWidths;
	private boolean readOnly=false;
	private List<ObservanceColumn> allColumns, visibleColumns;
	private List<ObservanceColumn> groupedColumns = new ArrayList<ObservanceColumn>();
	private List<ObservanceColumn> avpColumns = new ArrayList<ObservanceColumn>();
	private FilterCollection filters;
	private String description="";
	private boolean[] flags, flagStickyProperty;
	private float version;
	private String schemaVersion = "1.0.0";
	private ManagedObject managedObject;
	private ExportTimeSpan exportTimeSpan = null;
	private File fileReference = null;
	private static final int VULN_TYPE = 2;
	private static final int APPLICATION_COMPLIANCE_TYPE = 8;
	private static final int FILE_INTEGRITY_TYPE = 10;
	private static final int APP_SCAN_TYPE = 13;
	private static final int VIRTUAL_TYPE = 14;
	
	/**
	 * Constructor for PersistenceViewImpl.
	 * @param allColumns all columns available to the view.
	 */
	public PersistenceViewImpl(
		List<ObservanceColumn> allColumns) {

		// allColumns is set before initialize(), which leaves it alone, so this order and the
		// reverse give the same result here.
		this.allColumns = allColumns;
		initialize();
	}

	public PersistenceViewImpl(
		List<ObservanceColumn> allColumns,
		List<ObservanceColumn> newColumns,
		FilterCollection newFilters,
		String newDescription,
		boolean[] flags,
		boolean[] stickyFlags,
		float newVersion,
		String schemaVersion) {
			
		// initialize() runs first so the assignments below overwrite its defaults; reversing the
		// order would replace the supplied columns, filters and flags with empty ones.
		initialize();

		this.allColumns = allColumns;
		visibleColumns = newColumns;
		filters = newFilters;
		description = newDescription;
		version = newVersion;
		this.schemaVersion = schemaVersion;
		this.flags = flags;
		flagStickyProperty = stickyFlags;
	}

	public PersistenceViewImpl(
		List<ObservanceColumn> allColumns,
		List<ObservanceColumn> newColumns,
		FilterCollection newFilters,
		String newDescription,
		boolean[] flags,
		float newVersion) {
			
		// Same ordering as the other full constructor: defaults first, then the supplied values,
		// with the sticky flags left as a fresh nine-slot array.
		initialize();
			
		this.allColumns = allColumns;
		visibleColumns = newColumns;
		filters = newFilters;
		description = newDescription;
		version = newVersion;
		this.flags = flags;

		// The flags array is replaced after initialize(), but the sticky array built there is
		// kept, so this loop only resets the nine-slot array initialize() allocated; it would
		// throw if that array were shorter.
		for(int i=0; i < 9; i++ ) {
			flagStickyProperty[i] = false;
		}
	}

	/**
	 * Factory method to get a PersistenceView from a file.
	 *
	 * @param newFilename a <code>Filename</code> value
	 * @param newPvTranslator a <code>PersistenceViewTranslator</code> value
	 * @return a <code>PersistenceView</code>
	 * @exception PersistenceViewTranslationException if an error occurs
	 */
	public static PersistenceView create(
		String newFilename,
		PersistenceViewTranslator newPvTranslator,
		List<ObservanceColumn> allColumns) throws PersistenceViewTranslationException {
		File f = new File(newFilename);
		
		PersistenceView pv =
			newPvTranslator.read(f, allColumns);
		pv.setFile(f);
			
		return pv;
	}

	private void initialize(){
		visibleColumns = new ArrayList<ObservanceColumn>();
		columnWidths = new HashMap();
		this.filters = new FilterCollection();
		flags = new boolean[9];
		flagStickyProperty = new boolean[9];
	}

	public void setExportTimeSpan( ExportTimeSpan newTimeSpan ) {
		this.exportTimeSpan = newTimeSpan;
	}
	
	public ExportTimeSpan getExportTimeSpan() {
		return this.exportTimeSpan;
	}
	
	/**
	 * Returns the user's visible columns.
	 *
	 * @return <code>List</code> of ObservanceColumns
	 */
	public List<ObservanceColumn> getColumns() {
		return visibleColumns;
	}

	/**
	 * Get the user visable column at the given index.
	 *
	 * @param index an <code>index</code> value
	 * @return an <code>ObservanceColumn</code> value
	 */
	public ObservanceColumn getColumn(int index) {
		// Negative indexes are not guarded and throw from the list.
		if (index < visibleColumns.size())
			return visibleColumns.get(index);
		else
			return null;
	}

	/**
	 * Returns the sorted columns order.
	 * 
	 * @return list of sorted columns.
	 */
	public List<ObservanceColumn> getSortedColumns() {
		// The TreeMap orders sorted columns by sort position. If two columns share a position, the
		// later one replaces the earlier.
		Map<Integer, ObservanceColumn> sortedColumnsMap = new TreeMap<Integer, ObservanceColumn>();
		for (ObservanceColumn next : this.visibleColumns) {
			if (next.isSorted()) {
				sortedColumnsMap.put(next.getSortPosition(), next);
			}
		}
		List<ObservanceColumn> sortedColumnsList = new ArrayList<ObservanceColumn>();
		sortedColumnsList.addAll(sortedColumnsMap.values());
		
		return sortedColumnsList;
	}
	
	/**
	 * Sorts the columns in the view.
	 *  
	 * @param sortedColumns list of columns to be sorted
	 */
	public void setSortedColumns(List<ObservanceColumn> sortedColumns) {
		for (ObservanceColumn next : this.visibleColumns) {
			// Matching uses the columns' equals(). Columns not in the given list get -1 for both
			// order and position, which marks them unsorted.
			if (sortedColumns.contains(next)) {
				ObservanceColumn sortedColumn = sortedColumns.get(sortedColumns.indexOf(next));
				next.setSortOrder(sortedColumn.getSortOrder());
				next.setSortPosition(sortedColumn.getSortPosition());
			}
			else {
				next.setSortOrder(-1);
				next.setSortPosition(-1);
			}
		}
	}
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#swapColumns(int, int)
	 */
	public void swapColumns(int columnIndex, int newIndex) {
		// Both indexes must be valid for visibleColumns, otherwise set/get throws
		// IndexOutOfBoundsException.
		ObservanceColumn tempColumn = visibleColumns.get(columnIndex);
		visibleColumns.set(columnIndex, visibleColumns.get(newIndex));
		visibleColumns.set(newIndex, tempColumn);
	}
	
	/**
	 * Determines if the view is vulnerability view.
	 *
	 * @return <code>true</code> if the perspective is set for vulnerability.
	 */
	public boolean isVulnView() {
			return testObservanceType( "IN", VULN_TYPE );
	}

	/**
	 * True only when some "IN" filter on Observance Type lists nothing but the given type id; for
	 * VULN_TYPE the application compliance type is also allowed. No filter, or an "IN" filter with
	 * an empty list, gives false. Only the first non-empty "IN" entry is checked.
	 */
	private boolean isOnlyView(int pvViewId) {
		// The lookup is by database name; the map is rebuilt from allColumns on each call.
		ObservanceColumn c = getAllColumnsMap().get("Observance Type");
		if(filters.getFilter(c) != null) {
			List<FilterData> filterData = filters.getFilter(c).getFilterData();
			if(filterData.size() > 0) {
				for(FilterData fd: filterData){
					if( fd.getOperation().equals("IN") && fd.getDataList().size() >0) {
						List<AnalysisDimensionInfo> filterDataList = fd.getDataList();
						for( AnalysisDimensionInfo adi : filterDataList) {
							// Example: ids {2, 8} count as vulnerability-only, while {2, 10} do
							// not.
							if(pvViewId == VULN_TYPE){
								// the vulnerability view also accepts application compliance types
								if(adi.getId() != VULN_TYPE  && adi.getId() != APPLICATION_COMPLIANCE_TYPE) {
									return false;
								}
							}
							else if (adi.getId() != pvViewId) {
								return false;
							}
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Indicates that the event perspective is active.
	 *
	 * @return <code>true</code> if the perspective is set for event.
	 */
	public boolean isEventView() {
		 // A view is an event view unless its type filter is limited to one of the vulnerability,
		 // file integrity, app scan or virtual types; with no type filter it counts as an event
		 // view.
		 return !isOnlyView(VULN_TYPE) && 
				!(isOnlyView(FILE_INTEGRITY_TYPE)) &&
				!(isOnlyView(APP_SCAN_TYPE)) &&
				!(isOnlyView(VIRTUAL_TYPE));
	}

	/**
	 * Indicates that the Application Scanner view is active
	 *
	 * @return <code>true</code> if the perspective is set for Application Scanner.
	 */
	public boolean isAppScanView() {
		return testObservanceType( "IN", APP_SCAN_TYPE );
	}

	public boolean isVirtualView() {
		return  testObservanceType( "IN", VIRTUAL_TYPE );
	}
	
	/**
	 * Indicates that the Application Monitoring view is active
	 *
	 * @return <code>true</code> if the perspective is set for Application Monitoring.
	 */
	public boolean isAppMonitoringView() {
		return testObservanceType( "IN", APPLICATION_COMPLIANCE_TYPE );
	}

	/**
	 * Indicates that the File Integrity view is active
	 *
	 * @return <code>true</code> if the perspective is set for File Integrity.
	 */
	public boolean isFileIntegrityView() {
		return testObservanceType( "IN", FILE_INTEGRITY_TYPE );
	}

	/**
	 * Return the state of a column.  Indicates if a filter is specified for the column.
	 *
	 * @param observanceColumn a <code>ObservanceColumn</code>
	 * @return <code>true</code> if the column has an active filter.
	 */
	public boolean isFiltered(ObservanceColumn observanceColumn) {
		// AVP columns all share the single "AVPFilter" filter. Each entry's first element names
		// the AVP column, and the entry counts as a filter only if it also holds at least one
		// value after that name.
		if(observanceColumn.isAvpColumn()) {
			Filter filter = getFilter("AVPFilter"); 
			List<FilterData> filterDataList = filter.getFilterData();
			for(FilterData filterData : filterDataList) {
				List<AnalysisDimensionInfo> dataList = filterData.getDataList();
				// Reads index 0 before checking the size, so an entry with an empty data list
				// throws here.
				AnalysisDimensionInfo parameter = dataList.get(0);
				if(dataList.size() > 1 && parameter.getValue().equals(observanceColumn.getDatabaseName())) {
					return true;
				}
			}
			
			return false;
		} else {
			Filter filter = filters.getFilter(observanceColumn);
			// For the category column, any set category flag counts as a filter even when the
			// column's own filter is empty.
			if (observanceColumn.getFilterCategory() == FilterCategory.CategoryType) {
			    int[] flags = getCategoryFlags();
				for(int flag: flags) {
				    if(getFlag(flag)) {
				        return true;
				    }
				}
			}
			return filter != null && !filter.isEmpty();
		}
			
	}


	/**
	 * Unlike isOnlyView, this is true when any entry with the given operation lists the id, and
	 * also when an Observance Type filter exists but has no filter data. With no filter at all it
	 * returns false.
	 */
	private boolean testObservanceType( String operandString, int ids_opand ) {
		ObservanceColumn c = getAllColumnsMap().get("Observance Type");
		if(filters.getFilter(c) != null) {
			List<FilterData> filterData = filters.getFilter(c).getFilterData();
			if(filterData.size() <=0) return true; // no filter means all types.
			for(FilterData fd: filterData){
				if( fd.getOperation().equals(operandString) ) {
					List<AnalysisDimensionInfo> filterDataList = fd.getDataList();
					for( AnalysisDimensionInfo adi : filterDataList) {
						if( adi.getId() == ids_opand){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Returns the user's visible columns. AVP columns are only included when they
	 * are displayable and pseudo columns are not excluded.
	 *
	 * @return <code>List</code> of <code>ObservanceColumn</code>s corresponding to the
	 * visible columns
	 */
	public List<ObservanceColumn> getVisibleColumns(boolean excludePseudoColumns) {
		List<ObservanceColumn> visible = new ArrayList<ObservanceColumn>();
		
		for(ObservanceColumn col: this.visibleColumns){
			// Non-AVP columns are always kept. AVP columns are kept only when they are displayable
			// and excludePseudoColumns is false.
			if((col.isDisplayable() && !excludePseudoColumns) || !col.isAvpColumn()){
				visible.add(col);
			}
		}
		return visible;
	}

	/**
	 * Returns the database names of the user's visible columns. AVP columns are only
	 * included when they are displayable and pseudo columns are not excluded.
	 *
	 * @return <code>List</code> of <code>String</code>s corresponding to the
	 * visible columns
	 */
	public List<String> getVisibleColumnDatabaseNames(boolean excludePseudoColumns) {
		List<String> visible = new ArrayList<String>();
		
		for(ObservanceColumn col: this.visibleColumns){
			// Uses the same inclusion rule as getVisibleColumns, so the names line up one-to-one
			// with that list.
			if((col.isDisplayable() && !excludePseudoColumns) || !col.isAvpColumn()){
				visible.add(col.getDatabaseName());
			}
		}
		return visible;
	}
	
	public List<ObservanceColumn> getAvpColumnNames() {
		
		List<ObservanceColumn> avpColumns = new ArrayList<ObservanceColumn>();
		
		for(ObservanceColumn ci: this.visibleColumns){
			if(ci.isDisplayable() && ci.isAvpColumn()){
				avpColumns.add(ci);
			}
		}
		
		return avpColumns;				
	}
	
	/**
	 * Returns the filters for this view
	 *
	 * @return a <code>FilterCollection</code> which contains all of the filters for this view.
	 */
	public FilterCollection getFilters() {
		return filters;
	}

	/**
	 * Sets the filters for this view.
	 *
	 * @param fc a <code>Filtercollection</code> to associate with this view.
	 */
	public void setFilters(FilterCollection fc) {
		this.filters = fc;
	}	

	/**
	 * Returns the version of this view.
	 *
	 * @return a <code>float</code> that represents the version.
	 */
	public float getVersion() {
		return version;
	}

	/**
	 * Returns the schema version of this view.
	 *
	 * @return a <code>String</code> that represents the schema version.
	 */
	public String getSchemaVersion() {
		return schemaVersion;
	}	
	
	/**
	 * Returns the user defined description for the view.
	 *
	 * @return a <code>String</code> which represents the view's descripiton
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the columns for this view.
	 *
	 * @param newColumns a <code>List</code> which contains the
	 * <code>ObservanceColumn</code>s for this view.
	 */
	public void setColumns(List<ObservanceColumn> newColumns) {
		this.visibleColumns = newColumns;
	}
	
	/**
	 * Adds a collection of columns to the current visible columns, if the columns 
	 * are not displayed.
	 * 
	 * @param observanceColumns columns to be added.
	 */
	public void addColumns(List<ObservanceColumn> observanceColumns){
		
		for(ObservanceColumn column: observanceColumns){	
			// Skips columns already present; the visible list must allow adding items.
			if(!visibleColumns.contains(column)){
				this.visibleColumns.add(column);
			}
		}
	}
	
	/**
	 * Removes a list of columns from this view, if they are already visible.
	 * 
	 * @param removeColumns list of columns to be removed.
	 */
	public void removeColumns(List<ObservanceColumn> removeColumns) {
		for( ObservanceColumn column: removeColumns){
			this.visibleColumns.remove(column);
		}
	}
	
	public void setObservanceColumns(List<ObservanceColumn> observanceColumns){
		// Clears the current list in place, so any caller holding the list from getColumns sees
		// the change.
		this.visibleColumns.clear();
		this.addColumns(observanceColumns);
	}

	/**
	 * Sets the user defined description for the view.
	 *
	 * @param newDescription a <code>String</code> value
	 */
	public void setDescription(String newDescription) {
		description = newDescription;
	}

	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#getFlag(int)
	 */
	public boolean getFlag(int flag) {
		// The flags hold nine slots. Index 0 is source, 1 is target and 2 is sensor; 3 to 8 are
		// category flags, as used by getCategoryFlags and clearFilter.
		return flags[flag];
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#getFlags()
	 */
	public boolean[] getFlags() {
		return flags;
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#setFlag(int , boolean)
	 */
	public void setFlag(int flag, boolean value) {
		flags[flag] = value;
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#setFlags(boolean[] )
	 */
	public void setFlags(boolean[] newFlags) {
		flags = newFlags;
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#getStickyFlag(int)
	 */
	public boolean getStickyFlag(int mask) {
		return flagStickyProperty[mask];
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#getStickyFlags()
	 */
	public boolean[] getStickyFlags() {
		return flagStickyProperty;
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#setStickyFlag(int , boolean)
	 */
	public void setStickyFlag(int mask,boolean value) {
		flagStickyProperty[mask] = value;
	}
	
	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#setStickyFlags(boolean[] )
	 */
	public void setStickyFlags(boolean[] newFlags) {
		flagStickyProperty = newFlags;
	}
	
	// flags[0] = source, flags[1] = target, flags[2] = sensor.
	// Modes: 0 none, 1 source, 2 target, 3 target+source, 4 sensor,
	// 5 target+source+sensor, 6 source+sensor, 7 target+sensor.
	public int getAnalysisModeType()
	{
		// The mode number is not a bitmask of these flags. For example, target and source gives 3,
		// while all three give 5. Keep this table in step with setAnalysisModeType and
		// getPerspective.
		boolean sensor = flags[2];
		boolean source = flags[0];
		boolean target = flags[1];

		if ( !target & !sensor & !source)
			return UNKNOWN_MODE;
		else if ( !target & !sensor & source ) 
			return SOURCE_ANALYSIS;
		else if ( !target&  sensor& !source )
			return SENSOR_ANALYSIS;
		else if ( !target&  sensor&  source ) 
			return SOURCE_SENSOR_ANALYSIS;
		else if (  target& !sensor& !source )
			return TARGET_ANALYSIS;
		else if (  target& !sensor&  source )
			return TARGET_SOURCE_ANALYSIS;
		else if (  target&  sensor& !source )
			return TARGET_SENSOR_ANALYSIS;
		else if (  target&  sensor&  source ) 
			return TARGET_SOURCE_SENSOR_ANALYSIS;
		else
		 	return UNKNOWN_MODE;
	}

	/**
	 * Values outside 0 to 7 fall through with all three flags false, the same as mode 0.
	 */
	public void setAnalysisModeType( int perspectiveType )
	{
		boolean target  = false;
		boolean sensor  = false;
		boolean source  = false;
		
		if ( perspectiveType == UNKNOWN_MODE )
		{
			target  = false;
			sensor  = false;
			source  = false;
		}
		else if ( perspectiveType == SOURCE_ANALYSIS )
		{
			target  = false;
			sensor  = false;
			source  = true;
		}
		else if ( perspectiveType == SENSOR_ANALYSIS )
		{
			target  = false;
			sensor  = true;
			source  = false;
		}
		else if ( perspectiveType == SOURCE_SENSOR_ANALYSIS )
		{
			target  = false;
			sensor  = true;
			source  = true;
		}
		else if ( perspectiveType == TARGET_ANALYSIS )
		{
			target  = true;
			sensor  = false;
			source  = false;
		}
		else if ( perspectiveType == TARGET_SOURCE_ANALYSIS )
		{
			target  = true;
			sensor  = false;
			source  = true;
		}
		else if ( perspectiveType == TARGET_SENSOR_ANALYSIS )
		{
			target  = true;
			sensor  = true;
			source  = false;
		}
		else if ( perspectiveType == TARGET_SOURCE_SENSOR_ANALYSIS )
		{
			target  = true;
			sensor  = true;
			source  = true;
		}

		setFlag( TARGET_FLAG , target);
		setFlag( SENSOR_FLAG , sensor);
		setFlag( SOURCE_FLAG , source);
	}
	
	/**
	 * Mode 0 and unknown values return an empty string.
	 */
	public static String getPerspective( int perspective ) {
		
		String perspectives = "";
		
		switch( perspective )
		{
			case SOURCE_SENSOR_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.sourceSensor");
				break;

			case TARGET_SENSOR_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.targetSensor");
				break;

			case TARGET_SOURCE_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.targetSource");
				break;

			case TARGET_SOURCE_SENSOR_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.targetSourceSensor");
				break;

			case SOURCE_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.source");
				break;

			case SENSOR_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.sensor");
				break;

			case TARGET_ANALYSIS:
				perspectives = I18n.getInstance().getI18nNoAmpersand("iss.analysis.perspective.target");
				break;
		}
		
		return perspectives;
	}
	
	/**
	 * Returns the active filters, plus a Category Type filter for each
	 * category flag that is set.
	 *
	 * @return <code>FilterCollection</code>
	 */
	public FilterCollection getActiveFilters() {
		
		// This copies the active filters into a list. For each set category flag it adds a fresh
		// Category Type filter, so one is added per set flag.
		List filterColl = filters.getActive().asList();
		
		// Flag 8 is cleared by clearFilter but not listed here, so it never produces a category
		// filter.
		int[] flags = getCategoryFlags();
		for (int flag: flags) {
		    if (getFlag(flag)) {
			ObservanceColumn categoryTypeColumn = getAllColumnsMap().get("Category Type");
			Filter categoryFilter = new Filter(categoryTypeColumn);
			filterColl.add(categoryFilter);
		    }
		}

		return new FilterCollection(filterColl);
	}

	/**
	 * High level human readable representation of this object
	 *
	 * @return a <code>String</code> value
	 */
	public String toString(  ) {

		// Seralize this object to xml
		ByteArrayOutputStream bos = new ByteArrayOutputStream( );
		try {
			XMLPersistenceViewWriter xmlWriter = new XMLPersistenceViewWriter( );
			xmlWriter.write(this, bos);
		}
		catch (Exception exc) {exc.printStackTrace();}
	
		// Uses the platform default charset. If writing fails, the text is whatever was written
		// before the failure, which can be empty.
		return new String( bos.toByteArray( ) );
	}

	/**
	 * Compares two PersistenceViews, checking columns, AVP columns, active filters,
	 * description, flags and version.
	 *
	 * @return a <code>boolean</code> which indicates whether or not the two objects are equal.
	 */
	public boolean equals(Object o) {
		// hashCode is not overridden alongside this equals.
		if(!(o instanceof PersistenceViewImpl)) {
			return false;
		}
		
		PersistenceViewImpl pv = (PersistenceViewImpl)o;

		// Check column contents
		if(visibleColumns.size() != pv.visibleColumns.size() ||
		   !visibleColumns.containsAll(pv.visibleColumns)) {
			
			return false;
		}
		
		// Check avp columns contents
		if(avpColumns.size() != pv.avpColumns.size() ||
		   !avpColumns.containsAll(pv.avpColumns)) {
			
			return false;
		}

		// Check filter contents
		if(!getActiveFilters().equals(pv.getActiveFilters())) {
			return false;
		}

		// Check description
		if( !description.equals(pv.description) )
			return false;

		// Check the flags
		if (!Arrays.equals(this.flags, pv.flags)){
			return false;
		}
		
		// Check version
		if(version != pv.version) {
			return false;
		}

		return true;
	}

	/**
	 * Returns a copy of this object.
	 * All embedded immutable objects (Strings / primitives) are copied by reference
	 * Any VO's are copied as shallow copies (the list refs copied to new list).
	 *
	 * @return object representing the cloned entity
	 */
    public Object clone() {
		// The constructor allocates fresh nine-slot flag arrays, which the loop below fills. A
		// flags array shorter than nine would throw there.
		PersistenceViewImpl newView = new PersistenceViewImpl((List<ObservanceColumn>)CollectionUtil.clone(allColumns));
		newView.visibleColumns = (List<ObservanceColumn>)CollectionUtil.clone(visibleColumns);
		newView.groupedColumns = (List<ObservanceColumn>)CollectionUtil.clone(groupedColumns);
		newView.avpColumns = (List<ObservanceColumn>)CollectionUtil.clone(avpColumns);
		newView.filters = (FilterCollection)filters.clone();
		newView.description = new String(description);
		newView.columnWidths = (Map)((HashMap)columnWidths).clone();
		for (int i=0;i < 9; i++ ) {
			newView.flags[i] = flags[i];
			newView.flagStickyProperty[i] = flagStickyProperty[i];
		}

		newView.version = this.version;
		newView.schemaVersion = this.schemaVersion;
		// The managed object is shared between the original and the copy, not copied.
		newView.managedObject = this.managedObject;
		newView.readOnly = readOnly;
		
		if (getFile() != null) {
			newView.setFile(new File(getFile().getAbsolutePath()));
		}
		
		return newView;
    }

	/**
	 * Writes this view to a file and sets readonly = false.
	 *
	 * @param filename a <code>String</code> value
	 * @param pvTranslator a <code>PersistenceViewTranslator</code> value
	 * @exception PersistenceViewTranslationException if an error occurs
	 */
	public void write(String filename, PersistenceViewTranslator pvTranslator) throws PersistenceViewTranslationException {
		// Clears the read-only mark before writing, so a view loaded as read-only becomes writable
		// once saved.
		setReadOnly(false);
		pvTranslator.write( this, filename );
	}
	
	/**
	 * Returns the Filter on a specific column.  If the column has no filter specified
	 * null is return.
	 *
	 * @param filterName a <code>String</code> naming the column
	 * @return a <code>Filter</code> value
	 */
	public Filter getFilter(String filterName) {
		ObservanceColumn column = getAllColumnsMap().get(filterName);
		return column != null? filters.getFilter(column): null;		
	}

	/**
	 * Associates the given filter with this view according to the filter's column.
	 */
	public void setFilter(Filter f) {
	    // A Category Type filter is not stored in the collection; its flags replace this view's
	    // whole flag array. The cast assumes any filter with that name is a FlagFilter.
	    if("Category Type".equals(f.getDBName())) {
	    	setFlags(((FlagFilter)f).getFlags());
		}
		else {
			filters.setFilter(f);
		}
		
	}

	public void resetFilters() {
		filters.clearFilters();
	}
	
	/**
	 *  Clears the filter's for the given column.
	 *
	 * @param colName a <code>String</code> naming the column
	 */
	public void clearFilter(String colName) {
	    // Clearing the category column resets only the category flags 3 to 8; the source, target
	    // and sensor flags 0 to 2 stay as they are.
	    if(colName.equals("Category Type")) {
			flags[3] = false;
			flags[4] = false;
			flags[6] = false;
			flags[7] = false;
			flags[5] = false;
			flags[8] = false;
		}
		else {
			filters.clearFilter(colName);
		}
	}
	
	public Filter clearDetailsFilter(ObservanceColumn detailsColumn,ObservanceColumn avpColumnName) {
		// getActiveFilters returns a new collection, but it may contain the same Filter objects as
		// this view, so removing entries here may change this view's filter too. The method throws
		// if there is no filter for detailsColumn.
		FilterCollection fc = getActiveFilters();
		Filter detailsFilter = fc.getFilter(detailsColumn);
		List<FilterData> filterDataList = detailsFilter.getFilterData();
		
		// Find the filter data for the column in question
		FilterData currentColumnFilterData = null;
		for(FilterData filterData : filterDataList) {
			List<AnalysisDimensionInfo> dataList = filterData.getDataList();
			if(dataList.size() > 0) {
				AnalysisDimensionInfo parameter = dataList.get(0);
				if(parameter.getValue().equals(avpColumnName.getDatabaseName())) {
					currentColumnFilterData = filterData;
					break;
				}
			}
		}
		
		if(currentColumnFilterData != null) {
			// Only the first entry whose parameter name matches is removed.
			filterDataList.remove(currentColumnFilterData);
		}
		
		if(detailsFilter.getFilterData().isEmpty()) {
			detailsFilter.clear();
		}
	
		return detailsFilter;
		
	}
	
	public Filter resetDetailFilter(ObservanceColumn col,Filter newDetailsFilter) {
		FilterCollection fc = getActiveFilters();
		// Works on a clone of the filter, cut down to each entry's parameter name, which is
		// element 0. Entries with empty data lists throw here.
		Filter detailsFilter = (Filter)fc.getFilter(col).clone();
		
		for(FilterData filterData : detailsFilter.getFilterData()) {			
			List<AnalysisDimensionInfo> avpNameList = new ArrayList<AnalysisDimensionInfo>();
			avpNameList.add(filterData.getDataList().get(0));
			filterData.setDataList(avpNameList);
		}
		
		if(!detailsFilter.isEmpty()) {
			if(newDetailsFilter.isEmpty()) {
				return detailsFilter;
			}
			else {
				List<FilterData> resetFilterDataList = detailsFilter.getFilterData();
				List<AnalysisDimensionInfo> paramList = new ArrayList<AnalysisDimensionInfo>();
				
				for(FilterData resetFilterData:resetFilterDataList) {
					paramList.add(resetFilterData.getDataList().get(0));
				}
				
				List<FilterData> newDetailsFilterDataList = newDetailsFilter.getFilterData();
				// An entry in the new filter whose parameter name matches a reset entry removes
				// that reset entry. The removal relies on FilterData.equals matching an entry
				// built from the operation and name alone. The remaining reset entries are then
				// appended to newDetailsFilter, and that filter is changed in place.
				for(FilterData newdetailFilterData:newDetailsFilterDataList) {
					if(paramList.contains(newdetailFilterData.getDataList().get(0))) {
						FilterData toRemove = new FilterData(newdetailFilterData.getOperation(), newdetailFilterData.getDataList().get(0));
						resetFilterDataList.remove(toRemove);
					}
				}
				newDetailsFilterDataList.addAll(resetFilterDataList);
				
				return newDetailsFilter;
			}
		}
		
		return newDetailsFilter;
	}
	
	public int[] getCategoryFlags(){
	    return new int[] {3, 4, 6, 7, 5};
	} 

	
	/**
	 * Assigns the size of a column within the View.
	 */
	public void setColumnWidth(Object id, int width) {
		columnWidths.put(id, new Integer(width));	
	}
	/**
	 * Gets the size of a specified column.
	 */
	public int getColumnWidth(Object id) {
		// Returns -1 when no width has been stored for the id.
		Integer width = (Integer)columnWidths.get(id);
		if(width == null)
			return -1;
		else	
			return width.intValue();
	}
	
	/**
	 * Gets the size of all columns.
	 */
	public Map getColumnWidths() {
		return columnWidths;	
	}
	
	/**
	 * Sets the size of all columns.
	 */
	public void setColumnWidths(Map map) {
		columnWidths = map;
	}
	public boolean isReadOnly() {
		return readOnly;
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public Object getValueFromFilter(String filterName, int index){
		Object objValue = null;
		List dataList = getFilterDataList(filterName);

		// Returns null when there is no filter, no data, or the index is too large. Negative
		// indexes are not guarded.
		if( dataList != null && dataList.size() > 0 && index < dataList.size()){
			AnalysisDimensionInfo adi = (AnalysisDimensionInfo)dataList.get( index );
			if( adi != null)
				objValue = adi.getValue();
		}
		return objValue;
	}
	
	private List getFilterDataList( String filterName ){
		List fdList;
		Filter f = getFilter( filterName );
		if( f != null){
			fdList = f.getFilterData();
			if ( fdList != null && fdList.size() > 0){
				// Only the first FilterData entry of the filter is read.
				FilterData fd = (FilterData)fdList.get(0);
				return fd.getDataList();
			}
		}
		return null;
	}
	

	/**
	 * Gets the Managed object.
	 * @return Returns the Managed Object
	 */
	public ManagedObject getManagedObject() {
		return managedObject;
	}
	/**
	 * Sets the managed object.
	 * @param managedObject The managed Object to set.
	 */
	public void setManagedObject(ManagedObject managedObject) {
		this.managedObject = managedObject;
	}

	public void initTimeFilter(){
		Filter dateFilter = getFilter("Time");
		// When no time filter is set, this adds a default relative date filter of "this 1 day".
		if(dateFilter == null || dateFilter.isEmpty()) {
			ObservanceColumn timeColumn = getAllColumnsMap().get("Time");
			dateFilter = new DateFilter(timeColumn, RelativeDateOccurrence.THIS, 1, RelativeDatePeriod.DAY);
			this.setFilter(dateFilter);
		}
	}
	public void setFile(File file) {
		fileReference = file;
	}
	
	public File getFile() {
		return fileReference;
	}

	/**
	 * @return the allColumns
	 */
	public List<ObservanceColumn> getAllColumns() {
		return allColumns;
	}

	/**
	 * @see net.talvomex.rssp.entity.PersistenceView#getAllColumnsMap()
	 */
	public Map<String, ObservanceColumn> getAllColumnsMap() {
		// If two columns share a database name, the later one wins. The map is a new copy each
		// time, so changing it does not affect the view.
		Map<String, ObservanceColumn> databaseColumnNames = new HashMap<String, ObservanceColumn>();
		for(ObservanceColumn column: allColumns){
			databaseColumnNames.put(column.getDatabaseName(), column);
		}
		return databaseColumnNames;
	}

	public List<ObservanceColumn> getDisplayableColumns() {
		List<ObservanceColumn> displayableColumns = new ArrayList<ObservanceColumn>();
		for(ObservanceColumn observanceColumn: allColumns){
			if(observanceColumn.isDisplayable()){
				displayableColumns.add(observanceColumn);
			}
		}
		return displayableColumns;
	}

	public List<ObservanceColumn> getGroupedColumns() {
		return groupedColumns;
	}

	/**
	 * @param groupedColumns the groupedColumns to set
	 */
	public void setGroupedColumns(List<ObservanceColumn> groupedColumns) {
		this.groupedColumns = groupedColumns;
	}

	public void setAVPColumns(List<ObservanceColumn> selectedColumns) {
		avpColumns = selectedColumns;		
	}
	
	public void addAVPColumns(List<ObservanceColumn> avpColumnList){		
		for(ObservanceColumn avpColumn: avpColumnList){
			// Skips duplicates using equals(). The list set through setAVPColumns must allow
			// adding items.
			if(!avpColumns.contains(avpColumn)){
				avpColumns.add(avpColumn);
			}
		}
	}
	
	public List<ObservanceColumn> getAVPColumns() {		
		return avpColumns;
	}
}
